package account;

import app.registration.SettingsDialogBase;

/** PLACEHOLDER (issue 9 completes it). */
public class LoginFragment extends SettingsDialogBase {
  public static LoginFragment newInstance() {
    return new LoginFragment();
  }
}
