package com.sap.gwpa.proxy.connectivity;

/**
 * Process-wide settings singleton. Every accessor is synchronized on the one instance, so values
 * written on one thread are seen by readers on another.
 */
public class ConnectivitySettings {
	
	public enum AuthenticationType
	{
		UsernamePasswordAuthenticationType, PortalAuthenticationType, FormsBasedSAMLAuthenticationType
	};
	
	/**
	 * Username/password is the default until setAuthenticationType is called.
	 */
	private AuthenticationType authenticationType = AuthenticationType.UsernamePasswordAuthenticationType;
	
	//indicates if we are going to use SUP backend for our purposes
	private boolean isSUPMode = false;
	//our SUP's server url (without application ID)
	private String SUPHost = null;
	//port number for our SUP server
	private int SUPPort = 0;
	//Farm ID for our SUP (not mandatory)
	private String SUPFarmID = null;
	//Application ID registered on our SUP
	private String SUPAppID = null;
	//SUP's security configuration
	private String SUPSecurityConfiguration = null;
	//our portal's url (not mandatory)
	private String portalUrl = null;
	//our domain
	private String domain;

    //Suffix of a new SUP URL, e.g. /xyz
    private String supUrlSuffix = null;
	
	private static ConnectivitySettings INSTANCE;
	
	/**
	 * Creates the instance lazily. It is synchronized on the class, so two first callers can never
	 * create two instances.
	 */
	public synchronized static ConnectivitySettings getInstance()
	{
		if(INSTANCE == null)
		{
			INSTANCE = new ConnectivitySettings();
		}		
		return INSTANCE;
	}
	
	/**
	 * Private, so getInstance is the only way to get settings. Domain starts as "default". Every
	 * other string starts null, the SUP port starts at 0 and SUP mode starts off.
	 */
	private ConnectivitySettings()
	{
		domain = "default";
	}

	public synchronized boolean isSUPMode() {
		return isSUPMode;
	}

	public synchronized void setSUPMode(boolean isSUPMode) {
		this.isSUPMode = isSUPMode;
	}

	public synchronized String getSUPHost() {
		return SUPHost;
	}

	public synchronized void setSUPHost(String sUPHost) {
		SUPHost = sUPHost;
	}

	public synchronized int getSUPPort() {
		return SUPPort;
	}

	public synchronized void setSUPPort(int sUPPort) {
		SUPPort = sUPPort;
	}

	public synchronized String getSUPFarmID() {
		return SUPFarmID;
	}

	public synchronized void setSUPFarmID(String sUPFarmID) {
		SUPFarmID = sUPFarmID;
	}

	public synchronized String getSUPAppID() {
		return SUPAppID;
	}

	public synchronized void setSUPAppID(String sUPAppID) {
		SUPAppID = sUPAppID;
	}

	public synchronized String getSUPSecurityConfiguration() {
		return SUPSecurityConfiguration;
	}

	public synchronized void setSUPSecurityConfiguration(
			String sUPSecurityConfiguration) {
		SUPSecurityConfiguration = sUPSecurityConfiguration;
	}
	
	public synchronized AuthenticationType getAuthenticationType() {
		return authenticationType;
	}

	public synchronized void setAuthenticationType(AuthenticationType authenticationType) {
		this.authenticationType = authenticationType;
	}

	public synchronized String getPortalUrl() {
		return portalUrl;
	}

	public synchronized void setPortalUrl(String portalUrl) {
		this.portalUrl = portalUrl;
	}

    public synchronized String getSupUrlSuffix() {
        return supUrlSuffix;
    }

    public synchronized void setSupUrlSuffix(String supUrlSuffix) {
        this.supUrlSuffix = supUrlSuffix;
    }

    public synchronized String getDomain() {
		return domain;
	}

	public synchronized void setDomain(String domain) {
		this.domain = domain;
	}
	
}
