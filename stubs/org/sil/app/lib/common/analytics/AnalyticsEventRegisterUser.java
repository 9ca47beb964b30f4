/*
 * Stand-in for the analytics library's "register-user" event (see README).
 */
package org.sil.app.lib.common.analytics;

public class AnalyticsEventRegisterUser extends AnalyticsEvent {
  public AnalyticsEventRegisterUser() {
    super("register-user");
  }
}
