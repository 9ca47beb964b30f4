/*
 * Stand-in for the ad service (see README): the app's trial check asks it to load an ad once the
 * trial is over. No ad network is reached; it records that an ad was asked for.
 */
package app.base;

import android.app.Activity;
import android.util.Log;

public class AdController {
  private final Activity activity;
  private boolean loaded;

  public AdController(Activity activity) {
    this.activity = activity;
  }

  public void load() {
    loaded = true;
    Log.i("AB-Ads", "Ad requested for " + activity.getClass().getSimpleName());
  }

  public boolean isLoaded() {
    return loaded;
  }
}
