package model;

/** How the app decides at start whether its content opens; the values name the configuration's. */
public enum AccessMode {
  ANY_DEVICE("any-device"),
  RESTRICTED_DEVICES("restricted-devices"),
  CODE_REQUIRED("code-required"),
  CALCULATOR("calculator"),
  FALLING_BLOCKS("falling-blocks"),
  SNAKE("snake"),
  REGISTER("register");

  private final String value;

  AccessMode(String value) {
    this.value = value;
  }

  public String getValue() {
    return value;
  }

  /** Unknown or missing values give ANY_DEVICE. */
  public static AccessMode fromValue(String value) {
    for (AccessMode mode : values()) {
      if (mode.value.equals(value)) {
        return mode;
      }
    }
    return ANY_DEVICE;
  }
}
