package app.base;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

import app.util.Permission;
import app.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * This device's ids (Android's ANDROID_ID) and the phone-state permission an access
 * configuration may ask for before they are read (request code 200).
 */
public class DeviceStore {
  private final Context context;

  public DeviceStore(Context context) {
    this.context = context;
  }

  public List<String> getDeviceIds() {
    List<String> ids = new ArrayList<>();
    String androidId = Settings.Secure.getString(context.getContentResolver(),
        Settings.Secure.ANDROID_ID);
    if (StringUtil.isNotEmpty(androidId)) {
      ids.add(androidId);
    }
    return ids;
  }

  public boolean hasDevices() {
    return !getDeviceIds().isEmpty();
  }

  /** Runtime permissions exist from Android 6. */
  public boolean canRequestPermission() {
    return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
  }

  public boolean hasPermission(PermissionHelper helper) {
    return helper.hasPermission(Permission.READ_PHONE_STATE);
  }

  public void requestPermission(PermissionHelper helper) {
    helper.requestPermission(Permission.READ_PHONE_STATE, 200);
  }
}
