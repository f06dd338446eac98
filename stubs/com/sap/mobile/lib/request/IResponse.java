/*
 * Stand-in for the mobile SDK's response, which no reachable registry serves. Header names in
 * getHeadersMap are lower case, each with its first value.
 */
package com.sap.mobile.lib.request;

import java.util.Map;

import org.apache.http.Header;
import org.apache.http.HttpEntity;

public interface IResponse {

	HttpEntity getEntity();

	Header getFirstHeader(String name);

	Map<String, String> getHeadersMap();
}
