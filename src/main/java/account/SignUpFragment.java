package account;

import app.registration.SettingsDialogBase;

/** PLACEHOLDER (issue 9 completes it). */
public class SignUpFragment extends SettingsDialogBase {
  public static SignUpFragment newInstance() {
    return new SignUpFragment();
  }
}
