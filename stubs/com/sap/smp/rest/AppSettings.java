/*
 * Stand-in for the platform server's application settings, which no reachable registry serves; no
 * server stands behind it. The end points are made from the connection profile and the application
 * id, and are empty while no profile is set; configuration properties are kept per application id.
 */
package com.sap.smp.rest;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class AppSettings {

	private static final Map<String, Map<String, String>> CONFIGURATIONS = new ConcurrentHashMap<String, Map<String, String>>();

	private final ClientConnection connection;

	public AppSettings(ClientConnection connection) {
		this.connection = connection;
	}

	public String getApplicationEndPoint() throws SMPException {
		return endPoint("/");
	}

	public String getPushEndPoint() throws SMPException {
		return endPoint("/push/");
	}

	public void setConfigProperty(Map<String, String> properties) throws SMPException {
		Map<String, String> configuration = new HashMap<String, String>(getConfigProperties());
		configuration.putAll(properties);
		CONFIGURATIONS.put(connection.getAppId(), configuration);
	}

	public Map<String, String> getConfigProperties() {
		Map<String, String> configuration = CONFIGURATIONS.get(connection.getAppId());
		return configuration == null ? new HashMap<String, String>() : configuration;
	}

	private String endPoint(String path) {
		return connection.getBaseUrl() == null ? "" : connection.getBaseUrl() + path + connection.getAppId();
	}
}
