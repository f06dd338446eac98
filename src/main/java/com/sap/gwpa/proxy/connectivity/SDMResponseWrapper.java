/*
 * Carries the outcome of one request back to a synchronous caller: the connectivity helper builds
 * it in its success callback with no state element and the flag false, and in its error callback
 * with the state element and the flag true.
 */
package com.sap.gwpa.proxy.connectivity;

import com.sap.mobile.lib.request.IRequest;
import com.sap.mobile.lib.request.IRequestStateElement;
import com.sap.mobile.lib.request.IResponse;

public class SDMResponseWrapper {
	private IRequest sdmRequest;
	private IResponse sdmResponse;
	private IRequestStateElement sdmRequestStateElement;
	private boolean requestFailed;
	
	/**
	 * Package-private, so only code in this package creates instances, and no field is changed
	 * afterwards.
	 */
	SDMResponseWrapper(IRequest request, IResponse response, IRequestStateElement requestStateElement, boolean requestFailed) {

		this.sdmRequest = request;
		this.sdmResponse = response;
		this.sdmRequestStateElement = requestStateElement;	
		this.requestFailed = requestFailed;
	}

	public IRequest getSdmRequest() {
		return sdmRequest;
	}
	
	public IResponse getSdmResponse() {
		return sdmResponse;
	}

	public IRequestStateElement getSdmRequestStateElement() {
		return sdmRequestStateElement;
	}
	
	public boolean getRequestFailed() {
		return requestFailed;
	}

}
