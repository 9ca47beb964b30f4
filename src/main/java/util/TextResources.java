package util;

import java.util.Locale;
import java.util.Map;
import java.util.function.Supplier;

/**
 * The interface texts of the configuration, by language. A key missing in the current language
 * falls back to the default language, then to the key itself.
 */
public enum TextResources {
  INSTANCE;

  private Map<String, Map<String, String>> texts = Map.of();
  private String defaultLanguage = "";
  private Supplier<String> language = () -> "";

  public void load(Map<String, Map<String, String>> texts, String defaultLanguage,
                   Supplier<String> language) {
    this.texts = texts;
    this.defaultLanguage = defaultLanguage;
    this.language = language;
  }

  public String lookup(String key) {
    String text = find(language.get(), key);
    if (text == null) {
      text = find(defaultLanguage, key);
    }
    return (text != null) ? text : key;
  }

  public String format(String key, Object... args) {
    return String.format(Locale.ROOT, lookup(key), args);
  }

  private String find(String languageCode, String key) {
    Map<String, String> table = texts.get(languageCode);
    return (table != null) ? table.get(key) : null;
  }
}
