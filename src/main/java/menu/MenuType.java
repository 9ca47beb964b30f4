package menu;

/** What a drawer menu item opens; the values name the configuration's. */
public enum MenuType {
  DOCUMENT("document"),
  FEED("feed"),
  FACEBOOK("facebook"),
  IMAGE("image"),
  APP_RATING("app-rating"),
  LINK("link");

  private final String value;

  MenuType(String value) {
    this.value = value;
  }

  /** Unknown or missing values give LINK. */
  public static MenuType fromValue(String value) {
    for (MenuType type : values()) {
      if (type.value.equals(value)) {
        return type;
      }
    }
    return LINK;
  }
}
