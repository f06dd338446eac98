/*
 * Stand-in for the platform server's user registration, which no reachable registry serves; no
 * server stands behind it. Registrations are kept per application id for the whole process, as a
 * server would keep them.
 */
package com.sap.smp.rest;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class UserManager {

	private static final Map<String, String> REGISTRATIONS = new ConcurrentHashMap<String, String>();

	private final ClientConnection connection;

	public UserManager(ClientConnection connection) {
		this.connection = connection;
	}

	public void registerUser(boolean synchronous) throws SMPException {
		if (connection.getBaseUrl() == null) {
			throw new SMPException("The client connection has no connection profile");
		}
		REGISTRATIONS.put(connection.getAppId(), UUID.randomUUID().toString());
	}

	public String getApplicationConnectionId() {
		return REGISTRATIONS.get(connection.getAppId());
	}

	public void deleteUser() throws SMPException {
		if (REGISTRATIONS.remove(connection.getAppId()) == null) {
			throw new SMPException("No user is registered for " + connection.getAppId());
		}
	}
}
