/*
 * A raw ArrayList of Note objects, with helpers that create notes and copy another list.
 */
package app.settings;

import java.util.ArrayList;

public class NoteList extends ArrayList {

    public NoteList() {

        super();
    }

    /**
     * Returns the appended note so the caller can change its text later.
     */
    public Note addNote(NoteCategory category, String text) {

        Note note = new Note(category, text);
        this.add(note);

        return note;
    }

    public Note addMainNote(String text) {

        return addNote(NoteCategory.MAIN, text);
    }

    /**
     * Clears this list first, so passing the list itself leaves it empty.
     */
    public void copyFrom(NoteList notes) {

        this.clear();

        for (Object o : notes) {

            Note note = (Note) o;
            addNote(note.getCategory(), note.getText());
        }
    }
}
