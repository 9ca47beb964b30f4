/*
 * Builds the share page: a logo at the top, then up to three share buttons chosen by configuration
 * features. Each button records an analytics event when analytics are enabled and then hands off
 * to ShareManager. Logo and button colours come from configured style properties, and updateColors
 * reapplies them by walking every button in the view tree. Sharing the install file first checks
 * storage permission and returns without sharing if a request has to be made.
 */
package app.registration;

import app.R;

import config.ShareHost;

import app.util.Permission;
import app.util.StringUtil;

import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.core.content.res.ResourcesCompat;

import app.base.DeviceInfo;
import app.base.PermissionHelper;

import app.common.ColorUtil;
import app.share.ShareManager;

import app.display.ScreenUtil;

import org.sil.app.lib.common.analytics.AnalyticsEventShareApp;

public class ShareFragment extends ShareBaseFragment {
	private ImageView logoView;

	private ImageView createLogoView() {
		// Side margin is 6% of the screen width. In landscape the vertical margin matches it; in
		// portrait the logo is a third of the screen tall with 16 dp above and below.
		int marginSide = (int) (getScreenWidth() * 0.06);
		int marginVert = isLandscape() ? marginSide : dpToPx(16);
		int height = isLandscape() ? ViewGroup.LayoutParams.WRAP_CONTENT : getScreenHeight() / 3;
		ImageView view = new ImageView(getActivity());
		LinearLayout.LayoutParams layoutParams =
		    new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, height);
		layoutParams.setMargins(marginSide, marginVert, marginSide, marginVert);
		layoutParams.gravity = Gravity.CENTER;
		view.setLayoutParams(layoutParams);
		view.setAdjustViewBounds(true);
		this.updateLogo(view);
		return view;
	}

	private String getShareLabel(String key) {
		String result = this.getLocalized(key);
		// The configured text-transform of the share button style is applied to the localized
		// label. Only uppercase and lowercase are recognised, case-insensitively; any other value
		// leaves the label as localized.
		String textTransform = getShareHost().getConfig().getString("ui.share.button", "text-transform");

		if (StringUtil.isNotEmpty(textTransform)) {
			if (textTransform.equalsIgnoreCase("uppercase")) {
				result = result.toUpperCase();
			}
			else if (textTransform.equalsIgnoreCase("lowercase")) {
				result = result.toLowerCase();
			}
		}

		return result;
	}

	private void shareLink() {
		ShareManager manager = new ShareManager(getActivity(), getShareHost());
		this.trackShare("share-link");
		manager.shareAppLink();
	}

	private void shareDownloadLink() {
		ShareManager manager = new ShareManager(getActivity(), getShareHost());
		this.trackShare("share-download-link");
		manager.shareDownloadLink();
	}

	private void trackShare(String shareType) {
		ShareHost host = getShareHost();

		// if analytics are enabled, track the share
		if (host.getConfig().getAnalytics().isEnabled()) {
			String appName = host.getAppName();
			String appVersion = host.getAppVersion();
			Log.i("AB-Analytics", String.format("SharingManager::TrackShare: type=%s, name=%s, version=%s", shareType, appName, appVersion));

			AnalyticsEventShareApp event = new AnalyticsEventShareApp();
			event
				.withAttribute("shareAppName", appName)
				.withAttribute("shareAppVersion", appVersion)
				.withAttribute("shareType", shareType);
			getServices().getAnalytics().trackEvent(event);
		}
	}

	/**
	 * Walks the view tree depth-first so buttons inside nested layouts are restyled too.
	 */
	private void styleButtons(View view) {
		if (view instanceof Button) {
			styleButton((Button)view);
		}
		else if (view instanceof ViewGroup) {
			ViewGroup parent = (ViewGroup)view;

			for (int i = 0; i < parent.getChildCount(); ++i) {
				styleButtons(parent.getChildAt(i));
			}
		}
	}

	private void styleButton(Button button) {
		// Falls back to a white background and black text when the style gives no colour.
		int backgroundColor = getStyleColorOrDefault("ui.share.button", "background-color", Color.WHITE);
		GradientDrawable bgShape = new GradientDrawable();
		bgShape.setCornerRadius(dpToPx(2));
		bgShape.setColor(backgroundColor);
		button.setBackground(bgShape);
		button.setTextColor(getStyleColorOrDefault("ui.share.button", "color", Color.BLACK));
	}

	private void updateLogo(ImageView view) {
		if (view != null) {
			// The logo is tinted only when the hue value of the action bar colour is above zero.
			// The tint shifts by the difference from the hue of the default colour, so a matching
			// colour gives no shift. Otherwise the plain logo is shown and any earlier filter is
			// cleared.
			int defaultColor = (int) ScreenUtil.getHue(Color.rgb(45,78,107));
			int actionColor = (int) ScreenUtil.getHue(getStyleColor("ui.bar.action", "background-color"));

			if (actionColor > 0) {
				view.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.logo_tinted, null));
				view.setColorFilter(ColorUtil.createColorFilter(0, 0, 0, actionColor - defaultColor));
			}
			else {
				view.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.logo_default, null));
				view.clearColorFilter();
			}
		}
	}

	/**
	 * Buttons are inserted from inButtonIndex in a fixed order: app link, download link, then
	 * install file. The index advances only for buttons actually added, so the enabled ones stay
	 * next to each other.
	 */
	private void addShareButtons(LinearLayout inLayout, int inButtonIndex) {
		Typeface typeface = getStyleTypeface(getShareHost(), "ui.share.button");
		int buttonIndex = inButtonIndex;
		
		if (getShareHost().getConfig().hasFeature("share-app-link")) {
			Button shareLinkButton = createShareButton();
			shareLinkButton.setText(getShareLabel("Share_App_Link"));
			shareLinkButton.setTypeface(typeface);
			inLayout.addView(shareLinkButton, buttonIndex++);
			
			shareLinkButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					shareLink();
				}
			});
		}

		if (getShareHost().getConfig().hasFeature("share-download-app-link")) {
			Button downloadLinkButton = createShareButton();
			downloadLinkButton.setText(getShareLabel("Share_Apk_Link"));
			downloadLinkButton.setTypeface(typeface);
			inLayout.addView(downloadLinkButton, buttonIndex++);
			
			downloadLinkButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					shareDownloadLink();
				}
			});
		}

		if (getShareHost().getConfig().hasFeature("share-apk-file")) {
			Button downloadFileButton = createShareButton();
			downloadFileButton.setText(getShareLabel("Share_Apk_File"));
			downloadFileButton.setTypeface(typeface);
			inLayout.addView(downloadFileButton, buttonIndex);

			downloadFileButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					shareFile();
				}
			});
		}
	}
	
	private Button createShareButton() {
		Button button = new Button(getActivity());
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		layoutParams.setMargins(dpToPx(4), dpToPx(4), dpToPx(4), dpToPx(4));
		layoutParams.gravity = Gravity.CENTER;
		button.setLayoutParams(layoutParams);
		button.setPadding(dpToPx(16), dpToPx(4), dpToPx(16), dpToPx(4));
		button.setGravity(Gravity.CENTER);
		this.styleButton(button);
		// All-caps is turned off so the case shown is the one getShareLabel produced.
		button.setAllCaps(false);
		button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		return button;
	}
	
	public void shareFile() {
		// If permission is needed, then ask for permission
		if (!DeviceInfo.isStoragePermissionExempt()) {
			PermissionHelper permissions = new PermissionHelper(this.getActivity());
			
			if (!permissions.hasPermission(Permission.WRITE_EXTERNAL_STORAGE)) {
				permissions.requestPermission(Permission.WRITE_EXTERNAL_STORAGE, 203);
				return;
			}
		}
		
		// Proceed with sharing of the file
		ShareManager manager = new ShareManager(getActivity(), getShareHost());
		this.trackShare("share-file");
		manager.shareApkFile();
	}

	@Override
	public int getFragmentType() {
		return 4;
	}

	@Override
	public void updateColors() {
		View view = getView();

		// Does nothing before the view exists or after it is gone.
		if (view != null) {
			view.setBackgroundColor(getPageBackgroundColor());
			this.updateLogo(this.logoView);
			this.styleButtons(view);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.share_fragment, container, false);
		LinearLayout layout = view.findViewById(R.id.share_layout);
		layout.setOrientation(LinearLayout.VERTICAL);

		// The logo goes at position 0 and the buttons from position 1, ahead of any children the
		// inflated layout already has.
		this.logoView = createLogoView();
		layout.addView(logoView, 0);
		logoView.requestLayout();

		this.addShareButtons(layout, 1);

		view.setBackgroundColor(getPageBackgroundColor());
		return view;
	}
}
