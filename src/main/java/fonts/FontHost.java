package fonts;

import app.common.SettingsHost;

/** The font settings' host. */
public interface FontHost {
  /** Opens the font screens; the chosen font reaches onSettingSelected. */
  interface FontListener extends SettingsHost {
    /** The font setting was tapped; item is its current font. */
    void onFontSelected(FontItem item);

    /** Shows a sample of a font. */
    void onFontDialogRequested(FontRequest request);
  }
}
