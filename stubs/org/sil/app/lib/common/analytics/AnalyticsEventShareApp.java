/*
 * Stand-in for the analytics library's "share-app" event (see README).
 */
package org.sil.app.lib.common.analytics;

public class AnalyticsEventShareApp extends AnalyticsEvent {
  public AnalyticsEventShareApp() {
    super("share-app");
  }
}
