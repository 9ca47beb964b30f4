/*
 * Starts the launcher activity once under Robolectric and prints to standard output the toolbar
 * title, each drawer item, and the visible texts and page addresses inside the content area. main
 * runs the single test through JUnitCore, prints any failure traces to standard error and exits
 * with 0 on success or 1 on failure.
 */
package app.base;

import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.google.android.material.navigation.NavigationView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import static org.robolectric.Shadows.shadowOf;

/**
 * Not a test (surefire's default includes skip it): starts the app's launcher activity under
 * Robolectric and prints what its first screen shows. Run it as the README says.
 */
@RunWith(RobolectricTestRunner.class)
public class ManualRun {
  public static void main(String[] args) {
    // JUnitCore honours @RunWith, so the Robolectric runner still sets up the Android environment
    // when this is started from main.
    Result result = JUnitCore.runClasses(ManualRun.class);
    result.getFailures().forEach(f -> System.err.println(f.getTrace()));
    System.exit(result.wasSuccessful() ? 0 : 1);
  }

  @Test
  public void run() {
    // try-with-resources closes the controller when the block ends.
    try (ActivityController<MainActivity> controller =
             Robolectric.buildActivity(MainActivity.class).setup()) {
      ShadowLooper.idleMainLooper();
      MainActivity activity = controller.get();
      Toolbar toolbar = activity.findViewById(app.R.id.toolbar);
      System.out.println("Title: " + toolbar.getTitle());
      Menu menu = ((NavigationView) activity.findViewById(app.R.id.nav)).getMenu();
      for (int i = 0; i < menu.size(); i++) {
        System.out.println("Menu item: " + menu.getItem(i).getTitle());
      }
      printTexts(activity.findViewById(app.R.id.content));
    }
  }

  /**
   * A depth-first walk in which a view that is not VISIBLE prunes its whole subtree. WebView is
   * tested before ViewGroup because WebView is itself a ViewGroup; in the other order the page
   * address would never be printed. TextView also covers buttons and edit fields, which are
   * subclasses.
   */
  private static void printTexts(View view) {
    if (view.getVisibility() != View.VISIBLE) {
      return;
    }
    if (view instanceof TextView) {
      System.out.println("Text: " + ((TextView) view).getText());
    } else if (view instanceof WebView) {
      // The shadow reports the address last passed to loadUrl.
      System.out.println("Page: " + shadowOf((WebView) view).getLastLoadedUrl());
    } else if (view instanceof ViewGroup) {
      ViewGroup group = (ViewGroup) view;
      for (int i = 0; i < group.getChildCount(); i++) {
        printTexts(group.getChildAt(i));
      }
    }
  }
}
