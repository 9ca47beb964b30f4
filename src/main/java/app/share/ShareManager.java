/*
 * Shares the app through the system chooser. Links go out as plain text. The APK and generated
 * text files are first written into the cache's shared folder and then sent as content URIs.
 * shareApkFile and shareFile both end in shareStream, which needs getSharedFile to place the file
 * where the FileProvider can serve it.
 */
package app.share;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import androidx.core.content.FileProvider;

import app.base.AppApplication;
import config.ShareHost;
import util.TextResources;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * Shares the app's store link, its download link, its installed APK, a text or a file, each
 * through the system's share chooser. Files go out through the app's FileProvider.
 */
public class ShareManager {
  private final Activity activity;
  private final ShareHost host;

  public ShareManager(Activity activity, ShareHost host) {
    this.activity = activity;
    this.host = host;
  }

  public void shareAppLink() {
    // The store address is built from the configured package id, so package id a.b gives the
    // address ending in details?id=a.b.
    shareText(TextResources.INSTANCE.lookup("Share_Via"),
        "https://play.google.com/store/apps/details?id=" + host.getPackageId());
  }

  public void shareDownloadLink() {
    // When the setting is missing, Settings.getString yields an empty text, and that empty text is
    // what gets shared.
    shareText(TextResources.INSTANCE.lookup("Share_Via"),
        host.getConfig().getSettings().getString("share-download-app-link-url"));
  }

  /** Copies the installed APK into the shared cache and shares the copy. */
  public void shareApkFile() {
    File apk = new File(activity.getApplicationInfo().sourceDir);
    // Characters other than letters, digits, underscore and hyphen are dropped from the app name,
    // so "My App!" becomes "MyApp.apk".
    File copy = getSharedFile(host.getAppName().replaceAll("[^A-Za-z0-9_-]", "") + ".apk");
    try (InputStream in = Files.newInputStream(apk.toPath());
         OutputStream out = new FileOutputStream(copy)) {
      in.transferTo(out);
    } catch (IOException e) {
      // A failed copy throws before any chooser opens, so nothing is shared.
      throw new IllegalStateException("Cannot copy " + apk, e);
    }
    shareStream(TextResources.INSTANCE.lookup("Share_Via"), copy,
        "application/vnd.android.package-archive");
  }

  public void shareText(String title, String text) {
    Intent intent = new Intent(Intent.ACTION_SEND);
    intent.setType("text/plain");
    intent.putExtra(Intent.EXTRA_TEXT, text);
    activity.startActivity(Intent.createChooser(intent, title));
  }

  /** Writes the data to the shared cache under the file name and shares that file. */
  public void shareFile(String title, String data, String filename) {
    File file = getSharedFile(filename);
    try (OutputStream out = new FileOutputStream(file)) {
      // FileOutputStream truncates an existing file of that name, so each share replaces the
      // previous content.
      out.write(data.getBytes(StandardCharsets.UTF_8));
    } catch (IOException e) {
      throw new IllegalStateException("Cannot write " + file, e);
    }
    // Only a lowercase .csv suffix picks text/csv; notes.txt or report.CSV are sent as text/plain.
    shareStream(title, file, filename.endsWith(".csv") ? "text/csv" : "text/plain");
  }

  private File getSharedFile(String filename) {
    // The cast requires the application object to be an AppApplication; otherwise a
    // ClassCastException is thrown.
    return ((AppApplication) activity.getApplicationContext()).getCacheStore()
        .getSharedFile(filename);
  }

  private void shareStream(String title, File file, String type) {
    // The authority must match the provider declared for this package, and the file must lie under
    // a path that provider exposes, or getUriForFile throws IllegalArgumentException.
    Uri uri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider",
        file);
    Intent intent = new Intent(Intent.ACTION_SEND);
    intent.setType(type);
    intent.putExtra(Intent.EXTRA_STREAM, uri);
    // Without this flag the receiving app could not open the content URI.
    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
    activity.startActivity(Intent.createChooser(intent, title));
  }
}
