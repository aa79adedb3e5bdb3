/*
 * Checked exception carrying no message or cause.
 */
package com.sm.crux.lps;

public class BadScanExeption extends Exception {

	public BadScanExeption() {
		super();
	}
}
