package model;

/** Where the layout direction comes from; the values name the configuration's. */
public enum DirectionSource {
  LEFT_TO_RIGHT("ltr"),
  RIGHT_TO_LEFT("rtl"),
  FROM_INTERFACE_LANGUAGE("interface-language"),
  FROM_TEXT("text");

  private final String value;

  DirectionSource(String value) {
    this.value = value;
  }

  /** Unknown or missing values give LEFT_TO_RIGHT. */
  public static DirectionSource fromValue(String value) {
    for (DirectionSource source : values()) {
      if (source.value.equals(value)) {
        return source;
      }
    }
    return LEFT_TO_RIGHT;
  }
}
