package com.sap.gwpa.proxy;

import com.sap.gwpa.proxy.connectivity.SDMConnectivityHelper;
import com.sap.gwpa.proxy.connectivity.authenticators.UsernamePasswordAuthenticator;
import com.sap.mobile.lib.parser.IODataEntry;
import com.sap.mobile.lib.parser.ODataSchema;
import com.sap.mobile.lib.parser.Parser;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.apache.http.util.EntityUtils;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The README's example: an app logs in to an OData service, reads a collection and prints what it
 * read. A MockWebServer plays the service. Run it with: mvn -q test -Dtest=ReadmeExample
 */
@RunWith(RobolectricTestRunner.class)
public class ReadmeExample {

	@Test
	public void run() throws Exception {
		final String metadata = BaseEntityTypeTest.resource("/metadata.xml");
		final String feed = BaseEntityTypeTest.resource("/feed.xml");
		MockWebServer service = new MockWebServer();
		service.setDispatcher(new Dispatcher() {
			@Override
			public MockResponse dispatch(RecordedRequest request) {
				if (request.getHeader("Authorization") == null) {
					return new MockResponse().setResponseCode(401).setHeader("WWW-Authenticate", "Basic realm=\"shop\"");
				}
				return new MockResponse().setBody(request.getPath().endsWith("$metadata") ? metadata : feed);
			}
		});
		String serviceRoot = service.url("/shop/").toString();

		// Log in: the credentials answer the service's challenge and are kept in the data vault.
		UsernamePasswordAuthenticator login = new UsernamePasswordAuthenticator("user", "secret",
				RuntimeEnvironment.getApplication(), "vault-password", "vault-salt");
		login.authenticate(new ODataQuery(serviceRoot + "$metadata"));
		SDMConnectivityHelper helper = login.getConnectivityHelper();

		// Read the schema and the collection, then wrap each entry.
		ODataSchema schema = new ODataSchema(read(helper, new ODataQuery(serviceRoot + "$metadata")));
		ODataQuery products = new ODataQuery(serviceRoot + "Products").top(2).filter("InStock eq true");
		System.out.println("GET " + products.getUrl());
		for (IODataEntry entry : new Parser().parseODataEntries(read(helper, products), "Products", schema)) {
			BaseEntityType product = new BaseEntityType(entry);
			MediaLink media = product.getMediaLinkForEditing();
			System.out.println(product.getJsonStringPayload(new Parser(), schema, "Products")
					+ " media: " + (media == null ? "none" : media.getQuery().getUrl()));
		}
		service.shutdown();
	}

	private static String read(SDMConnectivityHelper helper, ODataQuery query) throws Exception {
		return EntityUtils.toString(helper.executeBasicSyncRequest(query).getSdmResponse().getEntity(), "UTF-8");
	}
}
