/*
 * Holds the per-book state of an app: a book reference, its notes, its settings and a modified
 * flag. Both constructors go through init, which resets all four fields, and the copy constructor
 * then refills notes and settings entry by entry. Equality checks book identity first, then notes
 * in order, then settings.
 */
package app.settings;

import app.util.StringUtil;
import books.Book;
import config.Setting;
import config.Settings;

import java.util.ArrayList;

public class BookState {

    private Book book;
    /**
     * Starts as true for every new or copied state, and only setModified changes it afterwards.
     */
    private boolean modified;
    private NoteList notes;
    private Settings settings;

    public BookState(Book book) {

        init(book);
    }

    private void init(Book book) {

        modified = true;
        this.book = book;
        notes = new NoteList();
        settings = new Settings();
    }

    // Copy constructor: the book is shared by reference, while new note and
    // setting entries are added with the values of the other state.
    //
    public BookState(BookState bookState) {

        // init creates empty notes and settings first, so the loops below fill this state's own
        // containers instead of sharing the other state's.
        init(bookState.getBook());

        // Each note is recreated rather than shared.
        for (Object o : bookState.getNotes()) {
            Note n = (Note) o;
            notes.addNote(n.getCategory(), n.getText());
        }

        for (Setting s : bookState.getSettings()) {
            settings.addSetting(s.getName(), s.getValue());
        }
    }

    public Settings getSettings() {

        return settings;
    }

    public NoteList getNotes() {

        return notes;
    }

    public Book getBook() {

        return book;
    }

    public boolean isModified() {

        return modified;
    }

    public boolean equals(Object obj) {

        boolean equal = false;

        if (obj instanceof BookState) {

            BookState bookState = (BookState)obj;

            // The book is compared by reference, so two states holding equal but distinct Book
            // objects are not equal.
            equal = book == bookState.getBook();

            if (equal) {

                // Compare the notes item by item.
                //
                if (notes.size() == bookState.getNotes().size()) {
                    for (int i = 0; i < notes.size(); i ++) {
                        // Note.equals matches category and text, so the same notes in a different
                        // order make the states unequal.
                        if (!notes.get(i).equals(bookState.getNotes().get(i))) {
                            equal = false;
                            break;
                        }
                    }
                } else {
                    equal = false;
                }

                if (equal) {
                    equal = settings.equals(bookState.getSettings());
                }
            }
        }

        return equal;
    }

    public void removeNotesWithLabel(String label) {

        // Collect the matching notes first so the list is not modified while iterating.
        //
        ArrayList notesToRemove = new ArrayList();

        for (Object o : notes) {

            Note n = (Note) o;
            String text = n.getText();
            // Only texts that pass StringUtil.isNotEmpty are compared, and the match with label is
            // exact and case-sensitive.
            if (StringUtil.isNotEmpty(text)) {
                if (text.equals(label)) {
                    notesToRemove.add(n);
                }
            }
        }

        // removeAll drops every note equal to a collected one, meaning the same category and text.
        notes.removeAll(notesToRemove);
    }

    public void setModified(boolean modified) {

        this.modified = modified;
    }
}
