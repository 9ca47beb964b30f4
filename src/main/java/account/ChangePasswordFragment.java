/*
 * Builds a screen with two password fields and an OK button. OK first checks that both have text,
 * then passes their trimmed values to the account service; success goes back, and a false result
 * shows the wrong-password message.
 */
package account;

import android.text.InputType;
import android.widget.EditText;

/** Changes the signed-in account's password, given the old one. */
public class ChangePasswordFragment extends AccountScreen {
  public static ChangePasswordFragment newInstance() {
    return new ChangePasswordFragment();
  }

  @Override
  protected void build() {
    EditText oldPassword = addField("Account_Password", InputType.TYPE_TEXT_VARIATION_PASSWORD);
    EditText newPassword =
        addField("Account_New_Password", InputType.TYPE_TEXT_VARIATION_PASSWORD);
    addButton("Button_OK", v -> {
      // filled has already shown the empty-field message, so returning here only ends the click.
      if (!filled(oldPassword, newPassword)) {
        return;
      }
      if (getAccounts().changePassword(textOf(oldPassword), textOf(newPassword))) {
        getNavigation().onBackRequested();
      } else {
        showMessage(getLocalized("Account_Wrong_Password"));
      }
    });
  }
}
