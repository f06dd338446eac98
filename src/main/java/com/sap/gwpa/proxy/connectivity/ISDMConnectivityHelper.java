/*
 * Declares a connectivity helper that sends OData queries asynchronously for read, create, update,
 * delete and batch, reporting to an INetListener, or synchronously for read, returning an
 * SDMResponseWrapper. Delegates can be registered and unregistered, and the helper exposes its
 * request manager, logger and logging tag.
 */
package com.sap.gwpa.proxy.connectivity;

import com.sap.gwpa.proxy.ODataQuery;
import com.sap.mobile.lib.request.INetListener;
import com.sap.mobile.lib.request.IRequest;
import com.sap.mobile.lib.request.RequestManager;
import com.sap.mobile.lib.supportability.Logger;

import java.net.MalformedURLException;

public interface ISDMConnectivityHelper
{
	void executeBasicAsyncRequest(ODataQuery request, INetListener netListener) throws MalformedURLException;
	SDMResponseWrapper executeBasicSyncRequest(ODataQuery request) throws MalformedURLException;	
	void executeAsyncUpdateRequest(ODataQuery request, String requestBody, INetListener netListener) throws MalformedURLException;
	void executeAsyncCreateRequest(ODataQuery request, String requestBody, INetListener netListener) throws MalformedURLException;
	void executeAsyncDeleteRequest(ODataQuery request, INetListener netListener) throws MalformedURLException;
	void executeAsyncBatchRequest(INetListener netListener) throws MalformedURLException;

	void registerSDMConnectivityHelperDelegate(
			ISDMConnectivityHelperDelegate sdmConnectivityHelperDelegate);
	void unregisterSDMConnectivityHelperDelegate(
			ISDMConnectivityHelperDelegate sdmConnectivityHelperDelegate);
	RequestManager getRequestManager();
	Logger getLogger();
	String getLoggingTag();
	/**
	 * CSRF data is looked up per service URL; addCSRFDataToRequest is the call the CSRF delegate
	 * makes on a request.
	 */
	CsrfData getCSRFData(String serviceUrl) throws MalformedURLException;
	void addCSRFDataToRequest(String serviceUrl, IRequest request) throws MalformedURLException;

}
