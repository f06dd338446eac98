/*
 * Stand-in for the mobile SDK's connectivity parameters, which no reachable registry serves: the
 * credentials, language, XSRF switch and trusted server certificates of a request manager.
 */
package com.sap.mobile.lib.request;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.cert.X509Certificate;

public class ConnectivityParameters {

	private String userName;
	private String userPassword;
	private String language;
	private boolean xsrf;
	private KeyStore trustStore;

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserPassword(String userPassword) {
		this.userPassword = userPassword;
	}

	public String getUserPassword() {
		return userPassword;
	}

	public void setLanguage(String language) {
		this.language = language;
	}

	public String getLanguage() {
		return language;
	}

	public void enableXsrf(boolean xsrf) {
		this.xsrf = xsrf;
	}

	public boolean isXsrfEnabled() {
		return xsrf;
	}

	/**
	 * Trusts the given certificates for https; empty slots are skipped.
	 */
	public void setServerCertificate(X509Certificate[] certificates) throws KeyStoreException {
		KeyStore store = KeyStore.getInstance(KeyStore.getDefaultType());
		try {
			store.load(null, null);
		} catch (IOException | GeneralSecurityException e) {
			throw new KeyStoreException(e);
		}
		for (int i = 0; i < certificates.length; i++) {
			if (certificates[i] != null) {
				store.setCertificateEntry("server" + i, certificates[i]);
			}
		}
		trustStore = store;
	}

	public KeyStore getTrustStore() {
		return trustStore;
	}
}
