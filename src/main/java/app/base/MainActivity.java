package app.base;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import app.R;
import app.common.SettingsHost;
import app.registration.UsersExportFragment;
import feedview.FeedFragment;
import fragments.DocumentFragment;
import fragments.KeyboardResizeDialog;
import fragments.SettingsFragment;

/**
 * The launcher: the toolbar, the drawer menu of the configuration, and the home document, shown
 * once the start's access check grants it. The options menu reaches the settings, the share
 * screen, the account (feature "user-accounts") and, on an admin device, the users.
 */
public class MainActivity extends BaseActivity implements FeedFragment.FeedListener {
  static final int MENU_SETTINGS = 1;
  static final int MENU_SHARE = 2;
  static final int MENU_ACCOUNT = 3;
  static final int MENU_USERS = 4;
  static final int MENU_CHANGE_PIN = 5;
  static final int MENU_SHARE_CSV = 6;

  private View contentView;
  private AdController adController;
  private boolean startChecksPending;

  @Override
  protected void onCreate(Bundle savedState) {
    super.onCreate(savedState);
    setAppConfig(getAppApplication().getShareHost());
    ensureContentView();
    Toolbar toolbar = findViewById(R.id.toolbar);
    toolbar.setBackgroundColor(getActionBarColor());
    toolbar.setTitleTextColor(getActionBarTint());
    setSupportActionBar(toolbar);
    setupToolbar(toolbar);
    setupDrawer(R.id.drawer, R.id.nav);
    getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    getDrawerToggle().syncState();
    getNavigationView().setNavigationItemSelectedListener(item -> {
      closeDrawer();
      onMenuItemClicked(getAppSettings().getMenuItems().get(item.getItemId() - 1000));
      return true;
    });
    applyLanguage();
    tintOverflowIcon(R.id.toolbar);
    applyKeepScreenOn();
    applyResizeKeyboard();
    onFragmentChangedHook();
    // Messages show only while the app is resumed, so the start's checks wait for onResume.
    startChecksPending = (savedState == null);
  }

  @Override
  protected void onResume() {
    super.onResume();
    if (startChecksPending) {
      startChecksPending = false;
      checkStartDate();
      if (!isFinishing()) {
        checkAccessThenRun(granted -> {
          if (granted) {
            showHome();
            checkRatingPromptOnceOpen();
          }
        });
      }
    }
  }

  /** The rating prompt waits for the app to open and never replaces a message showing. */
  private void checkRatingPromptOnceOpen() {
    getSupportFragmentManager().executePendingTransactions();
    if (findMessageFragment() == null) {
      checkRatingPrompt();
    }
  }

  /** The drawer's labels, their style and the layout direction, for the interface language. */
  private void applyLanguage() {
    Menu menu = getNavigationView().getMenu();
    menu.clear();
    populateMenu(menu, 0);
    applyDrawerTheme();
    applyLayoutDirection();
  }

  /** The page resizes over the keyboard, or moves ("pan"), as the keyboard setting says. */
  private void applyResizeKeyboard() {
    getWindow().setSoftInputMode("pan".equals(getPreferenceStore().getString("resize-keyboard", ""))
        ? WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN
        : WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
  }

  private void showHome() {
    getSupportFragmentManager().beginTransaction()
        .replace(getContainerId(),
            DocumentFragment.newInstance(getConfigHolder().getHomeDocument()), "Fragment-Home")
        .commitAllowingStateLoss();
  }

  @Override
  public View createContentView() {
    if (contentView == null) {
      contentView = getLayoutInflater().inflate(R.layout.activity_main, null);
    }
    return contentView;
  }

  @Override
  protected int getContainerId() {
    return R.id.content;
  }

  @Override
  protected AdController getAdController() {
    if (adController == null) {
      adController = new AdController(this);
    }
    return adController;
  }

  @Override
  public KeyboardResizeDialog createSettingsFragment(int index, SettingsHost host) {
    return KeyboardResizeDialog.newInstance(index);
  }

  /**
   * After an unlock, a registration or a saved access code: the page is the restored screen's
   * (not the cover's), and the home document shows unless a page was restored.
   */
  @Override
  protected void onContentReset() {
    getSupportFragmentManager().executePendingTransactions();
    syncPageFromFragment();
    if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
      showHome();
    }
    showActionBar();
    onFragmentChangedHook();
    checkRatingPromptOnceOpen();
  }

  /** The title of the page shown, the drawer or back indicator, and the options. */
  @Override
  protected void onFragmentChangedHook() {
    Fragment fragment = getSupportFragmentManager().findFragmentById(getContainerId());
    String tag = (fragment != null) ? fragment.getTag() : "";
    String title = getConfigHolder().getAppName();
    if ("Fragment-Document".equals(tag)) {
      title = getCurrentDocumentName();
    } else if ("Fragment-Feed".equals(tag)) {
      title = getCurrentFeedName();
    } else if ("Fragment-Settings".equals(tag)) {
      title = translate("Menu_Settings");
    } else if ("Fragment-Share".equals(tag)) {
      title = translate("Menu_Share");
    }
    getSupportActionBar().setTitle(title);
    if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
      getDrawerToggle().setDrawerIndicatorEnabled(true);
    } else {
      resetDrawerIndicator();
    }
    invalidateOptionsMenu();
  }

  @Override
  protected void onFragmentsReady() {
    invalidateOptionsMenu();
  }

  /** No options while a cover or the registration screen is up. */
  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    if (!isMainPage()) {
      return false;
    }
    menu.add(0, MENU_SETTINGS, 0, translate("Menu_Settings"));
    menu.add(0, MENU_SHARE, 1, translate("Menu_Share"));
    if (getAppSettings().hasFeature("user-accounts")) {
      menu.add(0, MENU_ACCOUNT, 2, translate("Menu_Account"));
    }
    if (requiresCodeCheck()) {
      menu.add(0, MENU_USERS, 3, translate("Menu_Users"));
      menu.add(0, MENU_CHANGE_PIN, 4, translate("Menu_Change_Pin"));
    }
    if (getSupportFragmentManager().findFragmentById(getContainerId())
        instanceof UsersExportFragment) {
      menu.add(0, MENU_SHARE_CSV, 5, translate("Menu_Share_Csv"));
    }
    return true;
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    if (item.getItemId() == android.R.id.home) {
      if (!getDrawerToggle().onOptionsItemSelected(item)) {
        onHomeRequested();
      }
    } else {
      onFeatureSelected(item.getItemId());
    }
    return true;
  }

  @Override
  protected void onFeatureChanged(int featureId) {
    switch (featureId) {
      case MENU_SETTINGS:
        showFragment(SettingsFragment.newInstance(), "Fragment-Settings");
        onFragmentChangedHook();
        break;
      case MENU_SHARE:
        showShare();
        break;
      case MENU_ACCOUNT:
        showLogin();
        break;
      case MENU_USERS:
        showPinEntryIfNeeded();
        break;
      case MENU_CHANGE_PIN:
        showTransactionPinChange();
        break;
      case MENU_SHARE_CSV:
        refreshCurrentFragment();
        break;
      default:
        break;
    }
  }

  @Override
  public void onSettingChanged(String key, String value) {
    if ("keep-screen-on".equals(key)) {
      applyKeepScreenOn();
    } else if ("resize-keyboard".equals(key)) {
      applyResizeKeyboard();
    } else if ("interface-language".equals(key)) {
      applyLanguage();
    }
  }

  /** The PIN screen gives way to the users screen the admin chose. */
  @Override
  public void onUsersAction(int action) {
    closePinEntry();
    super.onUsersAction(action);
  }

  /** A new PIN was saved: back to where the PIN change started. */
  @Override
  protected void onKeyChangedHook(int mode) {
    closePinEntry();
  }

  private void closePinEntry() {
    if (hasTransactionPin()) {
      getSupportFragmentManager().popBackStack(getTransactionPin(),
          FragmentManager.POP_BACK_STACK_INCLUSIVE);
      clearTransactionPin();
    }
  }

  @Override
  public void openFeedOrLink(String feedId, int linkIndex) {
    super.openFeedOrLink(feedId, linkIndex);
  }
}
