package account;

import app.registration.SettingsDialogBase;

/** PLACEHOLDER (issue 9 completes it). */
public class DeleteAccountFragment extends SettingsDialogBase {
  public static DeleteAccountFragment newInstance() {
    return new DeleteAccountFragment();
  }
}
