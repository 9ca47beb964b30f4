package app.registration;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import app.display.ScreenUtil;
import app.ui.ContentView;

/**
 * A screen or dialog that shows an HTML page the app writes (loadContent) and handles its link
 * taps (onUrlClicked). As a dialog it takes getWidth() by getHeight() at getGravity(); a size
 * limited one defaults to getMaxWidth() by getMaxHeight().
 */
public abstract class SettingsListBase extends SettingsDialogBase {
  private ContentView contentView;
  private boolean sizeLimited;

  /** Writes the page into getContentView(). */
  protected void loadContent() {
  }

  /** A link or form of the page was followed; url is the address it resolved to. */
  protected void onUrlClicked(String url) {
  }

  /** The style whose background colour the page takes. */
  protected String getCssSelector() {
    return "body";
  }

  protected ContentView getContentView() {
    return contentView;
  }

  protected void setSizeLimited(boolean sizeLimited) {
    this.sizeLimited = sizeLimited;
  }

  protected int getMaxWidth() {
    return getScreenWidth();
  }

  protected int getMaxHeight() {
    return getScreenHeight();
  }

  protected int getWidth() {
    return sizeLimited ? getMaxWidth() : ViewGroup.LayoutParams.MATCH_PARENT;
  }

  protected int getHeight() {
    return sizeLimited ? getMaxHeight() : ViewGroup.LayoutParams.MATCH_PARENT;
  }

  protected int getGravity() {
    return Gravity.CENTER;
  }

  protected void openLink(String url) {
    startIntent(Intent.ACTION_VIEW, url);
  }

  protected void openDialer(String url) {
    startIntent(Intent.ACTION_DIAL, url);
  }

  private void startIntent(String action, String url) {
    try {
      startActivity(new Intent(action, Uri.parse(url)));
    } catch (ActivityNotFoundException e) {
      showMessage(url);
    }
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
                           Bundle savedInstanceState) {
    contentView = new ContentView(requireContext(), this::onUrlClicked);
    contentView.setBackgroundColor(ScreenUtil.parseColor(
        getShareHost().getConfig().getString(getCssSelector(), "background-color"),
        Color.WHITE));
    return contentView;
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    loadContent();
  }

  @Override
  public void onStart() {
    super.onStart();
    Dialog dialog = getDialog();
    if (getShowsDialog() && (dialog != null)) {
      Window window = dialog.getWindow();
      if (window != null) {
        window.setLayout(getWidth(), getHeight());
        window.setGravity(getGravity());
      }
    }
  }

  @Override
  public void onDestroyView() {
    contentView = null;
    super.onDestroyView();
  }
}
