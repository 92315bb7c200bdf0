/*
 * Asks the user to accept the access terms, then to grant the Bluetooth, location, camera and
 * storage permissions, before moving on to the guide screen. The checkbox enables the next button.
 * Tapping the button runs checkPermissions, which gathers only the permissions not yet granted and
 * requests them under one request code. The result callback counts the grants. It either asks
 * again or, once every permission is granted, sets mIsCompletePermission and calls goActivity.
 * goActivity saves the acceptance in the stored BasicInfo record and replaces this screen with the
 * guide.
 */
package com.melvirix.fuzew.screen.connect;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import butterknife.BindView;
import butterknife.OnClick;

import com.melvirix.fuzew.R;
import com.melvirix.fuzew.screen.GuideActivity;
import com.melvirix.fuzew.screen.base.UIBaseActivity;
import com.melvirix.fuzew.screen.data.BasicInfo;
import com.melvirix.fuzew.util.LogUtil;

import io.realm.Realm;

import java.util.ArrayList;

public class AccessPermissionActivity extends UIBaseActivity {
    private static final String TAG = "AccessPermissionActivity";
    /**
     * Request code that links onRequestPermissionsResult back to the request made in
     * checkPermissions; results that arrive with any other code are ignored.
     */
    private final int PERMISSIONS_REQUEST = 1000;
    @BindView(R.id.access_permission_check)
    CheckBox mCheckBox;
    @BindView(R.id.next_btn)
    Button mOkBtn;

    /**
     * Set only once every permission is held; goActivity does nothing while it is false.
     */
    private boolean mIsCompletePermission = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setActivityView( this, R.layout.activity_access_permission, false, R.string.app_name  );
        // The next button follows the checkbox: checking enables it and unchecking disables it, so
        // permissions are requested only after the user ticks the box.
        mCheckBox.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    mOkBtn.setEnabled(true);
                } else {
                    mOkBtn.setEnabled(false);
                }
            }
        });
    }

    @OnClick(R.id.next_btn)
    public void clickNextBtn() {
        checkPermissions();
    }

    private void checkPermissions() {
        LogUtil.error( TAG, "in checkPermissions");
        // Holds only the permissions still missing, so a second pass after a partial grant asks
        // just for the rest; for example, with Bluetooth and location granted but camera and both
        // storage permissions denied, three names are requested.
        ArrayList<String> permissions = new ArrayList<>();

        if (ActivityCompat.checkSelfPermission(AccessPermissionActivity.this, Manifest.permission.BLUETOOTH)
                != PackageManager.PERMISSION_GRANTED) {
            permissions.add(Manifest.permission.BLUETOOTH);
        }

        if (ActivityCompat.checkSelfPermission(AccessPermissionActivity.this, Manifest.permission.BLUETOOTH_ADMIN)
                != PackageManager.PERMISSION_GRANTED) {
            permissions.add(Manifest.permission.BLUETOOTH_ADMIN);
        }

        if (ActivityCompat.checkSelfPermission(AccessPermissionActivity.this, Manifest.permission.ACCESS_COARSE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            permissions.add(Manifest.permission.ACCESS_COARSE_LOCATION);
        }

        if (ActivityCompat.checkSelfPermission(AccessPermissionActivity.this, Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            permissions.add(Manifest.permission.ACCESS_FINE_LOCATION);
        }

        if (ActivityCompat.checkSelfPermission(AccessPermissionActivity.this, Manifest.permission.CAMERA)
                != PackageManager.PERMISSION_GRANTED) {
            permissions.add(Manifest.permission.CAMERA);
        }

        if (ActivityCompat.checkSelfPermission(AccessPermissionActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }

        if (ActivityCompat.checkSelfPermission(AccessPermissionActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            permissions.add(Manifest.permission.READ_EXTERNAL_STORAGE);
        }

        // With nothing missing, the system request is skipped and the flow goes straight to the
        // guide screen; otherwise the answer arrives later in onRequestPermissionsResult.
        if (permissions.size() > 0) {
            ActivityCompat.requestPermissions(AccessPermissionActivity.this, permissions.toArray(new String[permissions.size()]), PERMISSIONS_REQUEST);
        } else {
            mIsCompletePermission = true;
            goActivity();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        LogUtil.error( TAG, "requestCode : " + requestCode + " / " + permissions.length + " / " + grantResults.length);
        if (requestCode == PERMISSIONS_REQUEST) {
            // Counts granted entries; for example, if seven permissions were asked and two denied,
            // result is 5, which differs from the length, so the denial branch runs.
            int result = 0;
            for (int grant : grantResults) {
                if (grant == PackageManager.PERMISSION_DENIED) {
                    continue;
                }
                result++;
            }
            // A denial re-enters checkPermissions, unless the user chose 'don't ask again': the
            // system then denies at once without asking, so the screen waits for the next tap.
            // Only a full grant reaches goActivity.
            if (permissions.length != result) {
                for (int i = 0; i < permissions.length; i++) {
                    if (grantResults[i] == PackageManager.PERMISSION_DENIED
                            && !ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[i])) {
                        return;
                    }
                }
                checkPermissions();
            } else {
                LogUtil.error( TAG, "Permission Timer" );
                mIsCompletePermission = true;
                goActivity();
            }
        }
    }

    private void goActivity() {
        if (mIsCompletePermission) {
            // A fresh Realm instance is opened for this single write and closed right after the
            // transaction finishes.
            Realm realm = Realm.getDefaultInstance();
            realm.executeTransaction(new Realm.Transaction() {
                @Override
                public void execute(Realm realm) {
                    // Updates the first BasicInfo row and creates it when the store is still
                    // empty, so the flag is saved even on a first run.
                    BasicInfo basicInfo = realm.where( BasicInfo.class ).findFirst();
                    if (basicInfo == null) {
                        basicInfo = realm.createObject( BasicInfo.class );
                    }
                    basicInfo.setCheckedAccessPermission(true);
                }
            });
            realm.close();

            Intent intent = new Intent(AccessPermissionActivity.this, GuideActivity.class);
            startActivity(intent);
            // finish removes this screen from the back stack, so pressing back from the guide does
            // not return here.
            finish();
        }
    }
}
