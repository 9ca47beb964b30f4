/*
 * Tests of the share page, opened through options id 2. Its layout holds an image followed by one
 * button per enabled share feature. share clicks a button, checks that a chooser was started and
 * returns the intent inside it. The first test checks the link texts, the APK file URI and one
 * analytics event per share. The second turns two features off and lowercases the button text
 * through the styles section.
 */
package app.registration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.widget.Button;
import android.widget.LinearLayout;

import app.base.MainActivity;
import app.base.TestApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class ShareScreenTest {
  private static LinearLayout openShare(MainActivity activity) {
    shadowOf(activity).clickMenuItem(2);
    ShadowLooper.idleMainLooper();
    return activity.findViewById(app.R.id.share_layout);
  }

  /** Clicks the button and returns the intent inside the chooser it starts. */
  private static Intent share(MainActivity activity, LinearLayout layout, int index) {
    layout.getChildAt(index).performClick();
    // Each call takes the next recorded start, so successive shares are read in order.
    Intent chooser = shadowOf(activity).getNextStartedActivity();
    assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
    return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
  }

  @Test
  public void eachButtonSharesItsLinkOrFile() {
    MainActivity activity = TestApp.start();
    LinearLayout layout = openShare(activity);
    // The image plus three buttons: app link, download link and APK file.
    assertEquals(4, layout.getChildCount());
    assertEquals("SHARE APP LINK", ((Button) layout.getChildAt(1)).getText().toString());

    Intent link = share(activity, layout, 1);
    assertEquals("text/plain", link.getType());
    // The app link is a store address built around the package name.
    assertEquals("https://play.google.com/store/apps/details?id=org.example.sample",
        link.getStringExtra(Intent.EXTRA_TEXT));
    assertEquals("https://example.org/sample.apk",
        share(activity, layout, 2).getStringExtra(Intent.EXTRA_TEXT));
    Intent file = share(activity, layout, 3);
    // The APK goes as a file stream, not as text.
    assertEquals("application/vnd.android.package-archive", file.getType());
    Uri stream = file.getParcelableExtra(Intent.EXTRA_STREAM);
    // The file URI comes from the FileProvider authority with the shared path. TestApp clears the
    // provider's cached roots on start, so it resolves to this test's cache folder.
    assertEquals("content://app.base.fileprovider/shared/SampleApp.apk", stream.toString());
    // Three shares above give three events.
    assertEquals(3, TestApp.app().getAnalytics().getEvents().size());
  }

  @Test
  public void buttonsFollowTheFeaturesAndTextTransform() throws Exception {
    TestApp.configure(c -> {
      // Feature flags are strings, and "false" drops the matching button.
      c.getJSONObject("features").put("share-app-link", "false").put("share-apk-file", "false");
      c.getJSONObject("styles").getJSONObject("ui.share.button").put("text-transform", "lowercase");
    });
    LinearLayout layout = openShare(TestApp.start());
    // Only the image and the download-link button remain, and the text-transform style makes the
    // label lowercase.
    assertEquals(2, layout.getChildCount());
    assertEquals("share download link", ((Button) layout.getChildAt(1)).getText().toString());
    assertTrue(layout.getChildAt(0) instanceof android.widget.ImageView);
  }
}
