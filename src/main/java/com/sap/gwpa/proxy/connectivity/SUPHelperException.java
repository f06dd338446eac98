package com.sap.gwpa.proxy.connectivity;

/**
 * Is thrown by SUPHelper in case an error happened in communication with SUP server
 * Wraps any SUP related error that cannot be handled by SUPHelper logic
 */
public class SUPHelperException extends Exception {

	private static final long serialVersionUID = 1L;

	public SUPHelperException() {
		super();	
	}
    public SUPHelperException (String message) {
        super(message);
    }

    public SUPHelperException (String message, Throwable throwable) {
        super(message, throwable);
    }

    public SUPHelperException (Throwable throwable) {
        super(throwable);
    }
}
