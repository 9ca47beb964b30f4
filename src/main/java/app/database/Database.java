package app.database;

import app.users.Registration;

/** The user database the registrations are written to. */
public interface Database {
  boolean isSignedIn();

  void signIn(DatabaseCallback callback);

  String newUserId();

  void addUser(String userName, Registration registration, DatabaseCallback callback);

  /** Makes the users added so far permanent. */
  void commit();
}
