/*
 * Robolectric tests of the navigation drawer built from the configured menu. tapItem runs the item
 * whose id is 1000 plus its position, idles the looper, and returns the next activity the main
 * activity started, or null. The tests cover item icons, the pages the document and feed items
 * open, the intents of the other items, the one-time rating prompt and right-to-left layout.
 */
package app.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.Menu;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.google.android.material.navigation.NavigationView;

import feedview.FeedFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class DrawerMenuTest {
  private static Intent tapItem(MainActivity activity, int position) {
    Menu menu = ((NavigationView) activity.findViewById(app.R.id.nav)).getMenu();
    menu.performIdentifierAction(1000 + position, 0);
    ShadowLooper.idleMainLooper();
    // getNextStartedActivity takes the intent off Robolectric's queue, so each call sees a newer
    // start.
    return shadowOf(activity).getNextStartedActivity();
  }

  @Test
  public void itemsCarryTheirIcons() {
    Menu menu = ((NavigationView) TestApp.start().findViewById(app.R.id.nav)).getMenu();
    assertNotNull(menu.getItem(0).getIcon());
    assertNotNull(menu.getItem(1).getIcon());
    // The third item is expected to have no icon.
    assertNull(menu.getItem(2).getIcon());
  }

  @Test
  public void documentAndFeedItemsOpenTheirPages() {
    MainActivity activity = TestApp.start();
    tapItem(activity, 0);
    assertEquals("About", activity.getSupportActionBar().getTitle());
    // The document page is numbered 8 and the feed page 9, as getCurrentPage reports them.
    assertEquals(8, activity.getCurrentPage());

    tapItem(activity, 1);
    assertEquals("News", activity.getSupportActionBar().getTitle());
    assertEquals(9, activity.getCurrentPage());
    View list = activity.getSupportFragmentManager().findFragmentByTag("Fragment-Feed").getView();
    // Clicking the first text view of the list opens entry 0 in a feed fragment under the same
    // tag.
    TestApp.find(list, TextView.class).performClick();
    ShadowLooper.idleMainLooper();
    FeedFragment entry = (FeedFragment) activity.getSupportFragmentManager()
        .findFragmentByTag("Fragment-Feed");
    assertEquals(0, entry.requireArguments().getInt("link-index"));
    WebView page = TestApp.find(entry.requireView(), WebView.class);
    // An outside link is handed to another app, while an asset page loads inside the WebView.
    shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "https://example.org/");
    assertEquals("https://example.org/",
        shadowOf(activity).getNextStartedActivity().getDataString());
    String home = "file:///android_asset/documents/home.html";
    shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, home);
    assertEquals(home, shadowOf(page).getLastLoadedUrl());

    // Index 1 of the news feed is expected to start a view intent for its link rather than open a
    // page.
    activity.openFeedOrLink("news", 1);
    assertEquals("https://example.org/news",
        shadowOf(activity).getNextStartedActivity().getDataString());
  }

  @Test
  public void otherItemsStartTheirIntents() {
    MainActivity activity = TestApp.start();
    assertEquals("fb://page/123456789", tapItem(activity, 2).getDataString());
    Intent image = tapItem(activity, 3);
    assertEquals(ImageViewerActivity.class.getName(), image.getComponent().getClassName());
    assertEquals("illustrations/sample.png", image.getStringExtra("image-filename"));
    // The app-rating item uses the same market link that RatingPrompt opens.
    assertEquals("market://details?id=org.example.sample", tapItem(activity, 4).getDataString());
    assertEquals("http://example.org", tapItem(activity, 5).getDataString());
    // Item 6 dials the number instead of viewing it.
    Intent call = tapItem(activity, 6);
    assertEquals(Intent.ACTION_DIAL, call.getAction());
    assertEquals("tel:+15550100", call.getDataString());
  }

  @Test
  public void ratingPromptAsksOnceTheAppOpensAndOpensTheStore() throws Exception {
    TestApp.configure(c -> {
      c.put("rating-prompt", true);
      c.getJSONObject("access").put("mode", "restricted-devices");
    });
    TestApp.setDeviceId("00000000000000a7");
    // A refused device gets the refusal message, not the rating prompt.
    assertEquals("This device (a7) may not open this app.", TestApp.message(TestApp.start()));

    TestApp.setDeviceId("0123456789abcdef");
    MainActivity activity = TestApp.start();
    assertEquals("Do you enjoy this app? Please rate it.", TestApp.message(activity));
    TestApp.clickOk(activity);
    assertEquals("market://details?id=org.example.sample",
        shadowOf(activity).getNextStartedActivity().getDataString());
    // The second start shows no prompt, because the first one stored the rating-prompted flag.
    assertNull(TestApp.message(TestApp.start()));
  }

  @Test
  public void rightToLeftLanguageTurnsTheLayout() {
    // A stored right-to-left interface language turns the whole window's layout.
    TestApp.app().getPreferences().edit().putString("interface-language", "ar").commit();
    MainActivity activity = TestApp.start();
    assertEquals(View.LAYOUT_DIRECTION_RTL, activity.getWindow().getDecorView().getLayoutDirection());
    assertTrue(activity.isRtl());
  }
}
