package model;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

/**
 * What skipping the registration means for later starts. fromValue returns null for null or
 * unknown strings.
 */
public enum SkipAction {
  EVERY_TIME("every-time"),
  NEVER_AGAIN("never-again"),
  AFTER_DAYS("after-days");

  private final String value;
  private static final Map<String, SkipAction> valueMap = new HashMap<>();

  static {
    for (SkipAction action : EnumSet.allOf(SkipAction.class)) {
      valueMap.put(action.getValue(), action);
    }
  }

  SkipAction(String value) {
    this.value = value;
  }

  public static SkipAction fromValue(String value) {
    if (value != null) {
      return valueMap.get(value);
    }
    return null;
  }

  public String getValue() {
    return this.value;
  }
}
