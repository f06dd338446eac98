/*
 * Tests SDMConnectivityHelper against a MockWebServer that serves queued responses in order and
 * records each request, so the method, path, body and headers can be checked. Asynchronous calls
 * are checked by taking the recorded request with a five-second wait, so each test queues one
 * response per request it expects before sending. The helper is rebuilt before each test, so
 * registered delegates and header settings do not carry over between tests. Other tests build
 * extra helpers with a proxy or a certificate array to cover those constructor options.
 */
package com.sap.gwpa.proxy.connectivity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.sap.gwpa.proxy.MediaLink;
import com.sap.gwpa.proxy.ODataQuery;
import com.sap.mobile.lib.request.INetListener;

import java.net.MalformedURLException;
import java.util.HashMap;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.apache.http.util.EntityUtils;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SDMConnectivityHelperTest {

	private final Context context = RuntimeEnvironment.getApplication();
	private final INetListener listener = new ISDMNetListenerImpl(context);
	private final MockWebServer server = new MockWebServer();
	private SDMConnectivityHelper helper;

	@Before
	public void start() throws Exception {
		server.start();
		helper = new SDMConnectivityHelper(context);
	}

	@After
	public void stop() throws Exception {
		server.shutdown();
	}

	private ODataQuery query(String path) throws MalformedURLException {
		return new ODataQuery(server.url(path).toString());
	}

	/**
	 * Takes the next recorded request, waiting up to five seconds, and checks its method, path and
	 * UTF-8 body. On a timeout takeRequest returns null, and the check then fails with a
	 * NullPointerException.
	 */
	private RecordedRequest taken(String method, String path, String body) throws InterruptedException {
		RecordedRequest request = server.takeRequest(5, TimeUnit.SECONDS);
		assertEquals(method + " " + path, request.getMethod() + " " + request.getPath());
		assertEquals(body, request.getBody().readUtf8());
		return request;
	}

	/**
	 * Queues count empty 200 responses, one for each request the test will send.
	 */
	private void enqueue(int count) {
		for (int i = 0; i < count; i++) {
			server.enqueue(new MockResponse());
		}
	}

	@Test
	public void syncRequestReturnsTheBodyOrTheFailure() throws Exception {
		server.enqueue(new MockResponse().setBody("hello"));
		server.enqueue(new MockResponse().setResponseCode(500));
		// Responses come in queue order: the first call gets hello, and the second gets the 500,
		// which sets requestFailed and keeps the status in the request state element.
		SDMResponseWrapper ok = helper.executeBasicSyncRequest(query("/svc"));
		assertFalse(ok.getRequestFailed());
		assertEquals("hello", EntityUtils.toString(ok.getSdmResponse().getEntity()));
		SDMResponseWrapper failed = helper.executeBasicSyncRequest(query("/svc"));
		assertTrue(failed.getRequestFailed());
		assertEquals(500, failed.getSdmRequestStateElement().getHttpStatusCode());
	}

	@Test
	public void requestsCarryTheirMethodBodyAndHeaders() throws Exception {
		enqueue(5);
		ActionHelperDelegateImpl action = new ActionHelperDelegateImpl("act");
		// The content-type delegate built with true sets application/json, the action delegate
		// adds gwpa-action, setSAPClient adds sap-client, and sap-language is sent until it is
		// switched off.
		helper.registerSDMConnectivityHelperDelegate(new ContentTypeHelperDelegateImpl(true));
		helper.registerSDMConnectivityHelperDelegate(action);
		helper.setSAPClient("100");
		helper.executeBasicAsyncRequest(query("/get"), listener);
		RecordedRequest get = taken("GET", "/get", "");
		assertEquals("application/json", get.getHeader("content-type"));
		assertEquals("act", get.getHeader("gwpa-action"));
		assertEquals("100", get.getHeader("sap-client"));
		assertEquals(Locale.getDefault().getLanguage(), get.getHeader("sap-language"));
		helper.executeAsyncCreateRequest(query("/create"), "{\"a\":1}", listener);
		taken("POST", "/create", "{\"a\":1}");
		helper.executeAsyncUpdateRequest(query("/update"), "{\"a\":2}", listener);
		taken("PUT", "/update", "{\"a\":2}");
		helper.executeAsyncDeleteRequest(query("/delete"), listener);
		taken("DELETE", "/delete", "");

		// Switching the language header off and unregistering the action delegate both apply to
		// later requests, and extra headers given to the post are sent as they are.
		helper.setSendLanguageHeader(false);
		helper.unregisterSDMConnectivityHelperDelegate(action);
		HashMap<String, String> headers = new HashMap<String, String>();
		headers.put("x-extra", "1");
		helper.executeAsyncPostRequest(query("/post"), "x=1", listener, headers);
		RecordedRequest post = taken("POST", "/post", "x=1");
		assertEquals("1", post.getHeader("x-extra"));
		assertNull(post.getHeader("sap-language"));
		assertNull(post.getHeader("gwpa-action"));
	}

	@Test
	public void mediaLinkRequests() throws Exception {
		enqueue(3);
		MediaLink link = new MediaLink(query("/Photos"), "image/png");
		// The slug is sent as a Slug header only on create; the update below sends the bytes and
		// the content type but no Slug.
		link.setSlug("cat.png");
		helper.executeAsyncCreateMediaLinkRequest(link, new byte[] { 1, 2, 3 }, listener);
		// The body is binary, so the request is taken directly and read as bytes instead of
		// through taken.
		RecordedRequest create = server.takeRequest(5, TimeUnit.SECONDS);
		assertEquals("POST image/png cat.png", create.getMethod() + " " + create.getHeader("Content-Type") + " " + create.getHeader("Slug"));
		assertArrayEquals(new byte[] { 1, 2, 3 }, create.getBody().readByteArray());
		helper.executeAsyncUpdateMediaLinkRequest(link, "4".getBytes(), listener);
		RecordedRequest update = taken("PUT", "/Photos", "4");
		assertEquals("image/png", update.getHeader("Content-Type"));
		assertNull(update.getHeader("Slug"));
		helper.executeAsyncDeleteMediaLinkRequest(link, listener);
		taken("DELETE", "/Photos", "");
	}

	@Test
	public void batchPostsOneMultipartBody() throws Exception {
		enqueue(1);
		// The batch is posted to the service root plus $batch, and its name goes out in
		// gwpa-batch-action.
		helper.startBatch("b1", server.url("/svc/").toString());
		helper.addRetrieveRequestToBatch(query("/svc/Products"), "r1");
		// Retrieve parts carry the full URL in their request line, while this changeset part,
		// given method code 2, came out as POST with the collection name Products as its target,
		// and its body after a blank line; each part carries its own gwpa-action.
		helper.addRequestToChangeset(query("/svc/Products"), 2, "application/json", "Products", "{\"Id\":3}".getBytes(), "c1");
		helper.executeAsyncBatchRequest(listener);
		RecordedRequest batch = server.takeRequest(5, TimeUnit.SECONDS);
		assertEquals("POST /svc/$batch b1", batch.getMethod() + " " + batch.getPath() + " " + batch.getHeader("gwpa-batch-action"));
		assertTrue(batch.getHeader("Content-Type").startsWith("multipart/mixed; boundary="));
		String body = batch.getBody().readUtf8();
		assertTrue(body.contains("GET " + server.url("/svc/Products") + " HTTP/1.1\r\ngwpa-action: r1\r\n"));
		assertTrue(body.contains("POST Products HTTP/1.1\r\n"));
		assertTrue(body.contains("gwpa-action: c1\r\n"));
		assertTrue(body.contains("\r\n\r\n{\"Id\":3}\r\n"));
	}

	@Test
	public void csrfDataFollowsSuccessAndIsFetchedBeforeARequest() throws Exception {
		// getCSRFData returns data after the 200 and null after the 403, and each call sends a GET
		// to the service URL.
		server.enqueue(new MockResponse());
		server.enqueue(new MockResponse().setResponseCode(403));
		String serviceUrl = server.url("/svc/").toString();
		assertNotNull(helper.getCSRFData(serviceUrl));
		assertNull(helper.getCSRFData(serviceUrl));
		taken("GET", "/svc/", "");
		taken("GET", "/svc/", "");

		server.enqueue(new MockResponse().setHeader("X-CSRF-Token", "tok"));
		enqueue(2);
		// With the CSRF delegate, a create first sends a GET to the service URL with X-CSRF-Token:
		// Fetch, and the POST then carries the returned token, tok.
		helper.registerSDMConnectivityHelperDelegate(new CsrfConnectivityHelperDelegateImpl(serviceUrl));
		helper.executeAsyncCreateRequest(query("/svc/Products"), "{}", listener);
		assertEquals("Fetch", taken("GET", "/svc/", "").getHeader("X-CSRF-Token"));
		assertEquals("tok", taken("POST", "/svc/Products", "{}").getHeader("X-CSRF-Token"));
		// Only one response is left queued, and the next recorded request is this GET itself, so
		// no second fetch is sent before it.
		helper.executeBasicAsyncRequest(query("/svc/Products"), listener);
		taken("GET", "/svc/Products", "");
	}

	@Test
	public void proxyBypassAndMissingCertificate() throws Exception {
		MockWebServer proxy = new MockWebServer();
		proxy.start();
		proxy.enqueue(new MockResponse());
		// One empty response for the direct request below, and one with the body ok for the
		// certificate request.
		enqueue(1);
		server.enqueue(new MockResponse().setBody("ok"));
		// The target host is not in the bypass list, so the proxy receives the request with the
		// absolute URL in its request line.
		new SDMConnectivityHelper(context, null, new ProxyData(proxy.getHostName(), proxy.getPort(), "elsewhere"))
				.executeBasicAsyncRequest(query("/via"), listener);
		assertEquals("GET " + server.url("/via") + " HTTP/1.1", proxy.takeRequest(5, TimeUnit.SECONDS).getRequestLine());
		// Adding the server's host to the comma-separated bypass list sends the request straight
		// to the server.
		new SDMConnectivityHelper(context, null, new ProxyData(proxy.getHostName(), proxy.getPort(), "elsewhere," + server.getHostName()))
				.executeBasicAsyncRequest(query("/direct"), listener);
		taken("GET", "/direct", "");
		proxy.shutdown();

		// Even with an entry in the certificate array that the test name calls missing, the
		// synchronous request goes through and reads ok.
		SDMResponseWrapper response = new SDMConnectivityHelper(context, new int[] { 0x7f0fffff }, null).executeBasicSyncRequest(query("/cert"));
		assertEquals("ok", EntityUtils.toString(response.getSdmResponse().getEntity()));
	}
}
