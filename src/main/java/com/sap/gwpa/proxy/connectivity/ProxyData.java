package com.sap.gwpa.proxy.connectivity;

/**
 * The proxy that requests go through, and the hosts (comma separated) that bypass it.
 */
public class ProxyData {

	private String host;
	private int port;
	private String bypassProxy;

	public ProxyData(String host, int port, String bypassProxy) {
		this.host = host;
		this.port = port;
		this.bypassProxy = bypassProxy;
	}

	public String getHost() {
		return host;
	}

	public int getPort() {
		return port;
	}

	public String getBypassProxy() {
		return bypassProxy;
	}
}
