/*
 * Walks the activity's current fragments and dismisses each DialogFragment that is showing as a
 * dialog. DialogFragments used as embedded fragments stay.
 */
package common;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

/** Closes the dialogs an activity shows, so a screen change leaves none behind. */
public class DialogHelper {
  private final FragmentActivity activity;

  private DialogHelper(FragmentActivity activity) {
    this.activity = activity;
  }

  public static DialogHelper create(FragmentActivity activity) {
    return new DialogHelper(activity);
  }

  public void dismiss() {
    for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
      // dismissAllowingStateLoss lets this run even after the activity has saved its state, where
      // a plain dismiss would throw.
      if ((fragment instanceof DialogFragment) && ((DialogFragment) fragment).getShowsDialog()) {
        ((DialogFragment) fragment).dismissAllowingStateLoss();
      }
    }
  }
}
