package app.base;

import app.R;

/** The images the code shows, by name. */
public final class DrawableRes {
  public static final int BACK_ARROW_LTR = R.drawable.back_arrow_ltr;
  public static final int BACK_ARROW_RTL = R.drawable.back_arrow_rtl;
  public static final int HOME_ICON = R.drawable.home_icon;
  public static final int logoTinted = R.drawable.logo_tinted;
  public static final int logoDefault = R.drawable.logo_default;

  private DrawableRes() {
  }
}
