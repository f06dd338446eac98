package com.sap.gwpa.proxy.connectivity;

/**
 * A user name and password pair, as kept in the data vault.
 */
public class CredentialsData {

	private String username;
	private String password;

	public CredentialsData(String username, String password) {
		this.username = username;
		this.password = password;
	}

	public String getUsername() {
		return username;
	}

	public String getPassword() {
		return password;
	}
}
