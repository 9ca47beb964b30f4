/*
 * Robolectric tests of the start-up access checks. Each test adjusts the configuration and device
 * id through TestApp, starts the main activity, and checks whether the home fragment appears,
 * which message shows, and whether OK finishes the activity. The tests expect LISTED to be allowed
 * and OTHER to be refused.
 */
package app.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import androidx.appcompat.app.AlertDialog;

import android.Manifest;
import android.content.pm.PackageManager;
import android.widget.EditText;

import fragments.AccessCodeDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.text.SimpleDateFormat;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class AccessCheckTest {
  private static final String LISTED = "0123456789abcdef";
  private static final String OTHER = "00000000000000a7";

  private static void mode(String mode) throws Exception {
    // Changes only the mode in the configuration's access section, before the next start.
    TestApp.configure(c -> c.getJSONObject("access").put("mode", mode));
  }

  private static boolean homeShown(MainActivity activity) {
    return activity.getSupportFragmentManager().findFragmentByTag("Fragment-Home") != null;
  }

  @Test
  public void restrictedDevicesOpenOnlyForListedOnes() throws Exception {
    mode("restricted-devices");
    TestApp.setDeviceId(LISTED);
    assertTrue(homeShown(TestApp.start()));

    TestApp.setDeviceId(OTHER);
    TestApp.start();
    MainActivity activity = TestApp.turn();
    assertFalse(homeShown(activity));
    // The expected text shows OTHER's id as a7.
    assertEquals("This device (a7) may not open this app.", TestApp.message(activity));
    TestApp.clickOk(activity);
    assertTrue(activity.isFinishing());
  }

  @Test
  public void codeRequiredOpensForListedDeviceOrStoredCode() throws Exception {
    mode("code-required");
    TestApp.setDeviceId(LISTED);
    assertTrue(homeShown(TestApp.start()));

    TestApp.setDeviceId(OTHER);
    MainActivity activity = TestApp.start();
    // The code the activity derives for OTHER is stored under "access-code" with commit, so it is
    // written before the next start, which then opens home without asking.
    String code = activity.hashAccessCode(OTHER);
    TestApp.app().getPreferences().edit().putString("access-code", code).commit();
    assertTrue(homeShown(TestApp.start()));
  }

  @Test
  public void accessCodeDialogRefusesWrongCodeAndSavesRightOne() throws Exception {
    mode("code-required");
    TestApp.setDeviceId(OTHER);
    TestApp.start();
    MainActivity activity = TestApp.turn();
    AlertDialog dialog = (AlertDialog) ((AccessCodeDialog) activity.getSupportFragmentManager()
        .findFragmentByTag("Fragment-Users-Input-Access-Code")).getDialog();
    EditText input = TestApp.find(dialog.getWindow().getDecorView(), EditText.class);
    // A wrong code keeps the dialog showing beside the refusal message.
    input.setText("123 456");
    TestApp.click(dialog, AlertDialog.BUTTON_POSITIVE);
    assertEquals("The access code is not correct.", TestApp.message(activity));
    assertTrue(dialog.isShowing());

    String code = activity.hashAccessCode(OTHER);
    // The right code with a space after its third digit is still accepted, and it is saved without
    // the space.
    input.setText(code.substring(0, 3) + " " + code.substring(3));
    TestApp.click(dialog, AlertDialog.BUTTON_POSITIVE);
    assertFalse(dialog.isShowing());
    assertTrue(homeShown(activity));
    assertEquals(code, TestApp.app().getPreferences().getString("access-code", ""));

    TestApp.app().getPreferences().edit().remove("access-code").commit();
    MainActivity again = TestApp.start();
    dialog = (AlertDialog) ((AccessCodeDialog) again.getSupportFragmentManager()
        .findFragmentByTag("Fragment-Users-Input-Access-Code")).getDialog();
    // With no stored code, Cancel on the dialog finishes the activity.
    TestApp.click(dialog, AlertDialog.BUTTON_NEGATIVE);
    assertTrue(again.isFinishing());
  }

  @Test
  public void permissionIsExplainedAndItsAnswerDecides() throws Exception {
    TestApp.configure(c -> c.getJSONObject("access").put("requires-permission", true));
    MainActivity activity = TestApp.start();
    assertFalse(homeShown(activity));
    // OK on the explanation asks for READ_PHONE_STATE. The test then gives the answer to request
    // code 200 itself, first denied and then granted.
    TestApp.clickOk(activity);
    String permission = Manifest.permission.READ_PHONE_STATE;
    assertEquals(permission, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
    activity.onRequestPermissionsResult(200, new String[] {permission},
        new int[] {PackageManager.PERMISSION_DENIED});
    assertEquals("Device ID not found", TestApp.message(activity));
    TestApp.clickOk(activity);
    assertTrue(activity.isFinishing());
    assertFalse(homeShown(activity));

    activity = TestApp.start();
    TestApp.clickOk(activity);
    shadowOf(TestApp.app()).grantPermissions(permission);
    activity.onRequestPermissionsResult(200, new String[] {permission},
        new int[] {PackageManager.PERMISSION_GRANTED});
    // Idling lets the start go on after the grant, so home shows.
    ShadowLooper.idleMainLooper();
    assertTrue(homeShown(activity));
  }

  @Test
  public void noDeviceIdExits() throws Exception {
    mode("code-required");
    // A null device id stops even a code-required start with a message.
    TestApp.setDeviceId(null);
    MainActivity activity = TestApp.start();
    assertEquals("Device ID not found", TestApp.message(activity));
    TestApp.clickOk(activity);
    assertTrue(activity.isFinishing());
  }

  @Test
  public void codeAlgorithmsGiveDigitsOfTheConfiguredLength() throws Exception {
    for (String algorithm : new String[] {"A", "BB", "C", "HMAC"}) {
      // The loop variable is effectively final, so the lambda can capture it. Each pass starts
      // over with an 8-digit length and another algorithm name.
      TestApp.configure(c -> {
        c.getJSONObject("access").put("code-length", 8);
        c.getJSONObject("access").getJSONObject("settings")
            .put("access-code-algorithm", algorithm);
      });
      MainActivity activity = TestApp.start();
      String code = activity.hashAccessCode(LISTED);
      assertTrue(algorithm + " " + code, code.matches("[0-9]{8}"));
      // Spaces around the id give the same code, and another id gives a different one.
      assertEquals(code, activity.hashAccessCode(" " + LISTED + " "));
      assertNotEquals(code, activity.hashAccessCode(OTHER));
    }
  }

  @Test
  public void expiredTrialShowsItsMessageOnceThenFinishes() throws Exception {
    TestApp.configure(c -> c.getJSONObject("trial").put("enabled", true));
    MainActivity fresh = TestApp.start();
    assertNull(TestApp.message(fresh));
    assertFalse(fresh.getAdController().isLoaded());

    // 40L keeps the product in long: 40 × 24 × 3600 × 1000 is 3,456,000,000 ms, above the int
    // maximum of 2,147,483,647. Forty days also exceed TrialPolicy's default length of 30 days.
    String longAgo = new SimpleDateFormat("yyyy-MM-dd").format(
        new Date(System.currentTimeMillis() - 40L * 24 * 3600 * 1000));
    TestApp.app().getPreferences().edit().putString("start-date", longAgo).commit();
    MainActivity expired = TestApp.start();
    // Ads load once the trial is over, while a fresh trial leaves them unloaded.
    assertTrue(expired.getAdController().isLoaded());
    assertEquals("The trial period is over.", TestApp.message(expired));
    TestApp.clickOk(expired);
    assertTrue(expired.isFinishing());
    // The next start finishes at once, because the stored start date is still past the trial.
    assertTrue(TestApp.start().isFinishing());
  }
}
