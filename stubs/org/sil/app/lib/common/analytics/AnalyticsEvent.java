/*
 * Stand-in for the analytics library's events (see README): a named event with attributes.
 */
package org.sil.app.lib.common.analytics;

import java.util.LinkedHashMap;
import java.util.Map;

public class AnalyticsEvent {
  private final String name;
  private final Map<String, String> attributes = new LinkedHashMap<>();

  protected AnalyticsEvent(String name) {
    this.name = name;
  }

  public AnalyticsEvent withAttribute(String key, String value) {
    attributes.put(key, value);
    return this;
  }

  public String getName() {
    return name;
  }

  public Map<String, String> getAttributes() {
    return attributes;
  }
}
