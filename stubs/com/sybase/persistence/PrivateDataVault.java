/*
 * Stand-in for the data vault, which no reachable registry serves. Each vault keeps its values in
 * the private shared preferences of the context given to init, encrypted with AES-GCM under a key
 * derived from the vault's password and salt. A vault must be unlocked before it is read or
 * written, and unlocking with another password or salt fails.
 */
package com.sybase.persistence;

import android.content.Context;
import android.content.SharedPreferences;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

public class PrivateDataVault {

	private static final String CHECK_KEY = ".check";
	private static final int IV_LENGTH = 12;

	private static Context context;

	private final String name;
	private SecretKey key;

	private PrivateDataVault(String name) {
		this.name = name;
	}

	public static void init(Context appContext) {
		context = appContext;
	}

	public static boolean vaultExists(String name) {
		return storage(name).contains(CHECK_KEY);
	}

	public static PrivateDataVault getVault(String name) {
		if (!vaultExists(name)) {
			throw new DataVaultException("No data vault named " + name);
		}
		return new PrivateDataVault(name);
	}

	public static PrivateDataVault createVault(String name, String password, String salt) {
		if (vaultExists(name)) {
			throw new DataVaultException("A data vault named " + name + " exists already");
		}
		PrivateDataVault vault = new PrivateDataVault(name);
		vault.key = deriveKey(password, salt);
		storage(name).edit().putString(CHECK_KEY, vault.encrypt(name)).commit();
		return vault;
	}

	public void unlock(String password, String salt) {
		SecretKey candidate = deriveKey(password, salt);
		try {
			decrypt(candidate, storage(name).getString(CHECK_KEY, ""));
		} catch (GeneralSecurityException | IllegalArgumentException e) {
			throw new DataVaultException("Wrong password or salt for data vault " + name, e);
		}
		key = candidate;
	}

	public void setString(String valueKey, String value) {
		requireUnlocked();
		if (value == null) {
			storage(name).edit().remove(valueKey).commit();
		} else {
			storage(name).edit().putString(valueKey, encrypt(value)).commit();
		}
	}

	public String getString(String valueKey) {
		requireUnlocked();
		String stored = storage(name).getString(valueKey, null);
		try {
			return stored == null ? null : decrypt(key, stored);
		} catch (GeneralSecurityException e) {
			throw new DataVaultException("Cannot read " + valueKey + " from data vault " + name, e);
		}
	}

	private void requireUnlocked() {
		if (key == null) {
			throw new DataVaultException("Data vault " + name + " is locked");
		}
	}

	private String encrypt(String value) {
		try {
			byte[] iv = new byte[IV_LENGTH];
			new SecureRandom().nextBytes(iv);
			Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
			cipher.init(Cipher.ENCRYPT_MODE, key, new GCMParameterSpec(128, iv));
			byte[] sealed = cipher.doFinal(value.getBytes(StandardCharsets.UTF_8));
			return Base64.getEncoder().encodeToString(ByteBuffer.allocate(iv.length + sealed.length).put(iv).put(sealed).array());
		} catch (GeneralSecurityException e) {
			throw new DataVaultException("Cannot write to data vault " + name, e);
		}
	}

	private static String decrypt(SecretKey secret, String stored) throws GeneralSecurityException {
		byte[] bytes = Base64.getDecoder().decode(stored);
		Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
		cipher.init(Cipher.DECRYPT_MODE, secret, new GCMParameterSpec(128, bytes, 0, IV_LENGTH));
		return new String(cipher.doFinal(bytes, IV_LENGTH, bytes.length - IV_LENGTH), StandardCharsets.UTF_8);
	}

	private static SecretKey deriveKey(String password, String salt) {
		if (password == null || salt == null || salt.length() == 0) {
			throw new DataVaultException("A data vault needs a password and a salt");
		}
		try {
			PBEKeySpec spec = new PBEKeySpec(password.toCharArray(), salt.getBytes(StandardCharsets.UTF_8), 10000, 256);
			byte[] bytes = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256").generateSecret(spec).getEncoded();
			return new SecretKeySpec(bytes, "AES");
		} catch (GeneralSecurityException e) {
			throw new DataVaultException("Cannot derive the data vault key", e);
		}
	}

	private static SharedPreferences storage(String name) {
		if (context == null) {
			throw new DataVaultException("PrivateDataVault.init was not called");
		}
		return context.getSharedPreferences("PrivateDataVault." + name, Context.MODE_PRIVATE);
	}
}
