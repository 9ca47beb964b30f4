package common;

/** Told once per access check whether the content may open. */
public interface AccessCallback {
  void onResult(boolean granted);
}
