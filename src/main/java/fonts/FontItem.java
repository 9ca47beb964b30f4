package fonts;

/** A font the app ships: its name and its file in the app's assets. */
public class FontItem {
  private final String name;
  private final String file;

  public FontItem(String name, String file) {
    this.name = name;
    this.file = file;
  }

  public String getName() {
    return name;
  }

  public String getFile() {
    return file;
  }
}
