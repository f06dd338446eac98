/*
 * Stand-in for the mobile SDK's request interface, which no reachable registry serves. Method
 * codes: 1 GET, 2 POST, 3 PUT, 4 DELETE.
 */
package com.sap.mobile.lib.request;

import java.util.Map;

public interface IRequest {

	void setListener(INetListener listener);

	INetListener getListener();

	void setRequestUrl(String url);

	String getRequestUrl();

	void setRequestMethod(int method);

	int getRequestMethod();

	void setPriority(int priority);

	Map<String, String> getHeaders();

	void setHeaders(Map<String, String> headers);

	void setData(byte[] data);

	byte[] getData();
}
