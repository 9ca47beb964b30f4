/*
 * Enumerates three font scopes, each tied to a string value, with a lookup from string back to
 * constant.
 */
package app.settings;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

public enum FontScope {

    ALL_FONTS ("all"),
    SELECTED_FONTS ("selected"),
    BOOK_COLLECTION_FONTS ("book-collection");

    private final String value;
    private static final Map valueMap = new HashMap();

    static {
        for (FontScope scope : EnumSet.allOf(FontScope.class)) {
            valueMap.put(scope.getValue(), scope);
        }
    }

    FontScope(String value) {
        this.value = value;
    }

    /**
     * Returns null for a null value and for any string not in the map, such as "All", since the
     * lookup is case-sensitive.
     */
    public static FontScope fromValue(String value) {
        if (value != null) {
            return (FontScope) valueMap.get(value);
        }
        return null;
    }

    public String getValue() {
        return this.value;
    }
}
