/*
 * Lists three levels a setting can belong to: app, book collection and book.
 */
package app.settings;

public enum SettingLevel {

    APP_LEVEL,
    BOOK_COLLECTION_LEVEL,
    BOOK_LEVEL
}
