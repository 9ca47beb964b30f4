/*
 * Keeps the admin device name, and a JSON array of registered users, as strings in the preferences
 * it is given. recordRegistration reads the stored array, appends one object and writes the whole
 * array back. getUserList parses the same array into Registration objects, so both methods must
 * use the same keys: created, user-id, admin-id and fields.
 */
package app.base;

import android.content.SharedPreferences;

import app.users.FieldSet;
import app.users.Registration;
import app.users.UserList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Date;
import java.util.Iterator;

/**
 * The admin device (the name of the listed device this app runs on) and the users it has added,
 * kept in the app's preferences.
 */
public class AdminStore {
  private final SharedPreferences preferences;

  public AdminStore(SharedPreferences preferences) {
    this.preferences = preferences;
  }

  public void addDevice(String name) {
    preferences.edit().putString("admin-id", name).apply();
  }

  public boolean hasAdmin() {
    // getAdminId defaults to an empty string, so the device counts as admin only after addDevice
    // has stored a non-empty name.
    return !getAdminId().isEmpty();
  }

  public String getAdminId() {
    return preferences.getString("admin-id", "");
  }

  public void recordRegistration(Registration registration, Date date) {
    JSONArray users = readUsers();
    JSONObject user = new JSONObject();
    try {
      user.put("created", date.getTime());
      user.put("user-id", registration.getUserId());
      user.put("admin-id", registration.getAdminId());
      user.put("fields", new JSONObject(registration.getFieldSet()));
    } catch (JSONException e) {
      throw new IllegalStateException(e);
    }
    users.put(user);
    // apply writes to disk asynchronously, but the in-memory preferences already return the new
    // array to the next readUsers.
    preferences.edit().putString("admin-users", users.toString()).apply();
  }

  public UserList getUserList() {
    UserList list = new UserList();
    JSONArray users = readUsers();
    for (int i = 0; i < users.length(); i++) {
      JSONObject user = users.optJSONObject(i);
      Registration registration = new Registration();
      registration.setCreated(new Date(user.optLong("created")));
      registration.setUserId(user.optString("user-id"));
      registration.setAdminId(user.optString("admin-id"));
      FieldSet fields = new FieldSet();
      JSONObject values = user.optJSONObject("fields");
      Iterator<String> names = values.keys();
      while (names.hasNext()) {
        String name = names.next();
        fields.setValue(name, values.optString(name));
      }
      registration.setFields(fields);
      list.add(registration);
    }
    return list;
  }

  private JSONArray readUsers() {
    try {
      // A missing key gives an empty array. Unreadable stored text also falls back to an empty
      // array, so the next record starts a new list.
      return new JSONArray(preferences.getString("admin-users", "[]"));
    } catch (JSONException e) {
      return new JSONArray();
    }
  }
}
