/*
 * Shows a swipeable four-page guide built from layout resources, with dot indicators driven by a
 * TabLayout tied to the pager. The tab listener shows the next button only when the last page is
 * selected. Tapping it sets the skip-guide flag on the first stored BasicInfo record in a Realm
 * transaction, then opens TurnOnActivity and closes the guide. SplashActivity reads that same flag
 * to decide whether the guide appears again.
 */
package com.melvirix.fuzew.screen;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.melvirix.fuzew.R;
import com.melvirix.fuzew.screen.connect.TurnOnActivity;
import com.melvirix.fuzew.screen.data.BasicInfo;

import io.realm.Realm;

import java.util.ArrayList;
import java.util.List;

public class GuideActivity extends AppCompatActivity {

  private static String TAG = GuideActivity.class.getSimpleName();
  private Button mNextBtn;
  private ViewPager mImageViewPager;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_guide);

    mNextBtn = findViewById(R.id.next_btn);
    mImageViewPager = findViewById(R.id.pager);
    TabLayout tabLayout = findViewById(R.id.tabDots);
    // Passing true for auto-refresh makes the tabs rebuild from whatever adapter the pager gets
    // later, so linking before setAdapter still yields one dot per page.
    tabLayout.setupWithViewPager(mImageViewPager, true);

    final List<Integer> list = new ArrayList<>();
    list.add(R.layout.item_guide_1);
    list.add(R.layout.item_guide_2);
    list.add(R.layout.item_guide_3);
    list.add(R.layout.item_guide_4);
    mImageViewPager.setAdapter(new GuidePagerAdapter(this, list));

    // Show the next button only on the last guide page
    tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
      @Override
      public void onTabSelected(TabLayout.Tab tab) {
        // The last tab is at index size minus one; with four pages, position 3 gives 4 == 3 + 1,
        // so the button shows there and is hidden on positions 0 to 2.
        if (list.size() == tab.getPosition() + 1) {
          mNextBtn.setVisibility(View.VISIBLE);
        } else {
          mNextBtn.setVisibility(View.INVISIBLE);
        }
      }

      @Override
      public void onTabUnselected(TabLayout.Tab tab) {

      }

      @Override
      public void onTabReselected(TabLayout.Tab tab) {

      }
    });

    mNextBtn.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {

        // This instance is opened only for the transaction and closed right after it.
        Realm realm = Realm.getDefaultInstance();
        realm.executeTransaction(new Realm.Transaction() {
          @Override
          public void execute(Realm realm) {
            BasicInfo basicInfo = realm.where(BasicInfo.class).findFirst();
            basicInfo.setSkipGuide(true);
          }
        });
        realm.close();


        Intent intent = new Intent(GuideActivity.this, TurnOnActivity.class);
        startActivity(intent);
        // Finishing removes the guide from the back stack, so Back from the next screen does not
        // return here.
        finish();
      }
    });
  }

  class GuidePagerAdapter extends PagerAdapter {

    private Context mContext;
    private List<Integer> mListData;

    /**
     * Keeps the list by reference; the count and the layout ids both come from it.
     */
    public GuidePagerAdapter(Context context, List<Integer> listData) {
      this.mContext = context;
      this.mListData = listData;
    }

    @Override
    public int getCount() {
      return mListData.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
      // instantiateItem returns the inflated page itself as its key, so identity comparison is
      // enough.
      return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
      // Inflating with attachToRoot false returns the page root rather than the container, which
      // is then added by hand and returned as the key.
      ViewGroup layout = (ViewGroup) LayoutInflater.from(mContext)
              .inflate(mListData.get(position), container, false);
      container.addView(layout);
      return layout;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
      // The object is the view that instantiateItem added, so removing it undoes exactly that
      // step.
      container.removeView((View) object);
    }
  }
}
