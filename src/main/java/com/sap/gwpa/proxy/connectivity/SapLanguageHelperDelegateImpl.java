/*
 * Adds an sap-language header holding the JVM default locale's language code to each request
 * before it is sent, and keeps any headers the request already carries.
 */
package com.sap.gwpa.proxy.connectivity;

import com.sap.mobile.lib.request.IRequest;

import java.net.MalformedURLException;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Puts the device's language into the sap-language header.
 */
public class SapLanguageHelperDelegateImpl implements ISDMConnectivityHelperDelegate {

	@Override
	public void onBeforeSend(IRequest request, ISDMConnectivityHelper connectivityHelper) throws MalformedURLException {
		Map<String, String> headers = request.getHeaders();

		// A request without a header map gets a fresh one, so the put below never meets null.
		if (null == headers) {
			headers = new HashMap<String, String>();
		}

		headers.put("sap-language", Locale.getDefault().getLanguage());

		request.setHeaders(headers);
	}

}
