package account;

/** Asks to confirm, then deletes the signed-in account, which signs it out. */
public class DeleteAccountFragment extends AccountScreen {
  public static DeleteAccountFragment newInstance() {
    return new DeleteAccountFragment();
  }

  @Override
  protected void build() {
    addText(localizeFormat("Account_Delete_Confirm",
        getAccounts().getEmail(getAccounts().getSignedInId())));
    addButton("Account_Delete", v -> {
      getAccounts().deleteAccount();
      getNavigation().onBackRequested();
    });
  }
}
