package document;

/** An HTML document in the app's assets and its title. */
public class DocumentInfo {
  private final String filename;
  private final String title;

  public DocumentInfo(String filename, String title) {
    this.filename = filename;
    this.title = title;
  }

  public String getFilename() {
    return filename;
  }

  public String getTitle() {
    return title;
  }
}
