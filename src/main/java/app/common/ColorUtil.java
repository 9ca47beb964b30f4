package app.common;

import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;

/** Colour filters that adjust brightness, contrast, saturation and hue. */
public final class ColorUtil {
  private ColorUtil() {
  }

  /**
   * brightness and contrast run from -100 to 100, saturation too, and hue is a shift in degrees
   * (-180 to 180). All zero leaves the colours as they are.
   */
  public static ColorMatrixColorFilter createColorFilter(int brightness, int contrast,
                                                         int saturation, int hue) {
    ColorMatrix matrix = new ColorMatrix();
    matrix.postConcat(hueMatrix(hue));
    ColorMatrix saturationMatrix = new ColorMatrix();
    saturationMatrix.setSaturation(1 + clamp(saturation, 100) / 100f);
    matrix.postConcat(saturationMatrix);
    float scale = 1 + clamp(contrast, 100) / 100f;
    float offset = clamp(brightness, 100) * 2.55f + 128 * (1 - scale);
    matrix.postConcat(new ColorMatrix(new float[] {
        scale, 0, 0, 0, offset,
        0, scale, 0, 0, offset,
        0, 0, scale, 0, offset,
        0, 0, 0, 1, 0}));
    return new ColorMatrixColorFilter(matrix);
  }

  private static float clamp(int value, int limit) {
    return Math.min(limit, Math.max(-limit, value));
  }

  /** Rotates colours around the grey axis, keeping their luminance (the usual hue matrix). */
  private static ColorMatrix hueMatrix(int degrees) {
    double angle = Math.toRadians(clamp(degrees, 180));
    float cos = (float) Math.cos(angle);
    float sin = (float) Math.sin(angle);
    float lr = 0.213f;
    float lg = 0.715f;
    float lb = 0.072f;
    return new ColorMatrix(new float[] {
        lr + cos * (1 - lr) + sin * -lr, lg + cos * -lg + sin * -lg,
        lb + cos * -lb + sin * (1 - lb), 0, 0,
        lr + cos * -lr + sin * 0.143f, lg + cos * (1 - lg) + sin * 0.140f,
        lb + cos * -lb + sin * -0.283f, 0, 0,
        lr + cos * -lr + sin * -(1 - lr), lg + cos * -lg + sin * lg,
        lb + cos * (1 - lb) + sin * lb, 0, 0,
        0, 0, 0, 1, 0});
  }
}
