package model;

import org.json.JSONObject;

import java.util.Calendar;
import java.util.concurrent.TimeUnit;

/** The configured trial: its length in days, whether the app then closes, and its message. */
public class TrialPolicy {
  private final boolean enabled;
  private final int days;
  private final boolean finish;
  private final String message;

  public TrialPolicy(JSONObject json) {
    enabled = json.optBoolean("enabled", false);
    days = json.optInt("days", 30);
    finish = json.optBoolean("finish", true);
    message = json.optString("message", "");
  }

  public boolean isEnabled() {
    return enabled;
  }

  /** Expired once the whole days from start to today reach the trial length. */
  public boolean isExpired(Calendar start, Calendar today) {
    long elapsed = today.getTimeInMillis() - start.getTimeInMillis();
    return TimeUnit.MILLISECONDS.toDays(elapsed) >= days;
  }

  public boolean shouldFinish() {
    return finish;
  }

  public String getMessage() {
    return message;
  }
}
