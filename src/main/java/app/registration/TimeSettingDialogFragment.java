/*
 * Opens the system time picker for a configured time setting and writes the picked time back into
 * it as text. The item is found by the index argument. The picker starts from the item's value, or
 * its default when the value is empty, parsed by TimeValue, and follows the device's 12- or
 * 24-hour preference.
 */
package app.registration;

import app.settings.SettingItem;

import app.util.StringUtil;
import app.util.TimeValue;

import android.app.Dialog;
import android.app.TimePickerDialog;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.widget.TimePicker;

import app.common.SettingsHost;

public class TimeSettingDialogFragment extends SettingsDialogBase
    implements TimePickerDialog.OnTimeSetListener {
  private SettingsHost listener;

  private SettingItem getSettingItem() {
    SettingItem settingItem = null;
    Bundle args = this.getArguments();

    if (args != null) {
      int index = args.getInt("setting-index");
      settingItem = getShareHost().getSettingItems().get(index);
    }

    return settingItem;
  }

  public static TimeSettingDialogFragment newInstance(int settingsIndex) {
    TimeSettingDialogFragment f = new TimeSettingDialogFragment();

    // Supply the setting index as an input
    Bundle args = new Bundle();
    args.putInt("setting-index", settingsIndex);
    f.setArguments(args);

    // Return the new fragment
    return f;
  }

  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {
    SettingItem item = getSettingItem();
    String timeText = item.getValue();
    if (StringUtil.isEmpty(timeText)) {
      timeText = item.getDefaultValue();
    }
    TimeValue timeValue = new TimeValue(timeText);

    return new TimePickerDialog(this.getActivity(), this,
        timeValue.getHour(), timeValue.getMinute(),
        DateFormat.is24HourFormat(this.getActivity()));
  }

  @Override
  public void onTimeSet(TimePicker view, int hour, int minute) {
    SettingItem item = getSettingItem();
    // Hour and minute are padded to two digits whatever the picker displays, so 7:05 is stored as
    // "07:05".
    String timeText = StringUtil.padNumber(hour, 2) + ":" + StringUtil.padNumber(minute, 2);
    item.setValue(timeText);
    // setListener has to be called before a time is picked.
    listener.onSettingSelected(item);
  }

  public void setListener(SettingsHost activity) {
    listener = activity;
  }
}
