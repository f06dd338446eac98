package com.sap.gwpa.proxy;

import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/**
 * This class takes the base URL of the querying entity type and provides the various query options to develop a query on
 * the entity and generate the URL as a String.
 * 
 */
public class ODataQuery {
	
	private static final String UTF_8 = "UTF-8";
	public static final String EXPAND = "$expand";
	public static final String SELECT = "$select";
	public static final String ORDER_BY = "$orderby";
	public static final String FILTER = "$filter";
	public static final String TOP = "$top";

	/**The URL */
	private URL url;
	/**
	 * Keys are stored encoded, so setting the same option twice keeps only the last value. HashMap
	 * gives parameters no fixed output order.
	 */
	private Map<String, String> urlParametersMap;

	/**
	 * Creates an object of type ODataQuery
	 * @param url URL
	 * @throws MalformedURLException Handled
	 */
	public ODataQuery(String url) throws MalformedURLException {
		this.url = new URL(url);
		this.urlParametersMap = new HashMap<String, String>();
	}

	/**
	 * Add a parameter 
	 * @param key
	 * @param value
	 * @throws UnsupportedEncodingException
	 */
	public ODataQuery addParameter(String key, String value) throws UnsupportedEncodingException {
		// Nulls are rejected here rather than being encoded.
		if (key == null || value == null) {
			throw new IllegalArgumentException();
		}
		final String encodedKey = encodeKeyForUrl(key);
		final String encodedValue = encodeValueForUrl(value);
		this.urlParametersMap.put(encodedKey, encodedValue);
		return this;
	}
	/**
	 * 
	 * @param top $top paramete
	 * @return ODataQueyr with the additional pararmeter
	 * @throws UnsupportedEncodingException
	 */
	public ODataQuery top(int top) throws UnsupportedEncodingException {
		addParameter(TOP,String.valueOf(top));
		return this;
	}
	/**
	 * 
	 * @param filter $filter parameter
	 * @return ODataQuery with the additional pararmeter 
	 * @throws UnsupportedEncodingException
	 */
	public ODataQuery filter(String filter) throws UnsupportedEncodingException {
		addParameter(FILTER, filter);
		return this;
	}
	/**
	 * 
	 * @param orderBy $orderby parameters 
	 * @return ODataQuery with the additional pararmeter 
	 * @throws UnsupportedEncodingException  
	 */
	public ODataQuery orderBy(String orderBy) throws UnsupportedEncodingException {
		addParameter(ORDER_BY, orderBy);
		return this;
	}
	/** 
	 * 
	 * @param select $select parameter
	 * @return ODataQuery with the additional pararmeter 
	 * @throws UnsupportedEncodingException  
	 */
	public ODataQuery select(String select)throws UnsupportedEncodingException {
		addParameter(SELECT, select);
		return this;
	}
	/**
	 *  
	 * @param expand
	 * @return ODataQuery with the additional pararmeter 
	 * @throws UnsupportedEncodingException
	 */
	public ODataQuery expand(String expand) throws UnsupportedEncodingException {
		addParameter(EXPAND, expand);
		return this;
	}
	
	/**
	 * Get the URL as String from the ODataQuery
	 * @return String
	 */
	public String getUrl() {
		StringBuffer tmpUrl = null;
		if (this.url != null) {
			tmpUrl = new StringBuffer(url.toString());

			for (String key : urlParametersMap.keySet()) {
				if (tmpUrl.toString().contains("?")) {
					tmpUrl.append("&");
					tmpUrl.append(key);
					tmpUrl.append("=");
					tmpUrl.append(urlParametersMap.get(key));
				} else {
					tmpUrl.append("?");
					tmpUrl.append(key);
					tmpUrl.append("=");
					tmpUrl.append(urlParametersMap.get(key));
				}
			}
			return tmpUrl.toString();
		}
		return null;
	}

	/**
	 * 
	 * @param key
	 * @return
	 * @throws UnsupportedEncodingException
	 */
	private String encodeKeyForUrl(String key)throws UnsupportedEncodingException {
		// URLEncoder turns "$" into "%24". It is restored so system options such as $top keep
		// their literal name.
		final String encode = URLEncoder.encode(key, UTF_8);
		return encode.replace("%24", "$");
	}

	/**
	 * 
	 * @param value
	 * @return
	 * @throws UnsupportedEncodingException
	 */
	private String encodeValueForUrl(String value) throws UnsupportedEncodingException {
		// This is form encoding, so a space becomes "+". For example, "Name eq 'A'" becomes
		// "Name+eq+%27A%27".
		return URLEncoder.encode(value, UTF_8);
	}
}
