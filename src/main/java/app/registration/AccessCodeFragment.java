/*
 * A title-less dialog shows an access code passed in its arguments. It is centred and limited to
 * 90% of the screen width and half its height. onCreate reads the code before loadContent asks the
 * codec to render it as HTML. Clicking a link that normalises to something starting with SHARE
 * sends the code, regrouped, as text through ShareManager.
 */
package app.registration;

import android.os.Bundle;
import android.view.Gravity;

import app.share.ShareManager;
import app.display.ScreenUtil;
import app.util.StringUtil;

public class AccessCodeFragment extends SettingsListBase {
  private String accessCode;

  /**
   * The code is stored under the "access-code" argument key, which onCreate reads back. Arguments
   * are restored when the fragment is recreated, so the code survives that.
   */
  public static AccessCodeFragment newInstance(String accessCode) {
    AccessCodeFragment fragment = new AccessCodeFragment();
    Bundle args = new Bundle();
    args.putString("access-code", accessCode);
    fragment.setArguments(args);
    return fragment;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    Bundle args = getArguments();
    accessCode = args.getString("access-code");

    setStyle(STYLE_NO_TITLE, 0);
    setSizeLimited(true);
  }

  @Override
  protected int getMaxWidth() {
    return (int) (ScreenUtil.getScreenWidth(getActivity()) * 0.9);
  }

  @Override
  protected int getMaxHeight() {
    // The integer arithmetic truncates, so a 1920-pixel-high screen gives 1920 * 50 / 100 = 960.
    return (ScreenUtil.getScreenHeight(getActivity()) * 50) / 100;
  }

  @Override
  protected int getGravity() {
    return Gravity.CENTER;
  }

  @Override
  protected void onUrlClicked(String url) {
    String normalInput = StringUtil.normalize(url);
    if (normalInput.startsWith("SHARE")) {
      shareCode();
    }
  }

  private void shareCode() {
    ShareManager shareManager = new ShareManager(getActivity(), getShareHost());
    // UserAddFragment strips the spaces before passing the code in, so it is grouped again here
    // for the shared text.
    String formattedAccessCode = StringUtil.formatAccessCode(accessCode, 2);
    String text = "Code: " + formattedAccessCode;
    shareManager.shareText(getLocalized("Share_Via"), text);
  }

  @Override
  protected void loadContent() {
    String page = getServices().getCodec().serializeAccessCode(accessCode);
    getContentView().clear();
    getContentView().loadHtml(page);
  }
}
