/*
 * Reads colours and typefaces from the configuration's styles for the app's own pages, and
 * URL-decodes text. Colours go through ScreenUtil.parseColor, so a missing or unreadable style
 * value falls back to the given default; the page background defaults to white.
 */
package app.registration;

import android.graphics.Color;
import android.graphics.Typeface;

import app.base.TypefaceLoader;
import app.display.ScreenUtil;
import config.ShareHost;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

/** A screen of the app's own pages with styles from the configuration. */
public abstract class ShareBaseFragment extends SettingsListBase {
  protected int getStyleColorOrDefault(String selector, String property, int defaultColor) {
    return ScreenUtil.parseColor(getShareHost().getConfig().getString(selector, property),
        defaultColor);
  }

  /** The style's colour, or transparent (0) when none is given. */
  protected int getStyleColor(String selector, String property) {
    return getStyleColorOrDefault(selector, property, Color.TRANSPARENT);
  }

  protected Typeface getStyleTypeface(ShareHost host, String selector) {
    return TypefaceLoader.INSTANCE.load(host, selector, requireContext());
  }

  protected int getPageBackgroundColor() {
    return getStyleColorOrDefault("body", "background-color", Color.WHITE);
  }

  /**
   * Decodes as UTF-8, so "a+b%21" gives "a b!". A malformed escape such as a trailing "%" throws
   * IllegalArgumentException, and the text then comes back unchanged.
   */
  protected static String urlDecode(String text) {
    try {
      return URLDecoder.decode(text, "UTF-8");
    } catch (UnsupportedEncodingException | IllegalArgumentException e) {
      return text;
    }
  }
}
