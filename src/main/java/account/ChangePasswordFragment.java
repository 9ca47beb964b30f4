package account;

import app.registration.SettingsDialogBase;

/** PLACEHOLDER (issue 9 completes it). */
public class ChangePasswordFragment extends SettingsDialogBase {
  public static ChangePasswordFragment newInstance() {
    return new ChangePasswordFragment();
  }
}
