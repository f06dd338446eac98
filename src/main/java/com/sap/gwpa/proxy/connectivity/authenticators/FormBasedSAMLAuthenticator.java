package com.sap.gwpa.proxy.connectivity.authenticators;

import android.content.Context;

import com.sap.gwpa.proxy.ODataQuery;
import com.sap.gwpa.proxy.connectivity.FormData;
import com.sap.gwpa.proxy.connectivity.ProxyData;
import com.sap.mobile.lib.request.IRequest;
import com.sap.mobile.lib.request.IResponse;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.ParseException;
import org.apache.http.util.EntityUtils;

/**
 * Algorithm:
 * 1. Send a request to a service. <br>
 * 2. Receive HTTP response that contains HTTP redirection code and the location for authentication. <br>
 * 3. Send GET request to SAML authentication provider.<br>
 * 4. Receive HTTP response with a form in the response body. <br>
 * 5. Parse the form and extract the form parameters.<br>
 * 6. Send a POST request with the form parameters as a body of the HTTP request 
 */
public class FormBasedSAMLAuthenticator extends UsernamePasswordAuthenticator {

	private Map<String, String> initialCookies = null;

	// Class name for logger
	private static final String TAG = "FormBasedSAMLAuthenticator";
		
	/**
	  * Creates new instance of FormBasedSAMLAuthenticator.
	 */
	public FormBasedSAMLAuthenticator(String username, String password,
			Context context, String vaultPassword,
			String vaultSalt, int[] certId, ProxyData proxyData) throws AuthenticatingException {
		super(username, password, context, vaultPassword, vaultSalt, certId, proxyData);
	}

	public void onSuccess(IRequest aRequest, IResponse aResponse) {
		if (aResponse != null) {
			try {
				resultData = EntityUtils.toString(aResponse.getEntity(), "UTF-8");
				FormData formData = parseSAMLDataFromHTMLForm(resultData);
				if (formData != null) {
					if (handleFormPostRequest(formData, aRequest, aResponse)) {
						return;
					}
					resultData = null;
				}
			} catch (ParseException e) {
				logger.e(TAG, "Error while parsing the authentication response");
				resultData = null;
			} catch (IOException e) {
				logger.e(TAG, "Failed to receive the authentication response data");
				resultData = null;
			}
		} else {
			resultData = null;
			logger.e(TAG, "Failed to authenticate. The resopnse is null");
		}

		// resume the thread that was started by authenticate()
		synchronized (lockObject) {
			lockObject.notify();
		}
	}
    
	protected boolean handleRedirectResponse(IRequest aRequest, IResponse aResponse) {
		// First time, store the cookies set by the service
		if (initialCookies == null) {
			initialCookies = new HashMap<String, String>();
			initialCookies.put("set-cookie", aResponse.getHeadersMap().get("set-cookie"));
		}

		// Perform redirection
		Header locationHeader = aResponse.getFirstHeader("Location");

		// Check if location is relative to be redirected to, don't perform if we can't resolve
		// relative URL
		if (locationHeader != null) {
			String locationHeaderValue = locationHeader.getValue();

			if (locationHeaderValue.startsWith("/")) {
				try {
					URL previousRequestURL = new URL(aRequest.getRequestUrl());
					String portStr = "";
					if (previousRequestURL.getPort() != -1) {
						portStr = ":" + previousRequestURL.getPort();
					}

					locationHeaderValue = String.format("%s://%s%s%s", previousRequestURL.getProtocol(), previousRequestURL.getHost(),
							portStr, locationHeaderValue);
				} catch (MalformedURLException e) {
					logger.e(TAG, "Cannot parse URL string " + aRequest.getRequestUrl() + " for redirect.");
					return false;
				}
			}

			getConnectivityHelper().setConnectivityParameters(null, null, false);
			try {
				ODataQuery query = new ODataQuery(locationHeaderValue);
				logger.i(TAG, "Performing redirection...");
				getConnectivityHelper().executeBasicAsyncRequest(query, this);
				return true;
			} catch (MalformedURLException e) {
				logger.e(TAG, "Cannot parse URL string " + locationHeaderValue + " for redirect.");
				return false;
			}
		}

		return false;
	}

    private boolean handleFormPostRequest(FormData formData, IRequest aRequest, IResponse aResponse) {
    	// Do not send username/password
    	getConnectivityHelper().setConnectivityParameters(null, null, false);
    	String action = formData.getUrl();    	
    	
    	URI actionUri = URI.create(action);
        if (actionUri.getScheme() == null){
        	// The resource that the form is on: 
	    	URI requestUri = URI.create(aRequest.getRequestUrl());
	    	String port = requestUri.getPort() == -1 ? "" : ":"+requestUri.getPort();
			String refererHost = requestUri.getScheme() + "://" + requestUri.getHost() + port;
			
			// The relative action is resolved against the host of the request
			action = refererHost + action;
		}
    	
		try {
			ODataQuery query = new ODataQuery(action);
			logger.i(TAG, "Performing saml request...");

			Map<String, String> headers = aRequest.getHeaders();
			headers.put("content-type", "application/x-www-form-urlencoded");
			headers.put("referer", aRequest.getRequestUrl());
			
			if (initialCookies != null && (initialCookies.containsKey("set-cookie") || initialCookies.containsKey("Set-Cookie"))) {
				headers.put("cookie", initialCookies.get("set-cookie"));
			}

			// Set user credentials if the form targets an IdP SSO endpoint
			if (formData.getPostBodyParameters().containsKey("idpSSOEndpoint")) {
				formData.getPostBodyParameters().put("j_username", URLEncoder.encode(String.valueOf(username), "UTF-8"));
				formData.getPostBodyParameters().put("j_password", URLEncoder.encode(String.valueOf(this.password), "UTF-8"));
			}

			getConnectivityHelper().executeAsyncPostRequest(query, formData.getBodyFromParameters(), this, headers);
			return true;

    	} catch (IOException e) { 
    		logger.e("", e.getMessage());
    		return false;
    	}
    }
     
    private FormData parseSAMLDataFromHTMLForm(String htmlBody) throws UnsupportedEncodingException {
    	String formString = "<form";
    	if (htmlBody.indexOf(formString) == -1) {
    		return null;
    	}
    	
    	String actionString = "action=";
    	int indexOfActionStart = htmlBody.indexOf(actionString);
    	if (indexOfActionStart == -1) {
    		return null;
    	}
    	// The action ends at the quote it starts with, single or double
    	char actionEnclosingChar = htmlBody.charAt(indexOfActionStart + actionString.length());
    	indexOfActionStart += actionString.length() + 1;
    	int indexOfActionEnd = htmlBody.indexOf(actionEnclosingChar, indexOfActionStart);
    	String action = htmlBody.substring(indexOfActionStart, indexOfActionEnd);
    	if (action != null) {
    		FormData formData = new FormData();
    		formData.setUrl(action);
	    	
	    	String inputStartString = "<input";
	    	int indexOfInputStart = htmlBody.indexOf(inputStartString, indexOfActionEnd);
	    	int indexOfFormEnd = htmlBody.indexOf("</form>");
	    	
	    	// Get the name, value pairs while there are inputs or while not at the end of the form
	    	while (indexOfInputStart != -1 && indexOfInputStart < indexOfFormEnd) {
		    	String nameStartString = "name=\"";
	    		int indexOfnameStart = htmlBody.indexOf(nameStartString, indexOfInputStart);
	    		if (indexOfnameStart != -1){
	    			int indexOfnameEnd = htmlBody.indexOf("\"", indexOfnameStart + nameStartString.length());
	    			String name = htmlBody.substring(indexOfnameStart + nameStartString.length(), indexOfnameEnd);
	    			if (name != null) {
	    				// The value may stand before or after the name, but only inside this input
	    				String valueStartString = "value=";
	    				int indexOfValueStart = htmlBody.indexOf(valueStartString, indexOfInputStart);
	    				if (indexOfValueStart != -1 && indexOfValueStart < htmlBody.indexOf(">", indexOfInputStart)) {
	    					char enclosingChar = htmlBody.charAt(indexOfValueStart + valueStartString.length());
	    					int indexOfvalueEnd = htmlBody.indexOf(enclosingChar, indexOfValueStart + valueStartString.length() + 1);
	    					String value = htmlBody.substring(indexOfValueStart + valueStartString.length() + 1, indexOfvalueEnd);
	    					if (value != null) {
	    						formData.getPostBodyParameters().put(name, URLEncoder.encode(value, "UTF-8"));
	    					}
	    				}
	    			}
	    		}
	    		indexOfInputStart = htmlBody.indexOf(inputStartString, indexOfInputStart + inputStartString.length()); 
	    	}
	    	return formData;
    	}
    	return null;
    }
}
