/*
 * On start, opens the preferences named app and creates the stores and services from them or from
 * this context. It then reads the configuration asset and builds the share host, the HTML codec
 * and the interface texts from it. Most getters return null until onCreate has run. resumed
 * changes only through markResumed and markPaused. Each of the two pending permission slots holds
 * one request code, with -1 meaning empty, and a new queue call overwrites the code already there.
 */
package app.base;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import account.AccountService;
import app.registration.HtmlCodec;
import app.ui.InternetChecker;

import cache.CacheStore;
import config.ShareHost;
import model.PreferenceStore;
import rating.RatingPrompt;
import util.SessionStore;
import util.TextResources;

import org.json.JSONException;
import org.json.JSONObject;
import org.sil.app.lib.common.analytics.AnalyticsManager;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Loads the app configuration (assets/app-config.json) and holds the stores and services the
 * screens share. It also tracks whether an activity is resumed, and keeps one permission result
 * of each kind that arrived while none was.
 */
public class AppApplication extends Application {
  public static final String CONFIG_FILE = "app-config.json";

  private SharedPreferences preferences;
  private ShareHost shareHost;
  private SessionStore sessionStore;
  private DeviceStore deviceStore;
  private CacheStore cacheStore;
  private AdminStore adminStore;
  private UserDatabase userDatabase;
  private AccountService accountService;
  private RatingPrompt ratingPrompt;
  private HtmlCodec codec;
  private final AnalyticsManager analytics = new AnalyticsManager();
  private boolean resumed;
  /**
   * -1 marks an empty slot; the has-methods treat any code of 0 or more as queued.
   */
  private int pendingGranted = -1;
  private int pendingDenied = -1;

  @Override
  public void onCreate() {
    super.onCreate();
    preferences = getSharedPreferences("app", Context.MODE_PRIVATE);
    sessionStore = new SessionStore(preferences);
    deviceStore = new DeviceStore(this);
    cacheStore = new CacheStore(this);
    adminStore = new AdminStore(preferences);
    userDatabase = new UserDatabase(preferences);
    accountService = new AccountService(preferences);
    ratingPrompt = new RatingPrompt();
    try {
      // The configuration is read after the stores exist, because loadConfig passes preferences to
      // the share host and deviceStore to the codec. A missing asset stops the app with an
      // IllegalStateException.
      loadConfig(readAsset(CONFIG_FILE));
    } catch (IOException e) {
      throw new IllegalStateException("Missing configuration " + CONFIG_FILE, e);
    }
  }

  /** Reads the configuration and makes its interface texts the current ones. */
  public void loadConfig(String json) {
    try {
      JSONObject config = new JSONObject(json);
      // Reloading replaces the share host and the codec, and the codec is always built from the
      // new host.
      shareHost = new ShareHost(config, new PreferenceStore(preferences));
      codec = new HtmlCodec(shareHost, deviceStore);
      // A configuration without a texts object loads an empty table instead of failing.
      JSONObject texts = config.optJSONObject("texts");
      // The current language is passed as a supplier, so it is read from the share host's config
      // when TextResources calls it, not fixed at load time.
      TextResources.INSTANCE.load(readTexts((texts != null) ? texts : new JSONObject()),
          shareHost.getConfig().getLanguage().getDefaultCode(),
          () -> shareHost.getConfig().getLanguage().getLanguageCode());
    } catch (JSONException e) {
      throw new IllegalStateException("Unreadable configuration", e);
    }
  }

  /**
   * Turns {language: {key: text}} into nested maps. For example, {"en": {"OK": "OK"}} gives a map
   * from en to a one-entry map; non-string values become strings through optString.
   */
  private static Map<String, Map<String, String>> readTexts(JSONObject texts) {
    Map<String, Map<String, String>> result = new HashMap<>();
    Iterator<String> languages = texts.keys();
    while (languages.hasNext()) {
      String language = languages.next();
      JSONObject table = texts.optJSONObject(language);
      Map<String, String> entries = new HashMap<>();
      Iterator<String> keys = table.keys();
      while (keys.hasNext()) {
        String key = keys.next();
        entries.put(key, table.optString(key));
      }
      result.put(language, entries);
    }
    return result;
  }

  /** The text of a file in the app's assets. */
  public String readAsset(String name) throws IOException {
    try (InputStream stream = getAssets().open(name)) {
      ByteArrayOutputStream bytes = new ByteArrayOutputStream();
      byte[] buffer = new byte[8192];
      int count;
      // Reads 8 KB chunks until read reports the end of the stream.
      while ((count = stream.read(buffer)) > 0) {
        bytes.write(buffer, 0, count);
      }
      // The whole file is collected as bytes before decoding, so a multi-byte UTF-8 character
      // split across two chunks still decodes correctly.
      return bytes.toString(StandardCharsets.UTF_8.name());
    }
  }

  public ShareHost getShareHost() {
    return shareHost;
  }

  public SharedPreferences getPreferences() {
    return preferences;
  }

  public SessionStore getSessionStore() {
    return sessionStore;
  }

  public DeviceStore getDeviceStore() {
    return deviceStore;
  }

  public CacheStore getCacheStore() {
    return cacheStore;
  }

  public AdminStore getAdminStore() {
    return adminStore;
  }

  public UserDatabase getUserDatabase() {
    return userDatabase;
  }

  public AccountService getAccountService() {
    return accountService;
  }

  public RatingPrompt getRatingPrompt() {
    return ratingPrompt;
  }

  public AnalyticsManager getAnalytics() {
    return analytics;
  }

  /** Writes the HTML pages of the registration, users and settings screens. */
  public HtmlCodec getCodec() {
    return codec;
  }

  public void checkInternet(Activity activity, InternetChecker.InternetCheckCallback callback) {
    new InternetChecker(activity).check(callback);
  }

  public boolean isResumed() {
    return resumed;
  }

  public void markResumed() {
    resumed = true;
  }

  public void markPaused() {
    resumed = false;
  }

  public void queueGranted(int requestCode) {
    pendingGranted = requestCode;
  }

  public boolean hasPendingGranted() {
    return pendingGranted >= 0;
  }

  /**
   * Taking does not clear the slot; until clearPendingGranted runs, hasPendingGranted stays true
   * and the same code is returned again.
   */
  public int takePendingGranted() {
    return pendingGranted;
  }

  public void clearPendingGranted() {
    pendingGranted = -1;
  }

  public void queueDenied(int requestCode) {
    pendingDenied = requestCode;
  }

  public boolean hasPendingDenied() {
    return pendingDenied >= 0;
  }

  /**
   * As with granted results, the slot stays filled until clearPendingDenied runs.
   */
  public int takePendingDenied() {
    return pendingDenied;
  }

  public void clearPendingDenied() {
    pendingDenied = -1;
  }

  public Class<?> getHomeClass() {
    return MainActivity.class;
  }

  public Class<?> getDefaultClass() {
    return MainActivity.class;
  }

  /** The activity class the code names ("ImageViewer"), or null when the app has none. */
  public Class<?> findClass(String name) {
    // Only the name ImageViewer maps to a class; any other name, null included, returns null.
    return "ImageViewer".equals(name) ? ImageViewerActivity.class : null;
  }
}
