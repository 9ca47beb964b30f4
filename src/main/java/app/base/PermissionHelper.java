/*
 * Wraps the activity it is given. hasPermission asks ContextCompat whether the permission's name
 * is granted, and requestPermission starts the system request for that single name through
 * ActivityCompat, using the caller's request code.
 */
package app.base;

import android.app.Activity;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import app.util.Permission;

/** Checks and asks for runtime permissions; the answer reaches onRequestPermissionsResult. */
public class PermissionHelper {
  private final Activity activity;

  public PermissionHelper(Activity activity) {
    this.activity = activity;
  }

  public boolean hasPermission(Permission permission) {
    return ContextCompat.checkSelfPermission(activity, permission.getName())
        == PackageManager.PERMISSION_GRANTED;
  }

  public void requestPermission(Permission permission, int requestCode) {
    // Asks for one permission per request; the answer comes back to the activity tagged with
    // requestCode.
    ActivityCompat.requestPermissions(activity, new String[] {permission.getName()},
        requestCode);
  }
}
