/*
 * Static helpers for files under the Crux directory on external storage: copying streams into
 * files, checking and deleting paths, checking that an XML file has a Crux root element, and
 * copying a raw app resource to a path. Relative paths given to checkFileExistence, deleteFile,
 * checkValidCruxXML and getFile resolve against that directory. getFile creates the needed
 * folders, so the stream savers can write there.
 */
package com.sm.crux.util;

import android.content.res.Resources;
import android.os.Environment;

import com.sm.crux.CruxApp;
import com.sm.xml.XmlDocument;
import com.sm.xml.XmlNode;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class FileManager {

	public static final int IO_EXCEPTION = 100;
	public static final int FILE_NOT_FOUND = 101;
	public static final int NO_CACHE = 102;

	/**
	 * Evaluated once when the class loads, and it ends with a slash so relative paths can follow
	 * it.
	 */
	public static final String CRUX_DIRECTORY = Environment.getExternalStorageDirectory()
			+ "/Crux/";

	/**
	 * Returns false without touching the file when the stream is null. Otherwise it creates the
	 * file and its parent folders if needed, overwrites the file, and closes both streams,
	 * including the caller's input. If the copy leaves the file empty, the file is deleted and the
	 * method returns false.
	 */
	public static boolean saveStream(InputStream pInputStream, File pFile)
			throws IOException {
		int mLen = 0;
		int mOffset = 0;
		byte[] mBuffer = new byte[8096];
		OutputStream mOutputStream = null;

		if (pInputStream != null) {
			if (!pFile.exists()) {
				pFile.getParentFile().mkdirs();
				pFile.createNewFile();
			}

			mOutputStream = new BufferedOutputStream(new FileOutputStream(pFile, false),
					8096);
			// Both streams are closed, also when the copy fails.
			try {
				// The loop stops when read returns 0 or -1. mOffset is never changed, so each
				// block is written from the start of the buffer.
				while ((mLen = pInputStream.read(mBuffer, 0, 8096)) > 0) {
					mOutputStream.write(mBuffer, mOffset, mLen);
				}

				mOutputStream.flush();
			} finally {
				mOutputStream.close();
				pInputStream.close();
			}

			if(pFile.length()== 0){

				pFile.delete();
				return false;
			}
			return true;
		}

		return false;
	}

	public static boolean saveStream(InputStream pInputStream, String pPath,
			String pFileName) throws IOException {
		return saveStream(pInputStream, FileManager.getFile(pPath, pFileName));
	}

	/**
	 * Buffers the whole input in memory so the same bytes can be written to the file and also
	 * handed back. The caller's input is not closed here, and a false result from saveStream is
	 * ignored, so the returned stream holds the data even when nothing was saved.
	 */
	public static InputStream saveAndReturnStream(InputStream pInputStream,
			String pPath, String pFilename) throws IOException {

		// leemos el contenido completo
		ByteArrayOutputStream mTempOutputStream = new ByteArrayOutputStream();
		byte[] buffer = new byte[8096];
		int len;
		while ((len = pInputStream.read(buffer)) > 0) {
			mTempOutputStream.write(buffer, 0, len);
		}

		mTempOutputStream.flush();
		// we generate 2 different inputStreams, one for writing to the file and
		// the other for returning
		InputStream mFileStream = new ByteArrayInputStream(
				mTempOutputStream.toByteArray());
		InputStream mReturnStream = new ByteArrayInputStream(
				mTempOutputStream.toByteArray());
		mTempOutputStream.close();
		FileManager.saveStream(mFileStream, pPath, pFilename); // writing the
																// content to
																// the file
		mFileStream.close();
		return mReturnStream;
	}

	public static boolean checkFileExistence(String pPath) {

		File mF = new File(CRUX_DIRECTORY, pPath);
		return mF.exists();
	}

	public static void deleteFile(String pPath) {

		File mF = new File(Environment.getExternalStorageDirectory()
				+ "/Crux/", pPath);
		mF.delete();
	}

	/**
	 * Returns true only when the file parses and its root element is named exactly Crux. Any
	 * exception while opening or parsing yields false.
	 */
	public static boolean checkValidCruxXML(String pPath) {
		File mFile = new File(Environment.getExternalStorageDirectory()
				+ "/Crux/", pPath);
		boolean mRetval = false;
		InputStream mInputStream = null;
		String mCruxHeader = "Crux";
		try {
			mInputStream = new BufferedInputStream(new FileInputStream(mFile),
					8192);
			final XmlDocument mXmlDocument = new XmlDocument(mInputStream);
			XmlNode mCruxNode = mXmlDocument.GetRootNode();
			String mHeader = mCruxNode.GetNodeName();
			mRetval = 0 == mCruxHeader.compareTo(mHeader);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (mInputStream != null) {
				try {
					mInputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		return mRetval;

	}

	/**
	 * Children are deleted before their parent, so each directory is already empty when it is
	 * deleted. With includeChunks false, files ending in .crx are kept, and any directory still
	 * holding one stays, because deleting a non-empty directory fails.
	 */
	public static void deleteDirectory(File pFile, boolean includeChunks) {
		if (pFile.isDirectory()) {
			for (File bChild : pFile.listFiles()) {
				deleteDirectory(bChild, includeChunks);
			}
		}
		if (includeChunks || !pFile.getName().endsWith(".crx"))
			pFile.delete();
	}

	/**
	 * Creates the folder path but not the file itself.
	 */
	public static File getFile(String pPath, String pFile) {
		File mPath = new File(Environment.getExternalStorageDirectory()
				+ "/Crux/", pPath);
		if (!mPath.exists()) {
			mPath.mkdirs();
		}
		return new File(mPath, pFile);
	}

	public static void deleteCruxDirectory() {
		File mPath = new File(Environment.getExternalStorageDirectory()
				+ "/Crux/");
		deleteDirectory(mPath, true);
	}
	
	/**
	 * Looks up the resource by name and type in the app's own package. The file is written only
	 * when createNewFile actually creates it, so an existing file at that path is left unchanged.
	 * Errors are printed, not rethrown.
	 */
	public static void transferResourceToPath(String resourceName, String resourceType, String path) {

		try {

			Resources res = CruxApp.getInstance().getApplicationContext().getResources();
			InputStream is = res.openRawResource(res.getIdentifier(
				resourceName, 
				resourceType, 
				CruxApp.getInstance().getPackageName()
				));
			File f = new File(path); 

			try {
				if(f.createNewFile()){
					BufferedOutputStream out = new BufferedOutputStream(new FileOutputStream(f));

					try {
						while(is.available() > 0) {
							byte[] buffer = new byte[8192];
							int count = is.read(buffer);
							if (count > 0) {
								out.write(buffer, 0, count);
								out.flush();
							}
						}
					} finally {
						out.close();
					}
				}
			} catch  (IOException e) {
				e.printStackTrace();
			}
			is.close();

		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
