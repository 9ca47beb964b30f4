/*
 * Builds a name field prefilled with the signed-in account's name; OK saves the trimmed name
 * through the account service and goes back.
 */
package account;

import android.text.InputType;
import android.widget.EditText;

/** Changes the signed-in account's name. */
public class ChangeProfileFragment extends AccountScreen {
  public static ChangeProfileFragment newInstance() {
    return new ChangeProfileFragment();
  }

  @Override
  protected void build() {
    EditText name = addField("Account_Name", InputType.TYPE_TEXT_VARIATION_PERSON_NAME);
    name.setText(getAccounts().getName(getAccounts().getSignedInId()));
    addButton("Button_OK", v -> {
      // An empty name leaves the screen open with the message filled shows.
      if (filled(name)) {
        getAccounts().changeName(textOf(name));
        getNavigation().onBackRequested();
      }
    });
  }
}
