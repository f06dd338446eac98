/*
 * Stand-in for the mobile SDK's request listener, which no reachable registry serves.
 */
package com.sap.mobile.lib.request;

public interface INetListener {

	void onSuccess(IRequest request, IResponse response);

	void onError(IRequest request, IResponse response, IRequestStateElement requestStateElement);
}
