/*
 * Lists the licenses of six libraries by inflating one item view per library into mLayout, in the
 * order of the calls in initLayout. Each item shows four string resources, and tapping its URL
 * text opens that URL with an ACTION_VIEW intent.
 */
package com.melvirix.fuzew.screen.side;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;

import com.melvirix.fuzew.R;
import com.melvirix.fuzew.screen.base.BaseActivity;

public class ThirdPartyActivity extends BaseActivity {
    @BindView(R.id.third_party_license_layout)
    LinearLayout mLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setActivityView(this, R.layout.activity_third_party, true, R.string.third_party_licensing_notice, true);

        initLayout();
    }

    @Override
    protected void onBleServiceConnected() {

    }

    @Override
    protected void onBleDeviceReady() {

    }

    @Override
    protected void onBleLostConnected() {

    }

    @Override
    protected void onBleResponse(String action, boolean isSuccess, String errorCode, Object data) {

    }

    /**
     * The order of these calls is the order on screen; adding a library means adding one call with
     * its four string ids.
     */
    private void initLayout() {
        fillData(R.string.retrofit2_license_title, R.string.retrofit2_license_url, R.string.retrofit2_license_copyright, R.string.retrofit2_license_type);
        fillData(R.string.okhttp3_license_title, R.string.okhttp3_license_url, R.string.okhttp3_license_copyright, R.string.okhttp3_license_type);
        fillData(R.string.zxing_license_title, R.string.zxing_license_url, R.string.zxing_license_copyright, R.string.zxing_license_type);
        fillData(R.string.butter_knife_license_title, R.string.butter_knife_license_url, R.string.butter_knife_license_copyright, R.string.butter_knife_license_type);
        fillData(R.string.web3j_license_title, R.string.web3j_license_url, R.string.web3j_license_copyright, R.string.web3j_license_type);
        fillData(R.string.rootbeer_license_title, R.string.rootbeer_license_url, R.string.rootbeer_license_copyright, R.string.rootbeer_license_type);
    }

    /**
     * Inflates with the container as parent but not attached, so the item gets the container's
     * layout params, then adds it at the end. contentId is both the shown text and the URL parsed
     * on tap, so that string must hold a URL an app can open.
     */
    private void fillData(int titleId, final int contentId, int copyrightId, int licenseId) {
        View vg = getLayoutInflater().inflate(R.layout.item_third_party, mLayout, false);

        TextView title = (TextView) vg.findViewById(R.id.item_third_party_title);
        TextView content = (TextView) vg.findViewById(R.id.item_third_party_url);
        TextView copyright = (TextView) vg.findViewById(R.id.item_third_party_copyright);
        TextView license = (TextView) vg.findViewById(R.id.item_third_party_license);

        title.setText(titleId);

        content.setText(contentId);
        content.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The string is read from resources on each tap rather than taken from the view's
                // text.
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getString(contentId))));
            }
        });

        copyright.setText(copyrightId);

        license.setText(licenseId);

        mLayout.addView(vg);
    }
}
