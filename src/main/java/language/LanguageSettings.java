/*
 * Parses the language section of the configuration once: a default code ("en" if absent), a text
 * scale (100 if absent) and a list of right-to-left codes. The current code is read from the
 * preferences on every call, so a changed setting takes effect without rebuilding this object. The
 * direction follows from whether that code is in the right-to-left list.
 */
package language;

import model.PreferenceStore;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The interface language: the one chosen in the settings ("interface-language"), else the
 * configured default; its text direction; and the text scale, a percentage.
 */
public class LanguageSettings {
  public enum Direction {
    LEFT_TO_RIGHT,
    RIGHT_TO_LEFT;

    public boolean isRtl() {
      return this == RIGHT_TO_LEFT;
    }
  }

  private final String defaultCode;
  private final int textScale;
  private final List<String> rtlLanguages = new ArrayList<>();
  private final PreferenceStore preferences;

  public LanguageSettings(JSONObject json, PreferenceStore preferences) {
    this.preferences = preferences;
    defaultCode = json.optString("default", "en");
    textScale = json.optInt("text-scale", 100);
    JSONArray rtl = json.optJSONArray("rtl");
    // A missing rtl array leaves the list empty, so every language is then left to right.
    for (int i = 0; (rtl != null) && (i < rtl.length()); i++) {
      rtlLanguages.add(rtl.optString(i));
    }
  }

  public String getDefaultCode() {
    return defaultCode;
  }

  public String getLanguageCode() {
    return preferences.getString("interface-language", defaultCode);
  }

  public int getTextScale() {
    return textScale;
  }

  public Direction getDirection() {
    return rtlLanguages.contains(getLanguageCode()) ? Direction.RIGHT_TO_LEFT
        : Direction.LEFT_TO_RIGHT;
  }
}
