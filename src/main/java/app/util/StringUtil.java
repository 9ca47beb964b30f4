package app.util;

/**
 * Text helpers shared by the screens, the settings and the access-code algorithms.
 */
public final class StringUtil {
  /** Base address of the pages the app's web views load; link taps arrive prefixed with it. */
  public static final String PAGE_BASE_URL = "file:///android_asset/";

  private StringUtil() {
  }

  public static boolean isEmpty(String text) {
    return (text == null) || text.isEmpty();
  }

  public static boolean isNotEmpty(String text) {
    return !isEmpty(text);
  }

  public static boolean isBlank(String text) {
    return (text == null) || text.trim().isEmpty();
  }

  /**
   * Turns a tapped link into the href the page wrote: "file:///android_asset/SKIP" gives "SKIP"
   * and "file:///android_asset/?input-name=A" gives "?input-name=A".
   */
  public static String normalize(String url) {
    String result = (url == null) ? "" : url.trim();
    if (result.startsWith(PAGE_BASE_URL)) {
      result = result.substring(PAGE_BASE_URL.length());
    }
    return result;
  }

  /** Groups the code in blocks: ("123456", 2) gives "12 34 56". */
  public static String formatAccessCode(String code, int groupSize) {
    StringBuilder builder = new StringBuilder();
    for (int i = 0; i < code.length(); i++) {
      if ((i > 0) && (i % groupSize == 0)) {
        builder.append(' ');
      }
      builder.append(code.charAt(i));
    }
    return builder.toString();
  }

  /** (7, 2) gives "07". */
  public static String padNumber(int number, int digits) {
    return padLeft(Integer.toString(number), digits);
  }

  /** Pads with leading zeros up to the length; longer text is returned whole. */
  public static String padLeft(String text, int length) {
    StringBuilder builder = new StringBuilder(text);
    while (builder.length() < length) {
      builder.insert(0, '0');
    }
    return builder.toString();
  }

  /** The number in the text, or 0 when there is none. */
  public static int parseInt(String text) {
    try {
      return Integer.parseInt(text.trim());
    } catch (NumberFormatException | NullPointerException e) {
      return 0;
    }
  }

  /** Every line break (CR LF, CR or LF) becomes the given one. */
  public static String normalizeNewlines(String text, String newline) {
    return text.replaceAll("\r\n|\r|\n", newline);
  }

  /** A non-negative number derived from every character of the text. */
  public static int numericHash(String text) {
    int hash = 0;
    for (int i = 0; i < text.length(); i++) {
      hash = (hash * 31 + text.charAt(i)) % 1000000007;
    }
    return hash;
  }

  /** The number's last digits, zero-padded to the length: (42, 4) gives "0042". */
  public static String toFixedDigits(int number, int digits) {
    String text = Integer.toString(Math.abs(number));
    if (text.length() > digits) {
      text = text.substring(text.length() - digits);
    }
    return padLeft(text, digits);
  }

  /** The last count characters, or the whole text when it is shorter. */
  public static String takeLast(String text, int count) {
    return (text.length() <= count) ? text : text.substring(text.length() - count);
  }
}
