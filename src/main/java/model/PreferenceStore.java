/*
 * Wraps the app's SharedPreferences. Each write opens its own editor and applies it in the
 * background, so several writes are never grouped into one.
 */
package model;

import android.content.SharedPreferences;

/** The app's stored values. Settings are kept as text, so getBoolean reads "true" or "false". */
public class PreferenceStore {
  private final SharedPreferences preferences;

  public PreferenceStore(SharedPreferences preferences) {
    this.preferences = preferences;
  }

  public void remove(String key) {
    preferences.edit().remove(key).apply();
  }

  public void putInt(String key, int value) {
    preferences.edit().putInt(key, value).apply();
  }

  public void putString(String key, String value) {
    preferences.edit().putString(key, value).apply();
  }

  public String getString(String key, String defaultValue) {
    return preferences.getString(key, defaultValue);
  }

  public boolean getBoolean(String key, boolean defaultValue) {
    // The default goes through String.valueOf and back. parseBoolean accepts "true" in any case,
    // so any other stored text reads as false.
    return Boolean.parseBoolean(preferences.getString(key, String.valueOf(defaultValue)));
  }
}
