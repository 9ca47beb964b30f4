/*
 * A mutable named text value, compared by name and value but hashed by name alone.
 */
package config;

/** A named value; two settings are equal when both name and value are. */
public class Setting {
  private final String name;
  private String value;

  public Setting(String name, String value) {
    this.name = name;
    this.value = value;
  }

  public String getName() {
    return name;
  }

  public String getValue() {
    return value;
  }

  public void setValue(String value) {
    this.value = value;
  }

  @Override
  public boolean equals(Object o) {
    if (o instanceof Setting) {
      Setting setting = (Setting) o;
      // String.valueOf lets null values compare without an exception, and two null values count as
      // equal.
      return name.equals(setting.getName()) && String.valueOf(value).equals(
          String.valueOf(setting.getValue()));
    }
    return false;
  }

  @Override
  public int hashCode() {
    // Hashing only the name keeps the hash unchanged when setValue changes the value, and equal
    // settings always share a name.
    return name.hashCode();
  }
}
