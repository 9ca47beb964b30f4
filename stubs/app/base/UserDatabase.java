/*
 * Stand-in for the remote user database and its sign-in (see README). It keeps the users on this
 * device: addUser holds a registration until commit writes it to the app's preferences; user ids
 * are new UUIDs, and an id already stored is refused.
 */
package app.base;

import android.content.SharedPreferences;

import app.database.Database;
import app.database.DatabaseCallback;
import app.users.Registration;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class UserDatabase implements Database {
  private final SharedPreferences preferences;
  private final List<JSONObject> pending = new ArrayList<>();
  private boolean signedIn;

  public UserDatabase(SharedPreferences preferences) {
    this.preferences = preferences;
  }

  @Override
  public boolean isSignedIn() {
    return signedIn;
  }

  @Override
  public void signIn(DatabaseCallback callback) {
    signedIn = true;
    callback.onSuccess();
  }

  @Override
  public String newUserId() {
    return UUID.randomUUID().toString();
  }

  @Override
  public void addUser(String userName, Registration registration, DatabaseCallback callback) {
    if (!signedIn) {
      callback.onError("not-signed-in", "Sign in first");
      return;
    }
    if (readUsers().toString().contains("\"" + registration.getUserId() + "\"")
        && !registration.getUserId().isEmpty()) {
      callback.onError("duplicate-id", "User id already stored");
      return;
    }
    try {
      JSONObject user = new JSONObject();
      user.put("owner", userName);
      user.put("user-id", registration.getUserId());
      user.put("fields", new JSONObject(registration.getFieldSet()));
      pending.add(user);
      callback.onSuccess();
    } catch (JSONException e) {
      callback.onError("format", e.getMessage());
    }
  }

  @Override
  public void commit() {
    JSONArray users = readUsers();
    for (JSONObject user : pending) {
      users.put(user);
    }
    pending.clear();
    preferences.edit().putString("user-database", users.toString()).apply();
  }

  private JSONArray readUsers() {
    try {
      return new JSONArray(preferences.getString("user-database", "[]"));
    } catch (JSONException e) {
      return new JSONArray();
    }
  }
}
