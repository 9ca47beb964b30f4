package fonts;

/** A font to show a sample of, and the sample text. */
public class FontRequest {
  private final FontItem font;
  private final String sample;

  public FontRequest(FontItem font, String sample) {
    this.font = font;
    this.sample = sample;
  }

  public FontItem getFont() {
    return font;
  }

  public String getSample() {
    return sample;
  }
}
