/*
 * Stores and reads a username and password in one named private data vault, wrapping each
 * DataVaultException in SUPHelperException. A lazily created singleton initializes the vault
 * library from the first Context given, and later Context arguments are ignored. Each credential
 * method gets the vault through getDataVault, which creates it with the given password and salt if
 * absent, then unlocks it with the same pair before reading or writing.
 */
package com.sap.gwpa.proxy.connectivity;

import android.content.Context;

import com.sybase.persistence.DataVaultException;
import com.sybase.persistence.PrivateDataVault;

public class DataVaultHelper {

	private static DataVaultHelper INSTANCE = null;
	//Name of the dataVault
	private static final String DATA_VAULT_NAME = "new data vault";
	//key for username value stored in data vault
	private static final String USERNAME_KEY = "username";
	//key for password value stored in data vault
	private static final String PASSWORD_KEY = "password";
	
	private DataVaultHelper(Context context) throws SUPHelperException
	{		
		initDataVault(context);
	}
	
	/**
	 * Synchronized so concurrent first calls build one instance; if init throws, INSTANCE stays
	 * null and the next call tries again.
	 */
	public static synchronized DataVaultHelper getInstance(Context context) throws SUPHelperException	
	{
		if(INSTANCE != null)
		{
			return INSTANCE;
		}
		else
		{			
			INSTANCE = new DataVaultHelper(context);
			return INSTANCE;
		}
		
	}
	
	public void initDataVault(Context context) throws SUPHelperException
	{
		try
		{
			PrivateDataVault.init(context);
		}
		catch(DataVaultException e)
		{
			throw new SUPHelperException(e);
		}
	}
	
	public void saveUserCredentials(CredentialsData credentialsData,String dataVaultPassword, String dataVaultSalt) throws SUPHelperException 
	{
		try
		{
			PrivateDataVault dataVault = getDataVault(dataVaultPassword, dataVaultSalt);
			dataVault.unlock(dataVaultPassword, dataVaultSalt);
			dataVault.setString(USERNAME_KEY, credentialsData.getUsername());
			dataVault.setString(PASSWORD_KEY, credentialsData.getPassword());
		}
		catch(DataVaultException e)
		{
			throw new SUPHelperException(e);
		}
	}
	
	public void deleteCredentials(String dataVaultPassword,String dataVaultSalt) throws SUPHelperException 
	{
		try
		{
			PrivateDataVault dataVault = getDataVault(dataVaultPassword, dataVaultSalt);
			if(dataVault != null)
			{
				dataVault.unlock(dataVaultPassword, dataVaultSalt);
				// Deletion writes null into both keys instead of removing the vault, so
				// isCredentialsSaved afterwards returns false.
				dataVault.setString(USERNAME_KEY, null);
				dataVault.setString(PASSWORD_KEY, null);
			}
			
		}
		catch(DataVaultException e)
		{
			throw new SUPHelperException(e);
		}
	}
	
	public boolean isCredentialsSaved(String dataVaultPassword,String dataVaultSalt) throws SUPHelperException 
	{		
		try
		{
			CredentialsData userCredentials = getUserCredentialsFromDataVault(dataVaultPassword, dataVaultSalt);
			// True only when both values are non-null; a username saved without a password counts
			// as not saved.
			if(userCredentials.getUsername() != null && userCredentials.getPassword() != null)
			{
				return true;
			}
			else
			{
				return false;
			}
		}
		catch(DataVaultException e)
		{
			throw new SUPHelperException(e);
		}
	}
	
	public CredentialsData getUserCredentialsFromDataVault(String dataVaultPassword, String dataVaultSalt) throws SUPHelperException
	{
		try
		{
			PrivateDataVault dataVault = getDataVault(dataVaultPassword, dataVaultSalt);
			dataVault.unlock(dataVaultPassword, dataVaultSalt);
			String username = dataVault.getString(USERNAME_KEY);
			String password = dataVault.getString(PASSWORD_KEY);			
			return new CredentialsData(username, password);
		}
		catch(DataVaultException e)
		{
			throw new SUPHelperException(e);
		}		
	}
	
	/**
	 * When the vault does not yet exist it is created with the caller's password and salt; when it
	 * exists, those arguments go unused here.
	 */
	private PrivateDataVault getDataVault(String dataVaultPassword, String dataVaultSalt) throws DataVaultException 
	{
		PrivateDataVault dataVault = null;
		if(PrivateDataVault.vaultExists(DATA_VAULT_NAME))
		{
			dataVault = PrivateDataVault.getVault(DATA_VAULT_NAME);
		}
		else
		{
			dataVault = PrivateDataVault.createVault(DATA_VAULT_NAME, dataVaultPassword, dataVaultSalt);
		}
		return dataVault;
	}
}
