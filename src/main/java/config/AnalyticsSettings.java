package config;

/** Whether the app records analytics events. */
public class AnalyticsSettings {
  private final boolean enabled;

  public AnalyticsSettings(boolean enabled) {
    this.enabled = enabled;
  }

  public boolean isEnabled() {
    return enabled;
  }
}
