package app.registration;

/** A cover screen: its layout id is the page id the host records. */
public abstract class GameBaseFragment extends SettingsDialogBase {
  public int getPageId() {
    return getLayoutId();
  }
}
