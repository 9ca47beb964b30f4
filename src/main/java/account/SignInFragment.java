package account;

import app.registration.SettingsDialogBase;

/** PLACEHOLDER (issue 9 completes it). */
public class SignInFragment extends SettingsDialogBase {
  public static SignInFragment newInstance() {
    return new SignInFragment();
  }
}
