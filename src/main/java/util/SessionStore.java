package util;

import android.content.SharedPreferences;

/** Remembers the page last opened and its state (a feed id, say) in the app's preferences. */
public class SessionStore {
  private final SharedPreferences preferences;

  public SessionStore(SharedPreferences preferences) {
    this.preferences = preferences;
  }

  public void setPageState(int pageId, String state) {
    preferences.edit()
        .putInt("session-page", pageId)
        .putString("session-page-state", state)
        .apply();
  }
}
