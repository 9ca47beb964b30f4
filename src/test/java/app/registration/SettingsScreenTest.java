/*
 * Tests of the settings screen, opened through options id 1. The first child of the screen's view
 * holds one row per setting, and each row's text is the label and current value on two lines. List
 * settings open a WebView page whose entries are chosen by following "L-" plus an index. The
 * keyboard, time and font rows open dialogs or a chooser fragment. Each test checks the stored
 * value in the PreferenceStore, the row text, and the visible effect on the window, titles or home
 * page.
 */
package app.registration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.google.android.material.navigation.NavigationView;

import app.base.MainActivity;
import app.base.TestApp;
import model.PreferenceStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class SettingsScreenTest {
  private static ViewGroup openSettings(MainActivity activity) {
    shadowOf(activity).clickMenuItem(1);
    ShadowLooper.idleMainLooper();
    // The rows sit in the first child of the fragment's root view, not in the root itself.
    return (ViewGroup) ((ViewGroup) activity.getSupportFragmentManager()
        .findFragmentByTag("Fragment-Settings").getView()).getChildAt(0);
  }

  private static void pick(MainActivity activity, ViewGroup rows, int row, int entry) {
    rows.getChildAt(row).performClick();
    ShadowLooper.idleMainLooper();
    // Reuses the package-private tap helper from RegistrationTest to follow the entry's address on
    // the list page.
    RegistrationTest.tap((SettingsListBase) activity.getSupportFragmentManager()
        .findFragmentByTag("Fragment-Settings-List"), "L-" + entry);
  }

  private static PreferenceStore store() {
    // The same PreferenceStore the settings screen writes to, reached through the share host's
    // configuration.
    return TestApp.app().getShareHost().getConfig().getPreferenceStore();
  }

  @Test
  public void listPicksAreStoredShownAndApplied() {
    MainActivity activity = TestApp.start();
    ViewGroup rows = openSettings(activity);
    // Row 1, entry 0 stores "true" for keep-screen-on and sets the window flag. The list page then
    // closes by itself after the pick.
    pick(activity, rows, 1, 0);
    assertEquals("true", store().getString("keep-screen-on", ""));
    assertEquals("Keep screen on\nOn", ((TextView) rows.getChildAt(1)).getText().toString());
    assertTrue((activity.getWindow().getAttributes().flags
        & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
    assertEquals(null, activity.getSupportFragmentManager()
        .findFragmentByTag("Fragment-Settings-List"));

    // Row 0 picks the language: entry 1 gives French titles and drawer items, entry 2 a
    // right-to-left layout direction.
    pick(activity, rows, 0, 1);
    assertEquals("Paramètres", activity.getSupportActionBar().getTitle());
    Menu drawer = ((NavigationView) activity.findViewById(app.R.id.nav)).getMenu();
    assertEquals("À propos", drawer.getItem(0).getTitle().toString());
    pick(activity, rows, 0, 2);
    assertEquals(View.LAYOUT_DIRECTION_RTL,
        activity.getWindow().getDecorView().getLayoutDirection());
  }

  private static int softInputAdjust(MainActivity activity) {
    // softInputMode also carries state bits, so only the adjust bits are kept for comparison.
    return activity.getWindow().getAttributes().softInputMode
        & WindowManager.LayoutParams.SOFT_INPUT_MASK_ADJUST;
  }

  @Test
  public void keyboardTimeAndFontAreStoredAndApplied() {
    MainActivity activity = TestApp.start();
    ViewGroup rows = openSettings(activity);
    // Before any change the window resizes for the keyboard.
    assertEquals(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE, softInputAdjust(activity));
    // Row 3 opens a single-choice list whose item at position 1 stores "pan" and switches the
    // window to pan mode.
    rows.getChildAt(3).performClick();
    ShadowLooper.idleMainLooper();
    ((AlertDialog) ((DialogFragment) activity.getSupportFragmentManager()
        .findFragmentByTag("Fragment-Settings-Resize-Keyboard")).getDialog())
        .getListView().performItemClick(null, 1, 1);
    ShadowLooper.idleMainLooper();
    assertEquals("pan", store().getString("resize-keyboard", ""));
    assertEquals(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN, softInputAdjust(activity));

    rows.getChildAt(2).performClick();
    ShadowLooper.idleMainLooper();
    TimePickerDialog picker = (TimePickerDialog) ((TimeSettingDialogFragment) activity
        .getSupportFragmentManager().findFragmentByTag("Fragment-Settings-Time")).getDialog();
    // Hour 7 and minute 5 are stored zero-padded as "07:05".
    picker.updateTime(7, 5);
    picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    ShadowLooper.idleMainLooper();
    assertEquals("07:05", store().getString("daily-reminder-time", ""));

    // Row 4 opens the font chooser. Its second entry stores DejaVu Serif, which the row then shows
    // as its value.
    rows.getChildAt(4).performClick();
    ShadowLooper.idleMainLooper();
    ViewGroup fonts = (ViewGroup) ((ViewGroup) activity.getSupportFragmentManager()
        .findFragmentByTag("Fragment-Font-Chooser").getView()).getChildAt(0);
    fonts.getChildAt(1).performClick();
    ShadowLooper.idleMainLooper();
    assertEquals("DejaVu Serif", store().getString("text-font", ""));
    assertEquals("Font\nDejaVu Serif", ((TextView) rows.getChildAt(4)).getText().toString());
    // Going back shows the home page again. Its HTML then carries an @font-face source pointing at
    // the chosen font's asset file.
    activity.onBackPressed();
    ShadowLooper.idleMainLooper();
    WebView home = TestApp.find(activity.findViewById(app.R.id.content), WebView.class);
    assertTrue(shadowOf(home).getLastLoadDataWithBaseURL().data
        .contains("url('file:///android_asset/fonts/DejaVuSerif.ttf')"));
  }
}
