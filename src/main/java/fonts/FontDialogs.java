/*
 * Builds and shows an alert dialog whose body is the request's sample text, drawn in the requested
 * font through the typeface loader, titled with that font's name and closed only by its single OK
 * button, which has no listener of its own.
 */
package fonts;

import android.app.Activity;
import android.util.TypedValue;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import app.base.TypefaceLoader;
import util.TextResources;

/** Shows a sample text in a font, titled with the font's name. */
public final class FontDialogs {
  private FontDialogs() {
  }

  public static AlertDialog show(Activity activity, FontRequest request) {
    TextView sample = new TextView(activity);
    // 20 dp turned into pixels by the screen density and rounded, e.g. 20 × 2.0 gives 40 px.
    int padding = Math.round(20 * activity.getResources().getDisplayMetrics().density);
    sample.setPadding(padding, padding, padding, padding);
    sample.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);
    sample.setTypeface(TypefaceLoader.INSTANCE.load(request.getFont(), activity));
    sample.setText(request.getSample());
    return new AlertDialog.Builder(activity)
        .setTitle(request.getFont().getName())
        .setView(sample)
        .setPositiveButton(TextResources.INSTANCE.lookup("Button_OK"), null)
        .show();
  }
}
