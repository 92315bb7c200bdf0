/*
 * Wires the drawer, the two fragments and the card link together: onCreate builds the drawer
 * toggle and commits a MainTopFragment and a MainBottomCurrencyFragment under class-name tags, and
 * later code finds them again by those same tags. Each link event (resume, ready, lost) goes to
 * updateConnectionState, which refreshes only the top fragment. The side menu starts one screen
 * per item; only currency selection returns a result, which makes the bottom fragment reload its
 * items.
 */
package com.melvirix.fuzew.screen.main;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;

import butterknife.BindView;

import com.melvirix.fuzew.R;
import com.melvirix.fuzew.screen.base.BaseActivity;
import com.melvirix.fuzew.screen.connect.firmware.FirmwareNoticeActivity;
import com.melvirix.fuzew.screen.main.fragment.MainBottomCurrencyFragment;
import com.melvirix.fuzew.screen.main.fragment.MainTopFragment;
import com.melvirix.fuzew.screen.side.AboutActivity;
import com.melvirix.fuzew.screen.side.CurrencySelectActivity;
import com.melvirix.fuzew.screen.side.EditCardNameActivity;
import com.melvirix.fuzew.screen.side.ExchangeRateActivity;
import com.melvirix.fuzew.screen.side.ResetActivity;
import com.melvirix.fuzew.screen.side.SwapHistoryActivity;
import com.melvirix.fuzew.screen.side.ThirdPartyActivity;
import com.melvirix.fuzew.util.AppConstants;
import com.melvirix.fuzew.util.LogUtil;

/**
 * Home screen: the card's connection state on top, the enabled currencies below, and a side menu
 * (nav_view) that opens the side screens. Opened with no extras, by SplashActivity once setup is
 * complete and by EditCardNameActivity at the end of setup. When the card is not connected yet, it
 * connects to the stored card, and BaseActivity runs the handshake.
 */
public class MainActivity extends BaseActivity implements NavigationView.OnNavigationItemSelectedListener {

    private final static String TAG = "MainActivity";

    /** CurrencySelectActivity answers RESULT_OK once the currencies changed. */
    private static final int CURRENCY_SELECT_REQUEST_CODE = 1001;

    @BindView(R.id.nav_view) NavigationView mNavigationView;
    /** Shown on test net only. */
    @BindView(R.id.test_net_flag) View mTestFlag;

    private DrawerLayout mDrawerLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setActivityView(this,
                R.layout.activity_main,
                false,
                R.string.app_name,
                false);

        // With ENABLED_FLAG true the test-net banner is hidden; with it false the banner shows.
        mTestFlag.setVisibility(AppConstants.ENABLED_FLAG ? View.GONE : View.VISIBLE);

        mDrawerLayout = findViewById(R.id.drawer_layout);
        // Passing the toolbar makes the toggle draw the menu icon there and open the drawer on
        // tap; registering it as a drawer listener keeps the icon in step with swipes.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, mDrawerLayout, (Toolbar) findViewById(R.id.toolbar),
                R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        mDrawerLayout.addDrawerListener(toggle);
        // syncState sets the icon to the drawer's current open or closed state, which matters when
        // the activity is recreated with the drawer open.
        toggle.syncState();
        mNavigationView.setNavigationItemSelectedListener(this);

        // Both fragments go in after the drawer is set up; commit schedules the transactions
        // rather than running them at once, so the fragments may not exist yet when onResume first
        // runs.
        setTopFragment();
        setBottomFragment();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Also runs on each return to this screen, so the shown state matches the link after
        // another screen was on top.
        updateConnectionState();
    }

    @Override
    protected void onBleServiceConnected() {
        // The link stays up from setup; after a restart the stored card is connected again.
        if (!isBLEConnected()) {
            // The no-argument form connects to the card stored at setup; BaseActivity then runs
            // the handshake and calls onBleDeviceReady.
            bleConnect();
        }
    }

    @Override
    protected void onBleDeviceReady() {
        LogUtil.error(TAG, "connected");
        updateConnectionState();
    }

    @Override
    protected void onBleLostConnected() {
        updateConnectionState();
    }

    /**
     * Card answers are not used on this screen.
     */
    @Override
    protected void onBleResponse(String command, boolean isSuccess, String resType, Object result) { }

    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        switch (item.getItemId()) {
            case R.id.nav_currency_select:
                // Started for a result so onActivityResult can refresh the currency list; the
                // other items need no answer.
                startActivityForResult(new Intent(this, CurrencySelectActivity.class), CURRENCY_SELECT_REQUEST_CODE);
                break;
            case R.id.nav_exchange_rate:
                startActivity(new Intent(this, ExchangeRateActivity.class));
                break;
            case R.id.nav_edit_card_name:
                startActivity(new Intent(this, EditCardNameActivity.class));
                break;
            case R.id.nav_firmware_update:
                startActivity(new Intent(this, FirmwareNoticeActivity.class));
                break;
            case R.id.nav_swap_history:
                startActivity(new Intent(this, SwapHistoryActivity.class));
                break;
            case R.id.nav_reset:
                startActivity(new Intent(this, ResetActivity.class));
                break;
            case R.id.nav_about:
                startActivity(new Intent(this, AboutActivity.class));
                break;
            case R.id.nav_third_party:
                startActivity(new Intent(this, ThirdPartyActivity.class));
                break;
        }
        // The drawer closes for every selection, an unmatched id included, and returning true
        // marks the item as selected.
        mDrawerLayout.closeDrawer(GravityCompat.START);
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == CURRENCY_SELECT_REQUEST_CODE && resultCode == RESULT_OK) {
            // Found by the same tag used in setBottomFragment; the instanceof check also covers a
            // null when the fragment is missing.
            Fragment fragment = getSupportFragmentManager().findFragmentByTag(MainBottomCurrencyFragment.class.toString());
            if (fragment instanceof MainBottomCurrencyFragment) {
                ((MainBottomCurrencyFragment) fragment).updateItems();
            }
        }
    }

    @Override
    public void onBackPressed() {
        // An open side menu closes first; the app closes on a second Back within 2 seconds.
        if (mDrawerLayout.isDrawerOpen(GravityCompat.START)) {
            mDrawerLayout.closeDrawer(GravityCompat.START);
        } else if (onBackPressedCheck()) {
            super.onBackPressed();
        }
    }

    private void updateConnectionState() {
        // Posted to the UI thread, like MainAccountActivity's, before it touches a fragment.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Fragment fragment = getSupportFragmentManager().findFragmentByTag(MainTopFragment.class.toString());
                // getView() is null before the fragment's view is created, as on the first
                // onResume right after the commit in onCreate, so the update is skipped then.
                if (fragment instanceof MainTopFragment && fragment.getView() != null)
                    ((MainTopFragment) fragment).updateConnectionState();
            }
        });
    }

    private void setTopFragment() {
        android.support.v4.app.FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // replace, rather than add, keeps a single fragment in the frame if onCreate runs again.
        MainTopFragment fragment = MainTopFragment.newInstance(0);
        transaction.replace(R.id.main_top_fragment_frame, fragment, MainTopFragment.class.toString()).commit();
    }

    private void setBottomFragment() {
        android.support.v4.app.FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        MainBottomCurrencyFragment fragment = new MainBottomCurrencyFragment();
        // The tag is the class's toString(), "class " plus the full name, the same string
        // onActivityResult searches for.
        transaction.replace(R.id.main_bottom_fragment_frame, fragment, MainBottomCurrencyFragment.class.toString()).commit();
    }
}
