/*
 * Stand-in for the platform server's client connection, which no reachable registry serves; no
 * server stands behind it. It holds the application id and the connection profile that the end
 * points are made from.
 */
package com.sap.smp.rest;

import android.content.Context;

import com.sap.mobile.lib.request.RequestManager;

public class ClientConnection {

	private final String appId;
	private String baseUrl;

	public ClientConnection(Context context, String appId, String domain, String securityConfiguration,
			RequestManager requestManager) {
		this.appId = appId;
	}

	public void setConnectionProfile(boolean nonSecure, String host, String port, String urlSuffix, String farmId) {
		baseUrl = (nonSecure ? "http" : "https") + "://" + host + ":" + port + (urlSuffix == null ? "" : urlSuffix);
	}

	String getAppId() {
		return appId;
	}

	/**
	 * The scheme, host, port and suffix of the profile, or null while no profile is set.
	 */
	String getBaseUrl() {
		return baseUrl;
	}
}
