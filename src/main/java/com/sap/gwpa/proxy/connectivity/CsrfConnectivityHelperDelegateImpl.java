/*
 * Hands each request to the connectivity helper to receive CSRF data for the service URL fixed at
 * construction, so the lookup and header writing stay in the helper.
 */
package com.sap.gwpa.proxy.connectivity;

import com.sap.mobile.lib.request.IRequest;

import java.net.MalformedURLException;

public class CsrfConnectivityHelperDelegateImpl implements ISDMConnectivityHelperDelegate
{
	
	private String serviceUrl;

	public CsrfConnectivityHelperDelegateImpl(String serviceUrl)
	{
		this.serviceUrl = serviceUrl;
	}
	
	@Override
	public void onBeforeSend(IRequest request, ISDMConnectivityHelper connectivityHelper) throws MalformedURLException
	{		
		connectivityHelper.addCSRFDataToRequest(this.serviceUrl, request);		
	}
	

}
