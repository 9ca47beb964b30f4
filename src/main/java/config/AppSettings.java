/*
 * Builds the app definition from one JSON object in a fixed order. The app type comes first, then
 * the default settings, then the configuration's features over them. Styles and the language,
 * trial, layout direction, menu, rating, access, analytics and registration sections follow.
 * Missing sections become empty objects or lists rather than null. The trial-notified flag is read
 * and written through the preference store on each call.
 */
package config;

import app.config.RegistrationMode;
import app.config.RegistrationStep;
import app.settings.AppDefinition;
import app.settings.DefaultSettings;
import appinfo.AppType;
import language.LanguageSettings;
import menu.MenuEntry;
import model.AccessConfig;
import model.AccessMode;
import model.DirectionSource;
import model.PreferenceStore;
import model.TrialPolicy;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * The app definition read from the configuration: styles, features (DefaultSettings' defaults for
 * the app type with the configuration's values over them), access, language, trial, menu and
 * registration steps.
 */
public class AppSettings implements AppDefinition {
  /**
   * Properties by selector, then by property name.
   */
  private final Map<String, Map<String, String>> styles = new HashMap<>();
  private final Settings settings = new Settings();
  private final AppType appType;
  private final PreferenceStore preferenceStore;
  private final LanguageSettings language;
  private final TrialPolicy trialPolicy;
  private final DirectionSource layoutDirectionSource;
  private final List<MenuEntry> menuItems = new ArrayList<>();
  private final boolean ratingPromptEnabled;
  private final AccessConfig accessConfig;
  private final AnalyticsSettings analytics;
  private final List<RegistrationStep> registrationSteps = new ArrayList<>();

  public AppSettings(JSONObject json, PreferenceStore preferenceStore) {
    this.preferenceStore = preferenceStore;
    // Matched case-insensitively: "rab" or "RAB" gives RAB, and any other or missing value gives
    // STANDARD.
    appType = AppType.RAB.name().equalsIgnoreCase(json.optString("app-type")) ? AppType.RAB
        : AppType.STANDARD;
    // appType is assigned before this call, so anything initSettings reads through getAppType is
    // already set. The defaults are filled before the features loop so the configuration's values
    // can replace them.
    DefaultSettings.initSettings(this);
    for (Setting feature : Settings.fromJson(json.optJSONObject("features"))) {
      // putSetting replaces a default of the same name and appends new names. For example, a
      // default x=false with a feature x=true leaves x=true.
      settings.putSetting(feature.getName(), feature.getValue());
    }
    JSONObject styleJson = json.optJSONObject("styles");
    if (styleJson != null) {
      Iterator<String> selectors = styleJson.keys();
      while (selectors.hasNext()) {
        String selector = selectors.next();
        Map<String, String> properties = new HashMap<>();
        // A selector whose value is not an object yields null here, which fromJson turns into an
        // empty property map.
        for (Setting property : Settings.fromJson(styleJson.optJSONObject(selector))) {
          properties.put(property.getName(), property.getValue());
        }
        styles.put(selector, properties);
      }
    }
    // object() hands each section constructor an empty object when the section is missing, so none
    // of them receives null.
    language = new LanguageSettings(object(json, "language"), preferenceStore);
    trialPolicy = new TrialPolicy(object(json, "trial"));
    layoutDirectionSource = DirectionSource.fromValue(json.optString("layout-direction"));
    JSONArray menu = json.optJSONArray("menu");
    // The null check in the loop condition makes a missing menu array give an empty list.
    for (int i = 0; (menu != null) && (i < menu.length()); i++) {
      menuItems.add(new MenuEntry(menu.optJSONObject(i)));
    }
    ratingPromptEnabled = json.optBoolean("rating-prompt", false);
    accessConfig = new AccessConfig(object(json, "access"));
    analytics = new AnalyticsSettings(json.optBoolean("analytics", false));
    JSONArray steps = json.optJSONArray("registration-steps");
    for (int i = 0; (steps != null) && (i < steps.length()); i++) {
      registrationSteps.add(new RegistrationStep(steps.optJSONObject(i)));
    }
  }

  static JSONObject object(JSONObject json, String name) {
    JSONObject value = json.optJSONObject(name);
    return (value != null) ? value : new JSONObject();
  }

  @Override
  public Settings getSettings() {
    return settings;
  }

  @Override
  public AppType getAppType() {
    return appType;
  }

  /** A property of a style, as "color" of "ui.drawer.item.text", or null when not given. */
  public String getString(String selector, String property) {
    Map<String, String> style = styles.get(selector);
    return (style != null) ? style.get(property) : null;
  }

  public boolean hasFeature(String name) {
    // Only the exact value "true" counts; "TRUE", "1" or a missing feature give false.
    return settings.hasFlag(name);
  }

  public PreferenceStore getPreferenceStore() {
    return preferenceStore;
  }

  public LanguageSettings getLanguage() {
    return language;
  }

  public TrialPolicy getTrialPolicy() {
    return trialPolicy;
  }

  public boolean isTrialNotified() {
    return preferenceStore.getBoolean("trial-notified", false);
  }

  public void setTrialNotified(boolean notified) {
    preferenceStore.putString("trial-notified", String.valueOf(notified));
  }

  public DirectionSource getLayoutDirectionSource() {
    return layoutDirectionSource;
  }

  public List<MenuEntry> getMenuItems() {
    // The live list is returned, so changes made by callers change this definition.
    return menuItems;
  }

  public boolean isRatingPromptEnabled() {
    return ratingPromptEnabled;
  }

  public AccessConfig getAccessConfig() {
    return accessConfig;
  }

  public AnalyticsSettings getAnalytics() {
    return analytics;
  }

  /** The registration step of the access mode: REGISTER's in that mode, else the admin's. */
  public RegistrationStep getCurrentStep() {
    // Any access mode other than REGISTER looks for the CODE_REQUIRED step.
    RegistrationMode wanted = (accessConfig.getMode() == AccessMode.REGISTER)
        ? RegistrationMode.REGISTER : RegistrationMode.CODE_REQUIRED;
    for (RegistrationStep step : registrationSteps) {
      if (step.getMode() == wanted) {
        return step;
      }
    }
    // With no match the first step is returned, for example steps [REGISTER] when the mode is not
    // REGISTER. An empty list gives null.
    return registrationSteps.isEmpty() ? null : registrationSteps.get(0);
  }
}
