package account;

/**
 * The account page. Signed out, it offers sign in and sign up; signed in, it shows the account's
 * name and e-mail and offers to change the profile or password, delete the account, or close.
 */
public class LoginFragment extends AccountScreen {
  public static LoginFragment newInstance() {
    return new LoginFragment();
  }

  @Override
  protected void build() {
    String userId = getAccounts().getSignedInId();
    if (userId == null) {
      addButton("Account_Sign_In", v -> getListener().onSignInRequested());
      addButton("Account_Sign_Up", v -> getListener().onSignUpRequested());
    } else {
      addText(localizeFormat("Account_Signed_In", getAccounts().getName(userId),
          getAccounts().getEmail(userId)));
      addButton("Account_Change_Profile", v -> getListener().onChangeProfileRequested());
      addButton("Account_Change_Password", v -> getListener().onChangePasswordRequested());
      addButton("Account_Delete", v -> getListener().onDeleteRequested());
      addButton("User_Close", v -> getNavigation().onCloseRequested());
    }
  }
}
