package app.util;

import java.util.Date;
import java.util.concurrent.TimeUnit;

public final class DateUtil {
  private DateUtil() {
  }

  public static Date now() {
    return new Date();
  }

  /** Whole units from one date to the other, truncated: 47 hours are 1 day. */
  public static long elapsed(Date from, Date to, TimeUnit unit) {
    return unit.convert(to.getTime() - from.getTime(), TimeUnit.MILLISECONDS);
  }
}
