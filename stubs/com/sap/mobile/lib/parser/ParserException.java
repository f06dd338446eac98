/*
 * Stand-in for the mobile SDK's OData parser, which no reachable registry serves: its exception.
 */
package com.sap.mobile.lib.parser;

public class ParserException extends Exception {

	private static final long serialVersionUID = 1L;

	public ParserException(String message) {
		super(message);
	}

	public ParserException(Throwable cause) {
		super(cause);
	}
}
