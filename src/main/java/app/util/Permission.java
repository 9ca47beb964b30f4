package app.util;

import android.Manifest;

/** The runtime permissions the app asks for, with their Android names. */
public enum Permission {
  WRITE_EXTERNAL_STORAGE(Manifest.permission.WRITE_EXTERNAL_STORAGE),
  READ_PHONE_STATE(Manifest.permission.READ_PHONE_STATE);

  private final String name;

  Permission(String name) {
    this.name = name;
  }

  public String getName() {
    return name;
  }
}
