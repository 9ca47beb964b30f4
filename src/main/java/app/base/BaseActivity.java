/*
 * Base screen for the app's activities: it hosts a fragment container, a navigation drawer and a
 * toolbar, and it gates content behind a configurable access check. checkAccessThenRun reads the
 * access mode from settings. Depending on the mode it grants access, checks the device against a
 * device list or a derived access code, shows registration, or covers the content with a
 * calculator or game lock screen. A lock screen hides the current fragment and records the page
 * beneath it in pageBeforeSecurity, and unlocking runs resetFragments, which removes the lock and
 * restores that page. Stopping or leaving the app marks the lock to be reapplied on the next
 * resume, and this state survives recreation through the saved instance bundle.
 */
package app.base;

import app.R;

import config.AppSettings;
import config.ShareHost;

import model.AccessConfig;
import model.AccessMode;
import model.ButtonType;
import model.DeviceEntry;
import model.DirectionSource;
import model.IconSource;
import model.MessageTemplate;
import model.PreferenceStore;
import model.SkipAction;
import model.TrialPolicy;

import common.AccessCallback;
import common.ConfirmAction;
import common.DialogHelper;
import common.FontSpan;
import common.NavigationCallbacks;
import app.common.SettingsHost;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.SpannableString;
import android.text.Spanned;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.graphics.ColorUtils;
import androidx.core.graphics.Insets;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.core.view.DisplayCutoutCompat;
import androidx.core.view.GravityCompat;
import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.WindowInsetsControllerCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.navigation.NavigationView;

import fragments.AccessCodeDialog;
import fragments.CalculatorFragment;
import fragments.DocumentFragment;
import fragments.FallingBlocksFragment;
import fragments.FontChooserDialog;
import app.registration.GameBaseFragment;
import app.registration.GameFragment;
import app.registration.GameUpScreen;
import fragments.KeyboardResizeDialog;
import app.registration.ListSettingFragment;
import fragments.Message;
import fragments.MessageDialog;
import fragments.MessageListener;
import fragments.PinEntryFragment;
import fragments.SettingsFragment;
import app.registration.ShareFragment;
import app.registration.TimeSettingDialogFragment;
import app.registration.UserAddFragment;
import app.registration.UsersExportFragment;

import account.AccountHost;
import account.ChangePasswordFragment;
import account.ChangeProfileFragment;
import account.DeleteAccountFragment;
import account.EnterPasswordFragment;
import account.LoginFragment;
import account.SignInFragment;
import account.SignUpFragment;

import feedview.FeedFragment;

import app.settings.SettingItem;

import menu.MenuEntry;

import feed.FeedEntry;
import feed.FeedInfo;

import document.DocumentInfo;

import app.util.DateUtil;
import util.SessionStore;
import app.util.StringUtil;
import util.TextResources;

import language.LanguageSettings;

import rating.RatingPrompt;

import cache.CacheStore;

import fonts.FontDialogs;
import fonts.FontHost;
import fonts.FontItem;
import fonts.FontRequest;

import support.CodeCipher;
import app.display.ScreenUtil;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.EnumSet;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Subclasses supply the layout through createContentView and getContainerId. They may override the
 * empty hooks, such as onFragmentChangedHook, onContentReset and onFragmentsReady, which are
 * called after navigation or unlocking. Several settings-driven helpers return early or fall back
 * to defaults while no ShareHost has been set with setAppConfig.
 */
public abstract class BaseActivity extends AppCompatActivity implements SettingsHost,
    FontHost.FontListener, NavigationCallbacks, PinEntryFragment.PinEntryHost,
    CalculatorFragment.CalculatorHost, GameFragment.GameListener,
    AccountHost.AccountListener {

  /**
   * Source of AppSettings; until setAppConfig is called, getAppSettings returns null.
   */
  private ShareHost appConfig = null;
  private DrawerLayout drawerLayout;
  private NavigationView navigationView;
  private DialogHelper dialogHelper;
  private ActionBarDrawerToggle drawerToggle;
  private Toolbar toolbar;
  private boolean actionBarShown = true;
  /**
   * Rolling buffer of the last typed keys, uppercased and trimmed to the unlock code's length in
   * onKeyPressed; showGame empties it.
   */
  private final StringBuilder keyBuffer = new StringBuilder();
  /**
   * Fragment hidden under a lock screen by hideCurrentFragment. Only its tag is saved across
   * recreation, so restoreHiddenFragment falls back to finding it by that tag.
   */
  private Fragment hiddenFragment;
  private String hiddenFragmentTag;
  /**
   * Page id to return to after unlocking. updatePageState records it and resetFragments consumes
   * it and resets it to 0; 0 means no page is recorded.
   */
  private int pageBeforeSecurity = 0;
  /**
   * Counter behind the back stack entry names of the form tr-N; it grows by one on each
   * showFragment call.
   */
  private int transactionCounter = 0;
  /**
   * Callback of the last checkAccessThenRun call, kept so that a grant of permission request 200
   * can rerun the check with it.
   */
  private AccessCallback pendingCallback;
  private int currentPage = 0;
  /**
   * Guards ensureContentView so that setContentView runs at most once per instance.
   */
  private boolean contentInflated = false;
  /**
   * Set when the typed unlock sequence matched; it blocks further matching until showGame clears
   * it.
   */
  private boolean secretUnlocked;
  /**
   * True while the lock screen has been passed in a game mode; kept in the saved instance state.
   */
  private boolean securityUnlocked = false;
  /**
   * Set by updateSecurityState when the app is left. onResume then shows the lock screen again and
   * clears the flag only if a lock screen was actually shown.
   */
  private boolean relockSecurityScreen = false;

  protected void onPermissionDenied(int requestCode) {
    // A refused code 200 ends the access check as for a device whose id cannot be read.
    if (requestCode == 200) {
      showMessageAndExit("Device ID not found");
    }
  }

  protected void onReadyHook() {
  }

  protected boolean openUrlInBrowser(String url) {
    return openUri(url, Intent.ACTION_VIEW);
  }

  protected void onFeatureChanged(int i) {
  }

  /**
   * Request 200 reruns the access check with the callback stored by the last checkAccessThenRun.
   * Request 203 asks the share page, if it is still attached under its tag, to share its file.
   * Other codes are ignored.
   */
  protected void onPermissionGranted(int requestCode) {
    if (requestCode == 200) {
      checkAccessThenRun(pendingCallback);
    } else if (requestCode == 203) {
      Fragment fragment = getSupportFragmentManager().findFragmentByTag("Fragment-Share");
      if (fragment != null) {
        ((ShareFragment) fragment).shareFile();
      }
    }
  }

  protected SessionStore getSessionStore() {
    return getAppApplication().getSessionStore();
  }

  protected PreferenceStore getPreferenceStore() {
    return getAppSettings().getPreferenceStore();
  }

  /**
   * Re-requests insets on the toolbar so the listener installed by setupToolbar pads it again;
   * before a toolbar is set this does nothing.
   */
  public void requestInsets() {
    if (toolbar != null) {
      toolbar.requestApplyInsets();
    }
  }

  /**
   * FLAG_SECURE keeps the window content out of screenshots and off non-secure displays.
   */
  protected void enableSecureWindow() {
    Window window = getWindow();
    if (window != null) {
      window.setFlags(WindowManager.LayoutParams.FLAG_SECURE,
          WindowManager.LayoutParams.FLAG_SECURE);
    }
  }

  /**
   * Looks up text through the shared TextResources instance; the overload below also fills in
   * format arguments.
   */
  protected String translate(String key) {
    return TextResources.INSTANCE.lookup(key);
  }

  protected String translate(String key, Object... args) {
    return TextResources.INSTANCE.format(key, args);
  }

  /**
   * Decides whether the registration screen must be shown. An already registered user never sees
   * it, and with no stored skip date it is always shown. With a skip date, the configured skip
   * action decides: EVERY_TIME shows it, NEVER_AGAIN hides it, and AFTER_DAYS shows it again once
   * enough days have passed.
   */
  private boolean shouldShowRegistration() {
    boolean isRegistrationNeeded = false;
    if (isAlreadyRegistered()) {
      return isRegistrationNeeded;
    }
    SharedPreferences prefs = getPreferences();
    // Date in yyyy-MM-dd form; an empty value means the user never skipped.
    String skipDate = prefs.getString("registration-skip-date", "");
    isRegistrationNeeded = true;
    if (StringUtil.isNotEmpty(skipDate)) {
      AccessConfig accessConfig = getAccessConfig();
      String skipOption = accessConfig.getSettings().getString("register-skip-action",
          SkipAction.EVERY_TIME.getValue());
      if (StringUtil.isNotEmpty(skipOption)) {
        // An unknown action value yields null, which leaves the result true.
        SkipAction action = SkipAction.fromValue(skipOption);
        if (action != null) {
          switch (action) {
            case EVERY_TIME:
              isRegistrationNeeded = true;
              break;
            case NEVER_AGAIN:
              isRegistrationNeeded = false;
              break;
            case AFTER_DAYS:
              SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
              try {
                Date skipped = df.parse(skipDate);
                if (skipped != null) {
                  // Example: skipped two days ago with the default limit of 3 gives 2 >= 3, which
                  // is false, so registration stays skipped; from the third day on it is shown
                  // again.
                  long days = DateUtil.elapsed(skipped, DateUtil.now(),
                      TimeUnit.DAYS);
                  int maxAge = accessConfig.getSettings().getInt(
                      "register-skip-days", 3);
                  isRegistrationNeeded = days >= maxAge;
                }
              } catch (ParseException ex) {
                ex.printStackTrace();
              }
              break;
          }
        }
      }
    }
    return isRegistrationNeeded;
  }

  protected void setActionBarShown(boolean shown) {
    this.actionBarShown = shown;
  }

  /**
   * The top of the visible window frame is 0 before the window is laid out or while the status bar
   * is hidden. In that case the platform status_bar_height dimension is used instead, and if that
   * resource is missing the result stays 0.
   */
  public int getStatusBarHeight() {
    Rect rect = new Rect();
    View decorView = getWindow().getDecorView();
    decorView.getWindowVisibleDisplayFrame(rect);
    int statusBarHeight = Math.max(rect.top, 0);
    if (statusBarHeight == 0) {
      int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
      if (resourceId > 0) {
        statusBarHeight = getResources().getDimensionPixelSize(resourceId);
      }
    }
    return statusBarHeight;
  }

  protected int dpToPx(int dp) {
    return ScreenUtil.dpToPx(this, dp);
  }

  /**
   * Puts the window edge to edge and pads the toolbar so that its content clears the status bar
   * and any side bar or cutout.
   */
  protected void setupToolbar(Toolbar toolbar) {

    Window window = getWindow();
    // Content now draws under the system bars, so insets have to be applied by hand, as the
    // listener below does.
    WindowCompat.setDecorFitsSystemWindows(window, false);

    // The bar colors are set to transparent only below API 35; on newer versions these calls are
    // skipped.
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.VANILLA_ICE_CREAM) {
      window.setStatusBarColor(Color.TRANSPARENT);
      window.setNavigationBarColor(Color.TRANSPARENT);
    }

    if (toolbar != null) {

      // Picks dark or light status bar icons so they contrast with the toolbar background color.
      setStatusBarLight(getActionBarColor());

      ViewCompat.setOnApplyWindowInsetsListener(toolbar,
          new OnApplyWindowInsetsListener() {
            @Override
            public WindowInsetsCompat onApplyWindowInsets(View v, WindowInsetsCompat insets) {
              Insets systemBars =
                  insets.getInsets(WindowInsetsCompat.Type.systemBars());

              DisplayCutoutCompat cutout = insets.getDisplayCutout();
              int safeLeft = (cutout != null) ? cutout.getSafeInsetLeft() : 0;
              int safeRight = (cutout != null) ? cutout.getSafeInsetRight() : 0;
              // Takes the larger of the bar inset and the cutout inset on each side. For example,
              // a 0 px bar inset and a 90 px cutout on the left give 90 px of left padding.
              int paddingLeft = Math.max(systemBars.left, safeLeft);
              int paddingRight = Math.max(systemBars.right, safeRight);

              // The bottom padding is kept as it was; only the top takes the status bar height.
              v.setPadding(paddingLeft, systemBars.top, paddingRight, v.getPaddingBottom());
              return insets;
            }
          });
    }
  }

  protected ActionBarDrawerToggle getDrawerToggle() {
    return drawerToggle;
  }

  protected AppApplication getAppApplication() {
    return (AppApplication) getApplicationContext();
  }

  /**
   * Installs the activity-wide back behavior and keeps the current page id in step with the back
   * stack.
   */
  private void registerBackHandler() {

    OnBackPressedCallback callback =
        new OnBackPressedCallback(true) {
          @Override
          public void handleOnBackPressed() {
            // Subclasses can consume back presses by overriding shouldInterceptBack.
            if (shouldInterceptBack()) {
              return;
            }
            // A pop would bring a page out over the cover screen, so back leaves the app instead
            // and keeps the pages under the cover.
            if (isSecurityPage(getCurrentPage())
                && (getSupportFragmentManager().getBackStackEntryCount() > 0)) {
              moveTaskToBack(true);
              return;
            }

            // The callback disables itself before redispatching. The dispatcher then falls through
            // to the default handling, popping the back stack or finishing, instead of calling
            // this callback again. The finally block re-enables it even if that handling throws.
            setEnabled(false);
            try {
              getOnBackPressedDispatcher().onBackPressed();
            } finally {
              setEnabled(true);
            }
          }
        };

    getOnBackPressedDispatcher().addCallback(this, callback);

    // After every push or pop, the page id is read again from the fragment now in the container.
    getSupportFragmentManager()
        .addOnBackStackChangedListener(
            () -> {
              syncPageFromFragment();
              onFragmentChangedHook();
            });
  }

  /**
   * Light backgrounds get dark status bar icons, judged by the luminance test in isLightColor.
   */
  private void setStatusBarLight(int backgroundColor) {
    boolean lightBackground = isLightColor(backgroundColor);

    Window window = getWindow();
    View decorView = window.getDecorView();

    WindowInsetsControllerCompat controller =
        WindowCompat.getInsetsController(window, decorView);

    controller.setAppearanceLightStatusBars(lightBackground);
  }

  /**
   * The action bar height is 0 before layout, so the theme's actionBarSize attribute is converted
   * to pixels instead.
   */
  public int getActionBarHeight() {
    int height = getSupportActionBar().getHeight();
    if (height == 0) {
      TypedValue tv = new TypedValue();
      if (getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true)) {
        height =
            TypedValue.complexToDimensionPixelSize(tv.data, getResources().getDisplayMetrics());
      }
    }
    return height;
  }

  protected boolean shouldInterceptBack() {
    return false;
  }

  protected Drawable getDrawable(int resourceId, int color) {
    return ScreenUtil.getDrawable(this, resourceId, color);
  }

  /**
   * Sets the window flags for legacy fullscreen; exitFullscreen reverses the same three flags.
   */
  public void setFullscreenFlags() {
    Window window = getWindow();
    window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    window.addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
    window.clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
  }

  /**
   * Clears only the hide-navigation and immersive bits that hideSystemUi adds, keeping every other
   * system UI bit.
   */
  public void clearFullscreenFlags() {
    Window window = getWindow();
    View decorView = window.getDecorView();
    int uiOptions = decorView.getSystemUiVisibility();
    uiOptions &= ~View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
    uiOptions &= ~View.SYSTEM_UI_FLAG_IMMERSIVE;
    decorView.setSystemUiVisibility(uiOptions);
  }

  /**
   * Applies a translated label. With a typeface, the title becomes a spanned string in that font
   * and the condensed title keeps the plain text. A missing translation with a typeface gives an
   * empty title; without a typeface, the null text is passed on as it is.
   */
  protected void setMenuTitle(MenuItem item, String label, Typeface typeface) {
    if (item != null) {
      String text = translate(label);
      if (typeface != null) {
        if (text != null) {
          SpannableString spannable = new SpannableString(text);
          spannable.setSpan(new FontSpan(typeface), 0, spannable.length(), 0);
          item.setTitle(spannable);
          item.setTitleCondensed(text);
        } else {
          item.setTitle("");
        }
      } else {
        item.setTitle(text);
      }
    }
  }

  protected void clearTransactionPin() {
    AppSettings appSettings = getAppSettings();
    if (appSettings != null) {
      // Once the stored pin is removed, hasTransactionPin reports false.
      appSettings.getPreferenceStore().remove("transaction-pin");
    }
  }

  /**
   * Follows the direction chosen by getLayoutDirection, so each call also stores that direction in
   * the preference store.
   */
  protected boolean isRtl() {
    return getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;
  }

  /**
   * Uses the window token of the fragment in the container; nothing happens if the container is
   * empty or the fragment has no view yet.
   */
  protected void hideKeyboard() {
    Fragment fragment = getSupportFragmentManager().findFragmentById(getContainerId());
    if (fragment != null) {
      InputMethodManager imm =
          (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
      View view = fragment.getView();
      if (view != null) {
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
      }
    }
  }

  public void exitFullscreen() {
    Window window = getWindow();
    window.addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
    window.clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
    window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
  }

  /**
   * Adds the hide-navigation and immersive bits to whatever system UI visibility bits are already
   * set.
   */
  public void hideSystemUi() {
    View decorView = getWindow().getDecorView();
    int uiOptions = decorView.getSystemUiVisibility();
    uiOptions |= View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
    uiOptions |= View.SYSTEM_UI_FLAG_IMMERSIVE;
    decorView.setSystemUiVisibility(uiOptions);
  }

  /**
   * Reflects the real action bar, while isActionBarShown returns the flag kept by hideActionBar
   * and showActionBar.
   */
  protected boolean isActionBarShowing() {
    ActionBar actionBar = getSupportActionBar();
    return (actionBar != null) && actionBar.isShowing();
  }

  public boolean isActionBarShown() {
    return actionBarShown;
  }

  /**
   * True only while FLAG_FULLSCREEN is among the window's current attribute flags.
   */
  public boolean isFullscreen() {
    return (getWindow().getAttributes().flags &
        WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0;
  }

  public boolean isTablet() {
    return ScreenUtil.isTablet(this);
  }

  public boolean isLandscape() {
    return ScreenUtil.isLandscape(this);
  }

  private DeviceStore getDeviceIdStore() {
    return getAppApplication().getDeviceStore();
  }

  protected CacheStore getCacheStore() {
    return getAppApplication().getCacheStore();
  }

  protected void setMenuIcon(MenuItem item, int resId, int color) {
    if (item != null) {
      Drawable icon = getDrawable(resId, color);
      if (icon != null) {
        item.setIcon(icon);
      }
    }
  }

  /**
   * Id of the view that hosts page fragments. It is 0 here, so subclasses that use the fragment
   * helpers must override it.
   */
  protected int getContainerId() {
    return 0;
  }

  /**
   * Colors the drawer background, item text and item icons from the ui.drawer settings. Values
   * that cannot be parsed fall back to a white background and black text and icons. Fonts are
   * applied afterwards, and the drawer arrow is tinted like the action bar.
   */
  protected void applyDrawerTheme() {
    AppSettings settings = getAppSettings();
    if (settings != null) {
      NavigationView navigationView = getNavigationView();

      int background = ScreenUtil.parseColor(
          settings.getString("ui.drawer", "background-color"), Color.WHITE);
      navigationView.setBackgroundColor(background);

      // Unchecked, checked and default states all map to one color, so a selected item is not
      // colored differently.
      int[][] states = new int[][]{
          new int[]{-android.R.attr.state_checked},
          new int[]{android.R.attr.state_checked},
          new int[]{}
      };

      int textColor = ScreenUtil.parseColor(
          settings.getString("ui.drawer.item.text", "color"), Color.BLACK);

      int[] textColors = new int[]{textColor, textColor, textColor};

      int iconColor = ScreenUtil.parseColor(
          settings.getString("ui.drawer.item.icon", "color"), Color.BLACK);

      int[] iconColors = new int[]{iconColor, iconColor, iconColor};

      navigationView.setItemTextColor(new ColorStateList(states, textColors));
      navigationView.setItemIconTintList(new ColorStateList(states, iconColors));

      applyDrawerFonts();

      getDrawerToggle()
          .getDrawerArrowDrawable()
          .setColor(getActionBarTint());
    }
  }

  /**
   * Applies the configured drawer typeface and, when the language text scale is not 100, a text
   * size scaled from 14.
   */
  protected void applyDrawerFonts() {
    AppSettings settings = getAppSettings();
    if (settings != null) {
      Typeface typeface = loadTypeface("ui.drawer.item.text");

      float textSize = 0f;
      LanguageSettings lang = settings.getLanguage();
      if (lang != null) {
        int scale = lang.getTextScale();
        if (scale != 100) {
          // Example: a scale of 120 gives 120 * 14 = 1680, and 1680 / 100.0 = 16.8. A scale of
          // exactly 100 leaves 0, which means the size is not changed.
          textSize = (float) (scale * 14 / 100.0);
        }
      }

      NavigationView navigationView = getNavigationView();
      Menu menu = navigationView.getMenu();

      int itemCount = menu.size();
      for (int index = 0; index < itemCount; index++) {
        MenuItem item = menu.getItem(index);

        // Submenu items are styled first, then the parent item itself.
        Menu subMenu = item.getSubMenu();
        if (subMenu != null) {
          int subCount = subMenu.size();
          if (subCount > 0) {
            for (int subIndex = 0; subIndex < subCount; subIndex++) {
              MenuItem subItem = subMenu.getItem(subIndex);
              applyMenuItemFont(subItem, typeface, textSize);
            }
          }
        }

        applyMenuItemFont(item, typeface, textSize);
      }
    }
  }

  /**
   * With neither a typeface nor a positive size, the title is set back unchanged; otherwise a
   * FontSpan covers the whole title.
   */
  private void applyMenuItemFont(MenuItem item, Typeface typeface, float textSize) {
    if (typeface != null || textSize > 0) {
      CharSequence label = item.getTitle();
      SpannableString spannable = new SpannableString(label);
      spannable.setSpan(new FontSpan(typeface, this,
              textSize), 0, spannable.length(),
          Spanned.SPAN_INCLUSIVE_INCLUSIVE);

      item.setTitle(spannable);
    } else {
      CharSequence label = item.getTitle();
      item.setTitle(label);
    }
  }

  /**
   * The overflow drawable is mutated before tinting so the tint does not spread to other users of
   * the same drawable state.
   */
  protected void tintOverflowIcon(int toolbarId) {
    Toolbar toolbar = findViewById(toolbarId);
    if (toolbar != null) {
      Drawable overflow = toolbar.getOverflowIcon();
      if (overflow != null) {
        overflow = DrawableCompat.wrap(overflow.mutate());
        DrawableCompat.setTint(overflow, getActionBarTint());
        toolbar.setOverflowIcon(overflow);
      }
    }
  }

  protected String getActionBarTintColor() {
    AppSettings settings = getAppSettings();
    if (settings != null) {
      return settings.getString("ui.bar.action", "color");
    }
    return null;
  }

  /**
   * A missing or unparsable color falls back to white here, while the background in
   * getActionBarColor falls back to black.
   */
  protected int getActionBarTint() {
    return ScreenUtil.parseColor(getActionBarTintColor(), Color.WHITE);
  }

  protected String getActionBarBackground() {
    return getAppSettings().getString("ui.bar.action", "background-color");
  }

  protected int getActionBarColor() {
    return ScreenUtil.parseColor(getActionBarBackground(), Color.BLACK);
  }

  /**
   * Enforces the trial period when a trial policy is enabled. The first run stores today's date as
   * start-date, later runs parse it back, and an unparsable value leaves the start at today. Once
   * the policy reports expiry, its message is shown the first time, with an OK action that may
   * finish the activity. On later checks the activity finishes at once if the policy says so.
   */
  protected void checkStartDate() {
    AppSettings appSettings = getAppSettings();
    TrialPolicy policy = null;
    if (appSettings != null) {
      policy = appSettings.getTrialPolicy();
    }
    if ((policy != null) && policy.isEnabled()) {
      Calendar trialStart = Calendar.getInstance();
      trialStart.set(Calendar.HOUR, 0);
      SharedPreferences preferences = getPreferences();
      String storedStartDate = preferences.getString("start-date", "");
      SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
      if (StringUtil.isNotEmpty(storedStartDate)) {
        try {
          Date parsedDate = dateFormat.parse(storedStartDate);
          if (parsedDate != null) {
            trialStart.setTime(parsedDate);
          }
        } catch (ParseException exception) {
          exception.printStackTrace();
        }
      } else {
        SharedPreferences.Editor editor = preferences.edit();
        // The date saved on the first run is the one later runs compare against.
        editor.putString("start-date", dateFormat.format(trialStart.getTime()));
        editor.apply();
      }

      Calendar today = Calendar.getInstance();
      today.set(Calendar.HOUR, 0);
      if (policy.isExpired(trialStart, today)) {
        getAdController().load();

        ConfirmAction action = new ConfirmAction() {

          @Override
          public void run() {
            if (getAppSettings().getTrialPolicy().shouldFinish()) {
              finish();
            }
          }
        };

        // The notified flag is set before the dialog is shown, so the message appears only once
        // while the flag stays set.
        if (!appSettings.isTrialNotified()) {
          appSettings.setTrialNotified(true);
          showDialog("", policy.getMessage(), action, false);
        } else if (policy.shouldFinish()) {
          finish();
        }
      }
    }
  }

  protected AdController getAdController() {
    return null;
  }

  /**
   * Chooses left-to-right unless the settings ask for right-to-left, for an RTL interface
   * language, or for the text-based direction from getDefaultDirection. Each call also stores the
   * result as layout-direction in the preference store.
   */
  protected int getLayoutDirection() {
    AppSettings appSettings = getAppSettings();
    int direction = View.LAYOUT_DIRECTION_LTR;

    if (appSettings != null) {
      DirectionSource source = appSettings.getLayoutDirectionSource();
      if (source != null) {
        switch (source) {
          case RIGHT_TO_LEFT:
            direction = View.LAYOUT_DIRECTION_RTL;
            break;
          case FROM_INTERFACE_LANGUAGE:
            LanguageSettings langSettings = appSettings.getLanguage();
            if (langSettings != null && langSettings.getDirection().isRtl()) {
              direction = View.LAYOUT_DIRECTION_RTL;
            }
            break;
          case FROM_TEXT:
            // getDefaultDirection returns left-to-right here; subclasses can override it.
            direction = getDefaultDirection();
            break;
          default:
            break;
        }
      }

      appSettings.getPreferenceStore().putInt("layout-direction", direction);
    }
    return direction;
  }

  protected int getDefaultDirection() {
    return View.LAYOUT_DIRECTION_LTR;
  }

  /**
   * The home icon is refreshed after the direction changes, because updateHomeIcon picks the arrow
   * through isRtl.
   */
  protected void applyLayoutDirection() {
    int direction = getLayoutDirection();
    getWindow().getDecorView().setLayoutDirection(direction);
    updateHomeIcon();
  }

  /**
   * Sets the back arrow that points the right way for the layout direction, tinted with the action
   * bar color. Nothing happens before setupDrawer has created the toggle.
   */
  protected void updateHomeIcon() {

    if (drawerToggle != null) {

      int iconResId = R.drawable.back_arrow_ltr;

      if (isRtl()) {
        iconResId = R.drawable.back_arrow_rtl;
      }

      Drawable drawable = getDrawable(
          iconResId,
          getActionBarTint());

      drawerToggle.setHomeAsUpIndicator(drawable);
    }
  }

  protected boolean hasAppConfig() {
    return getAppSettings() != null;
  }

  /**
   * Any non-empty stored registered-user-id counts as registered.
   */
  private boolean isAlreadyRegistered() {
    SharedPreferences preferences = getPreferences();
    String userId =
        preferences.getString("registered-user-id", "");
    if (StringUtil.isNotEmpty(userId)) {
      Log.i("AB-Register", "User already registered");
      return true;
    }
    return false;
  }

  // Derives the expected access code for a device id with the configured algorithm.
  protected String hashAccessCode(String code) {
    // Surrounding whitespace is dropped before hashing, so ids that differ only in it give the
    // same code.
    String trimmed = code.trim();
    AccessConfig accessConfig = getAccessConfig();
    if (!accessConfig.hasSecret()) {
      accessConfig.setSecret("ACCESS_CODE_SECRET");
    }
    String hash;
    // The setting value selects A, BB or C; any other value uses the HMAC variant.
    String algorithm =
        accessConfig.getSettings()
            .getString("access-code-algorithm");
    if (algorithm.equals("A")) {
      hash = computeAlgorithmA(trimmed, accessConfig);
    } else if (algorithm.equals("BB")) {
      hash = computeAlgorithmB(trimmed, accessConfig);
    } else if (algorithm.equals("C")) {
      hash = computeAlgorithmC(trimmed, accessConfig);
    } else {
      hash = computeHmacCode(trimmed, accessConfig);
    }
    return hash;
  }

  /**
   * Starts from the BB result and turns it into a number with StringUtil.numericHash. It then adds
   * the sum of the input's hex digit values times 12347; for example, an input of 1a sums 1 + 10 =
   * 11 and adds 135817. The total is written with StringUtil.toFixedDigits and cut to the code
   * length.
   */
  private String computeAlgorithmC(String base, AccessConfig accessConfig) {
    String earlier = computeAlgorithmB(base, accessConfig);
    int number = StringUtil.numericHash(earlier);
    int otherHash = 0;
    for (int offset = 0; offset < base.length(); offset += 1) {
      otherHash +=
          Integer.parseInt(base.substring(offset, offset + 1), 16);
    }
    number += (otherHash * 12347);
    String result = StringUtil.toFixedDigits(number,
        accessConfig.getCodeLength());
    if (result.length() > accessConfig.getCodeLength()) {
      result = result.substring(0, accessConfig.getCodeLength());
    }
    return result;
  }

  /**
   * Keys HMAC-SHA256 with the configured secret and reads the digest as a non-negative integer.
   * That integer is reduced modulo 10^n - 1, then 10^(n-1) is added, where n is the code length;
   * with n = 6 the modulus is 999999 and 100000 is added. The result is formatted zero-padded to n
   * digits.
   */
  private String computeHmacCode(String base, AccessConfig accessConfig) {
    int codeLength;
    codeLength = accessConfig.getCodeLength();
    try {
      Mac mac = Mac.getInstance("HmacSHA256");
      mac.init(new SecretKeySpec(
          accessConfig.getSecret().getBytes(
              StandardCharsets.UTF_8), "HmacSHA256"));
      byte[] digest =
          mac.doFinal(base.getBytes(StandardCharsets.UTF_8));
      BigInteger value = new BigInteger(1, digest);
      BigInteger modulus =
          BigInteger.TEN.pow(codeLength)
              .subtract(BigInteger.ONE);
      value = value.mod(modulus).add(BigInteger.TEN.pow(codeLength - 1));
      String format = "%0" + codeLength + "d";
      return String.format(format, value);
    } catch (GeneralSecurityException ex) {
      // A missing HmacSHA256 implementation is raised as an AssertionError rather than returned to
      // the caller.
      throw new AssertionError("HmacSHA256 not available", ex);
    }
  }

  /**
   * Encodes the input with CodeCipher and reads the encoded text backwards, turning each character
   * into a digit as its code point mod 10. The digit string is padded by StringUtil.padLeft and
   * cut to the code length. Each digit is then shifted by the first encoded character's code
   * point, mod 10. Example: encoded AB gives 6 then 5, so 65; with length 2 and first code point
   * 65, 6 + 65 = 71 and 5 + 65 = 70 give 10.
   */
  private String computeAlgorithmA(String base, AccessConfig accessConfig) {
    CodeCipher cipher = new CodeCipher(accessConfig.getSecret());
    String encoded = cipher.encode(base);
    StringBuilder building = new StringBuilder();
    int offset = encoded.length() - 1;
    int lastDigit = 0;
    while (offset >= 0) {
      building.append(encoded.codePointAt(offset) % 10);
      // When the loop ends at offset 0, this holds the code point of the first encoded character;
      // it stays 0 if the encoded text is empty.
      lastDigit = encoded.codePointAt(offset);
      offset -= 1;
    }
    String padded =
        StringUtil.padLeft(building.toString(), accessConfig.getCodeLength())
            .substring(0, accessConfig.getCodeLength());
    building.setLength(0);
    offset = 0;
    while (offset < padded.length()) {
      int digit = Integer.parseInt(padded.substring(offset, offset + 1));
      digit += lastDigit;
      building.append(Integer.toString(digit % 10));
      offset += 1;
    }
    return building.toString();
  }

  /**
   * For codes longer than 4 digits, reorders the A result and shifts each digit mod 10 by the
   * product of the first two reordered digits plus its position; shorter codes are returned
   * unchanged. Example with 12345: taking last, third from last, middle part, second, second from
   * last, first gives 53241. Head is 5 * 3 = 15, and 5+15+0, 3+15+1, 2+15+2, 4+15+3, 1+15+4 mod 10
   * give 09920.
   */
  private String computeAlgorithmB(String base, AccessConfig accessConfig) {
    String previous = computeAlgorithmA(base, accessConfig);
    StringBuilder building = new StringBuilder();
    if (accessConfig.getCodeLength() > 4) {
      building.append(previous.charAt(previous.length() - 1));
      building.append(previous.charAt(previous.length() - 3));
      // The middle part runs from index 2 up to the third from last character; it is empty for 5
      // digits, so the length is kept.
      building.append(previous.substring(2,
          previous.length() - 3));
      building.append(previous.charAt(1));
      building.append(previous.charAt(previous.length() - 2));
      building.append(previous.charAt(0));
      String shuffled = building.toString();
      int head =
          Integer.parseInt(shuffled.substring(0, 1)) *
          Integer.parseInt(shuffled.substring(1, 2));
      building.setLength(0);
      int offset = 0;
      while (offset < shuffled.length()) {
        int digit =
            Integer.parseInt(shuffled.substring(offset,
                offset + 1));
        digit += (head + offset);
        building.append(Integer.toString(digit % 10));
        offset += 1;
      }
    } else {
      building.append(previous);
    }
    return building.toString();
  }

  /**
   * Internal feed links open the feed page, page 9, inside the container and remember the feed id.
   * External links go to the system viewer by URL. An unknown feed id or link index does nothing.
   */
  protected void openFeedOrLink(String feedId, int linkIndex) {
    FeedEntry link = getConfigHolder().getFeeds().find(feedId, linkIndex);
    if (link != null) {
      if (link.isInternal()) {
        FeedFragment fragment = FeedFragment.newInstance(feedId, linkIndex);
        getPreferenceStore().putString("current-feed-id", feedId);
        showFragment(fragment, "Fragment-Feed");
        setCurrentPage(9);
        getSessionStore().setPageState(9, feedId);
        onFragmentChangedHook();
      } else {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(link.getUrl()));
        startActivity(intent);
      }
    }
  }

  /**
   * The drawer helpers do nothing before setupDrawer has set the layout.
   */
  protected void openDrawer() {
    if (drawerLayout != null) {
      drawerLayout.openDrawer(Gravity.START);
    }
  }

  protected void closeDrawer() {
    if (drawerLayout != null) {
      drawerLayout.closeDrawer(Gravity.START);
    }
  }

  protected void lockDrawer() {
    if (drawerLayout != null) {
      drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
    }
  }

  protected void unlockDrawer() {
    if (drawerLayout != null) {
      drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
    }
  }

  protected boolean isDrawerOpen() {
    return (drawerLayout != null) && drawerLayout.isDrawerOpen(Gravity.START);
  }

  protected boolean isDrawerClosed() {
    return !isDrawerOpen();
  }

  /**
   * Every entry is visible here; populateMenu asks this for each entry.
   */
  protected boolean isMenuItemVisible(MenuEntry menuItem) {
    return true;
  }

  /**
   * Replaces the drawer hamburger with the home icon, tinted like the action bar.
   */
  protected void setupDrawerIndicator() {
    if (drawerToggle != null) {
      drawerToggle.setDrawerIndicatorEnabled(false);
      Drawable icon = ScreenUtil.getDrawable(this, R.drawable.home_icon,
          getActionBarTint());
      drawerToggle.setHomeAsUpIndicator(icon);
    }
  }

  /**
   * Creates the toggle that ties the drawer to the action bar, tints its arrow, and installs inset
   * handling for the navigation view. Both views are found through createContentView, so it must
   * return a view that contains both ids.
   */
  protected void setupDrawer(int drawerId, int navigationId) {
    drawerLayout = createContentView().findViewById(drawerId);
    navigationView = createContentView().findViewById(navigationId);

    drawerToggle = new ActionBarDrawerToggle(this,
        drawerLayout,
        R.string.drawer_open,
        R.string.drawer_close) {

      @Override
      public void onDrawerClosed(View drawerView) {
        super.onDrawerClosed(drawerView);
      }

      @Override
      public void onDrawerOpened(View drawerView) {
        super.onDrawerOpened(drawerView);
      }
    };
    drawerToggle
        .getDrawerArrowDrawable()
        .setColor(getActionBarTint());
    updateHomeIcon();
    drawerLayout.addDrawerListener(drawerToggle);
    // Stops the drawer from painting its own status bar background, matching the transparent
    // edge-to-edge bars.
    drawerLayout.setStatusBarBackgroundColor(Color.TRANSPARENT);
    applyDrawerInsets(drawerLayout, navigationView);
  }

  /**
   * Pads the navigation view for system bars and cutouts on the side that faces the screen edge,
   * and at the bottom for the navigation bar.
   */
  private void applyDrawerInsets(
      DrawerLayout drawerLayout,
      NavigationView navigationView) {

    ViewCompat.setOnApplyWindowInsetsListener(
        navigationView,
        (view, insets) -> {

          Insets sysBars =
              insets.getInsets(WindowInsetsCompat.Type.systemBars());

          DisplayCutoutCompat cutout =
              insets.getDisplayCutout();

          int leftCutout =
              cutout != null ? cutout.getSafeInsetLeft() : 0;

          int rightCutout =
              cutout != null ? cutout.getSafeInsetRight() : 0;

          int left =
              Math.max(sysBars.left, leftCutout);

          int right =
              Math.max(sysBars.right, rightCutout);

          // The layout gravity is resolved against the view's direction, so a START drawer counts
          // as left in LTR and as right in RTL.
          int gravity =
              ((DrawerLayout.LayoutParams) view
                  .getLayoutParams()).gravity;

          int absoluteGravity =
              GravityCompat.getAbsoluteGravity(
                  gravity,
                  view.getLayoutDirection());

          // A drawer on the left keeps its end padding, one on the right its start padding.
          if ((absoluteGravity & Gravity.LEFT)
              == Gravity.LEFT) {
            right = view.getPaddingEnd();
          } else {
            left = view.getPaddingStart();
          }

          view.setPaddingRelative(
              left,
              view.getPaddingTop(),
              right,
              sysBars.bottom);

          return insets;
        });

    // Requests an inset pass right away so the padding is set even if insets were already
    // dispatched.
    ViewCompat.requestApplyInsets(navigationView);
  }

  protected NavigationView getNavigationView() {
    return navigationView;
  }

  /**
   * Adds one item per visible configured menu entry, using 1000 plus the entry's index as both id
   * and order. Hidden entries still advance the index. For example, the entry at index 3 keeps id
   * 1003 even if an earlier entry is skipped, so an id always maps back to its entry.
   */
  protected void populateMenu(Menu menu, int groupId) {
    AppSettings appSettings = getAppSettings();
    MenuEntry item;
    String title;
    int key;
    if (appSettings != null) {
      int i = 0;
      while (i < appSettings.getMenuItems().size()) {
        item = appSettings.getMenuItems().get(i);
        if (isMenuItemVisible(item)) {
          title = item.getLabel(getLanguageSettings().getLanguageCode());
          key = 1000 + i;
          MenuItem menuItem = menu.add(groupId, key, key, title);
          if (item.hasIcon()) {
            // Icons are requested at 24 dp square; when no icon of that size exists, the set's
            // default icon is used.
            int size = dpToPx(24);
            IconSource icon = item.getIconSet().getSizedIcon(size, size);
            if (icon == null) {
              icon = item.getIconSet().getDefaultIcon();
            }
            // The icon file is read from the app assets by its path.
            Bitmap bitmap =
                ScreenUtil.loadBitmap(getAssets(), icon.getPath());
            Drawable draw = new BitmapDrawable(getResources(), bitmap);
            menuItem.setIcon(draw);
          }
        }
        i += 1;
      }
    }
  }

  protected ShareHost getConfigHolder() {
    return appConfig;
  }

  protected void setAppConfig(ShareHost appConfig) {
    this.appConfig = appConfig;
  }

  /**
   * Only the first header view is searched; nothing happens when there is no header or no matching
   * image.
   */
  protected void setHeaderImage(int layoutId, int resId) {
    NavigationView navigationView = getNavigationView();
    if (navigationView != null && navigationView.getHeaderCount() > 0) {
      View header = navigationView.getHeaderView(0);
      ImageView image = header.findViewById(layoutId);
      if (image != null) {
        image.setImageResource(resId);
      }
    }
  }

  /**
   * Hides the container's fragment inside the lock-screen transaction and remembers it for
   * restoreHiddenFragment. Lock fragments themselves are never remembered, so showing a lock over
   * a lock keeps the original page as the one to restore.
   */
  private void hideCurrentFragment(FragmentTransaction transaction) {
    Fragment container = getSupportFragmentManager().findFragmentById(getContainerId());
    if ((container != null) && !isGameFragment(container)) {
      transaction.hide(container);
      hiddenFragment = container;
      hiddenFragmentTag = container.getTag();
    }
  }

  /**
   * These are the lock-screen tags; resetFragments removes these tags and the registration tag.
   */
  private static boolean isGameFragment(Fragment fragment) {
    String tag = fragment.getTag();
    return "Fragment-Calculator".equals(tag) || "Fragment-Falling-Blocks".equals(tag) ||
        "Fragment-Snake".equals(tag);
  }

  protected void resetDrawerIndicator() {
    if (drawerToggle != null) {
      drawerToggle.setDrawerIndicatorEnabled(false);
      updateHomeIcon();
    }
  }

  /**
   * Each call replaces the container content and pushes a back stack entry named by
   * nextTransactionTag.
   */
  protected void showFragment(Fragment fragment, String tag) {
    FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
    transaction.replace(getContainerId(), fragment, tag);
    transaction.addToBackStack(nextTransactionTag());
    transaction.commit();
    // Runs the back stack listener now, so the page id set below and by the caller stays.
    getSupportFragmentManager().executePendingTransactions();
    // Game-based fragments carry their own page id; a page id of 0 leaves the current page
    // unchanged.
    updatePageFor(fragment);
  }

  protected SharedPreferences getPreferences() {
    SharedPreferences preferences = null;
    AppApplication application = getAppApplication();
    if (application != null) {
      preferences = application.getPreferences();
    }
    return preferences;
  }

  protected void updatePageFor(Fragment fragment) {
    if (fragment instanceof GameBaseFragment) {
      GameBaseFragment gameFragment = (GameBaseFragment) fragment;
      int pageId = gameFragment.getPageId();
      if (pageId != 0) {
        setCurrentPage(pageId);
      }
    }
  }

  /**
   * The color itself is set only below API 35. From API Q, the system's contrast scrim is turned
   * off so the chosen color shows unaltered, and the icon shade follows the color's luminance.
   */
  public void applyNavigationBarColor(int color) {
    Window window = getWindow();
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.VANILLA_ICE_CREAM) {
      window.setNavigationBarColor(color);
    }
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
      window.setNavigationBarContrastEnforced(false);
    }
    setNavigationBarLight(color);
  }

  /**
   * Only the icon shades are set here; the bar colors themselves are left unchanged.
   */
  public void applySystemBarColors(int statusBarColor, int navigationBarColor) {
    setStatusBarLight(statusBarColor);
    setNavigationBarLight(navigationBarColor);
  }

  private void setNavigationBarLight(int navigationBarColor) {
    Window window = getWindow();
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
      window.setNavigationBarContrastEnforced(false);
    }
    WindowInsetsControllerCompat controller =
        WindowCompat.getInsetsController(window, window.getDecorView());
    controller.setAppearanceLightNavigationBars(
        isLightColor(navigationBarColor)
    );
  }

  /**
   * Relative luminance above 0.5 counts as light. White (1.0) is light, while black (0.0) and a
   * mid gray such as 0xFF808080 (about 0.22) are dark.
   */
  private boolean isLightColor(int color) {
    double luminance = ColorUtils.calculateLuminance(color);
    return luminance > 0.5;
  }

  /**
   * Pre-increments, so the first entry is named tr-1; currentTransactionTag then reports the
   * latest name.
   */
  private String nextTransactionTag() {
    transactionCounter += 1;
    return currentTransactionTag();
  }

  private String currentTransactionTag() {
    return "tr-" + transactionCounter;
  }

  /**
   * Shows a message dialog only while the application is resumed and this activity is alive;
   * otherwise the message is dropped. When the message asks to be logged, its body is logged on
   * one line. Any existing message dialog is removed in the same transaction, so at most one stays
   * on screen.
   */
  public void showMessage(Message message) {
    AppApplication application = getAppApplication();
    if (application.isResumed()) {
      if (!isFinishing()
          && !isDestroyedCompat()) {
        if (message.shouldLog()) {
          String cleaned = message.getBody().replace('\n', ' ');
          if (message.hasTitle()) {
            Log.i("AB-Message",
                message.getTitle() + ": " + cleaned);
          } else {
            Log.i("AB-Message", cleaned);
          }
        }
        FragmentManager manager = getSupportFragmentManager();
        // A message committed just before is not added yet; running it first lets it be found.
        manager.executePendingTransactions();
        MessageDialog discarded = findMessageFragment();
        // Committing after the state is saved would throw, so the message is skipped in that case.
        if (!manager.isDestroyed() && !manager.isStateSaved()) {
          FragmentTransaction transaction = manager.beginTransaction();
          if (discarded != null) {
            transaction.remove(discarded);
          }
          MessageDialog dialogFragment = MessageDialog.newInstance(message);
          dialogFragment.show(transaction, "Fragment-Message");
        }
      }
    }
  }

  /**
   * The progress update is posted to the main thread, so callers may run on any thread; with no
   * dialog present it does nothing.
   */
  public void updateMessageProgress(int percentage) {
    MessageDialog dialog = findMessageFragment();
    if (dialog != null) {
      runOnUiThread(() -> dialog.setProgress(percentage));
    }
  }

  /**
   * Runs pending transactions first so that a message committed just before is also found. It
   * dismisses allowing state loss so this also works after the state is saved.
   */
  public void dismissDialogs() {
    if (!isDestroyedCompat()) {
      FragmentManager manager = getSupportFragmentManager();
      manager.executePendingTransactions();
      DialogFragment dialog = findMessageFragment();
      if (dialog != null) {
        dialog.dismissAllowingStateLoss();
      }
    }
  }

  protected MessageDialog findMessageFragment() {
    return (MessageDialog) getSupportFragmentManager().findFragmentByTag("Fragment-Message");
  }

  /**
   * Routes the legacy callback through the dispatcher, so the callback from registerBackHandler
   * makes the decision.
   */
  @Override
  public void onBackPressed() {
      getOnBackPressedDispatcher().onBackPressed();
  }

  public void onMessageRequested(Message message) {
    showMessage(message);
  }

  /**
   * Goes through the dispatcher, so the back handler's interception and lock-screen rules apply
   * here too.
   */
  public void goBack() {
    getOnBackPressedDispatcher().onBackPressed();
  }

  @Override
  public void onDeleteRequested() {
    showFragment(DeleteAccountFragment.newInstance(), "Fragment-Account-Delete");
    onFragmentChangedHook();
  }

  @Override
  public void onChangePasswordRequested() {
    showChangePassword();
  }

  @Override
  public void onSignUpRequested() {
    showSignUp();
  }

  @Override
  public void onHomeRequested() {
    goBack();
  }

  /**
   * Pops the two topmost back stack entries immediately and returns to page 0.
   * popBackStackImmediate throws once the state is saved, so nothing happens then.
   * onBackStackReset does the same.
   */
  @Override
  public void onAllBackPopped() {
    FragmentManager manager = getSupportFragmentManager();
    if (!manager.isStateSaved()) {
      manager.popBackStackImmediate();
      manager.popBackStackImmediate();

      setCurrentPage(0);
      onFragmentChangedHook();
    }
  }

  @Override
  public void onBackHomeRequested() {
    goBack();
  }

  @Override
  public void onCloseRequested() {
    goBack();
  }

  public void showInfo(String message) {
    showDialog("", message, null, false);
  }

  public void showErrorMessage(String title, String message) {
    showDialog(title, message, null, false);
  }

  @Override
  public void onFinishRequested() {
    finish();
  }

  public void showAlert(String title, String message) {
    showDialog(title, message, null, true);
  }

  /**
   * Null until setAppConfig provides a ShareHost.
   */
  protected AppSettings getAppSettings() {
    if (appConfig != null) {
      return appConfig.getConfig();
    }
    return null;
  }

  protected LanguageSettings getLanguageSettings() {
    AppSettings settings = getAppSettings();
    if (settings != null) {
      return settings.getLanguage();
    }
    return null;
  }

  /**
   * Fixed estimates in dp converted with the screen density: 60 dp here and 56 dp in
   * getActionBarSize.
   */
  protected int getStatusBarSize() {
    return dpToPx(60);
  }

  protected int getActionBarSize() {
    return dpToPx(56);
  }

  public int getBottomInset() {
    return ScreenUtil.getBottomInset(this);
  }

  public int getTopInset() {
    return ScreenUtil.getTopInset(this);
  }

  /**
   * Called on stop and on the user leave hint. With a lock enabled in a game mode, leaving after
   * unlocking, or from any page other than a lock page, sets relockSecurityScreen, so onResume
   * shows the lock again. Leaving while a still-locked lock screen is showing changes nothing.
   */
  private void updateSecurityState() {
    AccessConfig config = hasAppConfig() ? getAccessConfig() : null;
    boolean onSecurityPage = isSecurityPage(getCurrentPage());
    if ((config != null)
        && config.isLockEnabled()
        && isGameMode(config.getMode())) {
      if (securityUnlocked || !onSecurityPage) {
        // A configuration change or a finishing activity does not schedule a relock.
        if (isChangingConfigurations() || isFinishing()) {
          return;
        }
        securityUnlocked = false;
        relockSecurityScreen = true;
      }
    }
  }

  // Unlocks the security screen once the last typed keys spell the unlock code.
  @Override
  public void onKeyPressed(char key) {
    AccessConfig config = getAccessConfig();
    // With no config or an empty unlock code, typed keys are not tracked.
    String secret = (config != null) ? config.getUnlockCode() : "";
    if (!secretUnlocked && StringUtil.isNotEmpty(secret)) {
      keyBuffer.append(Character.toUpperCase(key));
      // Keeps only the last keys up to the code's length. With code ABC, the keys x, a, b, c leave
      // ABC after the fourth key, which matches.
      while (keyBuffer.length() > secret.length()) {
        keyBuffer.deleteCharAt(0);
      }
      if (secret.equalsIgnoreCase(keyBuffer.toString())) {
        secretUnlocked = true;
        securityUnlocked = true;
        // resetFragments runs 250 ms later on the main looper rather than inside the key callback.
        Handler handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(new Runnable() {
          @Override
          public void run() {
            resetFragments();
          }
        }, 250L);
      }
    }
  }

  protected void showChangePassword() {
    showFragment(ChangePasswordFragment.newInstance(), "Fragment-Account-Change-Password");
    onFragmentChangedHook();
  }

  protected void showSignIn() {
    showFragment(SignInFragment.newInstance(), "Fragment-Account-Sign-In");
    onFragmentChangedHook();
  }

  protected void showSignUp() {
    showFragment(SignUpFragment.newInstance(), "Fragment-Account-Sign-Up");
    onFragmentChangedHook();
  }

  protected void showLogin() {
    showFragment(LoginFragment.newInstance(), "Fragment-Account-Login");
    onFragmentChangedHook();
  }

  /**
   * Action 1 opens the add-user page and action 2 the user list, each only when requiresCodeCheck
   * is true; other values do nothing.
   */
  @Override
  public void onUsersAction(int action) {
    if (action == 1) {
      showAddUser();
    } else if (action == 2) {
      showUserList();
    }
  }

  /**
   * Document, feed, image and rating entries open inside the app, and image values are looked up
   * under the illustrations folder. Any other type reads its value for the current language as a
   * link. tel: links open the dialer and everything else goes through openLink.
   */
  protected void onMenuItemClicked(MenuEntry item) {
    switch (item.getType()) {
      case DOCUMENT:
        showDocument(item.getValue(MessageTemplate.VALUE_KEY));
        break;
      case FEED:
        showFeed(item.getValue(MessageTemplate.VALUE_KEY));
        break;
      case FACEBOOK:
        openFacebookLink(item);
        break;
      case IMAGE:
        openImageViewer("illustrations/" + item.getValue(MessageTemplate.VALUE_KEY), false);
        break;
      case APP_RATING:
        openAppRating();
        break;
      default:
        String linkValue = item.getValue(getLanguageSettings().getLanguageCode());
        Log.i("AB-MenuItem", "Link: " + linkValue);
        // The match is case-insensitive, so TEL: also opens the dialer.
        if (linkValue.toLowerCase().startsWith("tel:")) {
          openUri(linkValue, Intent.ACTION_DIAL);
        } else {
          openLink(linkValue);
        }
        break;
    }
  }

  /**
   * resetFragments recreates the helper; dismissDialog does nothing before one exists.
   */
  protected void createDialogHelper() {
    dialogHelper = DialogHelper.create(this);
  }

  protected void dismissDialog() {
    if (dialogHelper != null) {
      dialogHelper.dismiss();
    }
  }

  /**
   * Unlocks when the entered code exactly equals the configured device id, and resets the
   * fragments 400 ms later on the main looper. A null config or a different code changes nothing.
   */
  @Override
  public void onAccessCodeChanged(String code) {
    AccessConfig config = getAccessConfig();
    if ((config != null)
        && config.getDeviceId().equals(code)) {
      securityUnlocked = true;
      Handler handler = new Handler(Looper.getMainLooper());
      handler.postDelayed(new Runnable() {
            @Override
            public void run() {
              resetFragments();
            }
          },
          400L);
    }
  }

  @Override
  public void onReady() {
    onReadyHook();
  }

  /**
   * The transaction is committed even when there is nothing to remove.
   */
  protected void dismissSettingsList() {
    FragmentManager manager = getSupportFragmentManager();
    FragmentTransaction transaction = manager.beginTransaction();
    Fragment existing = manager.findFragmentByTag("Fragment-Settings-List");
    if (existing != null) {
      transaction.remove(existing);
    }
    transaction.commit();
  }

  /**
   * The prompt is configured with this activity and the config holder each time before it is
   * shown.
   */
  protected void checkRatingPrompt() {
    AppSettings settings = getAppSettings();
    if (settings != null && settings.isRatingPromptEnabled()) {
      RatingPrompt prompt = getAppApplication().getRatingPrompt();
      prompt.configure(this, getConfigHolder());
      prompt.show();
    }
  }

  protected Class getHomeClass() {
    return getAppApplication().getHomeClass();
  }

  /**
   * Activity classes are resolved by name through the application.
   */
  protected Class getIntroClass() {
    return findActivityClass("Intro");
  }

  protected Class getDefaultClass() {
    return getAppApplication().getDefaultClass();
  }

  /**
   * Pages 5, 11 and 12 are set by the calculator and game lock screens and page 24 by the
   * registration screen, so none of them counts as a main page.
   */
  protected boolean isMainPage() {
    return getCurrentPage() != 5 && getCurrentPage() != 11
        && getCurrentPage() != 12 && getCurrentPage() != 24;
  }

  /**
   * These three modes cover the content with a lock screen.
   */
  private static boolean isGameMode(AccessMode mode) {
    return ((mode == AccessMode.CALCULATOR)
        || (mode == AccessMode.FALLING_BLOCKS)) || (mode == AccessMode.SNAKE);
  }

  /**
   * Lock pages only; registration page 24 is not among them.
   */
  private static boolean isSecurityPage(int pageId) {
    return pageId == 5 || pageId == 11 || pageId == 12;
  }

  protected int getCurrentPage() {
    return currentPage;
  }

  protected void setCurrentPage(int pageId) {
    currentPage = pageId;
  }

  /**
   * Reads the page id from the fragment now in the container; any other kind of fragment, or an
   * empty container, gives page 0.
   */
  protected int syncPageFromFragment() {
    int page = 0;
    Fragment fragment = getSupportFragmentManager().findFragmentById(getContainerId());
    if (fragment != null) {
      if (fragment instanceof GameBaseFragment) {
        page = ((GameBaseFragment) fragment).getPageId();
      }
    }
    setCurrentPage(page);
    return page;
  }

  protected void onFragmentChangedHook() {
  }

  @Override
  public void onChangeProfileRequested() {
    showFragment(ChangeProfileFragment.newInstance(), "Fragment-Account-Change-Profile");
    onFragmentChangedHook();
  }

  /**
   * Only the users export page reacts, through shareUsersCsv.
   */
  protected void refreshCurrentFragment() {
    FragmentManager manager = getSupportFragmentManager();
    Fragment fragment = manager.findFragmentById(getContainerId());
    if (fragment instanceof UsersExportFragment) {
      ((UsersExportFragment) fragment).shareUsersCsv();
    }
  }

  /**
   * Shows the PIN entry in mode 1, and only when requiresCodeCheck is true.
   */
  protected void showPinEntryIfNeeded() {
    if (requiresCodeCheck()) {
      showPinEntry(1);
      onFragmentChangedHook();
    }
  }

  /**
   * Covers the current page with the calculator lock. Any old calculator is removed and the
   * current page hidden in the same transaction. updatePageState runs before the page becomes 5,
   * so the page underneath gets recorded. The drawer stays locked closed until resetFragments
   * unlocks it.
   */
  private void showCalculator() {
    ensureContentView();
    applyRecentsScreenshotPolicy();
    FragmentManager manager = getSupportFragmentManager();
    FragmentTransaction transaction = manager.beginTransaction();
    Fragment fragment = manager.findFragmentByTag("Fragment-Calculator");
    if (fragment != null) {
      transaction.remove(fragment);
    }
    dismissDialog();
    CalculatorFragment result = CalculatorFragment.newInstance();
    result.setListener(this);
    hideCurrentFragment(transaction);
    transaction.add(getContainerId(), result, "Fragment-Calculator");
    transaction.commitAllowingStateLoss();
    updatePageState();
    securityUnlocked = false;
    setCurrentPage(5);
    onFragmentsReady();
    lockDrawer();
  }

  protected void onFragmentsReady() {
  }

  /**
   * Follows the same flow as showCalculator for the snake and falling-block screens, using page 12
   * for snake and 11 otherwise. It also clears the typed key buffer and both unlock flags, so the
   * unlock sequence can match again.
   */
  private void showGame(AccessMode mode) {
    String tag;
    int page;
    ensureContentView();
    applyRecentsScreenshotPolicy();
    if (mode == AccessMode.SNAKE) {
      tag = "Fragment-Snake";
    } else {
      tag = "Fragment-Falling-Blocks";
    }
    FragmentManager manager = getSupportFragmentManager();
    FragmentTransaction transaction = manager.beginTransaction();
    Fragment fragment = manager.findFragmentByTag(tag);
    if (fragment != null) {
      transaction.remove(fragment);
    }
    dismissDialog();
    GameFragment result;
    if (mode == AccessMode.SNAKE) {
      result = GameUpScreen.newInstance();
    } else {
      result = FallingBlocksFragment.newInstance();
    }
    hideCurrentFragment(transaction);
    transaction.add(getContainerId(), result, tag);
    transaction.commitAllowingStateLoss();
    updatePageState();
    keyBuffer.setLength(0);
    secretUnlocked = false;
    securityUnlocked = false;
    page = 11;
    if (mode == AccessMode.SNAKE) {
      page = 12;
    }
    setCurrentPage(page);
    onFragmentsReady();
    lockDrawer();
  }

  /**
   * Only grantResults[0] is checked, and an empty array counts as denied. While the application is
   * not resumed, the outcome is queued and handled by onResume; otherwise it is handled at once.
   */
  @Override
  public void onRequestPermissionsResult(int requestCode,
                                         String[] permissions,
                                         int[] grantResults) {
    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    if ((grantResults.length > 0)
        && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
      if (getAppApplication().isResumed()) {
        onPermissionGranted(requestCode);
      } else {
        getAppApplication().queueGranted(requestCode);
      }
    } else if (getAppApplication().isResumed()) {
      onPermissionDenied(requestCode);
    } else {
      getAppApplication().queueDenied(requestCode);
    }
  }

  /**
   * Restores the lock state saved by onSaveInstanceState before registering the back handler. Only
   * the tag of the hidden fragment is restored, not the fragment itself.
   */
  @Override
  protected void onCreate(Bundle savedState) {
    super.onCreate(savedState);
    if (savedState != null) {
      this.securityUnlocked = savedState.getBoolean(
          "security-start-screen-unlocked", false);
      this.relockSecurityScreen = savedState.getBoolean(
          "relock-security-start-screen", false);
      this.pageBeforeSecurity = savedState.getInt(
          "page-before-security-start-screen",
          0);
      this.hiddenFragmentTag = savedState.getString(
          "fragment-hidden-by-security-start-screen");
    }
    registerBackHandler();
  }

  @Override
  protected void onSaveInstanceState(Bundle outState) {
    outState.putBoolean("security-start-screen-unlocked",
        this.securityUnlocked);
    outState.putBoolean("relock-security-start-screen",
        this.relockSecurityScreen);
    outState.putInt("page-before-security-start-screen",
        this.pageBeforeSecurity);
    outState.putString("fragment-hidden-by-security-start-screen",
        this.hiddenFragmentTag);
    super.onSaveInstanceState(outState);
  }

  @Override
  protected void onStop() {
    super.onStop();
    updateSecurityState();
  }

  @Override
  protected void onUserLeaveHint() {
    super.onUserLeaveHint();
    updateSecurityState();
  }

  /**
   * Marks the application resumed, then handles at most one queued grant and one queued denial,
   * grant first. A relock requested on leaving is applied here, and its flag is cleared only if a
   * lock screen was actually shown.
   */
  @Override
  protected void onResume() {
    super.onResume();
    AppApplication app = getAppApplication();
    app.markResumed();
    if (app.hasPendingGranted()) {
      int req = app.takePendingGranted();
      app.clearPendingGranted();
      onPermissionGranted(req);
    }
    if (app.hasPendingDenied()) {
      int req = app.takePendingDenied();
      app.clearPendingDenied();
      onPermissionDenied(req);
    }
    if (relockSecurityScreen) {
      if (restoreLockedFragment()) {
        this.relockSecurityScreen = false;
      }
    }
  }

  @Override
  protected void onPause() {
    super.onPause();
    getAppApplication().markPaused();
  }

  /**
   * Uses the configured access-denied text in the current language, or a fixed error text when the
   * template is missing. %device-id% is replaced by the short device id, and OK on the dialog
   * finishes the activity.
   */
  private void showAccessDenied() {
    AccessConfig accessConfig = getAccessConfig();
    MessageTemplate template = accessConfig.getMessages().find("Access_Permission_Denied");
    String message = "Error: message missing for access denied";
    if (template != null) {
      message = template.getText(getLanguageSettings().getLanguageCode());
    }
    // replaceAll treats the pattern as a regular expression; the percent signs and hyphens in it
    // match literally.
    message = message.replaceAll("%device-id%", getDeviceIdShort());
    showMessageAndExit(message);
  }

  /**
   * Passes the first stored device id to StringUtil.takeLast with 2; with no ids the result is an
   * empty string.
   */
  private String getDeviceIdShort() {
    List<String> ids = getDeviceIdStore().getDeviceIds();
    String id = "";
    if ((ids != null) && !ids.isEmpty()) {
      id = StringUtil.takeLast(ids.get(0), 2);
    }
    return id;
  }

  /**
   * With the lock enabled, API 33 and later only hide the recents preview, while older versions
   * set FLAG_SECURE, which also blocks screenshots of the whole window.
   */
  private void applyRecentsScreenshotPolicy() {
    AccessConfig config = getAccessConfig();
    if (config != null && config.isLockEnabled()) {
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
        setRecentsScreenshotEnabled(false);
      } else {
        enableSecureWindow();
      }
    }
  }

  private void showMessageAndExit(String message) {
    ConfirmAction onConfirm = new ConfirmAction() {
      @Override
      public void run() {
        finish();
      }
    };
    showDialog(getConfigHolder().getAppName(), message, onConfirm, false);
  }

  /**
   * Runs the configured access check and reports the result to the callback. If the mode needs a
   * permission that can be requested and is not held, an explanation dialog asks for it and the
   * callback is not called yet; a grant of request 200 calls this method again with the stored
   * callback. Otherwise the access mode decides what happens and whether access is granted.
   */
  protected void checkAccessThenRun(AccessCallback action) {
    AppSettings settings = getAppSettings();
    pendingCallback = action;
    if (settings != null) {
      AccessConfig app = settings.getAccessConfig();
      AccessMode mode = app.getMode();
      DeviceStore deviceIdStore = getDeviceIdStore();
      PermissionHelper checker = createAccessChecker();
      boolean granted = false;
      if (app.requiresPermission()
          && deviceIdStore.canRequestPermission()
          && !deviceIdStore.hasPermission(checker)) {
        ConfirmAction onConfirm = new ConfirmAction() {
          @Override
          public void run() {
            getDeviceIdStore().requestPermission(createAccessChecker());
          }
        };
        String explanation = app.getMessages().get("Access_Explain_Permission");
        String title = getConfigHolder().getAppName();
        showDialog(title, explanation, onConfirm, false);
      } else {
        switch (mode) {
          case ANY_DEVICE:
            granted = true;
            break;
          case RESTRICTED_DEVICES:
            granted = isDeviceListed(app);
            if (!granted) {
              showAccessDenied();
            }
            break;
          case CODE_REQUIRED:
            // In code mode, requiresCodeCheck is true when one of the device ids is in the
            // configured list, which grants access without a code.
            granted = requiresCodeCheck();
            if (!granted) {
              // With no device ids there is nothing to derive codes from, so an error is shown and
              // OK closes the activity.
              if (!deviceIdStore.hasDevices()) {
                showMessageAndExit("Device ID not found");
              } else {
                String code = getStoredAccessCode();
                granted = matchesAccessCode(code);
                if (!granted) {
                  // When the stored code does not match, the user is asked for one, and the
                  // callback still gets false.
                  showAccessCodeInput();
                }
              }
            }
            break;
          // Lock modes report false to the callback; the covered content comes back through
          // resetFragments.
          case FALLING_BLOCKS:
          case SNAKE:
            showGame(app.getMode());
            break;
          case CALCULATOR:
            showCalculator();
            break;
          case REGISTER:
            if (!shouldShowRegistration()) {
              granted = true;
            } else {
              showRegistration();
            }
            break;
          default:
            break;
        }
        // Reached for every mode once the permission branch is not taken, including modes that
        // showed a dialog or screen.
        if (action != null) {
          action.onResult(granted);
        }
      }
    }
  }

  /**
   * Shows the lock screen of the configured mode again. It returns false for modes without one, so
   * onResume keeps the relock flag.
   */
  private boolean restoreLockedFragment() {
    AccessConfig config = getAccessConfig();
    boolean restored = false;
    if (config != null) {
      AccessMode mode = config.getMode();
      if (mode == AccessMode.CALCULATOR) {
        showCalculator();
        restored = true;
      } else if ((mode == AccessMode.FALLING_BLOCKS)
          || (mode == AccessMode.SNAKE)) {
        showGame(mode);
        restored = true;
      }
    }
    return restored;
  }

  /**
   * Records the page to return to after unlocking. Lock pages are never recorded, and page 0 does
   * not overwrite a page already recorded. Example: on page 9 the value becomes 9, and a later
   * call on page 5 or on page 0 keeps 9.
   */
  private void updatePageState() {
    int currentPage = getCurrentPage();
    if (!isSecurityPage(currentPage)
        && !((currentPage == 0)
              &&
                  (pageBeforeSecurity != 0))) {
      pageBeforeSecurity = currentPage;
    }
  }

  private PermissionHelper createAccessChecker() {
    return new PermissionHelper(this);
  }

  /**
   * The add-user page gets access codes for new user ids from hashAccessCode; completing or
   * skipping does nothing here.
   */
  private void showAddUser() {
    if (requiresCodeCheck()) {
      UserAddFragment fragment = UserAddFragment.newInstance(22);
      fragment.setListener(new UserAddFragment.RegistrationListener() {
        @Override
        public void onRegistrationComplete() {
        }
        @Override
        public String onAccessCodeRequested(String userId) {
          return hashAccessCode(userId);
        }
        @Override
        public void onRegistrationSkipped() {
        }
      });
      showFragment(fragment, "Fragment-Users-Add");
      setCurrentPage(22);
      onFragmentChangedHook();
    }
  }

  /**
   * Adds the registration page over the container without hiding the current page, then hides the
   * action bar and locks the drawer. Completing or skipping registration runs resetFragments,
   * which removes the page.
   */
  private void showRegistration() {
    ensureContentView();
    FragmentManager manager = getSupportFragmentManager();
    FragmentTransaction transaction = manager.beginTransaction();
    Fragment fragment = manager.findFragmentByTag("Fragment-Users-Register");
    if (fragment != null) {
      transaction.remove(fragment);
    }
    dismissDialog();
    UserAddFragment screen = UserAddFragment.newInstance(24);
    screen.setListener(new UserAddFragment.RegistrationListener() {
      @Override
      public void onRegistrationComplete() {
        resetFragments();
      }
      @Override
      public String onAccessCodeRequested(String userId) {
        return null;
      }
      @Override
      public void onRegistrationSkipped() {
        resetFragments();
      }
    });
    transaction.add(getContainerId(), screen, "Fragment-Users-Register");
    transaction.commitAllowingStateLoss();
    setCurrentPage(24);
    onFragmentsReady();
    hideActionBar();
    lockDrawer();
  }

  /**
   * Removes every lock and registration fragment, shows the fragment hidden under them, and
   * unlocks the drawer. If a page was recorded before the lock, pending transactions run at once
   * and that page becomes current; otherwise onContentReset lets the subclass rebuild its content.
   * In a game mode with no relock pending, the lock counts as passed.
   */
  private void resetFragments() {
    createDialogHelper();
    // The recorded page is taken and cleared first, so a second reset goes to onContentReset.
    int anchorPage = pageBeforeSecurity;
    pageBeforeSecurity = 0;
    AccessConfig accessConfig = getAccessConfig();
    if ((accessConfig != null)
        && isGameMode(accessConfig.getMode())
        && !relockSecurityScreen) {
      securityUnlocked = true;
    }
    FragmentManager manager = getSupportFragmentManager();
    FragmentTransaction transaction = manager.beginTransaction();
    Fragment calculator = manager.findFragmentByTag("Fragment-Calculator");
    if (calculator != null) {
      transaction.remove(calculator);
    }
    Fragment blocks = manager.findFragmentByTag("Fragment-Falling-Blocks");
    if (blocks != null) {
      transaction.remove(blocks);
    }
    Fragment snake = manager.findFragmentByTag("Fragment-Snake");
    if (snake != null) {
      transaction.remove(snake);
    }
    Fragment registration = manager.findFragmentByTag("Fragment-Users-Register");
    if (registration != null) {
      transaction.remove(registration);
    }
    restoreHiddenFragment(transaction);
    transaction.commitAllowingStateLoss();
    unlockDrawer();
    if (anchorPage != 0) {
      manager.executePendingTransactions();
      setCurrentPage(anchorPage);
      onFragmentChangedHook();
      dismissDialog();
    } else {
      onContentReset();
    }
  }

  protected void onContentReset() {
  }

  /**
   * The held reference is lost after recreation, so the saved tag is used to find the fragment
   * again. The fragment is shown only if it is still added, and both reference and tag are cleared
   * either way.
   */
  private void restoreHiddenFragment(FragmentTransaction transaction) {
    Fragment fragment = hiddenFragment;
    if ((fragment == null) || !fragment.isAdded()) {
      if (StringUtil.isNotEmpty(hiddenFragmentTag)) {
        fragment = getSupportFragmentManager()
            .findFragmentByTag(hiddenFragmentTag);
      }
    }
    if ((fragment != null) && fragment.isAdded()) {
      transaction.show(fragment);
    }
    hiddenFragment = null;
    hiddenFragmentTag = null;
  }

  /**
   * Shows the access code dialog, replacing any left over from before. The dialog starts with the
   * first device id and accepts only codes that match one of the device ids. An accepted code is
   * stored and the content is reset, while cancelling closes the activity.
   */
  private void showAccessCodeInput() {
    FragmentManager manager = getSupportFragmentManager();
    FragmentTransaction transaction = manager.beginTransaction();
    Fragment fragment = manager.findFragmentByTag("Fragment-Users-Input-Access-Code");
    if (fragment != null) {
      transaction.remove(fragment);
    }
    AccessCodeDialog dialog = AccessCodeDialog.newInstance(getStatusBarHeight());
    dialog.setListener(new AccessCodeDialog.AccessCodeListener() {
      @Override
      public String getInitialCode() {
        List<String> ids = getDeviceIdStore().getDeviceIds();
        if (ids != null && !ids.isEmpty()) {
          return ids.get(0);
        }
        return "";
      }
      @Override
      public boolean isValidCode(String code) {
        return matchesAccessCode(code);
      }
      @Override
      public void onCodeSaved(String code) {
        saveAccessCode(code);
        onContentReset();
      }
      @Override
      public void onCancelled() {
        finish();
      }
    });
    dialog.show(transaction, "Fragment-Users-Input-Access-Code");
  }

  /**
   * Stored under access-code, where checkAccessThenRun reads it back on the next check in code
   * mode.
   */
  private void saveAccessCode(String code) {
    SharedPreferences prefs = getPreferences();
    SharedPreferences.Editor editor = prefs.edit();
    editor.putString("access-code", code);
    editor.apply();
  }

  private String getStoredAccessCode() {
    SharedPreferences prefs = getPreferences();
    return prefs.getString("access-code", "");
  }

  /**
   * Removes spaces from the entered code and compares it with the derived code of each device id
   * in turn, stopping at the first match. An empty code or no device ids gives false.
   */
  private boolean matchesAccessCode(String code) {
    boolean matching = false;
    DeviceStore ids = getDeviceIdStore();
    if (StringUtil.isNotEmpty(code)
        && ids.hasDevices()) {
      int idIndex = 0;
      while (idIndex < ids.getDeviceIds().size()) {
        String id = (String) ids.getDeviceIds().get(idIndex);
        String hash = hashAccessCode(id);
        matching = code.replace(" ", "").equals(hash);
        if (matching) {
          break;
        }
        idIndex += 1;
      }
    }
    return matching;
  }

  /**
   * After showing the PIN page, stores the name of that page's back stack entry as
   * transaction-pin. Example: with the counter at 3, showFragment names the entry tr-4, and tr-4
   * is stored.
   */
  protected void showPinEntry(int mode) {
    PinEntryFragment fragment =
        PinEntryFragment.newInstance(mode);
    showFragment(fragment, "Fragment-PIN-Entry");
    AppSettings appSettings = getAppSettings();
    appSettings.getPreferenceStore()
        .putString("transaction-pin",
            currentTransactionTag());
  }

  /**
   * True only in code mode and only when one of the device ids is in the configured list; false in
   * every other mode or without settings.
   */
  protected boolean requiresCodeCheck() {
    boolean accessGranted = false;
    AppSettings appSettings = getAppSettings();
    if (appSettings != null) {
      AccessConfig holder =
          appSettings.getAccessConfig();
      if (holder.getMode()
          == AccessMode.CODE_REQUIRED) {
        accessGranted = isDeviceListed(holder);
      }
    }
    return accessGranted;
  }

  /**
   * Empty when no pin is stored, which is what hasTransactionPin tests for.
   */
  protected String getTransactionPin() {
    return getAppSettings()
        .getPreferenceStore()
        .getString(
            "transaction-pin",
            "");
  }

  protected boolean hasTransactionPin() {
    return StringUtil.isNotEmpty(getTransactionPin());
  }

  /**
   * createContentView returns null here, so subclasses must override it before a lock or
   * registration screen is shown.
   */
  protected void ensureContentView() {
    if (!contentInflated) {
      setContentView(createContentView());
      contentInflated = true;
    }
  }

  public View createContentView() {
    return null;
  }

  @Override
  public void onFeatureSelected(int featureId) {
    onFeatureChanged(featureId);
  }

  @Override
  public void onSettingChanged(String key, String value) {
  }

  /**
   * The dialog gets the item's index in the configured settings list; an item that is not in the
   * list gives -1.
   */
  public void showTimePicker(SettingItem item, SettingsHost host) {
    FragmentManager manager = getSupportFragmentManager();
    FragmentTransaction transaction = manager.beginTransaction();
    TimeSettingDialogFragment dialog =
        TimeSettingDialogFragment.newInstance(
            getConfigHolder().getSettingItems().indexOf(item));
    dialog.setListener(host);
    dialog.show(transaction, "Fragment-Settings-Time");
  }

  /**
   * Any open list dialog is removed first, so only one stays on screen.
   */
  public void showSettingsList(SettingItem item, SettingsHost host) {
    dismissSettingsList();
    FragmentManager manager = getSupportFragmentManager();
    FragmentTransaction transaction = manager.beginTransaction();
    ListSettingFragment fragment =
        ListSettingFragment.newInstanceByIndex(getConfigHolder()
            .getSettingItems().indexOf(item));
    fragment.setListener(host);
    fragment.show(transaction, "Fragment-Settings-List");
  }

  public void showSettingsList(String title, String[] labels, String[] values,
                               String selected, SettingsHost host) {
    dismissSettingsList();
    FragmentManager manager = getSupportFragmentManager();
    FragmentTransaction transaction = manager.beginTransaction();
    ListSettingFragment fragment =
        ListSettingFragment.newInstance(title, labels, values, selected);
    fragment.setListener(host);
    fragment.show(transaction, "Fragment-Settings-List");
  }

  /**
   * Returns null here, so showResizeKeyboard shows nothing unless a subclass builds the dialog.
   */
  public KeyboardResizeDialog createSettingsFragment(int index, SettingsHost host) {
    return null;
  }

  public void showResizeKeyboard(SettingItem item, SettingsHost host) {
    FragmentManager manager = getSupportFragmentManager();
    FragmentTransaction transaction = manager.beginTransaction();
    KeyboardResizeDialog dialog =
        createSettingsFragment(
            getConfigHolder().getSettingItems().indexOf(item),
            host);
    if (dialog != null) {
      dialog.setListener(host);
      dialog.show(transaction, "Fragment-Settings-Resize-Keyboard");
    }
  }

  @Override
  public void onKeyChanged(int mode) {
    onKeyChangedHook(mode);
  }

  protected void onKeyChangedHook(int mode) {
  }

  @Override
  public void onFontSelected(FontItem item) {
    showFontChooser(item);
  }

  @Override
  public void onFontDialogRequested(FontRequest request) {
    FontDialogs.show(this, request);
  }

  /**
   * Shows the share page as page 4; its file is shared once permission request 203 is granted.
   */
  protected void showShare() {
    showFragment(new ShareFragment(), "Fragment-Share");
    setCurrentPage(4);
    onFragmentChangedHook();
  }

  /**
   * Closes the list and applies the choice to the settings page if that page is present; a change
   * of interface-language also runs onFragmentChangedHook.
   */
  @Override
  public void onSettingSelected(SettingItem setting) {
    dismissSettingsList();
    SettingsFragment fragment = findSettingsFragment();
    if (fragment != null) {
      fragment.applySetting(setting);
      String key = setting.getKey();
      if (key != null && key.equals("interface-language")) {
        onFragmentChangedHook();
      }
    }
  }

  private SettingsFragment findSettingsFragment() {
    return (SettingsFragment) getSupportFragmentManager().findFragmentByTag("Fragment-Settings");
  }

  public boolean isDestroyedCompat() {
    return isDestroyed();
  }

  @Override
  public View onCreateView(View parent, String name, Context context, AttributeSet attrs) {
    return super.onCreateView(parent, name, context, attrs);
  }

  /**
   * Keeps the toolbar so requestInsets can re-request insets on it.
   */
  @Override
  public void setSupportActionBar(Toolbar toolbar) {
    super.setSupportActionBar(toolbar);
    this.toolbar = toolbar;
  }

  /**
   * Wraps the title and text in a message with a single OK button; the action, if given, runs when
   * a button is clicked.
   */
  public void showDialog(String title,
                         String message,
                         ConfirmAction action,
                         boolean leaksWindow) {
    Message dialogMessage = new Message(title, message);
    EnumSet<ButtonType> buttons =
        EnumSet.of(ButtonType.OK);
    dialogMessage.setButtons(buttons);
    MessageListener listener = new MessageListener() {
      @Override
      public void onButtonClicked(MessageDialog dialog,
                                  ButtonType button) {
        if (action != null) {
          action.run();
        }
      }
    };
    dialogMessage.setListener(listener);
    showMessage(dialogMessage);
  }

  @Override
  public void onBackStackReset() {
    FragmentManager manager = getSupportFragmentManager();
    if (!manager.isStateSaved()) {
      manager.popBackStackImmediate();
      manager.popBackStackImmediate();
      setCurrentPage(0);
      onFragmentChangedHook();
    }
  }

  @Override
  public void onSignInRequested() {
    showSignIn();
  }

  /**
   * Opens the password page in mode 1 for the given user.
   */
  @Override
  public void onPasswordRequested(String username, String userId) {
    EnterPasswordFragment fragment = EnterPasswordFragment
        .newInstance(1, username, userId);
    showFragment(fragment, "Fragment-Account-Enter-Password");
    onFragmentChangedHook();
  }

  @Override
  public void onBackRequested() {
    goBack();
  }

  /**
   * Always sets the shown flag to false, even without an action bar, while showActionBar sets it
   * to true only when it actually shows a hidden bar.
   */
  public void hideActionBar() {
    ActionBar actionBar = getSupportActionBar();
    if (actionBar != null) {
      actionBar.hide();
    }
    setActionBarShown(false);
  }

  protected void showActionBar() {
    ActionBar actionBar = getSupportActionBar();
    if (actionBar != null) {
      if (!actionBar.isShowing()) {
        actionBar.show();
        setActionBarShown(true);
      }
    }
  }

  /**
   * Opens a feed without a specific link (index -1), records it as the current feed and page 9,
   * and saves that page state in the session store.
   */
  protected void showFeed(String feedId) {
    Fragment fragment = FeedFragment.newInstance(feedId, -1);
    getPreferenceStore().putString("current-feed-id", feedId);
    showFragment(fragment, "Fragment-Feed");
    setCurrentPage(9);
    getSessionStore().setPageState(9, feedId);
    onFragmentChangedHook();
  }

  /**
   * Opens the image viewer activity found by name; an empty path does nothing.
   */
  protected void openImageViewer(String path, boolean fullscreen) {
    if (StringUtil.isNotEmpty(path)) {
      Intent intent = new Intent(this, getImageViewerClass());
      Bundle bundle = new Bundle();
      bundle.putString("image-filename", path);
      bundle.putBoolean("fullscreen", fullscreen);
      intent.putExtras(bundle);
      startActivity(intent);
    }
  }

  public void showFontChooser(FontItem fontItem) {
    FragmentManager manager = getSupportFragmentManager();
    FragmentTransaction transaction = manager.beginTransaction();
    FontChooserDialog dialog = FontChooserDialog.newInstance(fontItem);
    dialog.setListener(this);
    dialog.show(transaction, "Fragment-Font-Chooser");
  }

  protected AccessConfig getAccessConfig() {
    return getAppSettings().getAccessConfig();
  }

  protected TypefaceLoader getTypefaceLoader() {
    return TypefaceLoader.INSTANCE;
  }

  protected Typeface loadTypeface(String key) {
    return getTypefaceLoader().load(getConfigHolder(), key, this);
  }

  /**
   * When a page id exists for the current language, the fb page URI is tried first, and the web
   * address opens only if no app handles that URI.
   */
  private void openFacebookLink(MenuEntry item) {
    String languageCode = getLanguageSettings()
        .getLanguageCode();
    String webAddress = item.getValue(languageCode);
    String pageId = item.getPageId(languageCode);
    if (StringUtil.isNotEmpty(pageId)) {
      String appUrl = "fb://page/" + pageId;
      if (!openUrlInBrowser(appUrl)) {
        openUrlInBrowser(webAddress);
      }
    } else {
      openUrlInBrowser(webAddress);
    }
  }

  /**
   * Applies the keep-screen-on preference; the flag is off when the preference is missing.
   */
  protected void applyKeepScreenOn() {
    int flag = WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
    if (getPreferenceStore().getBoolean("keep-screen-on", false)) {
      getWindow().addFlags(flag);
    } else {
      getWindow().clearFlags(flag);
    }
  }

  /**
   * Opens the store app through the market URI; if no app handles it, the store's web page for the
   * same package id opens instead.
   */
  private void openAppRating() {
    String packageId =
        getConfigHolder().getPackageId();
    Uri uri = Uri.parse("market://details?id=" + packageId);
    Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
    int flags =
        Intent.FLAG_ACTIVITY_NO_HISTORY
        | Intent.FLAG_ACTIVITY_MULTIPLE_TASK
        | Intent.FLAG_ACTIVITY_NEW_DOCUMENT
        | Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET;
    // These flags open the store in a separate document task that is kept out of history.
    goToMarket.addFlags(flags);
    try {
      startActivity(goToMarket);
    } catch (ActivityNotFoundException exception) {
      startActivity(
          new Intent(Intent.ACTION_VIEW,
              Uri.parse("http://play.google.com/store/apps/"
                  + "details?id=" + packageId)));
    }
  }

  protected void openLink(String link) {
    if (StringUtil.isNotEmpty(link)) {
      if (!link.contains(":")) {
        link = "http://" + link;
      }
      openUrlInBrowser(link);
    }
  }

  protected void showUserList() {
    if (requiresCodeCheck()) {
      showFragment(UsersExportFragment.newInstance(),
          "Fragment-Users-List");
      onFragmentChangedHook();
    }
  }

  /**
   * Records the document filename so getCurrentDocumentName can find its title, then shows the
   * document as page 8.
   */
  protected void showDocument(String path) {
    Fragment fragment = DocumentFragment.newInstance(path);
    getPreferenceStore()
        .putString("current-document-filename", path);
    showFragment(fragment, "Fragment-Document");
    setCurrentPage(8);
    onFragmentChangedHook();
  }

  protected Class getImageViewerClass() {
    return findActivityClass("ImageViewer");
  }

  /**
   * Empty when no feed id is stored or the id has no feed info.
   */
  protected String getCurrentFeedName() {
    String feedId = getPreferenceStore()
        .getString("current-feed-id", "");
    FeedInfo info =
        getConfigHolder().getFeeds().findInfo(feedId);
    if (info != null) {
      return info.getTitle();
    }
    return "";
  }

  protected void showTransactionPinChange() {
    showPinEntry(2);
    onFragmentChangedHook();
  }

  protected String getCurrentDocumentName() {
    String filename = getPreferenceStore()
        .getString("current-document-filename", "");
    DocumentInfo info =
        getConfigHolder().getDocuments().find(filename);
    if (info != null) {
      return info.getTitle();
    }
    return "";
  }

  private Class findActivityClass(String name) {
    return getAppApplication().findClass(name);
  }

  /**
   * Checks each device id in turn against the configured device list and stops at the first listed
   * one. As a side effect, every successful call adds the matched device's name to the admin
   * store.
   */
  private boolean isDeviceListed(AccessConfig accessConfig) {
    boolean listed = false;
    DeviceEntry matchDevice = null;
    DeviceStore ids = getDeviceIdStore();
    List<String> deviceIds = ids.getDeviceIds();
    if ((deviceIds != null) && !deviceIds.isEmpty()) {
      for (String appId : deviceIds) {
        DeviceEntry device = accessConfig.getDeviceList().find(appId);
        if (device != null) {
          listed = true;
          matchDevice = device;
          break;
        }
      }
    }
    if (matchDevice != null) {
      getAppApplication().getAdminStore().addDevice(matchDevice.getName());
    }
    return listed;
  }

  /**
   * Returns false instead of throwing when no activity handles the intent, which lets callers try
   * a fallback.
   */
  private boolean openUri(String uriValue,
                          String intentAction) {
    try {
      Intent intent = new Intent(intentAction);
      intent.setData(Uri.parse(uriValue));
      startActivity(intent);
      return true;
    } catch (ActivityNotFoundException exception) {
      return false;
    }
  }
}
