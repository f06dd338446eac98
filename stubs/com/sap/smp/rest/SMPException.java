/*
 * Stand-in for the platform server's REST client exception, which no reachable registry serves.
 */
package com.sap.smp.rest;

public class SMPException extends Exception {

	private static final long serialVersionUID = 1L;

	public SMPException(String message) {
		super(message);
	}
}
