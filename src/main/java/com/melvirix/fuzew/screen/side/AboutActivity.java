/*
 * Shows an about screen that lists the app version, the hardware, BLE, MCU and applet versions
 * stored in the first VersionInfo row in Realm, and a website row. Each row is an included layout
 * filled by fillLayout with a title resource and a text. Tapping the website row opens that site
 * through an ACTION_VIEW intent.
 */
package com.melvirix.fuzew.screen.side;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.melvirix.fuzew.R;
import com.melvirix.fuzew.screen.base.BaseActivity;
import com.melvirix.fuzew.screen.data.VersionInfo;

import io.realm.Realm;

public class AboutActivity extends BaseActivity {
	private static final String TAG = "AboutActivity";

	@BindView(R.id.about_app_version)	View mAppVersionLayout;
	@BindView(R.id.about_hw_version)		View mHWVersionLayout;
	@BindView(R.id.about_ble_version)	View mBLEVersionLayout;
	@BindView(R.id.about_mcu_version)	View mMCUVersionLayout;
	@BindView(R.id.about_seic_version)	View mSeicVersionLayout;
	@BindView(R.id.about_website)				View mWebsiteLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setActivityView(this, R.layout.activity_about, true, R.string.about_fuze_w);

		// Every value is read from versionInfo before realm.close(), because a managed Realm
		// object can't be read once its instance is closed.
		Realm realm = Realm.getDefaultInstance();
		VersionInfo versionInfo = realm.where(VersionInfo.class).findFirst();

		fillLayout(mAppVersionLayout, R.string.app_version_a, "1.0.17");
		fillLayout(mHWVersionLayout, R.string.hw_version, versionInfo.getHwVersion());
		fillLayout(mBLEVersionLayout, R.string.ble_version, versionInfo.getBleVersion());
		fillLayout(mMCUVersionLayout, R.string.mcu_version, versionInfo.getMcuVersion());
		fillLayout(mSeicVersionLayout, R.string.seic_version, versionInfo.getAppletVersion());
		fillLayout(mWebsiteLayout, R.string.website, getString(R.string.website_str));

		realm.close();
	}

	@Override
	protected void onBleServiceConnected() {

	}

	@Override
	protected void onBleResponse(String command, boolean isSuccess, String error, Object result) {

	}

	@Override
	protected void onBleDeviceReady() {

	}

	@Override
	protected void onBleLostConnected() {

	}

	/**
	 * Each row layout reuses the same item ids, so they are looked up inside target and not in the
	 * whole activity.
	 */
	private void fillLayout(View target, int title, String content) {
		TextView titleText = target.findViewById(R.id.item_about_title);
		TextView contentText = target.findViewById(R.id.item_about_content);

		titleText.setText(title);
		contentText.setText(content);
	}

	@OnClick(R.id.about_website)
	public void clickWebsite() {
		startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://" + getString(R.string.website_str))));
	}
}
