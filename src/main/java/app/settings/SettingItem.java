package app.settings;

/**
 * A setting the settings screen offers: its key in the preference store, title, kind, the
 * entries shown with the values they store, the default and the current value.
 */
public class SettingItem {
  private String key;
  private SettingType type;
  private String title;
  private String[] entries = new String[0];
  private String[] values = new String[0];
  private String defaultValue = "";
  private String value = "";

  public String getKey() {
    return key;
  }

  public void setKey(String key) {
    this.key = key;
  }

  public SettingType getType() {
    return type;
  }

  public void setType(SettingType type) {
    this.type = type;
  }

  public String getTitle() {
    return title;
  }

  public void setTitle(String title) {
    this.title = title;
  }

  public String[] getEntries() {
    return entries;
  }

  public void setEntries(String[] entries) {
    this.entries = entries;
  }

  public String[] getValues() {
    return values;
  }

  public void setValues(String[] values) {
    this.values = values;
  }

  public String getDefaultValue() {
    return defaultValue;
  }

  public void setDefaultValue(String defaultValue) {
    this.defaultValue = defaultValue;
  }

  public String getValue() {
    return value;
  }

  public void setValue(String value) {
    this.value = value;
  }

  /** The entry shown for the current value, or the value itself when no entry matches. */
  public String getValueLabel() {
    for (int i = 0; i < values.length && i < entries.length; i++) {
      if (values[i].equals(value)) {
        return entries[i];
      }
    }
    return value;
  }
}
