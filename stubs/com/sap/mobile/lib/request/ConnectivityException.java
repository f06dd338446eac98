/*
 * Stand-in for the mobile SDK's connectivity exception, which no reachable registry serves.
 */
package com.sap.mobile.lib.request;

public class ConnectivityException extends Exception {

	private static final long serialVersionUID = 1L;

	public ConnectivityException(String message) {
		super(message);
	}
}
