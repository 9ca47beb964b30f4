/*
 * Stand-in for the sign-in service (see README). It keeps the accounts on this device, as JSON in
 * the app's preferences: each under a new UUID user id, with its e-mail, name and a salted SHA-256
 * hash of its password. The signed-in account's user id is kept beside them.
 */
package account;

import android.content.SharedPreferences;
import android.util.Base64;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Iterator;
import java.util.UUID;

public class AccountService {
  private static final String ACCOUNTS_KEY = "accounts";
  private static final String SIGNED_IN_KEY = "account-signed-in";

  private final SharedPreferences preferences;

  public AccountService(SharedPreferences preferences) {
    this.preferences = preferences;
  }

  /** The signed-in account's user id, or null when signed out. */
  public String getSignedInId() {
    return preferences.getString(SIGNED_IN_KEY, null);
  }

  /** The user id of the account with this e-mail, or null when there is none. */
  public String findUserId(String email) {
    JSONObject accounts = readAccounts();
    Iterator<String> ids = accounts.keys();
    while (ids.hasNext()) {
      String id = ids.next();
      if (accounts.optJSONObject(id).optString("email").equalsIgnoreCase(email)) {
        return id;
      }
    }
    return null;
  }

  public String getName(String userId) {
    return readAccounts().optJSONObject(userId).optString("name");
  }

  public String getEmail(String userId) {
    return readAccounts().optJSONObject(userId).optString("email");
  }

  /** Creates the account and signs it in; false when the e-mail is taken. */
  public boolean signUp(String email, String name, String password) {
    if (findUserId(email) != null) {
      return false;
    }
    JSONObject account = new JSONObject();
    put(account, "email", email);
    put(account, "name", name);
    setPassword(account, password);
    JSONObject accounts = readAccounts();
    String userId = UUID.randomUUID().toString();
    put(accounts, userId, account);
    save(accounts, userId);
    return true;
  }

  /** Signs the account in; false when the password is wrong. */
  public boolean signIn(String userId, String password) {
    JSONObject accounts = readAccounts();
    if (!matches(accounts.optJSONObject(userId), password)) {
      return false;
    }
    save(accounts, userId);
    return true;
  }

  /** Changes the signed-in account's password; false when the old one is wrong. */
  public boolean changePassword(String oldPassword, String newPassword) {
    JSONObject accounts = readAccounts();
    JSONObject account = accounts.optJSONObject(getSignedInId());
    if (!matches(account, oldPassword)) {
      return false;
    }
    setPassword(account, newPassword);
    save(accounts, getSignedInId());
    return true;
  }

  public void changeName(String name) {
    JSONObject accounts = readAccounts();
    put(accounts.optJSONObject(getSignedInId()), "name", name);
    save(accounts, getSignedInId());
  }

  /** Deletes the signed-in account and signs out. */
  public void deleteAccount() {
    JSONObject accounts = readAccounts();
    accounts.remove(getSignedInId());
    save(accounts, null);
  }

  private JSONObject readAccounts() {
    try {
      return new JSONObject(preferences.getString(ACCOUNTS_KEY, "{}"));
    } catch (JSONException e) {
      return new JSONObject();
    }
  }

  /** Stores the accounts and the signed-in user id (null signs out). */
  private void save(JSONObject accounts, String signedInId) {
    preferences.edit().putString(ACCOUNTS_KEY, accounts.toString())
        .putString(SIGNED_IN_KEY, signedInId).apply();
  }

  private static void setPassword(JSONObject account, String password) {
    byte[] salt = new byte[16];
    new SecureRandom().nextBytes(salt);
    String saltText = Base64.encodeToString(salt, Base64.NO_WRAP);
    put(account, "salt", saltText);
    put(account, "hash", hash(saltText, password));
  }

  private static boolean matches(JSONObject account, String password) {
    return hash(account.optString("salt"), password).equals(account.optString("hash"));
  }

  private static String hash(String salt, String password) {
    try {
      byte[] digest = MessageDigest.getInstance("SHA-256")
          .digest((salt + password).getBytes(StandardCharsets.UTF_8));
      return Base64.encodeToString(digest, Base64.NO_WRAP);
    } catch (NoSuchAlgorithmException e) {
      throw new IllegalStateException(e);
    }
  }

  private static void put(JSONObject object, String key, Object value) {
    try {
      object.put(key, value);
    } catch (JSONException e) {
      throw new IllegalArgumentException(e);
    }
  }
}
