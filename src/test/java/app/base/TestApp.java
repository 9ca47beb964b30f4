package app.base;

import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;

import fragments.MessageDialog;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * Test helpers: the sample configuration with changes, the device id, the start, a turn of the
 * phone, a dialog.
 */
public final class TestApp {
  private static ActivityController<MainActivity> started;

  public interface Edit {
    void apply(JSONObject config) throws Exception;
  }

  private TestApp() {
  }

  public static AppApplication app() {
    return (AppApplication) RuntimeEnvironment.getApplication();
  }

  /** Loads the sample configuration with the edit applied. */
  public static void configure(Edit edit) throws Exception {
    try (InputStream in = app().getAssets().open(AppApplication.CONFIG_FILE)) {
      JSONObject config = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
      edit.apply(config);
      app().loadConfig(config.toString());
    }
  }

  public static void setDeviceId(String id) {
    Settings.Secure.putString(app().getContentResolver(), Settings.Secure.ANDROID_ID, id);
  }

  public static MainActivity start() {
    return startController().get();
  }

  public static ActivityController<MainActivity> startController() {
    forgetFileProviderRoots();
    started = Robolectric.buildActivity(MainActivity.class).setup();
    ShadowLooper.idleMainLooper();
    return started;
  }

  /** Turns the phone to landscape; returns the activity showing after the turn. */
  public static MainActivity turn() {
    RuntimeEnvironment.setQualifiers("+land");
    started.configurationChange();
    ShadowLooper.idleMainLooper();
    return started.get();
  }

  public static String hashAccessCode(BaseActivity activity, String deviceId) {
    return activity.hashAccessCode(deviceId);
  }

  /**
   * FileProvider keeps the folders it resolved in a static map, while each Robolectric test has
   * its own data folder: the map is emptied so a share finds this test's cache.
   */
  private static void forgetFileProviderRoots() {
    try {
      Field cache = FileProvider.class.getDeclaredField("sCache");
      cache.setAccessible(true);
      ((Map<?, ?>) cache.get(null)).clear();
    } catch (ReflectiveOperationException e) {
      throw new IllegalStateException(e);
    }
  }

  /** The message shown, or null. */
  public static String message(BaseActivity activity) {
    ShadowLooper.idleMainLooper();
    MessageDialog dialog = activity.findMessageFragment();
    return (dialog != null) ? dialog.getMessage().getBody() : null;
  }

  public static void clickOk(BaseActivity activity) {
    click((AlertDialog) activity.findMessageFragment().getDialog(), AlertDialog.BUTTON_POSITIVE);
  }

  /** The first view of the type in the tree, or null. */
  public static <T extends View> T find(View root, Class<T> type) {
    if (type.isInstance(root)) {
      return type.cast(root);
    }
    if (root instanceof ViewGroup) {
      for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
        T found = find(((ViewGroup) root).getChildAt(i), type);
        if (found != null) {
          return found;
        }
      }
    }
    return null;
  }

  /** The first button in the tree with the label, or null. */
  public static Button findButton(View root, String label) {
    if ((root instanceof Button) && label.contentEquals(((Button) root).getText())) {
      return (Button) root;
    }
    for (int i = 0; (root instanceof ViewGroup) && (i < ((ViewGroup) root).getChildCount()); i++) {
      Button button = findButton(((ViewGroup) root).getChildAt(i), label);
      if (button != null) {
        return button;
      }
    }
    return null;
  }

  public static void click(AlertDialog dialog, int button) {
    dialog.getButton(button).performClick();
    ShadowLooper.idleMainLooper();
  }
}
