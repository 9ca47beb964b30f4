package app.base;

import android.content.Context;
import android.graphics.Typeface;

import config.ShareHost;
import fonts.FontItem;

import java.util.HashMap;
import java.util.Map;

/** Loads the font a style names ("font-family") from the fonts the app ships, once per file. */
public enum TypefaceLoader {
  INSTANCE;

  private final Map<String, Typeface> loaded = new HashMap<>();

  /** The style's typeface, or null when it names none or a font the app does not ship. */
  public Typeface load(ShareHost host, String selector, Context context) {
    FontItem font = host.findFont(host.getConfig().getString(selector, "font-family"));
    return (font != null) ? load(font, context) : null;
  }

  public Typeface load(FontItem font, Context context) {
    Typeface typeface = loaded.get(font.getFile());
    if (typeface == null) {
      typeface = Typeface.createFromAsset(context.getAssets(), font.getFile());
      loaded.put(font.getFile(), typeface);
    }
    return typeface;
  }
}
