/*
 * Stand-in for the analytics library's "add-user" event (see README).
 */
package org.sil.app.lib.common.analytics;

public class AnalyticsEventAddUser extends AnalyticsEvent {
  public AnalyticsEventAddUser() {
    super("add-user");
  }
}
