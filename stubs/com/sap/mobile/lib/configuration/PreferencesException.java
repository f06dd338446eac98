/*
 * Stand-in for the mobile SDK's preferences exception, which no reachable registry serves.
 */
package com.sap.mobile.lib.configuration;

public class PreferencesException extends Exception {

	private static final long serialVersionUID = 1L;

	public PreferencesException(String message) {
		super(message);
	}

	public PreferencesException(Throwable cause) {
		super(cause);
	}
}
