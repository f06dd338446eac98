/*
 * Before each request is sent, sets its sap-client header to the client value given at
 * construction, and sends an empty value when that value is null.
 */
package com.sap.gwpa.proxy.connectivity;

import com.sap.mobile.lib.request.IRequest;

import java.net.MalformedURLException;
import java.util.HashMap;
import java.util.Map;

public class SapClientHelperDelegateImpl implements ISDMConnectivityHelperDelegate {

	String sapclient;

	public SapClientHelperDelegateImpl(String sapClient) {
		this.sapclient = sapClient;
	}

	@Override
	public void onBeforeSend(IRequest request, ISDMConnectivityHelper connectivityHelper) throws MalformedURLException {
		Map<String, String> headers = request.getHeaders();

		// A request with no header map gets a new map, which setHeaders attaches below.
		if (null == headers) {
			headers = new HashMap<String, String>();
		}

		if (sapclient == null) {
			headers.put("sap-client", "");
		} else {
			headers.put("sap-client", sapclient);
		}

		request.setHeaders(headers);
	}

}
