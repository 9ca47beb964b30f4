package account;

import app.registration.SettingsDialogBase;

/** PLACEHOLDER (issue 9 completes it). */
public class ChangeProfileFragment extends SettingsDialogBase {
  public static ChangeProfileFragment newInstance() {
    return new ChangeProfileFragment();
  }
}
