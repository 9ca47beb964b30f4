/*
 * Only the setting's index is kept in the arguments; the item itself is fetched from the share
 * host's settings list when needed. Its entries are shown as a single-choice list with the current
 * value checked, and a pick writes the value at the same position, tells the listener and closes.
 */
package fragments;

import android.app.Dialog;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;

import app.common.SettingsHost;
import app.registration.SettingsDialogBase;
import app.settings.SettingItem;

import java.util.Arrays;

/** Picks the keyboard-resize setting's value from its entries; the pick reaches the listener. */
public class KeyboardResizeDialog extends SettingsDialogBase {
  private SettingsHost listener;

  public static KeyboardResizeDialog newInstance(int settingsIndex) {
    KeyboardResizeDialog dialog = new KeyboardResizeDialog();
    Bundle args = new Bundle();
    args.putInt("setting-index", settingsIndex);
    dialog.setArguments(args);
    return dialog;
  }

  public void setListener(SettingsHost listener) {
    this.listener = listener;
  }

  private SettingItem getSettingItem() {
    return getShareHost().getSettingItems().get(requireArguments().getInt("setting-index"));
  }

  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {
    SettingItem item = getSettingItem();
    // Entries and values are matched by position: with values [a, b, c] and current value b,
    // indexOf gives 1 and the second entry is checked; a value not in the list gives -1 and
    // nothing is checked.
    int checked = Arrays.asList(item.getValues()).indexOf(item.getValue());
    return new AlertDialog.Builder(requireContext())
        .setTitle(item.getTitle())
        .setSingleChoiceItems(item.getEntries(), checked, (dialog, which) -> {
          // which is the tapped entry's position, used to take the value at that same position.
          item.setValue(item.getValues()[which]);
          listener.onSettingSelected(item);
          dialog.dismiss();
        })
        .create();
  }
}
