/*
 * Keeps a local copy of an XML document current and hands it back as a stream. getXmlStream asks
 * checkRevision to compare the revision number in a server version document with the one in the
 * saved file. On a mismatch it downloads through getAndSaveXml, which accepts only documents
 * rooted at Crux and writes them to disk. On a match, or when GlobalSpace.UseCache is on, the
 * saved file is opened instead. Status codes go back through the XmlConsumer.
 */
package com.sm.crux.util;

import android.util.Log;

import com.sm.crux.GlobalSpace;
import com.sm.xml.XmlDocument;
import com.sm.xml.XmlNode;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

public class XmlManager {
	private final static int BAD_SERVER_RESPONSE = 10;
	private final static int NEW_REVISION_AVAILABLE = 11;
	private final static int NO_NEW_REVISION = 12;
	
	/**
	 * With caching off, compares server and local revisions first; returns null after a server
	 * error (SERVER_ERROR) or a missing local file (FILE_NOT_FOUND).
	 */
	public static InputStream getXmlStream(String pUrl,String pDirectory,String pFilename,
			String pVersionUrl,String pNodeName,XmlConsumer pXmlConsumer){
		InputStream mInputStream = null;
		// With caching on, no network call is made and the saved file is returned as is;
		// NO_NEW_REVISION also falls through to the file.
		if(!GlobalSpace.UseCache){
			int mRevStatus =  checkRevision(pVersionUrl,pDirectory,pFilename,pNodeName);
			if(mRevStatus==NEW_REVISION_AVAILABLE){
				pXmlConsumer.notifyNewVersion();
				return getAndSaveXml(pUrl,pDirectory,pFilename,pXmlConsumer);
			}else if(mRevStatus==BAD_SERVER_RESPONSE){
				pXmlConsumer.setStatus(ServerConection.SERVER_ERROR);
				Log.w("XmlManager","Server Error");
				return mInputStream;
			}
		}
		try{
			// The caller owns the returned stream and must close it.
			mInputStream = new BufferedInputStream(new FileInputStream(FileManager.getFile(pDirectory,pFilename)),8192);
		}catch (FileNotFoundException e) {
			pXmlConsumer.setStatus(FileManager.FILE_NOT_FOUND);	
			Log.w("XmlManager","File not found "+pFilename);
		}
		return mInputStream;
	}

	private static InputStream getAndSaveXml(String pUrl,String pPath,String pFilename,
						            XmlConsumer pXmlConsumer) {
		ByteArrayOutputStream mTempOutputStream = null;
		byte bData[] = new byte[8096];
		int bCount;
		InputStream mReturnStream = null;
		mTempOutputStream = new ByteArrayOutputStream();
		InputStream mInputStream;
		try{
			mInputStream = ServerConection.getInputStream(pUrl);
			// The whole response is buffered in memory so it can be validated before anything is
			// written; read returns -1 at end of stream, which ends the loop.
			while ((bCount = mInputStream.read(bData)) > 0) { 
				mTempOutputStream.write(bData, 0, bCount);
			}    	    
			InputStream mCheckStream;
			InputStream mFileStream;	
			mTempOutputStream.flush();	
			// Each ByteArrayInputStream is consumed on its own, so three copies of the same bytes
			// are made: one to validate, one to save and one to return.
			mCheckStream 		= new ByteArrayInputStream (mTempOutputStream.toByteArray());
			// A document whose root is not Crux yields null without saving and without setting a
			// status.
			if(!checkValidXML(mCheckStream)) return null;
			mFileStream 		= new ByteArrayInputStream (mTempOutputStream.toByteArray());
			mReturnStream 		= new ByteArrayInputStream (mTempOutputStream.toByteArray());
			mTempOutputStream.close();
			// Saving happens after the return stream is built; an IOException here sets IO_EXCEPTION
			// but the return stream is still handed back.
			FileManager.saveStream(mFileStream,pPath,pFilename);
		} catch (IOException e) {
			e.printStackTrace();
			pXmlConsumer.setStatus(FileManager.IO_EXCEPTION);
		}
		return mReturnStream;
	}
	

	public static boolean checkValidXML(InputStream pInputStream){
		boolean isValid = false;
		XmlDocument mXmlDocument;
		String mHeader ;
		String mCruxHeader = "Crux";
		try {
			// Parsing consumes the stream; the root name must match "Crux" exactly, and any parse
			// or lookup failure leaves isValid false.
			mXmlDocument = new XmlDocument(pInputStream);
			mHeader = mXmlDocument.GetRootNode().GetNodeName();
			if(mCruxHeader.compareTo(mHeader)==0) isValid = true;
		} catch (Exception e) {
		}
		return isValid;
	}
	
	
	public static int checkRevision(String pUrl, String pDirectory,
			String pFilename, String pNodeName) {
		
		// Both revisions are read before the checks, so the local file is parsed even when the
		// server fails.
		int mRevServer = getServerRevision(pUrl, pNodeName);
		int mRevLocal = getLocalRevision(pDirectory, pFilename, pNodeName);
		// A server value of -1 means no usable answer, whatever the local value. Otherwise any
		// difference counts as new: server 5 with local -1 (no file) gives NEW_REVISION_AVAILABLE,
		// and server 5 with local 5 gives NO_NEW_REVISION.
		if(mRevServer==-1) return BAD_SERVER_RESPONSE;
		if(mRevServer!=mRevLocal) return NEW_REVISION_AVAILABLE;
		else return NO_NEW_REVISION;
		
	}
	private static int getLocalRevision(String pPath,String pFilename,String pNodeName){
		int mRev =-1;
		try {
			InputStream mInputStream	= new FileInputStream(FileManager.getFile(pPath,pFilename));
			mRev = readRevision(mInputStream,pNodeName);
			mInputStream.close();
		}catch (IOException e) {
			
		}
		
		return mRev;
	}
	
	private static int getServerRevision(String pUrl,String pNodeName){
		int mRevision = -1;
		try {
			InputStream mInputStream 	= ServerConection.getInputStream(pUrl);
			mRevision = readRevision(mInputStream,pNodeName);
		} catch (IOException e) {
			
		}
		
		return mRevision;
	}
	
	public static int readRevision(InputStream pInputStream,String pNodeName) {
		int mRev=-1;
		XmlDocument mRevisionXml;
		XmlNode mRootNode;
		if(pInputStream!=null){
			try {
				// Expects the root, then a child named pNodeName, then RevisionNumber holding an
				// integer; a missing node or non-numeric text lands in the catch, and -1 is
				// returned, as for a null stream.
				mRevisionXml 		= new XmlDocument(pInputStream);
				mRootNode 			= mRevisionXml.GetRootNode();
				XmlNode mVersionNode = mRootNode.GetChild(pNodeName);
				mRev = Integer.parseInt(mVersionNode.GetChild("RevisionNumber").GetNodeValue());
			} catch (Exception e) {
				
			}
		}
		return mRev;
	}
	
}
