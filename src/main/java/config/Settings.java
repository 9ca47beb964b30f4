package config;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Named text values in order. addSetting keeps a value already there; putSetting replaces it.
 */
public class Settings extends ArrayList<Setting> {

  /** The object's members as settings; null gives none. */
  public static Settings fromJson(JSONObject json) {
    Settings settings = new Settings();
    if (json != null) {
      Iterator<String> names = json.keys();
      while (names.hasNext()) {
        String name = names.next();
        settings.putSetting(name, json.optString(name));
      }
    }
    return settings;
  }

  public Setting getSetting(String name) {
    for (Setting setting : this) {
      if (setting.getName().equals(name)) {
        return setting;
      }
    }
    return null;
  }

  public void addSetting(String name, String value) {
    if (getSetting(name) == null) {
      add(new Setting(name, value));
    }
  }

  public void putSetting(String name, String value) {
    Setting setting = getSetting(name);
    if (setting != null) {
      setting.setValue(value);
    } else {
      add(new Setting(name, value));
    }
  }

  public String getString(String name) {
    return getString(name, "");
  }

  public String getString(String name, String defaultValue) {
    Setting setting = getSetting(name);
    return (setting != null) ? setting.getValue() : defaultValue;
  }

  /** The value as a number, or the default when it is missing or not a number. */
  public int getInt(String name, int defaultValue) {
    try {
      return Integer.parseInt(getString(name, "").trim());
    } catch (NumberFormatException e) {
      return defaultValue;
    }
  }

  /** True when the value is "true". */
  public boolean hasFlag(String name) {
    return "true".equals(getString(name));
  }
}
