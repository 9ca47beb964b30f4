package app.config;

/**
 * CODE_REQUIRED: an admin adds a user and gives out the access code of the user's device.
 * REGISTER: the user registers on this device. The values name the configuration's.
 */
public enum RegistrationMode {
  CODE_REQUIRED("code-required"),
  REGISTER("register");

  private final String value;

  RegistrationMode(String value) {
    this.value = value;
  }

  public String getValue() {
    return value;
  }

  /** Unknown or missing values give REGISTER. */
  public static RegistrationMode fromValue(String value) {
    return CODE_REQUIRED.value.equals(value) ? CODE_REQUIRED : REGISTER;
  }
}
