/*
 * Tests the username-password, portal and form-based SAML authenticators against one MockWebServer
 * whose dispatcher routes by path. The routes are a redirect, pages protected by Basic
 * authentication, SAML entry points that redirect to an identity provider's login form and sign-on
 * answer, and a fallback page with no sign-in form. It also checks how credentials enter and leave
 * the data vault, and, with ConnectivitySettings in SUP mode, how users are registered and
 * unregistered. ConnectivitySettings is a shared instance, so the tests that change it reset it in
 * finally blocks.
 */
package com.sap.gwpa.proxy.connectivity.authenticators;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.sap.gwpa.proxy.ODataQuery;
import com.sap.gwpa.proxy.connectivity.ConnectivitySettings;
import com.sap.gwpa.proxy.connectivity.DataVaultHelper;
import com.sap.gwpa.proxy.connectivity.SUPHelper;
import com.sap.smp.rest.UserManager;

import java.net.MalformedURLException;
import java.util.Base64;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AuthenticatorsTest {

	private static final String VAULT_PASSWORD = "vault-pw";
	private static final String VAULT_SALT = "vault-salt";
	/**
	 * The only Authorization value the server accepts: Basic followed by user:pw in Base64.
	 */
	private static final String BASIC = "Basic " + Base64.getEncoder().encodeToString("user:pw".getBytes());

	private final Context context = RuntimeEnvironment.getApplication();
	private final MockWebServer server = new MockWebServer();

	@Before
	public void start() throws Exception {
		server.setDispatcher(new Dispatcher() {
			@Override
			public MockResponse dispatch(RecordedRequest request) {
				String path = request.getPath();
				// /moved redirects to /svc, which checks that login follows redirects.
				if (path.equals("/moved")) {
					return new MockResponse().setResponseCode(302).setHeader("Location", "/svc");
				} else if (path.equals("/svc") || path.equals("/portal")) {
					// Protected pages answer 401 with a Basic challenge unless the exact accepted
					// header is sent, and their body names the path.
					return BASIC.equals(request.getHeader("Authorization")) ? new MockResponse().setBody("data of " + path)
							: new MockResponse().setResponseCode(401).setHeader("WWW-Authenticate", "Basic realm=\"svc\"");
				} else if (path.startsWith("/saml")) {
					// Each SAML entry sets the cookie svc=first and redirects: /saml to the login
					// form, /saml-bad to a form whose action is not a usable URL, and any other
					// path to the fallback page.
					String idp = path.equals("/saml") ? "/idp/login" : path.equals("/saml-bad") ? "/idp/bad" : "/idp/plain";
					return new MockResponse().setResponseCode(302).setHeader("Location", idp).addHeader("Set-Cookie", "svc=first");
				} else if (path.equals("/idp/login")) {
					// The login form mixes hidden fields, which must be posted back, with a
					// checkbox, which must not be.
					return new MockResponse().setBody("<html><form method=\"post\" action=\"/idp/sso\"><input type=\"hidden\" value=\"v0\" name=\"First\"/>"
							+ "<input type=\"checkbox\" name=\"remember\"/><input type=\"hidden\" name=\"idpSSOEndpoint\" value=\"sso\"/>"
							+ "<input type=\"hidden\" name=\"RelayState\" value=\"r 1\"/></form></html>");
				} else if (path.equals("/idp/sso")) {
					// The sign-on answer is a form that carries SAMLResponse to the absolute /acs
					// URL.
					return new MockResponse().setBody("<form action='" + server.url("/acs")
							+ "'><input type=\"hidden\" name=\"SAMLResponse\" value=\"assertion\"/></form>");
				} else if (path.equals("/idp/bad")) {
					return new MockResponse().setBody("<form action=\"foo:bar\"><input name=\"a\" value=\"b\"/></form>");
				} else if (path.equals("/acs")) {
					return new MockResponse().setBody("service data");
				}
				return new MockResponse().setBody("<html><form><input name=\"a\" value=\"b\"/></form>no sign-in here</html>");
			}
		});
		server.start();
	}

	@After
	public void stop() throws Exception {
		server.shutdown();
	}

	private ODataQuery query(String path) throws MalformedURLException {
		return new ODataQuery(server.url(path).toString());
	}

	@Test
	public void basicLoginAnswersTheChallengeFollowsRedirectsAndReusesStoredCredentials() throws Exception {
		// The first request goes out without credentials, gets the 401, and is repeated with
		// Basic; success stores the credentials in the vault.
		assertEquals("data of /svc", new UsernamePasswordAuthenticator("user", "pw", context, VAULT_PASSWORD, VAULT_SALT).authenticate(query("/svc")));
		assertEquals("pw", DataVaultHelper.getInstance(context).getUserCredentialsFromDataVault(VAULT_PASSWORD, VAULT_SALT).getPassword());
		// Empty user name and password fall back to the credentials stored by the first login.
		assertEquals("data of /svc", new UsernamePasswordAuthenticator("", "", context, VAULT_PASSWORD, VAULT_SALT).authenticate(query("/moved")));
		// Expected order: the first login's bare and retried /svc, then /moved, the redirected
		// bare /svc and its retry.
		for (String expected : new String[] { "/svc false", "/svc true", "/moved false", "/svc false", "/svc true" }) {
			RecordedRequest request = server.takeRequest();
			assertEquals(expected, request.getPath() + " " + BASIC.equals(request.getHeader("Authorization")));
		}
	}

	@Test
	public void wrongPasswordFailsAndRemovesTheStoredCredentials() throws Exception {
		// A rejected password returns null and removes the stored credentials, and an unreachable
		// server also returns null.
		assertNull(new UsernamePasswordAuthenticator("user", "wrong", context, VAULT_PASSWORD, VAULT_SALT).authenticate(query("/svc")));
		assertFalse(DataVaultHelper.getInstance(context).isCredentialsSaved(VAULT_PASSWORD, VAULT_SALT));
		ODataQuery unreachable = query("/svc");
		server.shutdown();
		assertNull(new UsernamePasswordAuthenticator("user", "pw", context, VAULT_PASSWORD, VAULT_SALT).authenticate(unreachable));
	}

	@Test
	public void portalLoginComesFirstAndWithoutTheClient() throws Exception {
		// With a portal URL set, the portal is logged in first, bare and then with credentials,
		// both without sap-client; only the service request carries client 100.
		ConnectivitySettings.getInstance().setPortalUrl(server.url("/portal").toString());
		try {
			PortalAuthenticator portal = new PortalAuthenticator("user", "pw", context, VAULT_PASSWORD, VAULT_SALT, null, null);
			portal.setSAPClient("100");
			assertEquals("data of /svc", portal.authenticate(query("/svc")));
			for (String expected : new String[] { "/portal null", "/portal null", "/svc 100" }) {
				RecordedRequest request = server.takeRequest();
				assertEquals(expected, request.getPath() + " " + request.getHeader("sap-client"));
			}
			portal = new PortalAuthenticator("user", "wrong", context, VAULT_PASSWORD, VAULT_SALT, null, null);
			portal.setSAPClient("100");
			// A rejected portal login stops before the service is reached: two portal requests and
			// nothing more within 200 ms.
			assertNull(portal.authenticate(query("/svc")));
			assertEquals("/portal/portal", server.takeRequest().getPath() + server.takeRequest().getPath());
			assertNull(server.takeRequest(200, TimeUnit.MILLISECONDS));
			// The client set on the authenticator still reaches later requests made through its
			// helper.
			portal.getConnectivityHelper().executeBasicSyncRequest(query("/svc"));
			assertEquals("100", server.takeRequest().getHeader("sap-client"));
		} finally {
			ConnectivitySettings.getInstance().setPortalUrl(null);
		}
	}

	@Test(timeout = 20000)
	public void samlFormLoginPostsCredentialsAndTheAnswerBack() throws Exception {
		// The password holds & and +, so the form post must encode it as p%26w%2B1, and a space in
		// RelayState as +.
		FormBasedSAMLAuthenticator saml = new FormBasedSAMLAuthenticator("user", "p&w+1", context, VAULT_PASSWORD, VAULT_SALT, null, null);
		assertEquals("service data", saml.authenticate(query("/saml")));
		// The entry request and the fetch of the login form come first, and the cookie set by the
		// entry is sent on the login post.
		assertEquals("/saml/idp/login", server.takeRequest().getPath() + server.takeRequest().getPath());
		RecordedRequest login = server.takeRequest();
		assertEquals("/idp/sso svc=first", login.getPath() + " " + login.getHeader("cookie"));
		String body = "&" + login.getBody().readUtf8() + "&";
		for (String field : new String[] { "&j_username=user&", "&j_password=p%26w%2B1&", "&idpSSOEndpoint=sso&", "&RelayState=r+1&", "&First=v0&" }) {
			assertTrue(body, body.contains(field));
		}
		// The unchecked checkbox is left out of the post.
		assertFalse(body, body.contains("remember"));
		RecordedRequest answer = server.takeRequest();
		// The sign-on answer is posted to its action with the SAMLResponse field, and the final
		// page's body is what authenticate returns.
		assertEquals("/acs SAMLResponse=assertion", answer.getPath() + " " + answer.getBody().readUtf8());

		saml = new FormBasedSAMLAuthenticator("user", "pw", context, VAULT_PASSWORD, VAULT_SALT, null, null);
		// A page without a login form is returned as is, while a form whose action is not usable
		// gives null.
		assertEquals("<html><form><input name=\"a\" value=\"b\"/></form>no sign-in here</html>", saml.authenticate(query("/saml-plain")));
		assertNull(saml.authenticate(query("/saml-bad")));
	}

	/**
	 * In SUP mode, building an authenticator registers the user. After the credentials are
	 * deleted, a new one registers again with a new connection id. Empty credentials are filled
	 * from the vault, and clearAuthenticationData unregisters and empties the vault.
	 */
	@Test
	public void supModeRegistersSavesLoadsAndUnregisters() throws Exception {
		ConnectivitySettings settings = ConnectivitySettings.getInstance();
		settings.setSUPMode(true);
		settings.setSUPHost("localhost");
		settings.setSUPPort(8080);
		settings.setSUPAppID("shop");
		settings.setSUPSecurityConfiguration("cfg");
		try {
			new UsernamePasswordAuthenticator("user", "pw", context, VAULT_PASSWORD, VAULT_SALT);
			assertTrue(SUPHelper.isUserRegistered());
			assertEquals("http://localhost:8080/shop", SUPHelper.getServiceUrl());
			String firstId = new UserManager(SUPHelper.getClientConnection()).getApplicationConnectionId();
			DataVaultHelper.getInstance(context).deleteCredentials(VAULT_PASSWORD, VAULT_SALT);
			new UsernamePasswordAuthenticator("user", "pw", context, VAULT_PASSWORD, VAULT_SALT);
			assertNotEquals(firstId, new UserManager(SUPHelper.getClientConnection()).getApplicationConnectionId());
			UsernamePasswordAuthenticator again = new UsernamePasswordAuthenticator("", "", context, VAULT_PASSWORD, VAULT_SALT);
			assertEquals("user pw", again.username + " " + again.password);
			again.clearAuthenticationData();
			assertFalse(SUPHelper.isUserRegistered());
			assertNull(new UserManager(SUPHelper.getClientConnection()).getApplicationConnectionId());
			assertFalse(DataVaultHelper.getInstance(context).isCredentialsSaved(VAULT_PASSWORD, VAULT_SALT));
		} finally {
			settings.setSUPMode(false);
			settings.setSUPHost(null);
			settings.setSUPPort(0);
			settings.setSUPAppID(null);
			settings.setSUPSecurityConfiguration(null);
		}
	}
}
