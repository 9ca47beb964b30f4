/*
 * Reports whether a database call succeeded or failed, with an error code.
 */
package app.database;

public interface DatabaseCallback {
  void onSuccess();

  void onError(String errorCode, String message);
}
