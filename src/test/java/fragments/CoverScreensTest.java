/*
 * Tests of the cover screens chosen by access mode: calculator, falling blocks and snake. Each is
 * a working screen shown at start that gives way to the app when a key code is pressed on its
 * buttons, and that comes back after the app is left and reopened. start sets the mode and starts
 * the activity through TestApp, and press clicks buttons by their one-character labels. After each
 * code the looper is idled for a delay before the switch is checked.
 */
package fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.google.android.material.navigation.NavigationView;

import app.base.MainActivity;
import app.base.TestApp;
import app.game.GameView;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class CoverScreensTest {
  @Test
  public void calculatorCalculatesAndItsCodeUncovers() throws Exception {
    FragmentManager manager = start("calculator").get().getSupportFragmentManager();
    View view = manager.findFragmentByTag("Fragment-Calculator").requireView();
    TextView display = (TextView) ((ViewGroup) view).getChildAt(0);
    // The result is 30, not 18, so the calculator works left to right without precedence: 12+3 is
    // 15, then ×2 is 30.
    press(view, "12+3×2=");
    assertEquals("30", display.getText().toString());
    press(view, "1÷8=");
    // Results are shown as decimals, for example 1÷8 as 0.125.
    assertEquals("0.125", display.getText().toString());
    press(view, "5÷0=");
    // Division by zero shows Error instead of a number.
    assertEquals("Error", display.getText().toString());

    // C clears the display and 1234 is the code. Idling for 450 ms lets the delayed switch to the
    // home page run.
    press(view, "C1234");
    ShadowLooper.idleMainLooper(450, TimeUnit.MILLISECONDS);
    assertNull(manager.findFragmentByTag("Fragment-Calculator"));
    assertEquals("Fragment-Home", manager.findFragmentById(app.R.id.content).getTag());
  }

  @Test
  public void gameKeysUncoverTheHomePageAndItsOptions() throws Exception {
    start("falling-blocks");
    // Turning the phone recreates the activity, so the checks below run on the activity created
    // after the turn.
    MainActivity activity = TestApp.turn();
    FragmentManager manager = activity.getSupportFragmentManager();
    Toolbar toolbar = activity.findViewById(app.R.id.toolbar);
    // While the cover shows, creating the options menu returns false and the toolbar stays empty.
    // After uncovering, it shows three items.
    assertFalse(activity.onCreateOptionsMenu(new PopupMenu(activity, toolbar).getMenu()));
    assertEquals(0, toolbar.getMenu().size());
    // The code for the falling-blocks cover is pressed on its own control buttons.
    press(manager.findFragmentByTag("Fragment-Falling-Blocks").requireView(), "↻↻↓↓");
    ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
    assertNull(manager.findFragmentByTag("Fragment-Falling-Blocks"));
    assertEquals("Fragment-Home", manager.findFragmentById(app.R.id.content).getTag());
    assertEquals(3, toolbar.getMenu().size());
  }

  @Test
  public void leavingRelocksUntilTheCodeIsTypedAgain() throws Exception {
    ActivityController<MainActivity> controller = start("snake");
    FragmentManager manager = controller.get().getSupportFragmentManager();
    press(manager.findFragmentByTag("Fragment-Snake").requireView(), "↑↑↓↓");
    ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
    // This cycle stands for leaving the app and returning, after which the cover is shown again.
    controller.pause().stop().restart().resume();
    ShadowLooper.idleMainLooper();
    Fragment cover = manager.findFragmentById(app.R.id.content);
    assertEquals("Fragment-Snake", cover.getTag());

    press(cover.requireView(), "↑↑↓↓");
    ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
    Fragment page = manager.findFragmentById(app.R.id.content);
    assertEquals("Fragment-Home", page.getTag());
    assertFalse(page.isHidden());

    ((NavigationView) controller.get().findViewById(app.R.id.nav)).getMenu()
        .performIdentifierAction(1001, 0);
    // Id 1001 opens another page before the app is left again. Back on the cover does not skip it.
    // After the code, the page that was open returns (Feed, titled News) instead of the home page.
    controller.pause().stop().restart().resume();
    ShadowLooper.idleMainLooper();
    controller.get().getOnBackPressedDispatcher().onBackPressed();
    ShadowLooper.idleMainLooper();
    assertEquals("Fragment-Snake", manager.findFragmentById(app.R.id.content).getTag());
    press(manager.findFragmentById(app.R.id.content).requireView(), "↑↑↓↓");
    ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
    assertEquals("Fragment-Feed", manager.findFragmentById(app.R.id.content).getTag());
    assertEquals("News", controller.get().getSupportActionBar().getTitle());
  }

  @Test
  public void restartAfterGameOverLetsTheScreenSettle() throws Exception {
    View cover = start("snake").get().getSupportFragmentManager()
        .findFragmentByTag("Fragment-Snake").requireView();
    // Ten idle seconds let the untouched snake run into a wall and end the game, so the click
    // below is a restart.
    ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
    TestApp.find(cover, GameView.class).performClick();
    ShadowLooper looper = ShadowLooper.shadowMainLooper();
    // Tasks are run one at a time, and the screen must settle within 1000 of them. A chain of
    // posted tasks that never ends makes the assert fail instead of hanging the test.
    for (int i = 0; (i < 1000) && !looper.isIdle(); i++) {
      looper.runOneTask();
    }
    assertTrue(looper.isIdle());
  }

  /**
   * configure must run before startController, since the start reads the loaded configuration.
   */
  private static ActivityController<MainActivity> start(String mode) throws Exception {
    TestApp.configure(c -> c.getJSONObject("access").put("mode", mode));
    return TestApp.startController();
  }

  /** Clicks the button labelled with each character in turn. */
  private static void press(View root, String labels) {
    // Each label must match a button in the tree; if findButton returns null, the click throws a
    // NullPointerException.
    for (char label : labels.toCharArray()) {
      TestApp.findButton(root, String.valueOf(label)).performClick();
    }
  }
}
