/*
 * Entry screen that runs an asynchronous root check, then either shuts the app down or opens the
 * default Realm and refreshes remote data. The refresh chains exchange rates, then the token list,
 * then versions, and each link moves on whether it succeeds or fails. Two flags, one for the
 * database and one for the update, both gate goActivity, which every stage calls. It routes by the
 * first BasicInfo record. With no record it goes to access permission, with a completed
 * configuration to main, with the guide not yet skipped to the guide, and otherwise to
 * TurnOnActivity. The Realm held in mRealm is closed in onDestroy.
 */
package com.melvirix.fuzew.screen;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Process;
import android.support.annotation.Nullable;

import butterknife.ButterKnife;

import com.melvirix.fuzew.MyApplication;
import com.melvirix.fuzew.R;
import com.melvirix.fuzew.screen.connect.AccessPermissionActivity;
import com.melvirix.fuzew.screen.connect.TurnOnActivity;
import com.melvirix.fuzew.screen.data.BasicInfo;
import com.melvirix.fuzew.screen.main.MainActivity;
import com.melvirix.fuzew.util.AppConstants;
import com.melvirix.fuzew.util.CommonUtil;
import com.melvirix.fuzew.util.ExchangeRateSync;
import com.melvirix.fuzew.util.LogUtil;
import com.melvirix.fuzew.util.RootCheckTask;
import com.melvirix.fuzew.util.BtsServerUtil;
import com.google.gson.JsonObject;

import io.realm.Realm;

public class SplashActivity extends Activity implements RootCheckTask.RootCheckListener {

  private static final String TAG = SplashActivity.class.getSimpleName();

  /**
   * Set by initDataBase once mRealm is open.
   */
  private boolean mIsCompleteDB = false;
  /**
   * Set at every end point of the update chain, including each offline and failure path.
   */
  private boolean mIsCompleteUpdateInformation = false;
  private Realm mRealm;

  @Override
  protected void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_splash);
    ButterKnife.bind(this);
    checkRoot();
  }

  private void checkRoot() {
    RootCheckTask rootCheckTask = new RootCheckTask(this, this);
    // The outcome arrives in onCheckRootFinished, which calls init only for a non-rooted device.
    rootCheckTask.execute(true);
  }

  private void init() {
    // The database must open first because updateInformation queries mRealm. The goActivity call
    // inside initDataBase does not navigate, because the update flag is still false at that point.
    initDataBase();
    updateInformation();
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    // mRealm stays null if init never ran, for example on a rooted device.
    if (mRealm != null)
      mRealm.close();
  }

  private void initDataBase() {
    mRealm = Realm.getDefaultInstance();
    mIsCompleteDB = true;
    goActivity();
  }

  private void getExchanges() {
    // Without a connection the whole chain is skipped and the update counts as done.
    if (CommonUtil.isNetworkAvailable(SplashActivity.this)) {
      ExchangeRateSync.fetchExchangeRates(SplashActivity.this, new ExchangeRateSync.ExchangeRateCallback() {
        @Override
        public void onComplete(JsonObject response) {
          LogUtil.error(TAG, "Exchange Update Complete");
          // Both outcomes continue to the token list, so a failed rate fetch does not stop the
          // chain.
          getTokenList();
        }

        @Override
        public void onFail() {
          getTokenList();
        }
      });
    } else {
      LogUtil.error(TAG, "no connected internet");
      mIsCompleteUpdateInformation = true;
      goActivity();
    }
  }

  private void getTokenList() {
    BtsServerUtil.fetchTokens(this, new BtsServerUtil.TokenCallback() {
      @Override
      public void onCompleteGetTokens() {
        getVersions();
      }

      @Override
      public void onFailRequest(String code) {
        LogUtil.error(TAG, code);
        // A failed token request still moves on to the version check.
        getVersions();
      }
    });
  }

  private void getVersions() {
    if (CommonUtil.isNetworkAvailable(SplashActivity.this)) {
      BtsServerUtil.fetchVersions(SplashActivity.this, new BtsServerUtil.VersionCallback() {
        @Override
        public void onCompleteGetVersions() {
          LogUtil.error(TAG, "success");
          // Success and failure both mark the update done, so the screen never waits on this
          // request.
          mIsCompleteUpdateInformation = true;
          goActivity();
        }

        @Override
        public void onFailRequest(String code) {
          LogUtil.error(TAG, "getVersions fail message : " + code);
          mIsCompleteUpdateInformation = true;
          goActivity();
        }
      });
    } else {
      LogUtil.error(TAG, "no connected internet");
      mIsCompleteUpdateInformation = true;
      goActivity();
    }
  }

  private void updateInformation() {
    // Only a record with a completed configuration starts the network sync. A missing record or an
    // unfinished setup marks the update done at once.
    BasicInfo basicInfo = mRealm.where(BasicInfo.class).findFirst();
    if (basicInfo == null) {
      LogUtil.error(TAG, "Basic Info Null");
      mIsCompleteUpdateInformation = true;
      goActivity();
    } else if (!basicInfo.isCompleteConfiguration()) {
      mIsCompleteUpdateInformation = true;
      goActivity();
    } else {
      getExchanges();
    }
  }

  // Moves on only once both the database and the information update are done
  private void goActivity() {
    // Network callbacks may arrive after the activity is destroyed and its Realm closed. Querying
    // then would touch a closed Realm.
    if (isDestroyed())
      return;

    if (mRealm.isClosed())
      return;

    // This runs on every call that gets past the guards, even when the flags do not allow
    // navigation yet. UIBaseActivity shows the disconnect icon while it is false.
    MyApplication.setEnabled(false);

    if (mIsCompleteDB && mIsCompleteUpdateInformation) {
      BasicInfo basicInfo = mRealm.where(BasicInfo.class).findFirst();
      if (basicInfo == null) {
        LogUtil.error(TAG, "Basic Info Null");
        goAccessPermissionActivity();
      } else {
        LogUtil.error(TAG, "Basic Info Not Null");
        LogUtil.error(TAG, "Basic Info getCountryCurrency() : " + basicInfo.getCountryCurrency());
        LogUtil.error(TAG, "Basic Info getCryptoCurrency() : " + basicInfo.getCryptoCurrency());

        // Copies the record's main-net setting into the shared static before any next screen
        // starts.
        AppConstants.ENABLED_FLAG = basicInfo.isMainNet();

        // A completed configuration wins over the guide flag, so configured users go straight to
        // the main screen.
        if (basicInfo.isCompleteConfiguration()) {
          goMainActivity();
        } else if (!basicInfo.isSkipGuide()) {
          goGuideActivity();
        } else {
          goConnectActivity();
        }
      }
    }
  }

  private void goAccessPermissionActivity() {
    Intent intent = new Intent(SplashActivity.this, AccessPermissionActivity.class);
    startActivity(intent);
    finish();
  }

  private void goGuideActivity() {
    Intent intent = new Intent(SplashActivity.this, GuideActivity.class);
    startActivity(intent);
    finish();
  }

  private void goConnectActivity() {
    Intent intent = new Intent(SplashActivity.this, TurnOnActivity.class);
    startActivity(intent);
    finish();
  }

  private void goMainActivity() {
    Intent intent = new Intent(SplashActivity.this, MainActivity.class);
    startActivity(intent);
    finish();
  }

  @Override
  public void onCheckRootFinished(boolean rooted) {
    if (rooted) {
      // On a rooted device the app shuts down once the notice is dismissed
      CommonUtil.showNoticeDialog(this, R.string.detected_root).setOnDismissListener(new DialogInterface.OnDismissListener() {
        @Override
        public void onDismiss(DialogInterface dialog) {
          // Closes every activity in this task before ending the process.
          finishAffinity();
          Process.killProcess(Process.myPid());
          System.exit(0);
        }
      });
    } else if (!isDestroyed()) {
      // After onDestroy, nothing would close the database that init opens.
      init();
    }
  }
}
