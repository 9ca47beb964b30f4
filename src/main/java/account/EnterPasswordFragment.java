package account;

import android.os.Bundle;
import android.text.InputType;
import android.widget.EditText;

/**
 * Asks for the password of the account found by the sign-in screen. The right one signs in and
 * leaves both screens; mode 1, signing in, is the only mode the app asks for.
 */
public class EnterPasswordFragment extends AccountScreen {
  public static EnterPasswordFragment newInstance(int mode, String username, String userId) {
    EnterPasswordFragment fragment = new EnterPasswordFragment();
    Bundle args = new Bundle();
    args.putString("username", username);
    args.putString("user-id", userId);
    fragment.setArguments(args);
    return fragment;
  }

  @Override
  protected void build() {
    addText(requireArguments().getString("username"));
    EditText password = addField("Account_Password", InputType.TYPE_TEXT_VARIATION_PASSWORD);
    addButton("Account_Sign_In", v -> {
      if (getAccounts().signIn(requireArguments().getString("user-id"), textOf(password))) {
        getListener().onAllBackPopped();
      } else {
        showMessage(getLocalized("Account_Wrong_Password"));
      }
    });
  }
}
