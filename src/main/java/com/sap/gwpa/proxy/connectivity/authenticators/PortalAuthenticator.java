/*
 * Outside SUP mode, logs in against the configured portal URL with no sap-client, then
 * authenticates the real query with the client put back. In SUP mode it uses the plain
 * username/password flow unchanged.
 */
package com.sap.gwpa.proxy.connectivity.authenticators;

import android.content.Context;

import com.sap.gwpa.proxy.ODataQuery;
import com.sap.gwpa.proxy.connectivity.ConnectivitySettings;
import com.sap.gwpa.proxy.connectivity.ProxyData;

import java.net.MalformedURLException;

public class PortalAuthenticator extends UsernamePasswordAuthenticator {

  public PortalAuthenticator(String username, String password, Context context,
                            String vaultPassword, String vaultSalt, int[] certId, ProxyData proxyData) throws AuthenticatingException {
      super(username, password, context, vaultPassword, vaultSalt, certId, proxyData);
  }

	public String authenticate(ODataQuery query) throws AuthenticatingException {
		ConnectivitySettings connectivitySettings = ConnectivitySettings.getInstance();
		if (connectivitySettings.isSUPMode()) {
			return super.authenticate(query);
		} else {
			// Saved so that the portal request runs with a null client and the query runs with the
			// original one.
			String client = getSAPClient();
			setSAPClient(null);
			
			try {
				ODataQuery portalQuery = new ODataQuery(connectivitySettings
						.getPortalUrl());
				// A null result means the portal login failed, so the query is never sent.
				if (super.authenticate(portalQuery) == null)
					return null;
				else {
					setSAPClient(client);
					return super.authenticate(query);
				}

			} catch (MalformedURLException e) {
				throw new AuthenticatingException(e.getLocalizedMessage(), e);
			} finally {
				// A failed portal login leaves the client as it was given
				setSAPClient(client);
			}
		}
	}

}
