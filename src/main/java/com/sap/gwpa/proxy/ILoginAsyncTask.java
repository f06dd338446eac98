package com.sap.gwpa.proxy;

/**
 * Implemented by callers that want the outcome of an asynchronous login attempt.
 */
public interface ILoginAsyncTask {
	 /**
     * Called with the result of an authentication attempt for the service.
     */
	void onLoginResult(Boolean result);
}
