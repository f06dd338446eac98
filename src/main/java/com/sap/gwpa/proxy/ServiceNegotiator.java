package com.sap.gwpa.proxy;

import com.sap.mobile.lib.supportability.Logger;

import java.io.IOException;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * This class is used to handle service mapping provided by GW. 
 * 
 *
 */
public class ServiceNegotiator {

	private final static String TAG = "Service Negotiator";
	private String catalogServiceUrl;
	private String technicalServiceName;
	/**
	 * Both versions start at 0. The max must be set to at least 1 before
	 * getBestMatchingServiceQuery returns a query.
	 */
	private int technicalServiceVersionMin;
	private int technicalServiceVersionMax;
	private String bestMatchingServiceUrl;
	private String bestMatchingServiceVersion;
	private Logger logger;
	
	/**
	 * Getter for the best matching service URL
	 * @return String
	 */
	public String getBestMatchingServiceUrl() {
	    return bestMatchingServiceUrl;
	}

	/**
	 * Getter for the best matching service Version
	 * @return String
	 */
	public String getBestMatchingServiceVersion() {
	    return bestMatchingServiceVersion;
	}

	/**
	 * Getter of the service name
	 * @return String
	 * @see #setTechnicalServiceName(String)
	 */
	public String getTechnicalServiceName() {
	    return technicalServiceName;
	}

	/**
	 * Setter for service name
	 *  
	 * @param technicalServiceName String
	 * @see #getTechnicalServiceName()
	 */
	public void setTechnicalServiceName(String technicalServiceName) {
	    this.technicalServiceName = technicalServiceName;
	}

	/**
	 * Getter for min service version
	 *  
	 * @return int 
	 */
	public int getTechnicalServiceVersionMin() {
	    return technicalServiceVersionMin;
	}

	/**
	 * Setter for min service version 
	 * @param technicalServiceVersionMin int
	 */
	public void setTechnicalServiceVersionMin(int technicalServiceVersionMin) {
	    this.technicalServiceVersionMin = technicalServiceVersionMin;
	}

	/**
	 * Getter for max service version
	 * @return
	 */
	public int getTechnicalServiceVersionMax() {
	    return technicalServiceVersionMax;
	}

	/**
	 * Setter for max service version
	 * @param technicalServiceVersionMax int 
	 */
	public void setTechnicalServiceVersionMax(int technicalServiceVersionMax) {
	    this.technicalServiceVersionMax = technicalServiceVersionMax;
	}

	/**
	 * Creates the negotiator for the catalog service of the given service URL
	 * @param serviceUrl
	 * @param catalogRelativeUrl
	 * @throws MalformedURLException
	 * @throws UnsupportedEncodingException
	 */
	public ServiceNegotiator(String serviceUrl, String catalogRelativeUrl) throws MalformedURLException, UnsupportedEncodingException {
		initLogger();
		// Only the protocol, host and port of serviceUrl are kept. Its path and query are replaced
		// by catalogRelativeUrl.
		catalogServiceUrl = getCatalogServiceUrl(serviceUrl, catalogRelativeUrl);
		technicalServiceVersionMin = 0;
		technicalServiceVersionMax = 0;
	}
	
	/**
	 * create the query to fetch the best matching service
	 * @return ODataQuery, or null if the parameters are invalid
	 * @throws MalformedURLException
	 */
	public ODataQuery getBestMatchingServiceQuery() throws MalformedURLException {
		
		if (validateServiceNegotiationParams()) {
		    String serviceNameParam = String.format("TechnicalServiceName='%s'", technicalServiceName);
		    String minVersionParam = String.format("TechnicalServiceVersionMin=%d", technicalServiceVersionMin);
		    String maxVersionParam = String.format("TechnicalServiceVersionMax=%d", technicalServiceVersionMax);
		    return new ODataQuery(String.format("%sBestMatchingService?%s&%s&%s", catalogServiceUrl, serviceNameParam, minVersionParam, maxVersionParam));
		}
		
		// The reason for the null return is only logged, by validateServiceNegotiationParams.
		return null;
	}
	
	/**
	 * Parse the Query String to service mapping for a paricular new service version
	 * @param serviceResult
	 * @return
	 */
	public boolean parseBestMatchingServiceResult(String serviceResult) {
		
		// Empty input returns false and leaves any earlier best-match values unchanged.
		if (serviceResult == null || serviceResult.length() == 0) {
			logger.e(TAG, "Invalid result data");
			return false;
		}
		
		String serviceVersionFromXml = null;
		String serviceUrlFromXml = null;
		boolean result = true;
		
		try {
			
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			XmlPullParser xpp = factory.newPullParser();
			xpp.setInput( new StringReader(serviceResult));
			int eventType = xpp.getEventType();
			
			// Tag names match case-insensitively, with or without the "d:" prefix. If a tag
			// repeats, the last text read wins.
			while (eventType != XmlPullParser.END_DOCUMENT) {
				
				if (eventType == XmlPullParser.START_TAG) {
					
					final String tagName = xpp.getName();
					if (tagName.equalsIgnoreCase("d:TechnicalServiceVersion") || tagName.equalsIgnoreCase("TechnicalServiceVersion")) {
						// A value is taken only when text directly follows the start tag, so an
						// empty element leaves it null.
						eventType = xpp.next();
						
						if (eventType == XmlPullParser.TEXT) {
							serviceVersionFromXml = xpp.getText();
						}
					}
					else if (tagName.equalsIgnoreCase("d:ServiceUrl") || tagName.equalsIgnoreCase("ServiceUrl")){
						eventType = xpp.next();
						
						if (eventType == XmlPullParser.TEXT) {
							serviceUrlFromXml = xpp.getText();
						}
					}
				}		
				
				eventType = xpp.next();
			}
			
		} 
		catch (XmlPullParserException e) {
			logger.e(TAG, "Failed to parse BestMatchingService response: " + e.getLocalizedMessage());
			result=false;
		} 
		catch (IOException e) {
			logger.e(TAG, "Failed to parse BestMatchingService response: " + e.getLocalizedMessage());
			result=false;
		}

		// Both values must be present for the stored URL and version to be updated.
		if (serviceUrlFromXml == null || serviceVersionFromXml == null) {
			result=false;
		}
		else {
			// A trailing slash is added so relative resource paths can be appended directly.
			bestMatchingServiceUrl = getValidUrl(serviceUrlFromXml);
			bestMatchingServiceVersion = serviceVersionFromXml;
			
			logger.i(TAG, String.format("BestMatchingService Result URL: %s Version: %s", bestMatchingServiceUrl, bestMatchingServiceVersion));
			
			result=true;
		}
		
		return result;
	}
	
	/**
	 * This method is responsible for the validation of the mapping parameters. 
	 * @return
	 */
	private boolean validateServiceNegotiationParams() {
		if (catalogServiceUrl == null || catalogServiceUrl.length() == 0) {
			logger.e(TAG, "Invalid or missing catalog service URL");
			return false;
		}
		if (technicalServiceName == null || technicalServiceName.length() == 0) {
			logger.e(TAG, "Invalid or missing technical service name");
			return false;
		}
		// The rules are max >= 1, min >= 0 and min <= max. The starting values of 0 and 0 are
		// therefore rejected.
		if (technicalServiceVersionMax < 1) {
			logger.e(TAG, "Invalid max service version value");
			return false;
		}
		if (technicalServiceVersionMin < 0) {
			logger.e(TAG, "Invalid min service version value");
			return false;
		}
		if (technicalServiceVersionMax < technicalServiceVersionMin) {
			logger.e(TAG, "Invalid service version values");
			return false;
		}
		
		return true;
	}
	
	/**
	 * URL is returned is valid form for catalog service. 
	 * @param url String
	 * @return String
	 */
	private String getValidUrl(String url) {
		
		if (url.endsWith("/")) {
			return url;
		}
		else {
			return String.format("%s/", url);
		}
	}
	
	/**
	 * Returns the valid absolute catalog service url.
	 * 
	 * @param serviceUrl
	 * @param catalogRelativeUrl
	 * @return
	 * @throws MalformedURLException
	 * @throws UnsupportedEncodingException
	 */
	private String getCatalogServiceUrl(String serviceUrl, String catalogRelativeUrl) throws MalformedURLException, UnsupportedEncodingException {
		final URL url = new URL(serviceUrl);
		final String protocol = url.getProtocol();
		final String host = url.getHost();
		// getPort() returns -1 when the URL has no explicit port
		final String port = url.getPort() == -1 ? "" : "" + url.getPort();
		
		if (port.length() == 0) {
			return getValidUrl(String.format("%s://%s%s", protocol, host, catalogRelativeUrl));
		}
		else {
			return getValidUrl(String.format("%s://%s:%s%s", protocol, host, port, catalogRelativeUrl));
		}
	}
	
	/**
	 * Initialize the logger for logging purpose
	 */
	private void initLogger() {
		logger = new Logger();
		logger.logToAndroid(true);
		logger.setLogLevel(4);
	}
}
