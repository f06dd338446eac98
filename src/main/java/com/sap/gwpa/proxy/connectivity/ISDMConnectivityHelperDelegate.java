/*
 * Request hook; the implementations here use it to add headers or CSRF data.
 */
package com.sap.gwpa.proxy.connectivity;

import com.sap.mobile.lib.request.IRequest;

import java.net.MalformedURLException;

public interface ISDMConnectivityHelperDelegate
{
	void onBeforeSend(IRequest request, ISDMConnectivityHelper connectivityHelper) throws MalformedURLException;
}
