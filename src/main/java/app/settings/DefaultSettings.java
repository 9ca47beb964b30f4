/*
 * Supplies built-in setting values and copies them into a Settings object. Rows of defaultSettings
 * and referenceSettings carry a platform code whose letters decide which edition they reach: a row
 * containing S applies to any app type other than AppType.RAB, and a row containing R applies only
 * to AppType.RAB. initSettings and overwriteSettings both feed defaultSettings through
 * applySettings. They differ in where the edition comes from and in calling addSetting or
 * putSetting. applyReferenceSettings and applyEpubTocSettings add the other two tables, and
 * createDefaultSettings builds a fresh Settings from the reference table alone.
 */
package app.settings;

import appinfo.AppType;
import config.AudioDownloadMode;
import config.MediaAccessMethod;
import config.PlayButtonSize;
import config.PlayButtonStyle;
import config.Settings;
import storage.StorageLocation;

/**
 * Has only static members; being abstract, it cannot be instantiated directly.
 */
public abstract class DefaultSettings {

    /**
     * Three columns per row: platform code, setting name, value. The code is "SR" for both
     * editions, "S-" for non-RAB apps only and "-R" for RAB apps only; the dash is never tested,
     * only whether S or R is present. A name can appear in two rows with different values, as
     * history does: "S-" gives true to non-RAB apps and "-R" gives false to RAB apps, so each
     * edition sees one of them. Every value is a string, numbers and flags included, and
     * enum-backed values come from getValue so they stay in step with those constants.
     */
    private final static String[][] defaultSettings = new String[][] {

        // PLATFORM, SETTING NAME, VALUE

        new String[] { "SR", "app-layout-direction", "ltr" },
        new String[] { "SR", "search", "true" },
        new String[] { "SR", "search-input-buttons", "true" },
        new String[] { "SR", "search-whole-words-show", "true" },
        new String[] { "SR", "search-whole-words-default", "true" },
        new String[] { "SR", "search-accents-show", "false" },
        new String[] { "SR", "search-accents-default", "false" },
        new String[] { "SR", "search-accents-to-remove", "\\u0300 \\u0301 \\u0302 \u00e1>a \u00e0>a \u00e8>e \u00e9>e" },
        new String[] { "SR", "start-at-reference", "" },
        new String[] { "SR", "start-at-reference-always", "false" },
        new String[] { "SR", "splash-screen", "false" },
        new String[] { "SR", "splash-screen-duration", "800" },
        new String[] { "SR", "splash-screen-ios", "false" },
        new String[] { "SR", "splash-screen-duration-ios", "800" },

        new String[] { "S-", "annotation-bookmarks", "true" },
        new String[] { "S-", "annotation-notes", "true" },
        new String[] { "S-", "annotation-highlights", "true" },
        new String[] { "S-", "annotation-share", "true" },
        new String[] { "S-", "annotation-share-email", "" },
        new String[] { "S-", "annotation-share-subject", "" },
        new String[] { "S-", "annotation-max-select", "20" },
        new String[] { "-R", "annotation-bookmarks", "false" },
        new String[] { "-R", "annotation-notes", "false" },
        new String[] { "-R", "annotation-highlights", "false" },
        new String[] { "-R", "annotation-share", "false" },
        new String[] { "S-", "history", "true" },
        new String[] { "-R", "history", "false" },
        new String[] { "SR", "book-select", "list" },
        new String[] { "SR", "book-group-titles", "true" },
        new String[] { "S-", "book-show-glossary", "true" },
        new String[] { "SR", "book-swipe-between-books", "true" },
        new String[] { "SR", "pinch-zoom", "true" },
        new String[] { "SR", "text-size-min", "10" },
        new String[] { "SR", "text-size-max", "60" },
        new String[] { "SR", "full-screen-double-tap", "true" },
        new String[] { "SR", "text-font-size-slider", "true" },
        new String[] { "SR", "text-line-height-slider", "true" },

        new String[] { "SR", "audio-allow-turn-on-off", "true" },
        new String[] { "SR", "audio-turn-on-at-startup", "false" },
        new String[] { "SR", "audio-phrase-end-chars", ". ? ! : ; ," },
        new String[] { "SR", "audio-goto-next-chapter", "true" },
        new String[] { "SR", "audio-goto-next-book", "false" },
        new String[] { "SR", "audio-pause-on-phone-call", "true" },
        new String[] { "SR", "audio-search-all", "true" },
        new String[] { "SR", "audio-storage-location", StorageLocation.MEDIA_STORE.getValue() },
        new String[] { "SR", "audio-storage-location-webm", StorageLocation.APP_SPECIFIC.getValue() },
        new String[] { "SR", "audio-no-media-file", "false" },
        new String[] { "SR", "audio-seekbar-style", AudioSeekbarStyle.SHOW_IF_NO_TIMING_INFO.getValue() },
        new String[] { "SR", "audio-highlight-phrase", "true" },
        new String[] { "SR", "audio-speed", "1.0" },
        new String[] { "SR", "audio-access-method", MediaAccessMethod.DOWNLOAD.getValue() },
        new String[] { "SR", "audio-download-mode", AudioDownloadMode.ALWAYS_PROMPT.getValue() },
        new String[] { "SR", "audio-play-button-size", PlayButtonSize.NORMAL.getValue() },
        new String[] { "SR", "audio-play-button-style", PlayButtonStyle.ARROW.getValue() },
        new String[] { "SR", "audio-repeat-mode-button", "true" },
        new String[] { "SR", "audio-repeat-mode-hint", "true" },
        new String[] { "SR", "audio-sleep-timer-button", "true" },
        new String[] { "SR", "audio-repeat-selection-button", "true" },
        new String[] { "SR", "audio-repeat-selection-wait-time", "2000" },
        new String[] { "SR", "audio-download-manager", "true" },
        new String[] { "S-", "text-select-play-audio", "true" },
        new String[] { "-R", "text-select-play-audio", "false" },

        new String[] { "SR", "video-allow-fullscreen", "true" },
        new String[] { "SR", "video-show-titles", "true" },
        new String[] { "SR", "video-full-screen-width", "true" },
        new String[] { "SR", "video-youtube-related-same-channel", "true" },
        new String[] { "SR", "video-access-method", MediaAccessMethod.STREAM.getValue() },
        new String[] { "SR", "video-storage-location", StorageLocation.APP_SPECIFIC.getValue() },

        new String[] { "S-", "show-chapter-numbers", "true" },
        new String[] { "S-", "show-verse-numbers", "true" },
        new String[] { "S-", "chapter-number-format", "drop-cap" },
        new String[] { "SR", "verse-layout", "paragraphs" },
        new String[] { "S-", "wj-enabled", "false" },
        new String[] { "SR", "show-red-letters", "true" },
        new String[] { "SR", "show-glossary-words", "true" },
        new String[] { "SR", "show-illustrations", "false" },
        new String[] { "SR", "zoom-illustrations", "true" },
        new String[] { "SR", "resize-illustrations", "true" },
        new String[] { "SR", "resize-illustrations-width", "480" },
        new String[] { "SR", "backgrounds-crop", "true" },
        new String[] { "SR", "backgrounds-resize", "true" },
        new String[] { "SR", "backgrounds-resize-width", "1080" },
        new String[] { "S-", "scripture-refs-display", "popup" },
        new String[] { "S-", "scripture-refs-display-from-popup", "popup" },
        new String[] { "SR", "show-chapter-number-on-app-bar", "true" },
        new String[] { "SR", "show-chapter-selector", "true" },
        new String[] { "S-", "show-chapter-selector-after-book", "true" },
        new String[] { "S-", "show-chapter-next-previous-buttons", "true" },
        new String[] { "S-", "show-verse-selector", "true" },
        new String[] { "SR", "display-images-in-bible-text", "normal" },
        new String[] { "SR", "display-videos-in-bible-text", "normal" },
        new String[] { "S-", "show-single-border-two-panes", "true" },

        new String[] { "-R", "show-chapter-numbers", "false" },
        new String[] { "-R", "show-verse-numbers", "false" },
        new String[] { "-R", "chapter-number-format", "none" },
        new String[] { "-R", "show-chapter-selector-after-book", "false" },
        new String[] { "-R", "show-verse-selector", "false" },

        new String[] { "S-", "hide-empty-verses", "true" },
        new String[] { "SR", "hide-empty-chapters", "true" },
        new String[] { "S-", "hide-verse-number-1", "true" },
        new String[] { "S-", "verse-of-the-day", "false" },
        new String[] { "S-", "verse-of-the-day-default", "false" },
        new String[] { "S-", "verse-of-the-day-time", "12:00" },
        new String[] { "S-", "verse-of-the-day-christmas-date", "default" },
        new String[] { "S-", "verse-of-the-day-easter-date", "western" },
        new String[] { "S-", "verse-of-the-day-book-collection", "" },
        new String[] { "S-", "verse-of-the-day-style", "default" },
        new String[] { "SR", "daily-reminder", "false" },
        new String[] { "SR", "daily-reminder-default", "false" },
        new String[] { "SR", "daily-reminder-time", "07:30" },
        new String[] { "S-", "text-on-image", "false" },
        new String[] { "S-", "text-on-image-video", "false" },
        new String[] { "S-", "text-on-image-watermark-width", "20" },
        new String[] { "S-", "text-on-image-watermark-margin", "1" },
        new String[] { "S-", "text-on-image-watermark-position", "bottom-right" },
        new String[] { "S-", "layout-config-change-nav-drawer-menu", "true" },
        new String[] { "S-", "layout-config-change-toolbar-button", "true" },
        new String[] { "S-", "layout-config-change-viewer-button", "true" },
        new String[] { "S-", "layout-config-first-launch", "false" },
        new String[] { "S-", "compare-versions", "true" },

        new String[] { "SR", "security-prevent-screenshots", "false" },
        new String[] { "SR", "settings-app-layout-direction", "false" },
        new String[] { "SR", "settings-book-selection", "true" },
        new String[] { "SR", "settings-interface-language", "true" },
        new String[] { "S-", "settings-red-letters", "false" },
        new String[] { "SR", "settings-daily-reminder", "false" },
        new String[] { "SR", "settings-daily-reminder-time", "false" },
        new String[] { "S-", "settings-verse-of-the-day", "false" },
        new String[] { "S-", "settings-verse-of-the-day-time", "false" },
        new String[] { "S-", "settings-verse-of-the-day-book-collection", "false" },
        new String[] { "SR", "settings-display-images-in-bible-text", "true" },
        new String[] { "SR", "settings-display-videos-in-bible-text", "true" },
        new String[] { "SR", "settings-show-border", "true" },
        new String[] { "S-", "settings-verse-numbers", "true" },
        new String[] { "S-", "settings-verse-layout", "true" },
        new String[] { "S-", "settings-verse-selection", "true" },
        new String[] { "S-", "settings-glossary-links", "true" },
        new String[] { "SR", "settings-audio-highlight-phrase", "true" },
        new String[] { "SR", "settings-audio-speed", "true" },
        new String[] { "SR", "settings-audio-download-mode", "true" },
        new String[] { "SR", "settings-audio-access-method", "true" },
        new String[] { "SR", "settings-video-access-method", "true" },
        new String[] { "SR", "settings-keep-screen-on", "true" },
        new String[] { "SR", "settings-share-usage-data", "true" },
        new String[] { "SR", "share-app-link", "false" },
        new String[] { "SR", "share-download-app-link", "false" },
        new String[] { "SR", "share-download-app-link-url", "" },
        new String[] { "SR", "share-apk-file", "true" },
        new String[] { "SR", "settings-resize-keyboard", "true" },

        new String[] { "S-", "user-accounts", "false" },
        new String[] { "S-", "user-account-data-deletion-url", "" }
    };

    /**
     * Two columns only, name and value; these rows have no platform code and applyEpubTocSettings
     * adds them for every app type.
     */
    private final static String [][] epubTocSettings = new String [][] {
        new String[] { "epub-toc-book-names", "true" },
        new String[] { "epub-toc-chapter-numbers", "false" },
        new String[] { "epub-toc-section-headings", "false" },
        new String[] { "epub-toc-section-heading-references", "false" },
        new String[] { "epub-chapter-index", "false" }
    };

    /**
     * Same three-column layout and platform codes as defaultSettings, but these rows are applied
     * by applyReferenceSettings and createDefaultSettings, not by initSettings or
     * overwriteSettings.
     */
    private final static String[][] referenceSettings = new String[][] {

        // PLATFORM, SETTING NAME, VALUE

        new String[] { "SR", "show-scripture-refs", "true" },
        new String[] { "SR", "ref-chapter-verse-separator", ":" },
        new String[] { "SR", "ref-verse-range-separator", "-" },
        new String[] { "SR", "ref-verse-list-separator", "," },
        new String[] { "SR", "ref-chapter-range-separator", "\u2014" },
        new String[] { "SR", "ref-chapter-list-separator", ";" },
        new String[] { "SR", "ref-extra-material", "" },
        new String[] { "S-", "ref-parse-introductions", "false" },
        new String[] { "S-", "ref-parse-glossary", "false" },
        new String[] { "SR", "show-footnotes", "true" },
        new String[] { "SR", "footnote-caller-type", "default" },
        new String[] { "SR", "footnote-caller-symbol", "" },
        new String[] { "SR", "footnote-caller-no-caller-to-auto", "true" },
        new String[] { "SR", "show-cross-refs", "true" },
        new String[] { "SR", "crossref-caller-type", "default" },
        new String[] { "SR", "crossref-caller-symbol", "" },
        new String[] { "SR", "crossref-caller-no-caller-to-auto", "true" },
        new String[] { "SR", "numerals-type", "default" },
        new String[] { "SR", "bc-allow-copy-text", "true" },
        new String[] { "SR", "bc-allow-long-press-select", "true" },
        new String[] { "SR", "bc-allow-share-text", "true" },
        new String[] { "S-", "bc-allow-text-on-image", "true" },
        new String[] { "S-", "bc-allow-text-on-image-edit-text", "true" },
        new String[] { "S-", "bc-allow-verse-of-the-day", "true" },
        new String[] { "SR", "bc-allow-share-audio", "false" },
        new String[] { "SR", "bc-allow-share-video", "false" },
        new String[] { "SR", "bc-layout-allow-single-pane", "true" },
        new String[] { "S-", "bc-layout-allow-two-pane", "true" },
        new String[] { "S-", "bc-layout-allow-verse-by-verse", "true" },
        new String[] { "SR", "bc-layout-selector-single-pane", "true" },
        new String[] { "S-", "bc-layout-selector-two-pane-1", "true" },
        new String[] { "S-", "bc-layout-selector-two-pane-2", "true" },
        new String[] { "S-", "bc-layout-selector-verse-by-verse-1", "true" },
        new String[] { "S-", "bc-layout-selector-verse-by-verse-2", "true" },
        new String[] { "SR", "bc-layout-restricted", "false" },
        new String[] { "S-", "study-bible-explanatory-text-box", "false" },
        new String[] { "S-", "study-bible-explanatory-text-collapsible", "false" },
        new String[] { "S-", "study-bible-sidebars-collapsible", "true" },
        new String[] { "S-", "study-bible-footnote-keyword-links", "true" }
    };

    /**
     * Adds each reference row whose code matches the edition, always through addSetting and in
     * table order. For example, with AppType.RAB the "S-" row ref-parse-introductions is skipped
     * while the "SR" row show-scripture-refs is added.
     */
    public static void applyReferenceSettings(AppType appModuleType, Settings settings) {

        // Any app type other than RAB is treated as the S edition; there is no third case.
        boolean rabEdition = appModuleType == AppType.RAB;

        for (String[] p : referenceSettings) {
            String platform = p[0];
            // contains looks for the letter anywhere in the code, so "SR" passes for both editions
            // and "-R" only for RAB.
            if ((!rabEdition && platform.contains("S")) || (rabEdition && platform.contains("R"))) {
                // p[1] is the setting name and p[2] its value, passed on unchanged as strings.
                settings.addSetting(p[1], p[2]);
            }
        }
    }

    /**
     * Adds all five epub rows through addSetting whatever the app type.
     */
    public static void applyEpubTocSettings(Settings settings) {

        for (String[] p : epubTocSettings) {
            // Here p[0] is the name, not a platform code, because this table has only two columns.
            settings.addSetting(p[0], p[1]);
        }
    }

    /**
     * Walks defaultSettings with the same edition filter as applyReferenceSettings. For each
     * matching row, override picks putSetting over addSetting, so both paths see the rows in the
     * same order.
     */
    private static void applySettings(AppType appModuleType, Settings settings, boolean override) {

        boolean rabEdition = appModuleType == AppType.RAB;

        // Rows are visited in array order, so if a name were set twice for one edition, the later
        // row would be the one passed last.
        for (String[] p : defaultSettings) {
            String platform = p[0];
            if ((!rabEdition && platform.contains("S")) || (rabEdition && platform.contains("R"))) {
                if (override) {
                    // For a non-RAB app, the row "S-", annotation-bookmarks, "true" reaches this
                    // call while "-R", annotation-bookmarks, "false" is skipped, so the value
                    // passed is true.
                    settings.putSetting(p[1], p[2]);
                } else {
                    settings.addSetting(p[1], p[2]);
                }
            }
        }
    }

    /**
     * Fills the app's settings from defaultSettings with addSetting, taking the edition from the
     * app itself via getAppType. Reference and epub rows are not added here.
     */
    public static void initSettings(AppDefinition app) {

        // The app's Settings object is changed in place; nothing is returned.
        Settings settings = app.getSettings();
        AppType appModuleType = app.getAppType();

        applySettings(appModuleType, settings, false);
    }

    /**
     * Like initSettings, but it uses putSetting, and the edition comes from the appModuleType
     * argument rather than app.getAppType, so the app can be given another edition's defaults.
     */
    public static void overwriteSettings(AppDefinition app, AppType appModuleType) {

        Settings settings = app.getSettings();

        // true makes applySettings call putSetting on the app's own Settings object.
        applySettings(appModuleType, settings, true);
    }

    /**
     * Returns a new Settings holding only the reference rows for the given edition. With a non-RAB
     * type every row of referenceSettings is added, because each one contains S; with RAB only the
     * "SR" rows are added.
     */
    public static Settings createDefaultSettings(AppType appModuleType) {

        Settings settings = new Settings();

        // The reference table is the only one applied, so default entries such as search or
        // history are absent from the result.
        applyReferenceSettings(appModuleType, settings);

        return settings;
    }
}
