/*
 * Plain JUnit tests, run without Robolectric, of four things: the default settings for each app
 * type, BookState copying and equality, removing notes by label, and watermark offsets. app builds
 * a minimal AppDefinition that only carries a settings object and an app type.
 */
package app.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;

import appinfo.AppType;
import books.Book;
import config.Settings;

import org.junit.Test;

public class SettingsLibraryTest {
  /**
   * The stub hands out the Settings object the test keeps, so values written by DefaultSettings
   * can be read back from it.
   */
  private static AppDefinition app(AppType type, Settings settings) {
    return new AppDefinition() {
      @Override
      public Settings getSettings() {
        return settings;
      }

      @Override
      public AppType getAppType() {
        return type;
      }
    };
  }

  @Test
  public void defaultsFollowTheAppType() {
    Settings standard = new Settings();
    DefaultSettings.initSettings(app(AppType.STANDARD, standard));
    Settings rab = new Settings();
    DefaultSettings.initSettings(app(AppType.RAB, rab));
    // search is on for both types. wj-enabled is set only for STANDARD; the RAB setting stays
    // absent, not "false". annotation-bookmarks differs between the two types.
    assertEquals("true", standard.getString("search"));
    assertEquals("true", rab.getString("search"));
    assertEquals("false", standard.getString("wj-enabled"));
    assertNull(rab.getSetting("wj-enabled"));
    assertEquals("true", standard.getString("annotation-bookmarks"));
    assertEquals("false", rab.getString("annotation-bookmarks"));
  }

  @Test
  public void initKeepsValuesWhileOverwriteReplacesThem() {
    Settings settings = new Settings();
    // A value already present survives initSettings, while the missing history is filled with the
    // RAB default. overwriteSettings with STANDARD replaces both.
    settings.putSetting("search", "false");
    AppDefinition definition = app(AppType.RAB, settings);
    DefaultSettings.initSettings(definition);
    assertEquals("false", settings.getString("search"));
    assertEquals("false", settings.getString("history"));
    DefaultSettings.overwriteSettings(definition, AppType.STANDARD);
    assertEquals("true", settings.getString("search"));
    assertEquals("true", settings.getString("history"));
  }

  @Test
  public void copiedBookStateEqualsItsOriginalUntilANoteChanges() {
    BookState state = new BookState(new Book());
    state.getNotes().addMainNote("first");
    state.getNotes().addNote(NoteCategory.NOTES, "label");
    state.getSettings().addSetting("font-size", "18");
    // The copy equals the original. Changing a note on the copy makes them unequal, so the copy
    // does not share the original's note objects.
    BookState copy = new BookState(state);
    assertEquals(state, copy);
    ((Note) copy.getNotes().get(0)).setText("changed");
    assertNotEquals(state, copy);
    assertNotEquals(state, new BookState(new Book()));
  }

  @Test
  public void removeNotesWithLabelRemovesExactMatchesOnly() {
    BookState state = new BookState(new Book());
    state.getNotes().addMainNote("label");
    state.getNotes().addMainNote("Label");
    state.getNotes().addNote(NoteCategory.NOTES, "label");
    // Only exact, case-sensitive matches are removed, from main notes and category notes alike.
    // Label stays.
    state.removeNotesWithLabel("label");
    assertEquals(1, state.getNotes().size());
    assertEquals("Label", ((Note) state.getNotes().get(0)).getText());
  }

  @Test
  public void watermarkPositionsOnTheDocumentedExample() {
    // The expected offsets are for a 1080×1920 area and a 216×80 watermark. The centre x 432 is
    // (1080 - 216) / 2. The right x 854 leaves 1080 - 216 - 854 = 10 pixels, the same as the left
    // margin. The bottom y 1821 leaves 1920 - 80 - 1821 = 19 pixels, the same as the top.
    int[][] expected = {{10, 19}, {432, 19}, {854, 19}, {10, 1821}, {432, 1821}, {854, 1821}};
    WatermarkPosition[] positions = WatermarkPosition.values();
    // The loop pairs rows with values() in declaration order, which must therefore run from
    // top-left to top-right and then from bottom-left to bottom-right.
    for (int i = 0; i < positions.length; i++) {
      util.IntPoint point = WatermarkPosition.computeOffset(positions[i], 1080, 1920, 216, 80, 1);
      assertEquals(positions[i].name(), expected[i][0], point.getX());
      assertEquals(positions[i].name(), expected[i][1], point.getY());
    }
  }
}
