package account;

import app.registration.SettingsDialogBase;

/** PLACEHOLDER (issue 9 completes it). */
public class EnterPasswordFragment extends SettingsDialogBase {
  public static EnterPasswordFragment newInstance(int mode, String username, String userId) {
    return new EnterPasswordFragment();
  }
}
