/*
 * A checked exception for authenticator failures whose constructors pass a message, a cause or
 * both to Exception, so that lower-level errors such as an interrupted wait can be wrapped.
 */
package com.sap.gwpa.proxy.connectivity.authenticators;

/**
 * to indicate an error in an authenticator 
 */
public class AuthenticatingException extends Exception {

	private static final long serialVersionUID = -500427099589856698L;

	public AuthenticatingException(String message, Throwable cause) {
		super(message, cause);
	}

	public AuthenticatingException(Throwable cause) {
		super(cause);
	}

	public AuthenticatingException(String message) {
		super(message);
	}
}
