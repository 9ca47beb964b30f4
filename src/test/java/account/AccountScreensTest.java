/*
 * Robolectric tests that drive the account screens as a user would. press fills a page's text
 * fields in order and clicks a button by its label, assertLogin checks the login page's status
 * line, and message reads the open message dialog. Each test starts with one account already
 * signed up and signed in through the Account item.
 */
package account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.base.MainActivity;
import fragments.MessageDialog;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/** The account screens, from the launcher's Account option, with Ann signed up first. */
@RunWith(RobolectricTestRunner.class)
public class AccountScreensTest {
  private MainActivity activity;

  @Before
  public void signUpFromTheAccountOption() {
    activity = Robolectric.setupActivity(MainActivity.class);
    ShadowLooper.idleMainLooper();
    // The first Sign up only opens the form; the second fills e-mail, name and password.
    shadowOf(activity).clickMenuItem(3); // Account
    press("Sign up");
    press("Sign up", "ann@example.org", "Ann", "secret");
  }

  @Test
  public void signUpThenSignIn() {
    assertLogin("Signed in as Ann (ann@example.org)");
    activity.onSignUpRequested();
    press("Sign up", "bob@example.org", "Bob", "other");
    // assertLogin checks a prefix, so this line matches without the e-mail part.
    assertLogin("Signed in as Bob");
    activity.onSignInRequested();
    // Signing in takes two pages: the e-mail first, then the password.
    press("Sign in", "ann@example.org");
    press("Sign in", "secret");
    assertLogin("Signed in as Ann");
  }

  @Test
  public void takenEmailEmptyFieldAndWrongPasswordAreRefused() {
    activity.onSignUpRequested();
    press("Sign up", "ann@example.org", "Other", "x");
    assertEquals("An account with this e-mail exists already.", message());
    press("Sign up", "new@example.org", "", "x");
    assertEquals("Please fill in every field.", message());
    activity.onSignInRequested();
    press("Sign in", "ann@example.org");
    press("Sign in", "wrong");
    assertEquals("The password is not correct.", message());
    assertTrue(page() instanceof EnterPasswordFragment);
  }

  @Test
  public void changePasswordThenSignInWithTheNewOne() {
    press("Change password");
    press("OK", "secret", "newer");
    activity.onSignInRequested();
    press("Sign in", "ann@example.org");
    // The old password is refused, which leaves the password page open.
    press("Sign in", "secret");
    assertTrue(page() instanceof EnterPasswordFragment);
    press("Sign in", "newer");
    assertLogin("Signed in as Ann");
  }

  @Test
  public void changeProfile() {
    press("Change profile");
    press("OK", "Anna");
    assertLogin("Signed in as Anna (ann@example.org)");
  }

  @Test
  public void deleteSignsOutAndForgetsTheAccount() {
    press("Delete account");
    // The first press opens a page, and the second presses the button with the same label on that
    // page.
    press("Delete account");
    assertLogin("Sign up");
    press("Sign in");
    press("Sign in", "ann@example.org");
    assertEquals("No account has this e-mail.", message());
  }

  /** Types the texts into the shown page's fields in order, then presses the button. */
  private void press(String button, String... texts) {
    // Idling first lets pending fragment changes finish, so page() returns the page just shown.
    ShadowLooper.idleMainLooper();
    List<View> views = new ArrayList<>();
    collect(page().requireView(), views);
    int next = 0;
    for (View view : views) {
      // Fields fill in depth-first view order; extra fields stay untouched and extra texts are
      // ignored.
      if (view instanceof EditText && next < texts.length) {
        ((EditText) view).setText(texts[next++]);
      }
    }
    for (View view : views) {
      // Only the first button with exactly this label is clicked; when none matches, nothing
      // happens.
      if (view instanceof Button && button.equals(((Button) view).getText().toString())) {
        view.performClick();
        break;
      }
    }
    ShadowLooper.idleMainLooper();
  }

  private void assertLogin(String text) {
    assertTrue(page() instanceof LoginFragment);
    List<View> views = new ArrayList<>();
    collect(page().requireView(), views);
    assertTrue(views.stream().anyMatch(view -> view instanceof TextView
        && ((TextView) view).getText().toString().startsWith(text)));
  }

  private static void collect(View view, List<View> views) {
    views.add(view);
    if (view instanceof ViewGroup) {
      for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
        collect(((ViewGroup) view).getChildAt(i), views);
      }
    }
  }

  private Fragment page() {
    return activity.getSupportFragmentManager().findFragmentById(app.R.id.content);
  }

  /**
   * Throws a NullPointerException when no message dialog is shown, since the tag lookup then gives
   * null.
   */
  private String message() {
    return ((MessageDialog) activity.getSupportFragmentManager()
        .findFragmentByTag("Fragment-Message")).getMessage().getBody();
  }
}
