/*
 * Builds a scroll list with one row per setting item of the share host, its localized title above
 * its value label. A tap hands the item to the activity's picker for its type (time, keyboard
 * resize, font, or the generic list), with the activity as the listener. When a choice comes back,
 * applySetting saves it in the preference store under the item's key, rebuilds the rows, and
 * reports the key and value to the activity.
 */
package fragments;

import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import app.base.BaseActivity;
import app.registration.SettingsDialogBase;
import app.settings.SettingItem;
import model.PreferenceStore;

/**
 * Lists the configured settings with their current values. A tap opens the setting's dialog
 * through the activity; the chosen value comes back through applySetting.
 */
public class SettingsFragment extends SettingsDialogBase {
  private LinearLayout list;

  public static SettingsFragment newInstance() {
    return new SettingsFragment();
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle state) {
    list = new LinearLayout(requireContext());
    list.setOrientation(LinearLayout.VERTICAL);
    // Rows are built only after the list exists, since showSettings fills that field.
    showSettings();
    ScrollView scroll = new ScrollView(requireContext());
    scroll.setBackgroundColor(android.graphics.Color.WHITE);
    scroll.addView(list);
    return scroll;
  }

  private void showSettings() {
    // Clearing first lets showSettings rebuild the rows in place after a change without doubling
    // them.
    list.removeAllViews();
    int padding = dpToPx(16);
    for (SettingItem item : getShareHost().getSettingItems()) {
      TextView row = new TextView(requireContext());
      row.setPadding(padding, padding, padding, padding);
      row.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
      row.setText(getLocalized(item.getTitle()) + "\n" + item.getValueLabel());
      row.setOnClickListener(v -> open(item));
      list.addView(row);
    }
  }

  private void open(SettingItem item) {
    BaseActivity activity = (BaseActivity) requireActivity();
    switch (item.getType()) {
      case TIME:
        activity.showTimePicker(item, activity);
        break;
      case KEYBOARD_RESIZE:
        activity.showResizeKeyboard(item, activity);
        break;
      case FONT:
        // The setting's value, a font name, is turned into its font item before the activity is
        // told.
        activity.onFontSelected(getShareHost().findFont(item.getValue()));
        break;
      default:
        activity.showSettingsList(item, activity);
        break;
    }
  }

  /** Stores the setting's value, shows it, and tells the activity. */
  public void applySetting(SettingItem setting) {
    PreferenceStore store = getShareHost().getConfig().getPreferenceStore();
    store.putString(setting.getKey(), setting.getValue());
    // list is null until the view is created, so a setting applied before then is stored and
    // reported but not shown.
    if (list != null) {
      showSettings();
    }
    ((BaseActivity) requireActivity()).onSettingChanged(setting.getKey(), setting.getValue());
  }
}
