/*
 * Stand-in for the mobile SDK's OData batch request, which no reachable registry serves. It goes
 * out as one POST of a multipart/mixed body: a part for each retrieve request, then the change
 * requests in one changeset.
 */
package com.sap.mobile.lib.request;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Each batch draws random boundaries and is sent as a POST, method code 2. Retrieve parts must be
 * GETs (code 1), and changeset parts must use codes 2 to 4. getData rebuilds the body on every
 * call, writing for each part its request line via RequestManager.METHODS, then its headers, then
 * its raw data.
 */
public class BatchRequest extends BaseRequest {

	private static final String CRLF = "\r\n";

	private final String boundary = "batch_" + UUID.randomUUID();
	private final String changesetBoundary = "changeset_" + UUID.randomUUID();
	private final List<IRequest> retrieveRequests = new ArrayList<IRequest>();
	private final List<IRequest> changeRequests = new ArrayList<IRequest>();

	public BatchRequest(String url) {
		setRequestUrl(url);
		setRequestMethod(2);
	}

	public void addRetrieveRequestToBatch(IRequest request) throws ConnectivityException {
		if (request.getRequestMethod() != 1) {
			throw new ConnectivityException("A retrieve request must be a GET");
		}
		retrieveRequests.add(request);
	}

	public void addRequestToChangeset(IRequest request) throws ConnectivityException {
		if (request.getRequestMethod() < 2 || request.getRequestMethod() > 4) {
			throw new ConnectivityException("A changeset takes POST, PUT and DELETE requests");
		}
		changeRequests.add(request);
	}

	public String getContentType() {
		return "multipart/mixed; boundary=" + boundary;
	}

	@Override
	public byte[] getData() {
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		for (IRequest request : retrieveRequests) {
			write(body, "--" + boundary + CRLF);
			writePart(body, request);
		}
		if (!changeRequests.isEmpty()) {
			write(body, "--" + boundary + CRLF + "Content-Type: multipart/mixed; boundary=" + changesetBoundary + CRLF + CRLF);
			for (IRequest request : changeRequests) {
				write(body, "--" + changesetBoundary + CRLF);
				writePart(body, request);
			}
			write(body, "--" + changesetBoundary + "--" + CRLF);
		}
		write(body, "--" + boundary + "--" + CRLF);
		return body.toByteArray();
	}

	private static void writePart(ByteArrayOutputStream body, IRequest request) {
		StringBuilder head = new StringBuilder("Content-Type: application/http" + CRLF + "Content-Transfer-Encoding: binary" + CRLF + CRLF);
		head.append(RequestManager.METHODS[request.getRequestMethod()]).append(' ').append(request.getRequestUrl()).append(" HTTP/1.1").append(CRLF);
		for (Map.Entry<String, String> header : request.getHeaders().entrySet()) {
			head.append(header.getKey()).append(": ").append(header.getValue()).append(CRLF);
		}
		write(body, head.append(CRLF).toString());
		if (request.getData() != null) {
			body.write(request.getData(), 0, request.getData().length);
		}
		write(body, CRLF);
	}

	private static void write(ByteArrayOutputStream body, String text) {
		byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
		body.write(bytes, 0, bytes.length);
	}
}
