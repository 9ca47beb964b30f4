/*
 * Shows a list setting as HTML in a centred panel sized from the screen and reports the chosen
 * value to a SettingsHost. The setting is either looked up in the app configuration by index or
 * rebuilt from the title, entries and values passed as arguments. Tapping a link that carries an
 * entry index stores the value at that index.
 */
package app.registration;

import app.settings.SettingItem;
import app.settings.SettingType;

import android.os.Bundle;
import android.view.Gravity;

import app.common.SettingsHost;

import app.display.ScreenUtil;

import app.util.StringUtil;

public class ListSettingFragment extends SettingsListBase {
	private SettingsHost listener;

	private SettingItem getSettingItem() {
		Bundle args = this.getArguments();
		
		// An index argument takes priority. Otherwise a new standalone item is built on every
		// call, with its current value starting from the supplied default. Without arguments an
		// empty list item is returned.
		if ((args != null) && args.containsKey("setting-index")) {
			int index = args.getInt("setting-index");
			return getShareHost().getSettingItems().get(index);
		}
		else if (args != null) {
			SettingItem settingItem = new SettingItem();
			settingItem.setType(SettingType.LIST);
			settingItem.setTitle(args.getString("setting-title"));
			settingItem.setEntries(args.getStringArray("setting-entries"));
			settingItem.setValues(args.getStringArray("setting-values"));
			settingItem.setDefaultValue(args.getString("setting-value"));
			settingItem.setValue(args.getString("setting-value"));
			return settingItem;
		}
		
		SettingItem settingItem = new SettingItem();
		settingItem.setType(SettingType.LIST);
		return settingItem;
	}

	public static ListSettingFragment newInstanceByIndex(int settingsIndex) {
		ListSettingFragment f = new ListSettingFragment();

		// Supply the setting index as an input
		Bundle args = new Bundle();
		args.putInt("setting-index", settingsIndex);
		f.setArguments(args);
		
		// Return the new fragment
		return f;
	}

	public static ListSettingFragment newInstance(String title, String[] entries, String[] values, String defaultValue) {
		ListSettingFragment f = new ListSettingFragment();

		// Supply title, entries, and values as an input
		Bundle args = new Bundle();
		args.putString("setting-title", title);
		args.putStringArray("setting-entries", entries);
		args.putStringArray("setting-values", values);
		args.putString("setting-value", defaultValue);
		f.setArguments(args);
		
		// Return the new fragment
		return f;
	}

	public void setListener(SettingsHost activity) {
		listener = activity;
	}

	@Override
	protected void loadContent() {
		SettingItem item = getSettingItem();
		// The HTML is rebuilt from the setting each time, and the web view is reset before loading
		// it.
		String page = getServices().getCodec().buildListSettingHtml(item);
		getContentView().clear();
		getContentView().loadHtml(page);
	}

	@Override
	protected String getCssSelector() {
		return "body.settings-list";
	}

	@Override
	protected int getGravity() {
		return Gravity.CENTER;
	}

	@Override
	protected int getHeight() {
		SettingItem item = getSettingItem();
		// More than five entries take 75% of the screen height, otherwise 60%. On a 2000 px screen
		// six entries give 1500 px and five give 1200 px.
		int heightPercent = item.getEntries().length > 5 ? 75 : 60;
		return ScreenUtil.getScreenHeight(getActivity()) * heightPercent / 100;
	}

	@Override
	protected int getWidth() {
		return (int)(ScreenUtil.getScreenWidth(this.getActivity()) * 0.9);
	}

	@Override
	protected void onUrlClicked(String linkHref) {
		linkHref = StringUtil.normalize(linkHref);
		
		// Links of the form L-n pick entry n, and the stored value comes from the values array at
		// the same index, so L-2 stores values[2]. Other links are ignored.
		if (linkHref.startsWith("L-")) {
			String entryIndexAsString = linkHref.substring(2);
			int entryIndex = StringUtil.parseInt(entryIndexAsString);
			SettingItem settingItem = getSettingItem();
			settingItem.setValue(settingItem.getValues()[entryIndex]);
			// setListener has to be called before an entry can be chosen.
			listener.onSettingSelected(settingItem);
		}
	}
}
