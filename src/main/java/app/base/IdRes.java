package app.base;

import app.R;

/** The view ids the code looks up, by name. */
public final class IdRes {
  public static final int shareLayout = R.id.share_layout;

  private IdRes() {
  }
}
