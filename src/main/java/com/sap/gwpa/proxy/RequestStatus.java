package com.sap.gwpa.proxy;

/**
 * Represents the status of an asynchronous data request.
 * 
 */
public class RequestStatus {
	
	/**
	 * Enumeration representing the possible results states of a request.
	 */
	public enum StatusType {
		/**
		 * The request succeeded.
		 */
		OK,
		
		/**
		 * The response could not be parsed correctly.
		 */
		PARSE_ERROR,
		/**
		 * The server reported an error.
		 */
		SERVER_ERROR
	}
	/**
	 * All three fields are set only by the constructor, so a status never changes after creation.
	 * The exception and message may be null.
	 */
	private StatusType type;
	private Throwable exception;
	private String message;
	
	/**
	 * Creates a status for the result of a request.
	 * 
	 * @param type
	 *            The type of the result.
	 * @param e
	 *            The error that caused this status. This may be null if the result is not considered an error.
	 * @param message
	 *            A message that describes the status further, possibly a localized text, e.g. from the server, that
	 *            describe further the status than a generic status code.
	 */
	public RequestStatus(StatusType type, Throwable e, String message) {
		this.type = type;
		this.exception = e;
		this.message = message;
	}
	
	public StatusType getType() {
		return type;
	}
	
	public Throwable getException() {
		return exception;
	}
	
	public String getMessage() {
		return message;
	}

}
