package com.sap.gwpa.proxy.connectivity.authenticators;

import android.content.Context;
import android.text.TextUtils;

import com.sap.gwpa.proxy.ODataQuery;
import com.sap.gwpa.proxy.connectivity.ConnectivitySettings;
import com.sap.gwpa.proxy.connectivity.CredentialsData;
import com.sap.gwpa.proxy.connectivity.DataVaultHelper;
import com.sap.gwpa.proxy.connectivity.ProxyData;
import com.sap.gwpa.proxy.connectivity.SDMConnectivityHelper;
import com.sap.gwpa.proxy.connectivity.SUPHelper;
import com.sap.gwpa.proxy.connectivity.SUPHelperException;
import com.sap.mobile.lib.configuration.PreferencesException;
import com.sap.mobile.lib.request.INetListener;
import com.sap.mobile.lib.request.IRequest;
import com.sap.mobile.lib.request.IRequestStateElement;
import com.sap.mobile.lib.request.IResponse;
import com.sap.mobile.lib.supportability.Logger;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.Header;
import org.apache.http.HttpStatus;
import org.apache.http.ParseException;
import org.apache.http.util.EntityUtils;

/**
 * Implements HTTP basic authentication (Basic user name and password).
 *  Sends simple request and handles response to extract an authorization token. 
 */
public class UsernamePasswordAuthenticator implements IAuthenticator, INetListener {

	protected String username;
	protected String password;
	private Context context;
	private String vaultPassword;
	private String vaultSalt;	
	private String SAPClient;
	private SDMConnectivityHelper connectivityHelper;
	protected Logger logger;

	// This lock is used to prevent the calling thread from continuation of the execution in authenticate()
	// It will be released when the authentication is finished:  in onSuccess() or onError()
	protected Object lockObject = new Object();

	// The result of authentication: authentication token or error code
	protected String resultData;

	// Class name for logger
	private static final String TAG = "UsernamePasswordAuthenticator";

	// First authentication challenge flag. This flag supresses subsequent 
	// authentication challenges which may happen if credentias were not correct
	private boolean isFirstAuthenticationChallenge;

	/**
	 * Creates new instance of UsernamePasswordAuthenticator.
	 * @param username
	 * @param password
	 * @param context
	 * @param vaultPassword
	 * @param vaultSalt
	 * @throws AuthenticatingException
	 */
	public UsernamePasswordAuthenticator(String username, String password, Context context,
			String vaultPassword, String vaultSalt) throws AuthenticatingException {
		this(username, password, context, vaultPassword, vaultSalt, null, null);
	}

	/**
	 * Creates new instance of UsernamePasswordAuthenticator.
	 * @param username
	 * @param password
	 * @param context
	 * @param vaultPassword
	 * @param vaultSalt
	 * @throws AuthenticatingException
	 */
	public UsernamePasswordAuthenticator(String username, String password, Context context,
			String vaultPassword, String vaultSalt, int[] certId, ProxyData proxyData) throws AuthenticatingException {
		//init logger
		initAuthenticatorLogger();
		
		this.context = context;
		this.vaultPassword = vaultPassword;
		this.vaultSalt = vaultSalt;

		try {
            connectivityHelper = new SDMConnectivityHelper(context, certId, proxyData);
			
			if (ConnectivitySettings.getInstance().isSUPMode()) {
				// Set the user credentials for the registration step
				connectivityHelper.setConnectivityParameters(username, password, true);
				activateSUPConnection(username, password);
			} else {
				// initialize username and password fields
				loadCredentials(username, password);
			}
			
		} catch (SUPHelperException e) {
			throw new AuthenticatingException(e.getLocalizedMessage(), e);
		} catch (PreferencesException e) {
			throw new AuthenticatingException(e.getLocalizedMessage(), e);
		}
	}

	/**
	 * Authenticates the user
	 * @param query
	 * @return Returns the authentication data if authentication succeeded or null 
	 * otherwise
	 */
	public String authenticate(ODataQuery query) throws AuthenticatingException {
		try {
			// Make a request to the given service
			// resultData will be set in the listener's response handlers
			resultData = null;
			isFirstAuthenticationChallenge = true;
			
			// The request is asynchronous; the calling thread waits on lockObject
			// until onSuccess() or onError() has set the result
			synchronized (lockObject) {
				try {
					connectivityHelper.executeBasicAsyncRequest(query, this);
					lockObject.wait();
				} catch (InterruptedException e) {
					throw new AuthenticatingException(e.getLocalizedMessage(), e);
				}
			}
		} catch (MalformedURLException e) {
			throw new AuthenticatingException(e.getLocalizedMessage(), e);
		}
		return resultData;
	}

	public void setSAPClient(String aClient) {
		SAPClient = aClient;
		connectivityHelper.setSAPClient(SAPClient);
	}
	
	public String getSAPClient() {
		return SAPClient;
	}

	public SDMConnectivityHelper getConnectivityHelper() {
		return connectivityHelper;
	}

	/**
	 * Sets the SUP connection profile and registers the user, or loads the
	 * credentials of an already registered user from the data vault.
	 * @param username
	 * @param password
	 * @throws SUPHelperException
	 */
	private void activateSUPConnection(String username, String password) throws SUPHelperException {
		DataVaultHelper dataVaultHelper = DataVaultHelper.getInstance(context);

		// Set the connection settings for SUP
		ConnectivitySettings settings = ConnectivitySettings.getInstance();
		SUPHelper.setConnectionProfile(context, settings.getSUPHost(), settings.getSUPPort(),
				settings.getDomain(), settings.getSUPAppID(), settings.getSUPSecurityConfiguration(), settings.getSUPFarmID(),
				settings.getSupUrlSuffix(), connectivityHelper.getRequestManager());
		
		if (!SUPHelper.isUserRegistered()) {
			// Register with given credentials
			// Credentials are saved only after a successful registration.
			if (!TextUtils.isEmpty(username) && !TextUtils.isEmpty(password)) {
				SUPHelper.registerUser();

				CredentialsData credentials = new CredentialsData(username, password);
				dataVaultHelper.saveUserCredentials(credentials, vaultPassword, vaultSalt);

				this.username = username;
				this.password = password;
			} 
		}
		else {
			// User is registered
			try{
				if(!dataVaultHelper.isCredentialsSaved(vaultPassword, vaultSalt)){
					// No credentials have been saved: unregister the user and
					// register again using the given user name and password
					SUPHelper.unregisterUser();
					
					if (!TextUtils.isEmpty(username) && !TextUtils.isEmpty(password)) {
						SUPHelper.registerUser();
						
						CredentialsData credentials = new CredentialsData(username, password);
						dataVaultHelper.saveUserCredentials(credentials, vaultPassword, vaultSalt);

						this.username = username;
						this.password = password;
					}
				}
				else{
					CredentialsData user = dataVaultHelper.getUserCredentialsFromDataVault(vaultPassword, vaultSalt);
					this.username = user.getUsername();
					this.password = user.getPassword();
				}
			}
			catch(SUPHelperException e){
				logger.e(TAG, "Failed to retrieve user name and password from the data vault");
				throw e;
			}
		}
	}

	private void loadCredentials(String username, String password) throws SUPHelperException {
		DataVaultHelper dataVaultHelper = DataVaultHelper.getInstance(context);

		this.username = username;
		this.password = password;

		if (!TextUtils.isEmpty(username) && !TextUtils.isEmpty(password)) {
			try {
				// Credentials are saved before making a server request
				CredentialsData credentials = new CredentialsData(username, password);
				dataVaultHelper.saveUserCredentials(credentials, vaultPassword, vaultSalt);
			} catch (SUPHelperException e) {
				logger.e(TAG, "Error saving credentials to vault. " + e.getLocalizedMessage());
				throw e;
			}
		} else {
			// infer the username and password
			try {
				if (dataVaultHelper.isCredentialsSaved(vaultPassword, vaultSalt)) {
					// Retrieve the credentials
					CredentialsData credentials = dataVaultHelper.getUserCredentialsFromDataVault(vaultPassword, vaultSalt);
					// Populate username and password
					if (credentials != null) {
						this.username = credentials.getUsername();
						this.password = credentials.getPassword();
					}
				}
			} catch (SUPHelperException e) {
				logger.e(TAG, "Error loading credentials to vault. " + e.getLocalizedMessage());
				throw e;
			}
		}
	}

	/* INetListener related code */

	public void onSuccess(IRequest aRequest, IResponse aResponse) {
		if (aResponse == null) {
			resultData = null;
			logger.e(TAG, "Failed to authenticate. The resopnse is null");
		} else {
			try {
				resultData = EntityUtils.toString(aResponse.getEntity(), "UTF-8");
			} catch (ParseException e) {
				logger.e(TAG, "Error while parsing the authentication response");
				resultData = null;
			} catch (IOException e) {
				logger.e(TAG, "Failed to receive the authentication response data");
				resultData = null;
			}
		}

		// resume the thread that was started by authenticate()
		synchronized (lockObject) {
			lockObject.notify();
		}
	}

	public void onError(IRequest aRequest, IResponse aResponse,
			IRequestStateElement aRequestStateElement) {
		resultData = null;
		int errorcode = aRequestStateElement.getErrorCode();
		String emessage = "";

		// Error codes: 1 HTTP, 2 parse, 3 network, 4 authentication, 5 client
		switch (errorcode) {
		case 1:
			int statusCode = aRequestStateElement.getHttpStatusCode();
			if(statusCode == HttpStatus.SC_MOVED_PERMANENTLY ||
				statusCode == HttpStatus.SC_MOVED_TEMPORARILY ||
				statusCode == HttpStatus.SC_TEMPORARY_REDIRECT){
				if(handleRedirectResponse(aRequest, aResponse)){
					return;
				}
			}
			
			emessage = "HTTP error.";
			break;
		case 2:
			emessage = "Parse error.";
			break;
		case 4:
			if(isFirstAuthenticationChallenge){
				// Supress further auth error events
				isFirstAuthenticationChallenge = false;
				
				// Respond to the authentication challenge
				if(handleAuthenticationChallenge(aRequest)){
					return;
				}
			}
			
			emessage = "Authentication error.";
			
			// Remove stored credentials after a failed authentication
			try {
				clearAuthenticationData();
			} catch (AuthenticatingException e) {
				logger.e(TAG, "Error while clearing authentication data");
			}
			break;
		case 3:
			emessage = "Network error.";
			break;
		case 5:
			emessage = "Client error.";
			break;
		default:
			if (emessage.length() == 0) {
				emessage = "Unknown error.";
				logger.e(TAG, "Library error: unknown value in RequestStateElement.getErrorCode()");
			}
		}

		Exception e = aRequestStateElement.getException();
		if (e != null) {
			String messageString = "Error in making login request. \n" + e.toString();
			logger.e(TAG, messageString);
			emessage = messageString;
		} else {
			try {
				if (null != aResponse) {
					String responseString = "";
					String response = EntityUtils.toString(aResponse.getEntity(), "UTF-8");
					Pattern pattern = Pattern.compile("<message.*>(.*)</message>");
					Matcher matcher = pattern.matcher(response);
					while (matcher.find()) {
						responseString = matcher.group(1);
					}
					logger.e(TAG, responseString);
				}
			} catch (ParseException e1) {
				logger.e(TAG, e1.getLocalizedMessage());
			} catch (IOException e1) {
				logger.e(TAG, e1.getLocalizedMessage());
			}
		}

		// resume the thread that was started by authenticate()
		synchronized (lockObject) {
			lockObject.notify();
		}
	}

	private boolean handleAuthenticationChallenge(IRequest aRequest) {
	    connectivityHelper.setConnectivityParameters(username, password, false);
		String requestUrl = aRequest.getRequestUrl();
		try {
			ODataQuery query = new ODataQuery(requestUrl);
            logger.i(TAG, "Responding to authentication challenge...");
            connectivityHelper.executeBasicAsyncRequest(query, this);
			return true;
		} catch (MalformedURLException e) {
			logger.e(TAG, "Error sending reponse for authentication challenge " + e.getLocalizedMessage());
			return false;
		}
	}
	
	protected boolean handleRedirectResponse(IRequest aRequest, IResponse aResponse){
		// Perform redirection
		Header locationHeader = aResponse.getFirstHeader("Location");
		
		// Check if location is relative to be redirected to, don't perform if we can't resolve
		// relative URL
		if(locationHeader != null){			
			String locationHeaderValue = locationHeader.getValue();
			
			if(locationHeaderValue.startsWith("/")){
				try {
					URL previousRequestURL = new URL(aRequest.getRequestUrl());
					
					String portStr = "";
					if(previousRequestURL.getPort() != -1){
						portStr = ":" + previousRequestURL.getPort();
					}
					
					locationHeaderValue = String.format("%s://%s%s%s", previousRequestURL.getProtocol(), previousRequestURL.getHost(), portStr, locationHeaderValue);
				} catch (MalformedURLException e) {
					logger.e(TAG, "Cannot parse URL string " + aRequest.getRequestUrl() + " for redirect.");
					return false;
				}
			}
			
			connectivityHelper.setConnectivityParameters(null, null, false);
			try {
				ODataQuery query = new ODataQuery(locationHeaderValue);
				logger.i(TAG, "Performing redirection...");
				connectivityHelper.executeBasicAsyncRequest(query, this);
				return true;
			} catch (MalformedURLException e) {
				logger.e(TAG, "Cannot parse URL string " + locationHeaderValue + " for redirect.");
				return false;
			}
		}
		
		return false;
	}
	
	/**
	 * Initialize logger.
	 */
	private void initAuthenticatorLogger() {
		logger = new Logger();
		logger.logToAndroid(true);
		logger.setLogLevel(4);
	}

	public void clearAuthenticationData() throws AuthenticatingException {
		try {
			DataVaultHelper dataVaultHelper = DataVaultHelper.getInstance(context);
			dataVaultHelper.deleteCredentials(vaultPassword, vaultSalt);
		} catch (SUPHelperException e) {
			throw new AuthenticatingException(e.getLocalizedMessage(), e);
		}
		
		if(ConnectivitySettings.getInstance().isSUPMode()){
			try {
				SUPHelper.unregisterUser();
			} catch (SUPHelperException e) {
				throw new AuthenticatingException(e.getLocalizedMessage(), e);
			}
		}
	}
}
