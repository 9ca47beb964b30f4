package app.settings;

/** How a setting is chosen: from a list, as a time of day, the keyboard resize, or a font. */
public enum SettingType {
  LIST,
  TIME,
  KEYBOARD_RESIZE,
  FONT
}
