/*
 * Tests DataVaultHelper's credential storage and SUPHelper's connection profile and push
 * registration under Robolectric. The vault is always used with the same password and salt, and a
 * read with another password must fail. The registration test waits for background work to reach
 * the server settings before it asserts anything.
 */
package com.sap.gwpa.proxy.connectivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;
import android.content.SharedPreferences;

import com.sap.smp.rest.AppSettings;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DataVaultAndSUPHelperTest {

	private static final String VAULT_PASSWORD = "vault-pw";
	private static final String VAULT_SALT = "vault-salt";

	private final Context context = RuntimeEnvironment.getApplication();

	@Test
	public void vaultSavesReadsAndDeletesCredentials() throws Exception {
		DataVaultHelper vault = DataVaultHelper.getInstance(context);
		vault.saveUserCredentials(new CredentialsData("user", "pw"), VAULT_PASSWORD, VAULT_SALT);
		assertTrue(vault.isCredentialsSaved(VAULT_PASSWORD, VAULT_SALT));
		CredentialsData read = vault.getUserCredentialsFromDataVault(VAULT_PASSWORD, VAULT_SALT);
		assertEquals("user pw", read.getUsername() + " " + read.getPassword());
		try {
			// A different vault password makes the read throw SUPHelperException.
			vault.getUserCredentialsFromDataVault("other", VAULT_SALT);
			fail();
		} catch (SUPHelperException expected) {
		}
		// Credentials saved with a null password do not count as saved.
		vault.saveUserCredentials(new CredentialsData("user", null), VAULT_PASSWORD, VAULT_SALT);
		assertFalse(vault.isCredentialsSaved(VAULT_PASSWORD, VAULT_SALT));
		vault.saveUserCredentials(new CredentialsData("user", "pw"), VAULT_PASSWORD, VAULT_SALT);
		vault.deleteCredentials(VAULT_PASSWORD, VAULT_SALT);
		assertFalse(vault.isCredentialsSaved(VAULT_PASSWORD, VAULT_SALT));
	}

	@Test
	public void endPointsComeFromTheProfile() throws Exception {
		// The service URL joins host, port, the given path and the app id; the push end point puts
		// push before the app id.
		SUPHelper.setConnectionProfile(context, "localhost", 8080, "default", "shop", "cfg", null, "/mobile", null);
		assertEquals("http://localhost:8080/mobile/shop", SUPHelper.getServiceUrl());
		assertEquals("http://localhost:8080/mobile/push/shop", SUPHelper.getSUPApplicationPushEndPoint());
	}

	@Test
	public void notificationRegistrationIsStoredAndSent() throws Exception {
		SUPHelper.setConnectionProfile(context, "localhost", 8080, "default", "push", "cfg", null, null, null);
		AppSettings settings = new AppSettings(SUPHelper.getClientConnection());
		// Registration finishes in the background, so the loop polls up to 100 times at 50 ms,
		// about five seconds, until a config property appears.
		SUPHelper.registerToNotifications("sender");
		for (int i = 0; i < 100 && settings.getConfigProperties().isEmpty(); i++) {
			Thread.sleep(50);
		}
		// The id is kept in the SUPHelper shared preferences together with the app version, and is
		// sent to the server as d:AndroidGcmRegistrationId.
		SharedPreferences preferences = context.getSharedPreferences("SUPHelper", Context.MODE_PRIVATE);
		String id = preferences.getString("registration_id", null);
		assertNotNull(id);
		assertTrue(preferences.contains("appVersion"));
		assertEquals(id, settings.getConfigProperties().get("d:AndroidGcmRegistrationId"));

		// After the server copy is blanked, registering again restores the same stored id instead
		// of a new one.
		settings.setConfigProperty(Collections.singletonMap("d:AndroidGcmRegistrationId", ""));
		SUPHelper.registerToNotifications("sender");
		assertEquals(id, settings.getConfigProperties().get("d:AndroidGcmRegistrationId"));
	}
}
