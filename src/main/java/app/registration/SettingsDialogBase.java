package app.registration;

import android.content.SharedPreferences;

import androidx.fragment.app.DialogFragment;

import app.base.AppApplication;
import app.base.BaseActivity;
import app.display.ScreenUtil;
import config.ShareHost;
import util.TextResources;

/**
 * The root of the app's screens and dialogs: the configuration, the app's services, localized
 * texts and sizes. Shown with show() it is a dialog; added to a container, a plain screen.
 */
public abstract class SettingsDialogBase extends DialogFragment {
  /** The page the screen stands for (see BaseActivity), or 0. */
  public int getLayoutId() {
    return 0;
  }

  /** The kind of screen, for the host; 0 when none is given. */
  public int getFragmentType() {
    return 0;
  }

  /** Applies the configured colours again. */
  public void updateColors() {
  }

  /** The app's stores and services. */
  protected AppApplication getServices() {
    return (AppApplication) requireContext().getApplicationContext();
  }

  protected ShareHost getShareHost() {
    return getServices().getShareHost();
  }

  protected SharedPreferences getPreferences() {
    return getServices().getPreferences();
  }

  protected String getLocalized(String key) {
    return TextResources.INSTANCE.lookup(key);
  }

  protected String localizeFormat(String key, Object... args) {
    return TextResources.INSTANCE.format(key, args);
  }

  protected int dpToPx(int dp) {
    return ScreenUtil.dpToPx(requireContext(), dp);
  }

  protected int getScreenWidth() {
    return ScreenUtil.getScreenWidth(requireContext());
  }

  protected int getScreenHeight() {
    return ScreenUtil.getScreenHeight(requireContext());
  }

  protected boolean isLandscape() {
    return ScreenUtil.isLandscape(requireContext());
  }

  /** Shows the text in the app's message dialog. */
  protected void showMessage(String text) {
    ((BaseActivity) requireActivity()).showInfo(text);
  }
}
