/*
 * Sets the content-type header of each request passed to onBeforeSend to JSON or XML, chosen once
 * by the constructor flag.
 */
package com.sap.gwpa.proxy.connectivity;

import com.sap.mobile.lib.request.IRequest;

import java.net.MalformedURLException;
import java.util.HashMap;
import java.util.Map;

public class ContentTypeHelperDelegateImpl implements ISDMConnectivityHelperDelegate
{
	
	private boolean isUseJson;

	public ContentTypeHelperDelegateImpl(boolean isUseJson)
	{
		this.isUseJson = isUseJson;
	}
	
	@Override
	public void onBeforeSend(IRequest request, ISDMConnectivityHelper connectivityHelper) throws MalformedURLException
	{		
		Map<String,String> headers = request.getHeaders();
		// With no existing headers a new map is built, and setHeaders below attaches it to the
		// request.
		if(null == headers)
		{
			headers = new HashMap<String, String>();
		}		
		if(this.isUseJson)
		{
            headers.put("content-type", "application/json");
		}
		else
		{
            headers.put("content-type", "application/xml");
		}
		request.setHeaders(headers);
	}
	

}
