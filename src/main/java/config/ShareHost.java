/*
 * Parses the whole configuration object once, at construction. It reads plain fields for the app's
 * identity, an AppSettings built from the same object, and lists of feeds, documents, fonts and
 * setting items in array order. Setting items take their current value from the preference store
 * at that moment, and nothing here re-reads it later. The getters return the parsed objects and
 * the live lists.
 */
package config;

import app.settings.SettingItem;
import app.settings.SettingType;
import document.DocumentInfo;
import document.DocumentList;
import feed.FeedInfo;
import feed.FeedList;
import fonts.FontItem;
import model.PreferenceStore;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's configuration as the screens use it: name, package id and version, the app
 * definition, feeds, documents, fonts and setting items.
 */
public class ShareHost {
  private final String appName;
  private final String packageId;
  private final String appVersion;
  private final String userName;
  private final String homeDocument;
  private final AppSettings config;
  private final FeedList feeds = new FeedList();
  private final DocumentList documents = new DocumentList();
  private final List<FontItem> fonts = new ArrayList<>();
  private final List<SettingItem> settingItems = new ArrayList<>();

  public ShareHost(JSONObject json, PreferenceStore preferences) {
    // optString gives an empty text for any missing member, so these fields are never null.
    appName = json.optString("app-name");
    packageId = json.optString("package-id");
    appVersion = json.optString("app-version");
    userName = json.optString("user-name");
    homeDocument = json.optString("home-document");
    // AppSettings reads the same object, so app-type, features, styles and the other definition
    // sections sit at the top level beside these fields.
    config = new AppSettings(json, preferences);
    JSONArray items = json.optJSONArray("feeds");
    for (int i = 0; (items != null) && (i < items.length()); i++) {
      feeds.add(new FeedInfo(items.optJSONObject(i)));
    }
    items = json.optJSONArray("documents");
    for (int i = 0; (items != null) && (i < items.length()); i++) {
      JSONObject document = items.optJSONObject(i);
      documents.add(new DocumentInfo(document.optString("filename"), document.optString("title")));
    }
    items = json.optJSONArray("fonts");
    for (int i = 0; (items != null) && (i < items.length()); i++) {
      JSONObject font = items.optJSONObject(i);
      fonts.add(new FontItem(font.optString("name"), font.optString("file")));
    }
    items = json.optJSONArray("settings");
    for (int i = 0; (items != null) && (i < items.length()); i++) {
      // Each item needs the preferences to look up its saved value.
      settingItems.add(createSettingItem(items.optJSONObject(i), preferences));
    }
  }

  private static SettingItem createSettingItem(JSONObject json, PreferenceStore preferences) {
    SettingItem item = new SettingItem();
    item.setKey(json.optString("key"));
    // The type text is uppercased and its hyphens become underscores, so "keyboard-resize" gives
    // KEYBOARD_RESIZE and a missing type gives LIST. A text with no matching constant makes
    // valueOf throw IllegalArgumentException, which aborts the constructor.
    item.setType(SettingType.valueOf(json.optString("type", "list").toUpperCase()
        .replace('-', '_')));
    item.setTitle(json.optString("title"));
    item.setEntries(strings(json.optJSONArray("entries")));
    item.setValues(strings(json.optJSONArray("values")));
    item.setDefaultValue(json.optString("default"));
    // A saved preference under the key wins over the configured default.
    item.setValue(preferences.getString(item.getKey(), item.getDefaultValue()));
    return item;
  }

  private static String[] strings(JSONArray array) {
    // A missing array gives an empty array, not null.
    String[] result = new String[(array != null) ? array.length() : 0];
    for (int i = 0; i < result.length; i++) {
      result[i] = array.optString(i);
    }
    return result;
  }

  public AppSettings getConfig() {
    return config;
  }

  public String getAppName() {
    return appName;
  }

  public String getPackageId() {
    return packageId;
  }

  public String getAppVersion() {
    return appVersion;
  }

  /** The account the app writes registrations to the user database under. */
  public String getUserName() {
    return userName;
  }

  /** The document the main screen shows. */
  public String getHomeDocument() {
    return homeDocument;
  }

  public FeedList getFeeds() {
    return feeds;
  }

  public DocumentList getDocuments() {
    return documents;
  }

  public List<FontItem> getFonts() {
    return fonts;
  }

  /** The shipped font of that name, or null. */
  public FontItem findFont(String name) {
    // The first font whose name matches exactly, case included, is returned.
    for (FontItem font : fonts) {
      if (font.getName().equals(name)) {
        return font;
      }
    }
    return null;
  }

  public List<SettingItem> getSettingItems() {
    return settingItems;
  }
}
