/*
 * Tests of the registration and user-administration pages. These pages are WebViews whose link
 * clicks and form submissions are caught by the WebViewClient. tap feeds that client an address as
 * if it had been followed, so form fields arrive as query parameters. startRegister switches
 * access to register mode with a skip rule and can store an earlier skip date. enterPin and
 * openUsersPage reach the users pages through the PIN screen. The tests check preferences,
 * analytics events, share intents and the CSV file written to the cache.
 */
package app.registration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import app.base.MainActivity;
import app.base.TestApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class RegistrationTest {
  /**
   * Set as the phone's Android id in the tests that open the users pages.
   */
  private static final String ADMIN_DEVICE = "0123456789abcdef";

  /** Follows a link or form address of the page the fragment shows. */
  static void tap(SettingsListBase fragment, String href) {
    WebView view = fragment.getContentView();
    shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view,
        "file:///android_asset/" + href);
    ShadowLooper.idleMainLooper();
  }

  private static UserAddFragment registration(MainActivity activity) {
    return (UserAddFragment) activity.getSupportFragmentManager()
        .findFragmentByTag("Fragment-Users-Register");
  }

  /**
   * A negative daysAgo stores no skip date, as on a first run. For example, daysAgo 2 stores the
   * date two days before today, in yyyy-MM-dd form.
   */
  private static MainActivity startRegister(String skipAction, int daysAgo) throws Exception {
    TestApp.configure(c -> {
      c.getJSONObject("access").put("mode", "register");
      c.getJSONObject("access").getJSONObject("settings").put("register-skip-action", skipAction);
    });
    if (daysAgo >= 0) {
      String date = new SimpleDateFormat("yyyy-MM-dd").format(
          new Date(System.currentTimeMillis() - daysAgo * 24L * 3600 * 1000));
      TestApp.app().getPreferences().edit().putString("registration-skip-date", date).commit();
    }
    return TestApp.start();
  }

  @Test
  public void skipRulesDecideWhetherRegistrationShows() throws Exception {
    // With no stored date the registration page shows. The asserts expect SKIP to remove it and
    // leave the home fragment with the action bar showing.
    MainActivity first = startRegister("after-days", -1);
    tap(registration(first), "SKIP");
    assertNull(registration(first));
    assertNotNull(first.getSupportFragmentManager().findFragmentByTag("Fragment-Home"));
    assertTrue(first.getSupportActionBar().isShowing());

    // The asserts pin the skip rules. every-time shows the page even when skipped today, and
    // never-again hides it after any skip. after-days hides it two days after a skip but shows it
    // again after three.
    assertNotNull(registration(startRegister("every-time", 0)));
    assertNull(registration(startRegister("never-again", 0)));
    assertNull(registration(startRegister("after-days", 2)));
    assertNotNull(registration(startRegister("after-days", 3)));
  }

  @Test
  public void missingFieldIsReportedAndTheFormStaysUsable() throws Exception {
    MainActivity activity = startRegister("every-time", -1);
    // Phone is given but name is missing, so a message lists the missing field and the page stays
    // open.
    tap(registration(activity), "?input-phone=555&device-id=abc");
    assertEquals("Please fill in:\nName", TestApp.message(activity));

    // An empty phone is accepted, and the name is percent-encoded as in a submitted form. A
    // successful registration stores a non-empty user id, reloads the page showing that id, and
    // logs register-user as the first analytics event.
    tap(registration(activity), "?input-name=Ann%20Lee&input-phone=&device-id=abc");
    String userId = TestApp.app().getPreferences().getString("registered-user-id", "");
    assertFalse(userId.isEmpty());
    assertTrue(shadowOf(registration(activity).getContentView()).getLastLoadDataWithBaseURL().data
        .contains(userId));
    assertEquals("register-user", TestApp.app().getAnalytics().getEvents().get(0).getName());

    // After CLOSE the page is gone. A new start under every-time with today's skip date no longer
    // shows it, because a user is now registered.
    tap(registration(activity), "CLOSE");
    assertNull(registration(activity));
    assertNull(registration(startRegister("every-time", 0)));
  }

  /** Opens the users option and enters the PIN. */
  private static MainActivity enterPin(String pin) {
    MainActivity activity = TestApp.start();
    // Passes id 4 to the activity as a selected options item; the asserts below expect this to
    // open a PIN screen.
    shadowOf(activity).clickMenuItem(4);
    ShadowLooper.idleMainLooper();
    typePin(activity, pin);
    return activity;
  }

  private static void typePin(MainActivity activity, String pin) {
    // find returns the first EditText in the tree and findButton the first button labelled OK.
    View pinPage = activity.findViewById(app.R.id.content);
    TestApp.find(pinPage, EditText.class).setText(pin);
    TestApp.findButton(pinPage, "OK").performClick();
    ShadowLooper.idleMainLooper();
  }

  private static String pinPrompt(MainActivity activity) {
    // EditText and Button are TextView subclasses too. The first TextView found depth-first is the
    // prompt only while it comes before them in the layout.
    return TestApp.find(activity.findViewById(app.R.id.content), TextView.class).getText()
        .toString();
  }

  private static MainActivity openUsersPage(String button) {
    // 4321 is the PIN these tests treat as correct, until changingThePinAsksForTheOneSet replaces
    // it.
    MainActivity activity = enterPin("4321");
    TestApp.findButton(activity.findViewById(app.R.id.content), button).performClick();
    ShadowLooper.idleMainLooper();
    return activity;
  }

  @Test
  public void adminAddsUsersWithAccessCodesAndSharesThemAsCsv() throws Exception {
    // This mode must be set before the activity starts, because configure reloads the
    // configuration that the start reads.
    TestApp.configure(c -> c.getJSONObject("access").put("mode", "code-required"));
    TestApp.setDeviceId(ADMIN_DEVICE);
    String[] codes = new String[2];
    // Each loop turn registers one user for one of these device ids on a fresh activity.
    String[] devices = {"00000000000000a1", "00000000000000b2"};
    for (int i = 0; i < 2; i++) {
      MainActivity activity = openUsersPage("Add user");
      UserAddFragment add = (UserAddFragment) activity.getSupportFragmentManager()
          .findFragmentByTag("Fragment-Users-Add");
      tap(add, "?input-name=User" + i + "&device-id=" + devices[i]);
      AccessCodeFragment shown = (AccessCodeFragment) activity.getSupportFragmentManager()
          .findFragmentByTag("Fragment-Users-Show-Access-Code");
      // The expected code comes from the activity's own hash of the device id. The page shows it
      // in pairs, so a code starting abcd must appear as "ab cd".
      codes[i] = TestApp.hashAccessCode(activity, devices[i]);
      assertTrue(shadowOf(shown.getContentView()).getLastLoadDataWithBaseURL().data
          .contains(codes[i].substring(0, 2) + " " + codes[i].substring(2, 4)));
      tap(shown, "SHARE");
      // getNextStartedActivity returns the chooser, and the actual share intent is wrapped inside
      // it as EXTRA_INTENT.
      Intent share = shadowOf(activity).getNextStartedActivity()
          .getParcelableExtra(Intent.EXTRA_INTENT);
      assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith("Code: "));
    }

    assertEquals("The PIN is not correct.", TestApp.message(enterPin("1111")));
    MainActivity activity = openUsersPage("User list");
    // Id 6 on the user list page writes users.csv to the shared cache folder, which is read back
    // below.
    shadowOf(activity).clickMenuItem(6);
    String csv = new String(Files.readAllBytes(
        TestApp.app().getCacheStore().getSharedFile("users.csv").toPath()));
    // Rows end in CRLF. A header plus the two users added above gives exactly three lines.
    String[] lines = csv.split("\r\n");
    assertEquals("created,name,accessCode", lines[0]);
    // The regex puts a space after every pair except the last; the lookahead (?!$) stops a
    // trailing space. For example, abcdef becomes "ab cd ef", matching the grouped code on the
    // page.
    assertTrue(lines[1].endsWith(",User0," + codes[0].replaceAll("(..)(?!$)", "$1 ")));
    assertEquals(3, lines.length);
  }

  @Test
  public void changingThePinAsksForTheOneSet() throws Exception {
    TestApp.configure(c -> c.getJSONObject("access").put("mode", "code-required"));
    TestApp.setDeviceId(ADMIN_DEVICE);
    enterPin("4321");
    MainActivity activity = TestApp.start();
    // Id 5 starts the PIN change. It asks for the current PIN first, rejects 1111, accepts 4321,
    // and then asks for the new PIN.
    shadowOf(activity).clickMenuItem(5);
    ShadowLooper.idleMainLooper();
    assertEquals("Enter your PIN", pinPrompt(activity));
    typePin(activity, "1111");
    assertEquals("The PIN is not correct.", TestApp.message(activity));
    typePin(activity, "4321");
    assertEquals("Choose a PIN", pinPrompt(activity));
    typePin(activity, "2468");
    // The PIN entry fragment is gone once the new PIN is chosen.
    assertNull(activity.getSupportFragmentManager().findFragmentByTag("Fragment-PIN-Entry"));

    // After the change the old PIN is refused and the new one opens the users page with its Add
    // user button.
    assertEquals("The PIN is not correct.", TestApp.message(enterPin("4321")));
    assertNotNull(TestApp.findButton(enterPin("2468").findViewById(app.R.id.content), "Add user"));
  }
}
