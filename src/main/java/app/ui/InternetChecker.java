/*
 * Reports through the callback whether the active network is connected, and calls it before check
 * returns. The answer is false when there is no connectivity service or no active network.
 */
package app.ui;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/** Tells whether the device has a connected network. */
public class InternetChecker {
  public interface InternetCheckCallback {
    void onChecked(boolean available);
  }

  private final Context context;

  public InternetChecker(Context context) {
    this.context = context;
  }

  public void check(InternetCheckCallback callback) {
    ConnectivityManager manager =
        (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    NetworkInfo network = (manager != null) ? manager.getActiveNetworkInfo() : null;
    callback.onChecked((network != null) && network.isConnected());
  }
}
