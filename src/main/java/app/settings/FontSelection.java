/*
 * Holds a named font selection: a name, a list of fonts and a FontScope, all set after
 * construction.
 */
package app.settings;

import app.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class FontSelection {

    private String name;
    private List fonts;
    private FontScope fontScope;

    public FontSelection () {

    }

    public String getName() {
        return name;
    }

    /**
     * Creates the list on the first call, so it is never null and callers add fonts to the
     * returned list directly.
     */
    public List getFonts() {
        if (fonts == null) {
            fonts = new ArrayList();
        }
        return fonts;
    }

    public FontScope getFontScope() {
        return fontScope;
    }

    public boolean hasName() {
        return StringUtil.isNotEmpty(name);
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setFontScope(FontScope fontScope) {
        this.fontScope = fontScope;
    }
}
