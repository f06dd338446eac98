/*
 * A contract for authenticators: authenticate a query and return its result data, hold a
 * sap-client value, and clear stored authentication data.
 */
package com.sap.gwpa.proxy.connectivity.authenticators;

import com.sap.gwpa.proxy.ODataQuery;

/*
 * Interface for authenticator object. 
 */
public interface IAuthenticator {

	String authenticate(ODataQuery query) throws AuthenticatingException;
	
	void setSAPClient(String aClient);
	
	String getSAPClient();
	
	void clearAuthenticationData() throws AuthenticatingException;
    
}
