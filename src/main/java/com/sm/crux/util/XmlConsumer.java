/*
 * Callback receiving XmlManager's new-revision notices and status error codes.
 */
package com.sm.crux.util;

public interface XmlConsumer { 
	void notifyNewVersion();
	void setStatus(int pStatus);
	boolean hasNewVersion();
}
