/*
 * Stand-in for the analytics service (see README): it records the events tracked during this run
 * and logs them; nothing is sent anywhere.
 */
package org.sil.app.lib.common.analytics;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class AnalyticsManager {
  private final List<AnalyticsEvent> events = new ArrayList<>();

  public void trackEvent(AnalyticsEvent event) {
    events.add(event);
    Log.i("AB-Analytics", event.getName() + " " + event.getAttributes());
  }

  public List<AnalyticsEvent> getEvents() {
    return events;
  }
}
