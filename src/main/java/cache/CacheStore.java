package cache;

import android.content.Context;

import java.io.File;

/** The app's cache folder for files handed to other apps ("shared", see res/xml/file_paths). */
public class CacheStore {
  private final File sharedDir;

  public CacheStore(Context context) {
    sharedDir = new File(context.getCacheDir(), "shared");
  }

  /** The file of that name in the shared folder, which is created when missing. */
  public File getSharedFile(String filename) {
    sharedDir.mkdirs();
    return new File(sharedDir, filename);
  }
}
