package app.common;

import app.settings.SettingItem;

/** Receives what the settings screen and its dialogs choose. */
public interface SettingsHost {
  /** A dialog has chosen a new value for the setting. */
  void onSettingSelected(SettingItem setting);

  /** A setting's value has been stored. */
  void onSettingChanged(String key, String value);
}
