package app.base;

import app.R;

/** The layouts the code inflates, by name. */
public final class LayoutRes {
  public static final int shareFragment = R.layout.share_fragment;

  private LayoutRes() {
  }
}
