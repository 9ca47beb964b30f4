package app.settings;

import appinfo.AppType;
import config.Settings;

/** What DefaultSettings fills: an app's settings and its type. */
public interface AppDefinition {

    Settings getSettings();

    AppType getAppType();
}
