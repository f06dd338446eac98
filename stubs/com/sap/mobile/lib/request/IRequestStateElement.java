/*
 * Stand-in for the mobile SDK's request error state, which no reachable registry serves. Error
 * codes: 1 HTTP, 2 parse, 3 network, 4 authentication, 5 client.
 */
package com.sap.mobile.lib.request;

public interface IRequestStateElement {

	int getErrorCode();

	int getHttpStatusCode();

	Exception getException();
}
