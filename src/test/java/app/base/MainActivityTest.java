/*
 * Robolectric tests of the main activity. The first checks that starting it builds the drawer,
 * toolbar title and home fragment from the sample configuration, and that it can switch to
 * fullscreen. The second checks that a later message replaces an earlier one instead of stacking,
 * and that the OK button runs the action passed to showDialog.
 */
package app.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.Menu;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.navigation.NavigationView;

import fragments.MessageDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
  @Test
  public void startShowsTheConfiguredMenuAndHome() {
    MainActivity activity = Robolectric.setupActivity(MainActivity.class);
    // Drawer setup and fragment commits are posted to the main looper and only take effect once it
    // is idled, so the lookups below need this call.
    ShadowLooper.idleMainLooper();
    Menu menu = ((NavigationView) activity.findViewById(app.R.id.nav)).getMenu();
    assertEquals(7, menu.size());
    assertEquals("About", menu.getItem(0).getTitle().toString());
    assertEquals("Call us", menu.getItem(6).getTitle().toString());
    // The first drawer item carries id 1000, so ids here are not menu positions.
    assertEquals(1000, menu.getItem(0).getItemId());
    assertEquals("Sample App", activity.getSupportActionBar().getTitle());
    assertEquals("Fragment-Home", activity.getSupportFragmentManager()
        .findFragmentById(app.R.id.content).getTag());
    assertFalse(activity.isFullscreen());
    activity.setFullscreenFlags();
    assertTrue(activity.isFullscreen());
  }

  @Test
  public void okOnAMessageRunsItsAction() {
    MainActivity activity = Robolectric.setupActivity(MainActivity.class);
    // The one-element array lets the lambda set a flag, since a captured local must be effectively
    // final.
    boolean[] ran = new boolean[1];
    activity.showDialog("Title", "Body", () -> ran[0] = true, false);
    // Both messages are queued before the looper runs, and the asserts expect only the later one
    // to be showing, with exactly one MessageDialog among the fragments.
    activity.showInfo("Second");
    ShadowLooper.idleMainLooper();
    MessageDialog dialog = activity.findMessageFragment();
    assertEquals("Second", dialog.getMessage().getBody());
    assertEquals(1, activity.getSupportFragmentManager().getFragments().stream()
        .filter(f -> f instanceof MessageDialog).count());

    // The dialog is shown again so that the OK click below reaches a dialog carrying the
    // flag-setting action.
    activity.showDialog("Title", "Body", () -> ran[0] = true, false);
    ShadowLooper.idleMainLooper();
    Dialog shown = activity.findMessageFragment().getDialog();
    ((AlertDialog) shown).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    // The click's handling is posted, so the looper must run before the flag is read.
    ShadowLooper.idleMainLooper();
    assertTrue(ran[0]);
  }
}
