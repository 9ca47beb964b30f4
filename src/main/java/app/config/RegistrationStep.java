/*
 * Builds one registration form from a JSON object of the configuration, reading the mode, the
 * settings and the fields once at construction. A missing or unknown "mode" gives REGISTER.
 */
package app.config;

import app.users.Field;
import config.Settings;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/** A registration form of the configuration: its mode, its fields and its flags. */
public class RegistrationStep {
  private final RegistrationMode mode;
  private final ArrayList<Field> fields = new ArrayList<>();
  private final Settings settings;

  public RegistrationStep(JSONObject json) {
    mode = RegistrationMode.fromValue(json.optString("mode"));
    settings = Settings.fromJson(json.optJSONObject("settings"));
    JSONArray items = json.optJSONArray("fields");
    // A missing "fields" array leaves the list empty; otherwise each element becomes one Field, in
    // array order.
    for (int i = 0; (items != null) && (i < items.length()); i++) {
      fields.add(new Field(items.optJSONObject(i)));
    }
  }

  public RegistrationMode getMode() {
    return mode;
  }

  /**
   * The list itself is returned, so a caller's changes show here too.
   */
  public ArrayList<Field> getFields() {
    return fields;
  }

  public Settings getSettings() {
    return settings;
  }
}
