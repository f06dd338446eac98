package com.sap.gwpa.proxy.connectivity;

import com.sap.mobile.lib.request.INetListener;
import com.sap.mobile.lib.request.IRequest;
import com.sap.mobile.lib.request.IRequestStateElement;
import com.sap.mobile.lib.request.IResponse;

/**
 * Records whether the request finished or failed, and on success the X-CSRF-Token header of the
 * response. The request passed to the callbacks is not read.
 */
public class CsrfDataResponseHandler implements INetListener
{
	
	/**
	 * Stays NOTFINISHED until a callback arrives. Callers poll getResponseStatus to tell success
	 * from error.
	 */
	public enum ResponseStatus {FINISHED, ERROR, NOTFINISHED}		
	
	private volatile ResponseStatus responseStatus = ResponseStatus.NOTFINISHED;
	private CsrfData csrfData = new CsrfData();
	
	@Override
	public void onError(IRequest request, IResponse response, IRequestStateElement requestStateElement)
	{
		this.responseStatus = ResponseStatus.ERROR;		
	}

	@Override
	public void onSuccess(IRequest request, IResponse response)
	{
		csrfData.setToken(response.getHeadersMap().get("x-csrf-token"));
		this.responseStatus = ResponseStatus.FINISHED;
	}
	
	
	public ResponseStatus getResponseStatus() {
		return responseStatus;
	}

	public CsrfData getCsrfData() {
		return csrfData;
	}




}
