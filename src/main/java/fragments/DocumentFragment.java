package fragments;

import android.os.Bundle;

import app.registration.SettingsListBase;
import app.util.StringUtil;
import common.NavigationCallbacks;

/**
 * Shows an HTML document from the app's assets (documents/<file>). Links to other documents
 * open here; any other link opens outside the app.
 */
public class DocumentFragment extends SettingsListBase {
  public static DocumentFragment newInstance(String path) {
    DocumentFragment fragment = new DocumentFragment();
    Bundle args = new Bundle();
    args.putString("path", path);
    fragment.setArguments(args);
    return fragment;
  }

  @Override
  protected void loadContent() {
    getContentView().loadUrl(StringUtil.PAGE_BASE_URL + "documents/"
        + requireArguments().getString("path"));
    if (getActivity() instanceof NavigationCallbacks) {
      ((NavigationCallbacks) getActivity()).onReady();
    }
  }

  @Override
  protected void onUrlClicked(String url) {
    if (url.startsWith(StringUtil.PAGE_BASE_URL)) {
      getContentView().loadUrl(url);
    } else {
      openLink(url);
    }
  }
}
