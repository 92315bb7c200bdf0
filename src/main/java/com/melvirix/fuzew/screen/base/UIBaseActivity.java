/*
 * Abstract base for screens that share a toolbar layout. setActivityView inflates the given
 * layout, binds ButterKnife, installs the toolbar as the action bar with a custom title view, and
 * can set up a connection icon. changeUIConnected later updates that icon from MyApplication's
 * enabled flag. The class also maps the up arrow to Back, shows a root-detection dialog that ends
 * the process, and restarts the app through the splash screen.
 */
package com.melvirix.fuzew.screen.base;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Process;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.melvirix.fuzew.MyApplication;
import com.melvirix.fuzew.R;
import com.melvirix.fuzew.screen.SplashActivity;
import com.melvirix.fuzew.util.CommonUtil;

public abstract class UIBaseActivity extends AppCompatActivity {

  /**
   * Stays null unless a screen asked for the connection icon, and changeUIConnected then does
   * nothing.
   */
  private ImageView mConnectionIcon;

  /**
   * The layout must contain toolbar and toolbar_title views. The built-in title is hidden so the
   * custom TextView shows the text instead. hasBack enables the up arrow, which
   * onOptionsItemSelected handles.
   */
  protected void setActivityView(Activity activity, int layoutId, boolean hasBack, String title, boolean hasConnection) {
    View layoutView = LayoutInflater.from(activity).inflate(layoutId, null);
    activity.setContentView(layoutView);
    ButterKnife.bind(activity);
    Toolbar toolbar = layoutView.findViewById(R.id.toolbar);
    setSupportActionBar(toolbar);
    if (getSupportActionBar() != null) {
      getSupportActionBar().setDisplayHomeAsUpEnabled(hasBack);
      getSupportActionBar().setDisplayShowTitleEnabled(false);
      TextView toolbarTitle = layoutView.findViewById(R.id.toolbar_title);
      toolbarTitle.setText(title);

      if (hasConnection) {
        // Looked up only after setContentView, so the view exists in the inflated layout.
        mConnectionIcon = findViewById(R.id.toolbar_connection);
        changeUIConnected();
      }
    }
  }

  protected void changeUIConnected() {
    if (mConnectionIcon == null) {
      return;
    }
    // Posting to the UI thread lets subclasses call this from background callbacks.
    runOnUiThread(new Runnable() {
      @Override
      public void run() {
        if (MyApplication.getEnabled()) {
          mConnectionIcon.setImageResource(R.drawable.bluetooth_connecting_andriod);
        } else {
          mConnectionIcon.setImageResource(R.drawable.bluetooth_disconnect_android);
        }
      }
    });
  }

  protected void setActivityView(Activity activity, int layoutId, boolean hasBack, int titleId, boolean hasConnection) {
    setActivityView(activity, layoutId, hasBack, getString(titleId), hasConnection);
  }

  /**
   * Passes false for hasConnection, so screens using this overload get no connection icon.
   */
  protected void setActivityView(Activity activity, int layoutId, boolean hasBack, int titleId) {
    setActivityView(activity, layoutId, hasBack, titleId, false);
  }

  protected void setToolbarTitle(String title) {
    // Changes the title only after setActivityView has installed an action bar.
    if (getSupportActionBar() != null) {
      TextView toolbarTitle = findViewById(R.id.toolbar_title);
      toolbarTitle.setText(title);
    }
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    // android.R.id.home is the up arrow that hasBack turned on.
    if (item.getItemId() == android.R.id.home) {
      onBackPressed();
      return true;
    } else
      return super.onOptionsItemSelected(item);
  }

  protected void detectedRoot() {
    // Posted to the UI thread so a root check can report from any thread.
    runOnUiThread(new Runnable() {
      @Override
      public void run() {
        CommonUtil.showNoticeDialog(UIBaseActivity.this, R.string.detected_root)
                .setOnDismissListener(new DialogInterface.OnDismissListener() {
          @Override
          public void onDismiss(DialogInterface dialog) {
            finishAffinity();
            Process.killProcess(Process.myPid());
            System.exit(0);
          }
        });
      }
    });
  }

  // Schedules the splash screen to start shortly, then kills the current process
  protected void restartApp() {
    Intent intent = new Intent(this, SplashActivity.class);
    // FLAG_CANCEL_CURRENT drops any earlier pending intent with this request code, so the alarm
    // uses the fresh intent.
    PendingIntent pendingIntent = PendingIntent.getActivity(this, 123456, intent, PendingIntent.FLAG_CANCEL_CURRENT);
    AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
    // RTC fires 200 ms from now without waking the device, and the alarm outlives the process
    // killed just below.
    alarmManager.set(AlarmManager.RTC, System.currentTimeMillis() + 200, pendingIntent);

    finishAffinity();
    Process.killProcess(Process.myPid());
    System.exit(0);
  }
}
