/*
 * Stand-in for the mobile SDK's request manager, which no reachable registry serves. It sends each
 * request over HttpURLConnection on a worker thread and calls the request's listener from there. It
 * follows no redirect, keeps cookies for all request managers, sends basic credentials while the
 * parameters hold a user name, fetches and returns an X-CSRF-Token when XSRF is on, and honours the
 * timeout, proxy and bypass preferences. A 2xx calls onSuccess; anything else calls onError with
 * code 1 (HTTP), 4 (a 401), 3 (network) or 5 (a request that can't be opened).
 */
package com.sap.mobile.lib.request;

import com.sap.mobile.lib.configuration.Preferences;
import com.sap.mobile.lib.supportability.Logger;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.message.BasicHeader;

public class RequestManager {

	static final String[] METHODS = { null, "GET", "POST", "PUT", "DELETE" };
	private static final String TAG = "RequestManager";
	private static final String CSRF_TOKEN = "X-CSRF-Token";
	private static final CookieManager COOKIES = new CookieManager(null, CookiePolicy.ACCEPT_ALL);

	private final Logger logger;
	private final Preferences preferences;
	private final ConnectivityParameters parameters;
	private volatile String csrfToken;

	/**
	 * Each request runs on a thread of its own, so the last argument is not used.
	 */
	public RequestManager(Logger logger, Preferences preferences, ConnectivityParameters parameters, int threads) {
		this.logger = logger;
		this.preferences = preferences;
		this.parameters = parameters;
	}

	public void makeRequest(final IRequest request) {
		Thread worker = new Thread(new Runnable() {
			public void run() {
				execute(request);
			}
		}, TAG);
		worker.setDaemon(true);
		worker.start();
	}

	private void execute(IRequest request) {
		INetListener listener = request.getListener();
		HttpURLConnection connection;
		URI uri;
		try {
			URL url = new URL(request.getRequestUrl());
			uri = url.toURI();
			connection = (HttpURLConnection) url.openConnection(proxyFor(url.getHost()));
			connection.setRequestMethod(METHODS[request.getRequestMethod()]);
		} catch (Exception e) {
			logger.e(TAG, "Cannot open " + request.getRequestUrl() + ": " + e);
			listener.onError(request, null, new RequestStateElement(5, 0, e));
			return;
		}
		try {
			Response response = send(connection, uri, request);
			if (response.status / 100 == 2) {
				listener.onSuccess(request, response);
			} else {
				listener.onError(request, response, new RequestStateElement(response.status == 401 ? 4 : 1, response.status, null));
			}
		} catch (IOException e) {
			logger.e(TAG, "Request to " + request.getRequestUrl() + " failed: " + e);
			listener.onError(request, null, new RequestStateElement(3, 0, e));
		}
	}

	private Response send(HttpURLConnection connection, URI uri, IRequest request) throws IOException {
		int timeout = preferences.getIntPreference("CONNECTIVITY_CONNECTION_TIMEOUT", 0);
		connection.setConnectTimeout(timeout);
		connection.setReadTimeout(timeout);
		connection.setInstanceFollowRedirects(false);
		connection.setUseCaches(false);
		if (connection instanceof HttpsURLConnection && parameters.getTrustStore() != null) {
			((HttpsURLConnection) connection).setSSLSocketFactory(trustingServerCertificates());
		}

		boolean cookieGiven = false;
		for (Map.Entry<String, String> header : request.getHeaders().entrySet()) {
			if (header.getValue() != null) {
				connection.setRequestProperty(header.getKey(), header.getValue());
				cookieGiven |= header.getKey().equalsIgnoreCase("Cookie");
			}
		}
		List<String> cookies = COOKIES.get(uri, Collections.<String, List<String>> emptyMap()).get("Cookie");
		if (!cookieGiven && cookies != null && !cookies.isEmpty()) {
			connection.setRequestProperty("Cookie", String.join("; ", cookies));
		}
		if (request instanceof BatchRequest) {
			connection.setRequestProperty("Content-Type", ((BatchRequest) request).getContentType());
		}
		String user = parameters.getUserName();
		if (user != null && user.length() > 0) {
			String password = parameters.getUserPassword() == null ? "" : parameters.getUserPassword();
			byte[] credentials = (user + ":" + password).getBytes(StandardCharsets.UTF_8);
			connection.setRequestProperty("Authorization", "Basic " + Base64.getEncoder().encodeToString(credentials));
		}
		String language = parameters.getLanguage();
		if (language != null && language.length() > 0) {
			connection.setRequestProperty("Accept-Language", language);
		}
		boolean fetchCsrf = parameters.isXsrfEnabled() && request.getRequestMethod() == 1;
		if (fetchCsrf) {
			connection.setRequestProperty(CSRF_TOKEN, "Fetch");
		} else if (parameters.isXsrfEnabled() && csrfToken != null) {
			connection.setRequestProperty(CSRF_TOKEN, csrfToken);
		}

		byte[] data = request.getData();
		if (data != null) {
			connection.setDoOutput(true);
			OutputStream out = connection.getOutputStream();
			out.write(data);
			out.close();
		}

		Response response = new Response(connection.getResponseCode());
		COOKIES.put(uri, connection.getHeaderFields());
		for (int i = 0; connection.getHeaderField(i) != null; i++) {
			if (connection.getHeaderFieldKey(i) != null) {
				response.headers.add(new BasicHeader(connection.getHeaderFieldKey(i), connection.getHeaderField(i)));
			}
		}
		if (fetchCsrf && connection.getHeaderField(CSRF_TOKEN) != null) {
			csrfToken = connection.getHeaderField(CSRF_TOKEN);
		}
		InputStream in = response.status >= 400 ? connection.getErrorStream() : connection.getInputStream();
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		if (in != null) {
			byte[] buffer = new byte[8192];
			for (int n; (n = in.read(buffer)) != -1;) {
				body.write(buffer, 0, n);
			}
			in.close();
		}
		response.entity = new ByteArrayEntity(body.toByteArray());
		response.entity.setContentType(connection.getContentType());
		return response;
	}

	private Proxy proxyFor(String host) {
		String proxyHost = preferences.getStringPreference("CONNECTIVITY_PROXY_HOST");
		if (proxyHost == null || proxyHost.length() == 0) {
			return Proxy.NO_PROXY;
		}
		String bypass = preferences.getStringPreference("BYPASS_PROXY");
		if (bypass != null) {
			for (String bypassHost : bypass.split(",")) {
				if (bypassHost.trim().equalsIgnoreCase(host)) {
					return Proxy.NO_PROXY;
				}
			}
		}
		return new Proxy(Proxy.Type.HTTP, new InetSocketAddress(proxyHost, preferences.getIntPreference("CONNECTIVITY_PROXY_PORT", 80)));
	}

	private SSLSocketFactory trustingServerCertificates() throws IOException {
		try {
			TrustManagerFactory trust = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
			trust.init(parameters.getTrustStore());
			SSLContext context = SSLContext.getInstance("TLS");
			context.init(null, trust.getTrustManagers(), null);
			return context.getSocketFactory();
		} catch (GeneralSecurityException e) {
			throw new IOException(e);
		}
	}

	private static class Response implements IResponse {

		final int status;
		final List<Header> headers = new ArrayList<Header>();
		ByteArrayEntity entity;

		Response(int status) {
			this.status = status;
		}

		@Override
		public HttpEntity getEntity() {
			return entity;
		}

		@Override
		public Header getFirstHeader(String name) {
			for (Header header : headers) {
				if (header.getName().equalsIgnoreCase(name)) {
					return header;
				}
			}
			return null;
		}

		@Override
		public Map<String, String> getHeadersMap() {
			Map<String, String> map = new HashMap<String, String>();
			for (Header header : headers) {
				String name = header.getName().toLowerCase();
				if (!map.containsKey(name)) {
					map.put(name, header.getValue());
				}
			}
			return map;
		}
	}

	private static class RequestStateElement implements IRequestStateElement {

		private final int errorCode;
		private final int httpStatusCode;
		private final Exception exception;

		RequestStateElement(int errorCode, int httpStatusCode, Exception exception) {
			this.errorCode = errorCode;
			this.httpStatusCode = httpStatusCode;
			this.exception = exception;
		}

		@Override
		public int getErrorCode() {
			return errorCode;
		}

		@Override
		public int getHttpStatusCode() {
			return httpStatusCode;
		}

		@Override
		public Exception getException() {
			return exception;
		}
	}
}
