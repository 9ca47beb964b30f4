package model;

/** An icon file in the app's assets, with its size in pixels (0 when any size). */
public class IconSource {
  private final String path;
  private final int width;
  private final int height;

  public IconSource(String path, int width, int height) {
    this.path = path;
    this.width = width;
    this.height = height;
  }

  public String getPath() {
    return path;
  }

  public int getWidth() {
    return width;
  }

  public int getHeight() {
    return height;
  }
}
