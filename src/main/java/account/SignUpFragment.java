/*
 * Builds e-mail, name and password fields and a sign-up button. Once all three have text, their
 * trimmed values go to the account service, and its result either returns to the previous screen
 * or shows the taken message.
 */
package account;

import android.text.InputType;
import android.widget.EditText;

/** Creates an account from an e-mail, a name and a password, and signs it in. */
public class SignUpFragment extends AccountScreen {
  public static SignUpFragment newInstance() {
    return new SignUpFragment();
  }

  @Override
  protected void build() {
    EditText email = addField("Account_Email", InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
    EditText name = addField("Account_Name", InputType.TYPE_TEXT_VARIATION_PERSON_NAME);
    EditText password = addField("Account_Password", InputType.TYPE_TEXT_VARIATION_PASSWORD);
    addButton("Account_Sign_Up", v -> {
      if (!filled(email, name, password)) {
        return;
      }
      // A false result is reported to the user as Account_Taken.
      if (getAccounts().signUp(textOf(email), textOf(name), textOf(password))) {
        getNavigation().onBackRequested();
      } else {
        showMessage(getLocalized("Account_Taken"));
      }
    });
  }
}
