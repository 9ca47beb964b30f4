/*
 * A span that applies an optional typeface and an optional pixel text size to the paint. It does
 * so both when text is measured and when it is drawn, so layout and rendering agree.
 */
package common;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.style.MetricAffectingSpan;
import android.util.TypedValue;

/** Sets a typeface and, when the size is above 0, a text size in sp. */
public class FontSpan extends MetricAffectingSpan {
  private final Typeface typeface;
  private final float textSizePx;

  public FontSpan(Typeface typeface) {
    this.typeface = typeface;
    this.textSizePx = 0;
  }

  public FontSpan(Typeface typeface, Context context, float textSizeSp) {
    this.typeface = typeface;
    // The sp size is converted to pixels once, with the display metrics at construction. For
    // example, 16 sp at scaled density 2 gives 32 px.
    this.textSizePx = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, textSizeSp,
        context.getResources().getDisplayMetrics());
  }

  @Override
  public void updateDrawState(TextPaint paint) {
    apply(paint);
  }

  @Override
  public void updateMeasureState(TextPaint paint) {
    apply(paint);
  }

  private void apply(TextPaint paint) {
    if (typeface != null) {
      paint.setTypeface(typeface);
    }
    if (textSizePx > 0) {
      paint.setTextSize(textSizePx);
    }
  }
}
