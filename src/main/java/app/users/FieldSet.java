package app.users;

import java.util.LinkedHashMap;

/** Field values by field name, in the order they were set. */
public class FieldSet extends LinkedHashMap<String, String> {
  public void setValue(String name, String value) {
    put(name, value);
  }

  public String getValue(String name) {
    String value = get(name);
    return (value != null) ? value : "";
  }

  public boolean hasValue(String name) {
    return !getValue(name).isEmpty();
  }
}
