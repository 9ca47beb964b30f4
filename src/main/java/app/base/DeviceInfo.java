package app.base;

import android.os.Build;

public final class DeviceInfo {
  private DeviceInfo() {
  }

  /** From Android 10 apps share their own files without asking for storage permission. */
  public static boolean isStoragePermissionExempt() {
    return Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q;
  }
}
