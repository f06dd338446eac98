package com.sap.gwpa.proxy.connectivity;

import android.content.Context;
import android.content.res.Resources;

import com.sap.gwpa.proxy.MediaLink;
import com.sap.gwpa.proxy.ODataQuery;
import com.sap.mobile.lib.configuration.Preferences;
import com.sap.mobile.lib.configuration.PreferencesException;
import com.sap.mobile.lib.request.BaseRequest;
import com.sap.mobile.lib.request.BatchRequest;
import com.sap.mobile.lib.request.ConnectivityException;
import com.sap.mobile.lib.request.ConnectivityParameters;
import com.sap.mobile.lib.request.INetListener;
import com.sap.mobile.lib.request.IRequest;
import com.sap.mobile.lib.request.IRequestStateElement;
import com.sap.mobile.lib.request.IResponse;
import com.sap.mobile.lib.request.RequestManager;
import com.sap.mobile.lib.supportability.Logger;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.security.KeyStoreException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * This class is a wrapper to the SDM Toolkit SDK.<br>
 * It configures and makes the requests to the SDK
 * 
 */
public class SDMConnectivityHelper implements ISDMConnectivityHelper,
		INetListener {

	/**
	 * Besides wrapping the SDK, this class is its own INetListener. onSuccess and onError serve
	 * only executeBasicSyncRequest, which passes this as the listener.
	 */
	final String TAG = "SDMConnectivityHelper";

	private static final String CONTENT_TYPE = "Content-Type";
	private static final String CSRF_TOKEN = "X-CSRF-Token";
	
	/**
	 * Every part added to a batch carries the caller's action id under this header, and the batch
	 * itself carries the batch id under GWPA_BATCH_ACTION.
	 */
	private static final String GWPA_ACTION = "gwpa-action";
	private static final String GWPA_BATCH_ACTION = "gwpa-batch-action";
	
	private RequestManager mRequestManager;
	private Preferences mPreferences = null;
	private Logger mLogger;
	private ConnectivityParameters mParameters = null;

	private Context context;
	/**
	 * Delegates run in registration order on every request except the CSRF fetch. Registering the
	 * same delegate twice makes it run twice.
	 */
	private List<ISDMConnectivityHelperDelegate> delegates = new ArrayList<ISDMConnectivityHelperDelegate>();
	/**
	 * Filled by addCSRFDataToRequest and stays null until a fetch returns data.
	 */
	private CsrfData csrfData;
	private int[] certs;
	private ProxyData proxyData;
	private String sapClient;
	private boolean sendLanguageHeader;
	/**
	 * Set by startBatch and not reset after sending. Every batch method needs it non-null.
	 */
	private BatchRequest batchRequest;
	
	// Variables used for waiting on sync request
	private Object lockObject = new Object();
	/**
	 * Written by onSuccess or onError and read by executeBasicSyncRequest after it wakes. All sync
	 * calls share it, so only one may be outstanding at a time.
	 */
	private SDMResponseWrapper responseData;
	
	/**
	 * The SDMConnectivityHelper class constructor
	 * 
	 * @param context
	 *            {@link android.content.Context}
	 * @throws PreferencesException 
	 */
	public SDMConnectivityHelper(Context context, int[] certs, ProxyData proxyData) throws PreferencesException {
		this.context = context;
		this.proxyData = proxyData;
		this.certs = certs;
		
		/*
		 * default to true
		 */
		sendLanguageHeader = true;

		// Order matters. The logger must exist before Preferences is built or any error is logged,
		// and mParameters must exist before certificates are stored on it. The request manager
		// comes last because it takes all three.
		initLogger();
		initConnectivityParameters();
		initSDMPreferences();
		initSDMRequestManager();
	}

	/**
	 * Without certificates or proxy data only the fixed preferences below are written.
	 */
	public SDMConnectivityHelper(Context context) throws PreferencesException {
		this(context, null, null);
	}

	private void initSDMRequestManager() {
		mRequestManager = new RequestManager(mLogger, mPreferences,
				mParameters, 1);
	}

	private void initConnectivityParameters() {
		mParameters = new ConnectivityParameters();
		// No language is passed
		mParameters.setLanguage("");
	}

	private void initSDMPreferences() throws PreferencesException {

		mPreferences = new Preferences(context, mLogger);

		try {
			if (certs != null) {
				// One slot per resource id. A resource that cannot be found leaves its slot null
				// and the remaining certificates still load. An empty id array gives an empty
				// certificate array.
				X509Certificate[] certificates = new X509Certificate[certs.length];
				Resources resources = context.getResources();
				for (int i = 0; i < certificates.length; i++) {
					try {
						InputStream is = resources.openRawResource(certs[i]);
						CertificateFactory certFact = CertificateFactory.getInstance("X509");
						X509Certificate cert = (X509Certificate)certFact.generateCertificate(is);
						is.close();
						certificates[i] = cert;
					} catch (Resources.NotFoundException e) {
						// Issue getting certificate, just continue
					}
				}
				
				// Certificates go onto the connectivity parameters, not the preferences, so they
				// reach the request manager built from mParameters.
				mParameters.setServerCertificate(certificates);
			}

			// Proxy keys are written only when proxy data was given.
			if (proxyData != null) {

				mPreferences.setStringPreference(
						"CONNECTIVITY_PROXY_HOST", proxyData.getHost());

				mPreferences.setIntPreference(
						"CONNECTIVITY_PROXY_PORT", proxyData.getPort());

				mPreferences.setStringPreference("BYPASS_PROXY",
						proxyData.getBypassProxy());
			}

			mPreferences.setIntPreference(
					"CONNECTIVITY_CONNECTION_TIMEOUT", 25000);

			mPreferences.setIntPreference(
					"CONNECTIVITY_HTTPS_PORT",
					443);

			mPreferences.setIntPreference(
					"CONNECTIVITY_HTTP_PORT",
					80);
			mPreferences.setIntPreference("LOG_LEVEL", 1);

			mPreferences.setBooleanPreference(
					"SAPPASSPORT_ENABLED", true);

			/*
			 * If we are NOT setup for SUP, use the built in
			 * SocketConnectionHandler.
			 */
			if (ConnectivitySettings.getInstance().isSUPMode()) {
				// The handler class is chosen from ConnectivitySettings at construction only.
				// Changing SUP mode later does not affect an existing helper.
				mPreferences
						.setStringPreference(
								"CONNECTIVITY_HANDLER_CLASS_NAME",
								"com.sybase.mobile.lib.client.IMOConnectionHandler");
			} else {
				mPreferences
						.setStringPreference(
								"CONNECTIVITY_HANDLER_CLASS_NAME",
								"com.sap.mobile.lib.request.SocketConnectionHandler");
			}

		} catch (PreferencesException e) {
			// Every checked failure leaves the constructor as a PreferencesException, so callers
			// handle a single type.
			mLogger.e(TAG, "Error setting preferences.",
					e, "initSDMPreferences()");
			throw e;
		} catch (CertificateException e) {
			mLogger.e(TAG,
					"Error setting preferences. CertificateException", e,
					"initSDMPreferences()");
			throw new PreferencesException(e);
		} catch (KeyStoreException e) {
			mLogger.e(TAG,
					"Error setting preferences. KeyStoreException", e,
					"initSDMPreferences()");
			throw new PreferencesException(e);
		} catch (IOException e) {
			mLogger.e(TAG, "Error closing resource for reading SSL certificate.",
					e, "initSDMPreferences()");
			throw new PreferencesException(e);
		}
	}

	public ConnectivityParameters getParameters() {
		return mParameters;
	}

	/**
	 * Requests keep using the request manager built earlier until initSDMRequestManager runs
	 * again, which setConnectivityParameters does.
	 */
	public void setParameters(ConnectivityParameters parameters) {
		mParameters = parameters;
	}

	public void setConnectivityParameters(String username, String password,
			boolean isXsrf) {

		mParameters.setUserName(username);
		mParameters.setUserPassword(password);
		mParameters.enableXsrf(isXsrf);

		// When the connectivity parameters change, they've to be fed
		// into the Request Manager as well, otherwise the new values won't
		// have effect
		initSDMRequestManager();
	}

	private void initLogger() {
		mLogger = new Logger();
		mLogger.logToAndroid(true);
		mLogger.setLogLevel(4);
	}
	
	/**
	 * batchUrl is joined directly with "$batch", so it needs its trailing slash: "svc/" gives
	 * "svc/$batch". Starting a new batch drops any parts not yet sent.
	 */
	public void startBatch(String batchId, String batchUrl) {
		BatchRequest batch = new BatchRequest(batchUrl + "$batch");
		batch.getHeaders().put(GWPA_BATCH_ACTION, batchId);
		setBatchRequest(batch);
	}
	/**
	 * startBatch must run first. Otherwise getBatchRequest returns null and this throws
	 * NullPointerException.
	 */
	public void addRetrieveRequestToBatch(ODataQuery query, String actionId) throws ConnectivityException {
		IRequest retrievedRequest = new BaseRequest();
		retrievedRequest.setRequestMethod(1);
		retrievedRequest.setRequestUrl(query.getUrl());
		
		retrievedRequest.getHeaders().put(GWPA_ACTION, actionId);
		
		getBatchRequest().addRetrieveRequestToBatch(retrievedRequest);
	}

	/**
	 * Needs startBatch first. collectionName becomes the part's relative URL, and the part's
	 * headers are a fresh map holding only Content-Type and the action id.
	 */
	public void addRequestToChangeset(ODataQuery query, int requestMethod, String contentType, String collectionName, byte[] data, String actionId)
			throws ConnectivityException
	{
		BaseRequest updateRequest = new BaseRequest();
		
		// Set kind of request i.e. POST, PUT, DELETE etc.
		updateRequest.setRequestMethod(requestMethod);
		
		/*
		 * Set header(s)
		 */
		Map<String, String> data_headers = new HashMap<String, String>();
		data_headers.put(CONTENT_TYPE, contentType);		
		updateRequest.setHeaders(data_headers);

		// Set relative URL as endpoint
		updateRequest.setRequestUrl(collectionName);

		// Set payload
		updateRequest.setData(data);
		
		updateRequest.getHeaders().put(GWPA_ACTION, actionId);
		getBatchRequest().addRequestToChangeset(updateRequest);
	}
	
	/**
	 * Executes the current OData batch request from an asynchronous context via the SDM
	 * SDK
	 * 
	 * @param listener
	 *            Listener to inform about the completion of the request
	 */
	@Override
	public void executeAsyncBatchRequest(INetListener listener) throws MalformedURLException {
		// batchRequest is not reset here, so a second call without startBatch sends the same
		// object again.
		BatchRequest request = getBatchRequest();
				
		request.setListener(listener);
		request.setPriority(3);

		// Header order is the same in every execute method: registered delegates first, then the
		// SAP client, then the language header.
		for (ISDMConnectivityHelperDelegate delegate : delegates) {
			delegate.onBeforeSend(request, this);
		}
				
		/*
		 * Set SAP client if applicable
		 */
		if(null != sapClient) {
			SapClientHelperDelegateImpl sapClientHelperDelegate = new SapClientHelperDelegateImpl(sapClient);
			sapClientHelperDelegate.onBeforeSend(request, this);
		}
		
 		if (sendLanguageHeader == true) {
 			SapLanguageHelperDelegateImpl sapLanguageHelperDelegate = new SapLanguageHelperDelegateImpl();
 			sapLanguageHelperDelegate.onBeforeSend(request, this);
 		}
		
		mRequestManager.makeRequest(request);
	}

	public BatchRequest getBatchRequest() {
		return batchRequest;
	}

	public void setBatchRequest(BatchRequest batchRequest) {
		this.batchRequest = batchRequest;
	}
	
	/**
	 * Executes a basic PA Proxy request from an asynchronous context, i.e. GET
	 * 
	 * @param query
	 *            query containing the URL of the request
	 * @param listener
	 *            Listener to inform about the completion of the request
	 */
	@Override
	public void executeBasicAsyncRequest(ODataQuery query, INetListener listener) throws MalformedURLException {
		IRequest request = new BaseRequest();
		request.setListener(listener);
		request.setRequestUrl(query.getUrl());
		request.setRequestMethod(1);
		request.setPriority(3);

		for (ISDMConnectivityHelperDelegate delegate : delegates) {
			delegate.onBeforeSend(request, this);
		}

		/*
		 * Set SAP client if applicable
		 */
		if(null != sapClient) {
			SapClientHelperDelegateImpl sapClientHelperDelegate = new SapClientHelperDelegateImpl(sapClient);
			sapClientHelperDelegate.onBeforeSend(request, this);
		}
		
 		if (sendLanguageHeader == true) {
 			SapLanguageHelperDelegateImpl sapLanguageHelperDelegate = new SapLanguageHelperDelegateImpl();
 			sapLanguageHelperDelegate.onBeforeSend(request, this);
 		}
		
		mRequestManager.makeRequest(request);
	}
	
	/**
	 * Executes a basic PA Proxy request from a synchronous context, i.e. GET
	 * 
	 * @param query
	 *            query containing the URL of the request
	 */
	@Override
	public SDMResponseWrapper executeBasicSyncRequest(ODataQuery query) throws MalformedURLException {
		
		// Cleared first so a result left by an earlier call is not returned.
		this.responseData = null;
		
		// Send request 
		synchronized (lockObject) {
			try {
				// Sending while holding the lock means a callback on another thread cannot enter
				// its synchronized block and notify until wait() releases the lock, so the notify
				// is not lost.
				executeBasicAsyncRequest(query, this);
				lockObject.wait();
			} catch (InterruptedException e1) {
				// An interrupt surfaces as MalformedURLException, the only checked exception this
				// method declares.
				throw new MalformedURLException(e1.getLocalizedMessage());
			}
		}

		return  this.responseData;

	}
	
	
	/**
	 * Shared by create, update, post and delete. body is read only for method codes 2 and 3, so
	 * delete may pass null. headers, when given, replace the request's header map as a whole.
	 */
	private void executeAsyncRequest(ODataQuery query, String body, INetListener listener, int method, Map<String, String> headers)
			throws MalformedURLException {

		IRequest request = new BaseRequest();
		request.setListener(listener);
		request.setRequestUrl(query.getUrl());
		request.setRequestMethod(method);
		
		// Add payload if PUT or POST request
		if (method == 3 || method == 2) {
			// getBytes() without a charset uses the platform default, which on Android is UTF-8.
			request.setData(body.getBytes());
		}
		
		request.setPriority(3);
		
		if (headers != null) {
			request.setHeaders(headers);
		}
		
		for (ISDMConnectivityHelperDelegate delegate : delegates) {
			delegate.onBeforeSend(request, this);
		}
		
		/*
		 * Set SAP client if applicable
		 */
		if(null != sapClient) {
			SapClientHelperDelegateImpl sapClientHelperDelegate = new SapClientHelperDelegateImpl(sapClient);
			sapClientHelperDelegate.onBeforeSend(request, this);
		}
		
 		if (sendLanguageHeader == true) {
 			SapLanguageHelperDelegateImpl sapLanguageHelperDelegate = new SapLanguageHelperDelegateImpl();
 			sapLanguageHelperDelegate.onBeforeSend(request, this);
 		}
		
		mRequestManager.makeRequest(request);		
	}
	
	/**
	 * Executes a PA Proxy post request from an asynchronous context, i.e. POST
	 * 
	 * @param query
	 *            query containing the URL of the request
	 * @param body
	 *            payload of the request
	 * @param listener
	 *            Listener to inform about the completion of the request
	 * @param headers
	 *            headers of the request, may be null
	 */
	public void executeAsyncPostRequest(ODataQuery query, String body, INetListener listener,
			Map<String, String> headers)
			throws MalformedURLException {
		
		// Same request as executeAsyncCreateRequest, but extra headers may be passed.
		executeAsyncRequest(query, body, listener, 2, headers);
		
	}

	/**
	 * Executes a PA Proxy update request from an asynchronous context, i.e. PUT
	 * 
	 * @param query
	 *            query containing the URL of the request
	 * @param body
	 *            payload of the request
	 * @param listener
	 *            Listener to inform about the completion of the request
	 */
	@Override
	public void executeAsyncUpdateRequest(ODataQuery query, String body, INetListener listener)
			throws MalformedURLException {

		executeAsyncRequest(query, body, listener, 3, null);
	}

	/**
	 * Executes a PA Proxy create entry request from an asynchronous context,
	 * i.e. POST
	 * 
	 * @param query
	 *            query containing the URL of the request
	 * @param body
	 *            payload of the request
	 * @param listener
	 *            Listener to inform about the completion of the request
	 */
	@Override
	public void executeAsyncCreateRequest(ODataQuery query, String body, INetListener listener)
			throws MalformedURLException {

		// Create POST request
		executeAsyncRequest(query, body, listener, 2, null);
	}

	/**
	 * Executes a PA Proxy delete entry request from an asynchronous context,
	 * i.e. DELETE
	 * 
	 * @param query
	 *            query containing the URL of the request
	 * @param listener
	 *            Listener to inform about the completion of the request
	 */
	@Override
	public void executeAsyncDeleteRequest(ODataQuery query, INetListener listener)
			throws MalformedURLException {

		// A null body is allowed because executeAsyncRequest reads it only for codes 2 and 3.
		executeAsyncRequest(query,  null, listener, 4, null);
	}

	/**
	 * Executes a PA Proxy post request from an asynchronous context, i.e. POST
	 * 
	 * @param mediaLink
	 *            GW PA media link containing the all necessary data
	 * @param body
	 *            Body of the media link.
	 * @param listener
	 * 			Listener to inform about the completion of the request
	 */
	public void executeAsyncCreateMediaLinkRequest(MediaLink mediaLink, byte[] body, INetListener listener)
			throws MalformedURLException {
		IRequest request = new BaseRequest();
		request.setListener(listener);
		request.setRequestUrl(mediaLink.getQuery().getUrl());
		request.setRequestMethod(2);
		// Slug is sent only when the media link has one. The body goes out as raw bytes with no
		// string conversion.
		request.getHeaders().put(CONTENT_TYPE, mediaLink.getContentType());
		if (mediaLink.getSlug() != null) {
			request.getHeaders().put("Slug", mediaLink.getSlug());
		}
		request.setData(body);
		request.setPriority(3);

		for (ISDMConnectivityHelperDelegate delegate : delegates) {
			delegate.onBeforeSend(request, this);
		}

		/*
		 * Set SAP client if applicable
		 */
		if(null != sapClient) {
			SapClientHelperDelegateImpl sapClientHelperDelegate = new SapClientHelperDelegateImpl(sapClient);
			sapClientHelperDelegate.onBeforeSend(request, this);
		}

 		if (sendLanguageHeader == true) {
 			SapLanguageHelperDelegateImpl sapLanguageHelperDelegate = new SapLanguageHelperDelegateImpl();
 			sapLanguageHelperDelegate.onBeforeSend(request, this);
 		}

		mRequestManager.makeRequest(request);
	}

	/**
	 * Executes a PA Proxy update request from an asynchronous context, i.e. PUT
	 * 
	 * @param mediaLink
	 *            GW PA media link containing the all necessary data
	 * @param body
	 *            Body of the media link.
	 * @param listener
	 * 			Listener to inform about the completion of the request
	 */
	public void executeAsyncUpdateMediaLinkRequest(MediaLink mediaLink, byte[] body, INetListener listener)
			throws MalformedURLException {
		IRequest request = new BaseRequest();
		request.setListener(listener);
		request.setRequestUrl(mediaLink.getQuery().getUrl());
		// Update sends Content-Type only, never a Slug header.
		request.setRequestMethod(3);
		request.getHeaders().put(CONTENT_TYPE, mediaLink.getContentType());
		request.setData(body);
		request.setPriority(3);

		for (ISDMConnectivityHelperDelegate delegate : delegates) {
			delegate.onBeforeSend(request, this);
		}

		/*
		 * Set SAP client if applicable
		 */
		if(null != sapClient) {
			SapClientHelperDelegateImpl sapClientHelperDelegate = new SapClientHelperDelegateImpl(sapClient);
			sapClientHelperDelegate.onBeforeSend(request, this);
		}

 		if (sendLanguageHeader == true) {
 			SapLanguageHelperDelegateImpl sapLanguageHelperDelegate = new SapLanguageHelperDelegateImpl();
 			sapLanguageHelperDelegate.onBeforeSend(request, this);
 		}

		mRequestManager.makeRequest(request);
	}

	public void executeAsyncDeleteMediaLinkRequest(MediaLink mediaLink, INetListener listener)
			throws MalformedURLException {

		// Deletes go to the media link's query URL with no body or extra headers.
		executeAsyncDeleteRequest(mediaLink.getQuery(), listener);
	}

	@Override
	public void registerSDMConnectivityHelperDelegate(
			ISDMConnectivityHelperDelegate delegate) {
		delegates.add(delegate);
	}

	@Override
	public void unregisterSDMConnectivityHelperDelegate(
			ISDMConnectivityHelperDelegate delegate) {
		delegates.remove(delegate);
	}

	@Override
	public RequestManager getRequestManager() {
		return mRequestManager;
	}

	@Override
	public Logger getLogger() {
		return mLogger;
	}

	/**
	 * Create a new instance of the CsrfDataResponseHandler for each request
	 * and wait up to 60 seconds for its result.
	 */
	@Override
	public CsrfData getCSRFData(String destinationUrl) throws MalformedURLException {
		// Registered delegates are not applied to this fetch. Only the SAP client and language
		// headers are.
		try {
			ODataQuery query = new ODataQuery(destinationUrl);
			IRequest request = new BaseRequest();
			CsrfDataResponseHandler csrfResponseHandler = new CsrfDataResponseHandler();
			request.setListener(csrfResponseHandler);
			request.setRequestUrl(query.getUrl());
			request.setRequestMethod(1);
			request.setPriority(3);
			request.getHeaders().put(CSRF_TOKEN, "Fetch");

			/*
			 * Set SAP client if applicable
			 */
			if(null != sapClient) {
				SapClientHelperDelegateImpl sapClientHelperDelegate = new SapClientHelperDelegateImpl(sapClient);
				sapClientHelperDelegate.onBeforeSend(request, this);
			}			
			
			if (sendLanguageHeader == true) {
				SapLanguageHelperDelegateImpl sapLanguageHelperDelegate = new SapLanguageHelperDelegateImpl();
				sapLanguageHelperDelegate.onBeforeSend(request, this);
			}
			
			mRequestManager.makeRequest(request);

			// Wait for success or failure
			for (int i = 0; i < 60; i++) {
				// Checks before each one-second sleep, 60 times. A response arriving after about
				// 60 s is ignored and null is returned.
				if (csrfResponseHandler.getResponseStatus() == CsrfDataResponseHandler.ResponseStatus.FINISHED) {
					return csrfResponseHandler.getCsrfData();
				} else if (csrfResponseHandler.getResponseStatus() == CsrfDataResponseHandler.ResponseStatus.ERROR) {
					return null;
				}

				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					// The thrown InterruptedException clears the thread's interrupt flag, so it is
					// set again before the caller sees null.
					Thread.currentThread().interrupt();
					return null;
				}
			}
			
		} catch (MalformedURLException e) {
			throw e;
		}
		
		return null;
	}

	@Override
	public void addCSRFDataToRequest(final String destinationUrl,
			final IRequest request) throws MalformedURLException {

		// Fetches only while the cache is null. An error or timeout leaves it null, so the next
		// call fetches again. The cached token goes out on the request.
		if (null == csrfData) {
			csrfData = getCSRFData(destinationUrl);
		}
		if (null != csrfData && null != csrfData.getToken()) {
			request.getHeaders().put(CSRF_TOKEN, csrfData.getToken());
		}
	}
	

	public Preferences getPreferences() {
		return mPreferences;
	}

	public void setSAPClient(String client)
	{
		this.sapClient = client;
	}
	
	public void setSendLanguageHeader(boolean sendLanguageHeader) {
		this.sendLanguageHeader = sendLanguageHeader;
	}
	
	@Override
	public String getLoggingTag() {
		return TAG;
	}

	/**
	 * responseData is assigned before taking the lock. The waiting thread reads it only after
	 * notify, once it holds lockObject again.
	 */
	@Override
	public void onSuccess(IRequest aRequest, IResponse aResponse) {
		// Response from a synchronous request, should be woken up
		responseData = new SDMResponseWrapper(aRequest, aResponse, null, false);
		synchronized (lockObject) {
			lockObject.notify();
		}
	}

	/**
	 * The failure path marks requestFailed and keeps the state element for the caller.
	 */
	@Override
	public void onError(IRequest aRequest, IResponse aResponse,
			IRequestStateElement aRequestStateElement) {
		// Response from a synchronous request, should be woken up
		responseData = new SDMResponseWrapper(aRequest, aResponse, aRequestStateElement, true);
		synchronized (lockObject) {
			lockObject.notify();
		}
	}

}
