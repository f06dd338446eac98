/*
 * Stand-in for the data vault's exception, which no reachable registry serves. It is unchecked.
 */
package com.sybase.persistence;

public class DataVaultException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public DataVaultException(String message) {
		super(message);
	}

	public DataVaultException(String message, Throwable cause) {
		super(message, cause);
	}
}
