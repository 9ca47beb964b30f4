/*
 * Maps two note categories to string values, with fromValue turning a string back into its
 * constant.
 */
package app.settings;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

public enum NoteCategory {

    MAIN ("main"),
    NOTES ("notes");

    private final String value;
    private static final Map valueMap = new HashMap();

    static {
        for (NoteCategory category : EnumSet.allOf(NoteCategory.class)) {
            valueMap.put(category.getValue(), category);
        }
    }

    NoteCategory(String value) {
        this.value = value;
    }

    /**
     * Gives null for null and for any string other than "main" or "notes".
     */
    public static NoteCategory fromValue(String value) {
        if (value != null) {
            return (NoteCategory) valueMap.get(value);
        }
        return null;
    }

    public String getValue() {
        return this.value;
    }
}
