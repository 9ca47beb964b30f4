/*
 * Renders the admin store's user list as an HTML page. shareUsersCsv exports the same list as
 * users.csv through ShareManager.
 */
package app.registration;

import app.share.ShareManager;
import app.users.UserList;
import app.util.StringUtil;

public class UsersExportFragment extends ShareBaseFragment {
  public static UsersExportFragment newInstance() {
    return new UsersExportFragment();
  }

  @Override
  public int getLayoutId() {
    return 20;
  }

  @Override
  protected void loadContent() {
    UserList userList = getServices().getAdminStore().getUserList();
    String page = getServices().getCodec().serializeUsers(userList);
    getContentView().loadHtml(page);
  }

  public void shareUsersCsv() {
    // The list is read again at share time rather than reusing what loadContent rendered, so the
    // file reflects the store at that moment.
    UserList userList = getServices().getAdminStore().getUserList();
    String fileData = getServices().getCodec().serializeUsersCsv(userList);
    // Every line break becomes \r\n, the line ending CSV files commonly use, before the data is
    // shared.
    fileData = StringUtil.normalizeNewlines(fileData, "\r\n");

    ShareManager shareManager = new ShareManager(getActivity(), getShareHost());
    shareManager.shareFile(getLocalized("Share_Via"), fileData, "users.csv");
  }
}
