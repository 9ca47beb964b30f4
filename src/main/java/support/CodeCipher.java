package support;

import java.nio.charset.StandardCharsets;

/**
 * A keyed cipher for access codes: each character of the text is shifted by the matching byte of
 * the secret (repeated as needed) within the printable ASCII range, so the same text and secret
 * always give the same encoded text, of the same length.
 */
public class CodeCipher {
  private static final int FIRST = 32;
  private static final int RANGE = 95;

  private final byte[] key;

  public CodeCipher(String secret) {
    key = secret.getBytes(StandardCharsets.UTF_8);
  }

  public String encode(String text) {
    StringBuilder builder = new StringBuilder(text.length());
    for (int i = 0; i < text.length(); i++) {
      int shift = (key.length > 0) ? (key[i % key.length] & 0xff) + i : i;
      int code = Math.floorMod(text.charAt(i) - FIRST, RANGE);
      builder.append((char) (FIRST + (code + shift) % RANGE));
    }
    return builder.toString();
  }
}
