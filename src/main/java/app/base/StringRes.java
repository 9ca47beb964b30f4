package app.base;

import app.R;

/** The string resources the code uses, by name. */
public final class StringRes {
  public static final int DRAWER_OPEN = R.string.drawer_open;
  public static final int DRAWER_CLOSE = R.string.drawer_close;

  private StringRes() {
  }
}
