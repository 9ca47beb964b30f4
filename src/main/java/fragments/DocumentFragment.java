package fragments;

import android.os.Bundle;

import app.registration.SettingsListBase;
import app.util.StringUtil;
import common.NavigationCallbacks;
import fonts.FontItem;

import java.io.IOException;

/**
 * Shows an HTML document from the app's assets (documents/<file>), in the font chosen in the
 * settings. Links to other documents open here; any other link opens outside the app.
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
    showPage(StringUtil.PAGE_BASE_URL + "documents/" + requireArguments().getString("path"));
    if (getActivity() instanceof NavigationCallbacks) {
      ((NavigationCallbacks) getActivity()).onReady();
    }
  }

  @Override
  protected void onUrlClicked(String url) {
    if (url.startsWith(StringUtil.PAGE_BASE_URL)) {
      showPage(url);
    } else {
      openLink(url);
    }
  }

  /**
   * Loads the page. Once a font is chosen in the settings, a page of the assets is written out
   * with its text in that font, from the font's file.
   */
  protected void showPage(String url) {
    FontItem font = getShareHost().findFont(
        getShareHost().getConfig().getPreferenceStore().getString("text-font", ""));
    String html = null;
    if ((font != null) && url.startsWith(StringUtil.PAGE_BASE_URL)) {
      try {
        html = getServices().readAsset(url.substring(StringUtil.PAGE_BASE_URL.length()));
      } catch (IOException e) {
        // Not a file of the assets: the view loads the address as it is.
      }
    }
    if (html != null) {
      String style = "<style>@font-face{font-family:'" + font.getName() + "';src:url('"
          + StringUtil.PAGE_BASE_URL + font.getFile() + "')}body{font-family:'"
          + font.getName() + "'}</style>";
      getContentView().loadDataWithBaseURL(url, html.replaceFirst("</head>", style + "</head>"),
          "text/html", "UTF-8", url);
    } else {
      getContentView().loadUrl(url);
    }
  }
}
