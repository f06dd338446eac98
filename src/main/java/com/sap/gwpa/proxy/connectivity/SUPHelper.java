package com.sap.gwpa.proxy.connectivity;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.sap.mobile.lib.request.RequestManager;
import com.sap.mobile.lib.supportability.ILogger;
import com.sap.mobile.lib.supportability.Logger;
import com.sap.smp.rest.AppSettings;
import com.sap.smp.rest.ClientConnection;
import com.sap.smp.rest.SMPException;
import com.sap.smp.rest.UserManager;

import java.io.IOException;
import java.util.HashMap;

/**
 * All state is static and shared process-wide. setConnectionProfile must run first, since the
 * other methods use the clientConnection, appSettings, userManager and context it sets.
 */
public class SUPHelper {
	private static ILogger logger = new Logger();
	private final static String TAG = "SUPHelper";
	private final static String EMPTY = "";
	private static UserManager userManager;
	private static AppSettings appSettings;
	private static ClientConnection clientConnection;
	private static String appConnId = "";
	private static Context context;

	private static String regid;
	private static GoogleCloudMessaging gcm;
	
	/**
	 * Initialize and configure client connection to be used all SUP-related methods.
	 * 
	 * @param appContext - which is the application context.
	 * @param supHost - the name of the server to which the client connection will be established.
	 * @param supPort - the port of the server to which the client connection will be established.
	 * @param supDomain - the domain into which the client connection will be established.
	 * @param appId - application ID
	 * @param supSecConfig - security configuration
	 * @param farmID
	 * @param urlSuffix - URL suffix of the connection profile.
	 * @param requestManager - request manager used by the client connection.
	 * @throws SUPHelperException.
	 */
	public static void setConnectionProfile(final Context appContext, final String supHost,
			final int supPort, final String supDomain, final String appId, final String supSecConfig, final String farmID, final String urlSuffix,
			RequestManager requestManager) throws SUPHelperException {
		context = appContext;
		clientConnection = new ClientConnection(appContext, appId, supDomain, supSecConfig, requestManager);		
		userManager = new UserManager(clientConnection);
		appSettings = new AppSettings(clientConnection);
		
		// Any URL containing "https" anywhere selects the secure profile, passed as false in the
		// first argument.
		String url = getServiceUrl();
		if(url.contains("https")){
			// secure connection
			clientConnection.setConnectionProfile(false,supHost, Integer.toString(supPort),urlSuffix,farmID);
		}else{
			// non secure connection
			clientConnection.setConnectionProfile(true,supHost, Integer.toString(supPort),urlSuffix,farmID);
		}
		
	}

	/**
	 * Check if the user is registered to SUP.
	 * When a user is registered, the returned connection ID is not empty.
	 * @return boolean which is {@code true} if the registered, {@code false}
	 *         otherwise.
	 * @throws SUPHelperException
	 */
	public static boolean isUserRegistered() throws SUPHelperException{
		// Reflects only the in-memory appConnId, which starts empty, so this is false in a new
		// process until registerUser succeeds.
		boolean result = false;
		if (appConnId == null
				|| appConnId.length() == 0) {
			result = false;	
		}else{
			result = true;
		}
		return result;
	}

	/**
	 * Register the user to SUP
	 * 
	 * @throws SUPHelperException.
	 */
	public static void registerUser() throws SUPHelperException {
		// Does nothing when already registered. appConnId is set only after registerUser returns,
		// so a failed registration leaves the user unregistered.
		if (appConnId == null
				|| appConnId.length() == 0) {
			// New user not in the local store
			try {
				userManager = new UserManager(clientConnection);
				userManager.registerUser(true);
				appConnId = userManager.getApplicationConnectionId();
			} catch (SMPException e) {
				throw new SUPHelperException(e);
			}
		}
	}

	/**
	 * Unregister the user from SUP.
	 * 
	 * @throws SUPHelperException.
	 */
	public static void unregisterUser() throws SUPHelperException {
		// Does nothing when not registered. appConnId is cleared only after deleteUser succeeds,
		// so a failure keeps the user counted as registered.
		if (appConnId != null && !appConnId.equals(EMPTY)) {
			try {
				userManager.deleteUser();
				appConnId = EMPTY;
			} catch (SMPException e) {
				throw new SUPHelperException(e);
			}
		}
	}

	public static String getServiceUrl() throws SUPHelperException {
		String url = null;
		
		try {
			url = appSettings.getApplicationEndPoint();
		} catch (SMPException e) {
			throw new SUPHelperException(e);
		}
		return url;
	}
	
	public static String getSUPApplicationPushEndPoint() throws SUPHelperException {
		String pushEndPoint = null;
		
		try {
			pushEndPoint = appSettings.getPushEndPoint();		
		} catch (SMPException e) {
			// The cause is folded into the message text, not chained.
			throw new SUPHelperException("Failed to retrieve push application endpoint from SUP. " + e);
		}
		
		return pushEndPoint;
	}
	
	/**
	 * Get the client connection information.
	 * 
	 * @return the client connection which will be used for all SUP-related
	 *         methods.
	 */
	public static ClientConnection getClientConnection() {
		return clientConnection;
	}
	
	/**
	 * Sets the SUP registration id on server.
	 * @param registrationId - push notification registration id
	 */
	private static void setRegistrationId(String registrationId) throws SUPHelperException{
		try {			
		    HashMap<String, String> fullConfig = new HashMap<String, String>();
		    fullConfig.put("d:AndroidGcmRegistrationId", registrationId);
		    appSettings.setConfigProperty(fullConfig);
		} catch (SMPException e) {
			throw new SUPHelperException("Failed to set registration ID in the server. " + e);
		} 				
	}
	
	/**
	 * Register to notifications.
	 * @param senderId - google project ID.
	 */
	public static void registerToNotifications(String senderId) throws SUPHelperException{
		// Relies on the context stored by setConnectionProfile. An empty cached id starts
		// background registration and returns at once; a cached id is sent to the server again on
		// every call.
		regid = getRegistrationId(context);
		
		if (regid.length() == 0 && regid.equals(EMPTY)) {			
		    registerInBackground(senderId);
		} else {	
			setRegistrationId(regid);
		}		
	}
	
	/*
	 * Gets the current registration id for application on GCM service, if there is one.
	 * 
	 * @param context Application's context.
	 * @return Registration ID, or empty string if there is no existing
	 *         registration ID.
	 */
	private static String getRegistrationId(Context context) {
	    final SharedPreferences prefs = getGCMPreferences(context);
	    // A stored id counts only if it was saved under the current versionCode, so an app update
	    // forces a new registration.
	    String registrationId = prefs.getString("registration_id", EMPTY);    
	    if (registrationId.equals(EMPTY) && registrationId.length() == 0) {
	    	logger.i(TAG, "Registration not found.");
	        return EMPTY;
	    }
	    
	    // With Integer.MIN_VALUE as default, a missing stored version never matches, since an
	    // Android versionCode is always positive.
	    int registeredVersion = prefs.getInt("appVersion", Integer.MIN_VALUE);
	    int currentVersion = getAppVersion(context);
	    if (registeredVersion != currentVersion) {
	    	logger.i(TAG, "App version changed.");
	        return EMPTY;
	    }
	    return registrationId;
	}
	
	/*
	 * Gets the application version.
	 */
	private static int getAppVersion(Context context) {
	    try {
	        PackageInfo packageInfo = context.getPackageManager()
	                .getPackageInfo(context.getPackageName(), 0);
	        return packageInfo.versionCode;
	    } catch (PackageManager.NameNotFoundException e) {
	        // Looking up the app's own package should not fail, so a failure becomes unchecked.
	        throw new RuntimeException("Could not get package name: " + e);
	    }
	}
	
	/*
	 * @return Application's {@code SharedPreferences}.
	 */
	private static SharedPreferences getGCMPreferences(Context context) {
	    // Kept in a private preferences file named after this class.
	    return context.getSharedPreferences(SUPHelper.class.getSimpleName(),
	            Context.MODE_PRIVATE);
	}
	
	/*
	 * Registers the application with GCM servers asynchronously.
	 * <p>
	 * Stores the registration ID and app versionCode in the application's shared
	 * preferences.
	 */
	private static void registerInBackground(final String senderId) {				
	    new AsyncTask<Void, Void, String>() {
	        @Override
	        protected String doInBackground(Void... params) {
	            String msg = EMPTY;
	            try {	            	
	                // The GoogleCloudMessaging instance is created once and reused for later
	                // registrations.
	                if (gcm == null) {
	                    gcm = GoogleCloudMessaging.getInstance(context);
	                }
	                regid = gcm.register(new String[] {senderId});
	                msg = "Device registered, registration ID = " + regid;	                	            	            	                
	                // Saved locally before the server call. If setRegistrationId fails, the next
	                // registerToNotifications finds the cached id and retries only the server
	                // step.
	                storeRegistrationId(context, regid);
	                setRegistrationId(regid);
	            } catch (IOException ex) {
	                msg = "Error: " + ex.getMessage();	                	            
	            } catch (SUPHelperException e) {
	            	msg = "Failed to set registration id obtained from Google in the server: " + e.getMessage();    	
				} 
	            // The message goes to onPostExecute, which ignores it, so neither success nor
	            // failure reaches the caller.
	            return msg;	            	            
	        }

	        @Override
	        protected void onPostExecute(String msg) {
	            	            
	        }
	    }.execute(null, null, null);
	}
	
	/**
	 * Stores the registration ID and app versionCode in the application's
	 * {@code SharedPreferences}.
	 * 
	 * @param context Application's context.
	 * @param regId Registration ID
	 */
	private static void storeRegistrationId(Context context, String regId) {
	    final SharedPreferences prefs = getGCMPreferences(context);
	    int appVersion = getAppVersion(context);
	    SharedPreferences.Editor editor = prefs.edit();
	    editor.putString("registration_id", regId);
	    editor.putInt("appVersion", appVersion);
	    // commit writes synchronously, which is acceptable here because this runs on the
	    // background thread from doInBackground.
	    editor.commit();
	}
}
