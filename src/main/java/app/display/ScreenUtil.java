package app.display;

import android.app.Activity;
import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import java.io.IOException;
import java.io.InputStream;

/** Screen sizes, units, colours and images. */
public final class ScreenUtil {
  private ScreenUtil() {
  }

  public static int dpToPx(Context context, int dp) {
    return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
        context.getResources().getDisplayMetrics()));
  }

  public static int getScreenWidth(Context context) {
    return context.getResources().getDisplayMetrics().widthPixels;
  }

  public static int getScreenHeight(Context context) {
    return context.getResources().getDisplayMetrics().heightPixels;
  }

  public static boolean isLandscape(Context context) {
    return context.getResources().getConfiguration().orientation
        == Configuration.ORIENTATION_LANDSCAPE;
  }

  /** Tablets have a smallest width of 600 dp or more. */
  public static boolean isTablet(Context context) {
    return context.getResources().getConfiguration().smallestScreenWidthDp >= 600;
  }

  /** The drawable tinted with the colour, or null when the resource is missing. */
  public static Drawable getDrawable(Context context, int resId, int color) {
    Drawable drawable = ContextCompat.getDrawable(context, resId);
    if (drawable != null) {
      drawable = DrawableCompat.wrap(drawable.mutate());
      DrawableCompat.setTint(drawable, color);
    }
    return drawable;
  }

  /** A colour such as "#2D4E6B"; null or unreadable text gives the default. */
  public static int parseColor(String text, int defaultColor) {
    if (text != null) {
      try {
        return Color.parseColor(text.trim());
      } catch (IllegalArgumentException e) {
        return defaultColor;
      }
    }
    return defaultColor;
  }

  /** The hue of the colour in degrees, 0 to 360. */
  public static float getHue(int color) {
    float[] hsv = new float[3];
    Color.colorToHSV(color, hsv);
    return hsv[0];
  }

  /** An image in the app's assets, or null when it cannot be read. */
  public static Bitmap loadBitmap(AssetManager assets, String path) {
    try (InputStream stream = assets.open(path)) {
      return BitmapFactory.decodeStream(stream);
    } catch (IOException e) {
      return null;
    }
  }

  public static int getTopInset(Activity activity) {
    return getSystemBarInsets(activity).top;
  }

  public static int getBottomInset(Activity activity) {
    return getSystemBarInsets(activity).bottom;
  }

  private static androidx.core.graphics.Insets getSystemBarInsets(Activity activity) {
    View decorView = activity.getWindow().getDecorView();
    WindowInsetsCompat insets = ViewCompat.getRootWindowInsets(decorView);
    return (insets != null) ? insets.getInsets(WindowInsetsCompat.Type.systemBars())
        : androidx.core.graphics.Insets.NONE;
  }
}
