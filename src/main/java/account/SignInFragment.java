/*
 * Builds an e-mail field and a sign-in button that looks up the trimmed address in the account
 * service, then passes the found id and its name to the activity for the password step.
 */
package account;

import android.text.InputType;
import android.widget.EditText;

/** Asks for the account's e-mail; a known account goes on to its password. */
public class SignInFragment extends AccountScreen {
  public static SignInFragment newInstance() {
    return new SignInFragment();
  }

  @Override
  protected void build() {
    EditText email = addField("Account_Email", InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
    addButton("Account_Sign_In", v -> {
      String userId = getAccounts().findUserId(textOf(email));
      // A null id means no account matched, so the screen stays open for another try.
      if (userId == null) {
        showMessage(getLocalized("Account_Unknown"));
      } else {
        getListener().onPasswordRequested(getAccounts().getName(userId), userId);
      }
    });
  }
}
