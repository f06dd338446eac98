package com.sap.gwpa.proxy.connectivity;

/**
 * The result of a successful CSRF fetch for a service URL: the X-CSRF-Token that the service
 * answered with, or null when it sent none.
 */
public class CsrfData {

	private String token;

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}
}
