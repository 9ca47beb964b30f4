package account;

/** The account screens' host. */
public interface AccountHost {
  /** What the account screens ask the activity to do. */
  interface AccountListener {
    void onSignInRequested();

    void onSignUpRequested();

    void onPasswordRequested(String username, String userId);

    void onChangePasswordRequested();

    void onChangeProfileRequested();

    void onDeleteRequested();

    /** Leaves the last two account screens, back to the one before them. */
    void onAllBackPopped();

    void onBackStackReset();
  }
}
