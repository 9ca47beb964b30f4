package common;

/** Requests from a screen to move elsewhere in the app. */
public interface NavigationCallbacks {
  void onHomeRequested();

  void onBackHomeRequested();

  void onBackRequested();

  void onCloseRequested();

  void onFinishRequested();

  /** An option of the app (an options menu item id) was chosen. */
  void onFeatureSelected(int featureId);

  /** The screen has shown its content. */
  void onReady();
}
