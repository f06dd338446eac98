/*
 * Adds a gwpa-action header carrying the action given at construction to each request passed to
 * onBeforeSend.
 */
package com.sap.gwpa.proxy.connectivity;

import com.sap.mobile.lib.request.IRequest;

import java.net.MalformedURLException;
import java.util.HashMap;
import java.util.Map;

public class ActionHelperDelegateImpl implements ISDMConnectivityHelperDelegate{
	
	String action;
	
	public ActionHelperDelegateImpl(String action) {
		this.action = action;
	}
	
	
	
	@Override
	public void onBeforeSend(IRequest request, ISDMConnectivityHelper connectivityHelper) throws MalformedURLException {
		
		Map<String,String> headers = request.getHeaders();
		if(null == headers) {
			headers = new HashMap<String, String>();
		}
		
		// A null action still sends the header, with an empty value, so the header is always set.
		if(this.action == null) {
			headers.put("gwpa-action", "");
		}
		else {
			headers.put("gwpa-action", this.action);
		}

        // Writing the map back matters when a new map was created above.
        request.setHeaders(headers);
	}	

}
