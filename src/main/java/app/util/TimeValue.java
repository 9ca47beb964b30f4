package app.util;

/** A time of day read from "HH:mm" text; unreadable parts count as 0. */
public class TimeValue {
  private final int hour;
  private final int minute;

  public TimeValue(String text) {
    String[] parts = (text == null) ? new String[0] : text.split(":");
    hour = (parts.length > 0) ? StringUtil.parseInt(parts[0]) : 0;
    minute = (parts.length > 1) ? StringUtil.parseInt(parts[1]) : 0;
  }

  public int getHour() {
    return hour;
  }

  public int getMinute() {
    return minute;
  }
}
