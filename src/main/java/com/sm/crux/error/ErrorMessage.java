/*
 * Maps an error code from FileManager or ServerConection to a localized message from the app's
 * string resources, resolved through the caller's Context; LocationActivity's error dialog shows
 * the result.
 */
package com.sm.crux.error;

import android.content.Context;

import com.sm.crux.R;
import com.sm.crux.util.FileManager;
import com.sm.crux.util.ServerConection;

public class ErrorMessage {
	public static String getErrorString(Context pContext, int pErrorCode) {
		String mErrorString;

		switch(pErrorCode) {
		case FileManager.IO_EXCEPTION:
			mErrorString = pContext.getString(R.string.IO_ERROR);
			break;
		case FileManager.FILE_NOT_FOUND:
			mErrorString = pContext.getString(R.string.FILE_NOT_FOUND);
			break;
		case ServerConection.XML_ERROR:
			mErrorString = pContext.getString(R.string.XML_ERROR);
			break;
		case ServerConection.DOWNLOAD_ERROR:
			mErrorString = pContext.getString(R.string.DOWNLOAD_ERROR);
			break;
		case ServerConection.SERVER_ERROR:
			mErrorString = pContext.getString(R.string.SERVER_ERROR);
			break;
		// Any code not matched above gets the generic unknown-error text, so every code yields
		// some message.
		default:
			mErrorString = pContext.getString(R.string.UNKNOWN_ERROR);
		}

		return mErrorString;
	}


}
