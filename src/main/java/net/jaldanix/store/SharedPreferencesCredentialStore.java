/*
 * Wraps a SharedPreferences object with typed getters and setters for the stored account fields,
 * and each setter commits before it returns. getInstance builds a new wrapper on each call, and
 * wrappers over the same preferences see the same values. Strings default to empty, the first-run
 * flag to true and the verified flag to false.
 */
package net.jaldanix.store;

import android.content.SharedPreferences;

/**
 * The device's HermesDDS account, Google mail and client address, kept in the given preferences.
 */
public class SharedPreferencesCredentialStore {

	private static final String FIRST = "first";
	private static final String CLIENT_IP = "clientIp";
	private static final String GOOGLE_EMAIL = "googleEmail";
	private static final String VERIFIED = "verified";
	private static final String ACCOUNT = "account";
	private static final String NICKNAME = "nickName";
	private static final String PASSWORD = "password";

	private SharedPreferences prefs;

	private SharedPreferencesCredentialStore(SharedPreferences prefs) {
		this.prefs = prefs;
	}

	public static SharedPreferencesCredentialStore getInstance(SharedPreferences prefs) {
		return new SharedPreferencesCredentialStore(prefs);
	}

	/**
	 * Drops the account, its nickname and password, the Google mail and the verified flag.
	 */
	public void clearAccountInfo() {
		// Keeps the first-run flag and the client address.
		prefs.edit().remove(ACCOUNT).remove(NICKNAME).remove(PASSWORD).remove(GOOGLE_EMAIL)
				.remove(VERIFIED).commit();
	}

	public boolean getFirst() {
		// True until setFirst(false) has been stored.
		return prefs.getBoolean(FIRST, true);
	}

	public void setFirst(boolean first) {
		prefs.edit().putBoolean(FIRST, first).commit();
	}

	public String getClientIp() {
		return prefs.getString(CLIENT_IP, "");
	}

	public void setclientIp(String ip) {
		putString(CLIENT_IP, ip);
	}

	public String getGoogleEmail() {
		return prefs.getString(GOOGLE_EMAIL, "");
	}

	public void setGoogleEmail(String mail) {
		putString(GOOGLE_EMAIL, mail);
	}

	public boolean getVerified() {
		return prefs.getBoolean(VERIFIED, false);
	}

	public String getAccount() {
		return prefs.getString(ACCOUNT, "");
	}

	public void setAccount(String account) {
		putString(ACCOUNT, account);
	}

	public String getNickName() {
		return prefs.getString(NICKNAME, "");
	}

	public void setNickName(String nickName) {
		putString(NICKNAME, nickName);
	}

	public String getPassword() {
		return prefs.getString(PASSWORD, "");
	}

	public void setPassword(String password) {
		putString(PASSWORD, password);
	}

	/**
	 * commit writes synchronously, so a caller on the UI thread waits for the write to finish.
	 */
	private void putString(String key, String value) {
		prefs.edit().putString(key, value).commit();
	}
}
