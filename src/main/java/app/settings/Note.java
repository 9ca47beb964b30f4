/*
 * A note with a NoteCategory and text; only the text can change after construction.
 */
package app.settings;

public class Note {

    private String text;
    private NoteCategory category;

    public Note(NoteCategory category, String text) {

        this.text = text;
        this.category = category;
    }

    public String getText() {

        return text;
    }

    public NoteCategory getCategory() {

        return category;
    }

    public void setText(String text) {

        this.text = text;
    }

    /**
     * The category is compared by identity, which is exact for enum constants, then the text with
     * String.equals, so matching is case-sensitive.
     */
    public boolean equals(Object o) {

        boolean equal = false;

        if (o instanceof Note) {

            Note note = (Note)o;

            equal = category == note.getCategory();

            if (equal) {
                equal = text.equals(note.getText());
            }
        }

        return equal;
    }
}
