package app.registration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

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
    return (ViewGroup) ((ViewGroup) activity.getSupportFragmentManager()
        .findFragmentByTag("Fragment-Settings").getView()).getChildAt(0);
  }

  private static void pick(MainActivity activity, ViewGroup rows, int row, int entry) {
    rows.getChildAt(row).performClick();
    ShadowLooper.idleMainLooper();
    RegistrationTest.tap((SettingsListBase) activity.getSupportFragmentManager()
        .findFragmentByTag("Fragment-Settings-List"), "L-" + entry);
  }

  private static PreferenceStore store() {
    return TestApp.app().getShareHost().getConfig().getPreferenceStore();
  }

  @Test
  public void listPickIsStoredShownAndKeepsTheScreenOn() {
    MainActivity activity = TestApp.start();
    ViewGroup rows = openSettings(activity);
    pick(activity, rows, 1, 0);
    assertEquals("true", store().getString("keep-screen-on", ""));
    assertEquals("Keep screen on\nOn", ((TextView) rows.getChildAt(1)).getText().toString());
    assertTrue((activity.getWindow().getAttributes().flags
        & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
    assertEquals(null, activity.getSupportFragmentManager()
        .findFragmentByTag("Fragment-Settings-List"));

    pick(activity, rows, 0, 1);
    assertEquals("Paramètres", activity.getSupportActionBar().getTitle());
  }

  @Test
  public void timeAndFontAreStored() {
    MainActivity activity = TestApp.start();
    ViewGroup rows = openSettings(activity);
    rows.getChildAt(2).performClick();
    ShadowLooper.idleMainLooper();
    TimePickerDialog picker = (TimePickerDialog) ((TimeSettingDialogFragment) activity
        .getSupportFragmentManager().findFragmentByTag("Fragment-Settings-Time")).getDialog();
    picker.updateTime(7, 5);
    picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    ShadowLooper.idleMainLooper();
    assertEquals("07:05", store().getString("daily-reminder-time", ""));

    rows.getChildAt(4).performClick();
    ShadowLooper.idleMainLooper();
    ViewGroup fonts = (ViewGroup) ((ViewGroup) activity.getSupportFragmentManager()
        .findFragmentByTag("Fragment-Font-Chooser").getView()).getChildAt(0);
    fonts.getChildAt(1).performClick();
    ShadowLooper.idleMainLooper();
    assertEquals("DejaVu Serif", store().getString("text-font", ""));
    assertEquals("Font\nDejaVu Serif", ((TextView) rows.getChildAt(4)).getText().toString());
  }
}
