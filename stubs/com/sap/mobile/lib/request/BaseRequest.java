/*
 * Stand-in for the mobile SDK's plain request, which no reachable registry serves. Its header map
 * starts empty, so callers can put into it at once.
 */
package com.sap.mobile.lib.request;

import java.util.HashMap;
import java.util.Map;

public class BaseRequest implements IRequest {

	private INetListener listener;
	private String url;
	private int method = 1;
	private Map<String, String> headers = new HashMap<String, String>();
	private byte[] data;

	@Override
	public void setListener(INetListener listener) {
		this.listener = listener;
	}

	@Override
	public INetListener getListener() {
		return listener;
	}

	@Override
	public void setRequestUrl(String url) {
		this.url = url;
	}

	@Override
	public String getRequestUrl() {
		return url;
	}

	@Override
	public void setRequestMethod(int method) {
		this.method = method;
	}

	@Override
	public int getRequestMethod() {
		return method;
	}

	@Override
	public void setPriority(int priority) {
	}

	@Override
	public Map<String, String> getHeaders() {
		return headers;
	}

	@Override
	public void setHeaders(Map<String, String> headers) {
		this.headers = headers;
	}

	@Override
	public void setData(byte[] data) {
		this.data = data;
	}

	@Override
	public byte[] getData() {
		return data;
	}
}
