package menu;

import model.IconSource;

import java.util.ArrayList;

/** The icon files given for one item; the one with no size is the default. */
public class IconSet extends ArrayList<IconSource> {
  public IconSource getSizedIcon(int width, int height) {
    for (IconSource icon : this) {
      if ((icon.getWidth() == width) && (icon.getHeight() == height)) {
        return icon;
      }
    }
    return null;
  }

  public IconSource getDefaultIcon() {
    IconSource sized = getSizedIcon(0, 0);
    return (sized != null) ? sized : get(0);
  }
}
