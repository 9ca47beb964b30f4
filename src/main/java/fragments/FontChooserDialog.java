/*
 * One scrollable row is built per font of the share host, each set in its own typeface. The
 * current font's name travels in the arguments, written in newInstance and read in onCreate, so it
 * is there again when the dialog is recreated. A tap goes through choose, which writes the name
 * into the setting items and reports them to the listener, then dismisses. The listener must be
 * set before any row is tapped or long-pressed.
 */
package fragments;

import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import app.base.TypefaceLoader;
import app.registration.SettingsDialogBase;
import app.settings.SettingItem;
import app.settings.SettingType;
import fonts.FontHost;
import fonts.FontItem;
import fonts.FontRequest;

/**
 * Lists the fonts the app ships, each in its own face, the current one marked. A tap sets the
 * font setting and tells the listener; a long press shows a sample of the font.
 */
public class FontChooserDialog extends SettingsDialogBase {
  private String currentFont;
  private FontHost.FontListener listener;

  public static FontChooserDialog newInstance(FontItem fontItem) {
    FontChooserDialog dialog = new FontChooserDialog();
    Bundle args = new Bundle();
    // A null font is stored as an empty name.
    args.putString("font-name", (fontItem != null) ? fontItem.getName() : "");
    dialog.setArguments(args);
    return dialog;
  }

  public void setListener(FontHost.FontListener listener) {
    this.listener = listener;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    currentFont = requireArguments().getString("font-name");
    // No title bar is drawn; the rows are the whole content.
    setStyle(STYLE_NO_TITLE, 0);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle state) {
    LinearLayout list = new LinearLayout(requireContext());
    list.setOrientation(LinearLayout.VERTICAL);
    int padding = dpToPx(16);
    for (FontItem font : getShareHost().getFonts()) {
      TextView row = new TextView(requireContext());
      row.setPadding(padding, padding, padding, padding);
      row.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
      row.setTypeface(TypefaceLoader.INSTANCE.load(font, requireContext()));
      // The mark is placed by comparing names, so the current font is whichever one's name equals
      // the saved argument.
      row.setText((font.getName().equals(currentFont) ? "\u2713 " : "") + font.getName());
      row.setOnClickListener(v -> choose(font));
      row.setOnLongClickListener(v -> {
        // The sample is the localized Font_Sample text; returning true consumes the long press, so
        // no click follows it.
        listener.onFontDialogRequested(new FontRequest(font, getLocalized("Font_Sample")));
        return true;
      });
      list.addView(row);
    }
    ScrollView scroll = new ScrollView(requireContext());
    scroll.addView(list);
    return scroll;
  }

  private void choose(FontItem font) {
    // Every item of FONT type is updated and reported, so two such items mean two calls to the
    // listener; with none, the dialog just closes.
    for (SettingItem item : getShareHost().getSettingItems()) {
      if (item.getType() == SettingType.FONT) {
        item.setValue(font.getName());
        listener.onSettingSelected(item);
      }
    }
    dismiss();
  }
}
