package com.sm.crux.error;

import android.content.Context;

import com.sm.crux.R;

/**
 * Maps numeric error codes to localized messages; any code not listed, including status values
 * passed from tier loading, falls back to the unknown-error string.
 */
public class ErrorMessage {
	public static String getErrorString(Context pContext, int pErrorCode) {
		String mErrorString;

		switch(pErrorCode) {
		case 100:
			mErrorString = pContext.getString(R.string.IO_ERROR);
			break;
		case 101:
			mErrorString = pContext.getString(R.string.FILE_NOT_FOUND);
			break;
		case 5:
			mErrorString = pContext.getString(R.string.XML_ERROR);
			break;
		case 6:
			mErrorString = pContext.getString(R.string.DOWNLOAD_ERROR);
			break;
		case 7:
			mErrorString = pContext.getString(R.string.SERVER_ERROR);
			break;
		default:
			mErrorString = pContext.getString(R.string.UNKNOWN_ERROR);
		}

		return mErrorString;
	}


}
