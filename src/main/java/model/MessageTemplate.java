package model;

import org.json.JSONObject;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A text given per language code. VALUE_KEY holds the text that serves every language; a
 * configuration may give a plain string, which is that text.
 */
public class MessageTemplate {
  public static final String VALUE_KEY = "value";

  private final String id;
  private final Map<String, String> texts = new LinkedHashMap<>();

  public MessageTemplate(String id, Object json) {
    this.id = id;
    if (json instanceof JSONObject) {
      JSONObject object = (JSONObject) json;
      Iterator<String> keys = object.keys();
      while (keys.hasNext()) {
        String key = keys.next();
        texts.put(key, object.optString(key));
      }
    } else if (json != null) {
      texts.put(VALUE_KEY, json.toString());
    }
  }

  public String getId() {
    return id;
  }

  /** The text in the language, else the one for every language, else the first given, else "". */
  public String getText(String languageCode) {
    String text = texts.get(languageCode);
    if (text == null) {
      text = texts.get(VALUE_KEY);
    }
    if (text == null) {
      text = texts.isEmpty() ? "" : texts.values().iterator().next();
    }
    return text;
  }

  public String getText() {
    return getText(VALUE_KEY);
  }
}
