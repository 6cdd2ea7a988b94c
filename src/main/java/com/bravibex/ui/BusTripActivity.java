/*
 * Shows one bus as two tabs, TRIP and STUDENTS, over a ViewPager. The title and each page's
 * fragment arguments come from the launching intent's extras. Tabs and pager are linked both ways:
 * swiping moves the tab indicator, and choosing a tab switches the page.
 */
package com.bravibex.ui;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import base.ui.activity.BaseActivity;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bravibex.Fragment.BusTripFragment;
import com.bravibex.Fragment.VehicleStudent;
import com.bravibex.R;
import com.bravibex.utils.AppUtils;
import com.google.android.material.tabs.TabLayout;

public class BusTripActivity extends BaseActivity {
  @BindView(R.id.tab_layout)
  TabLayout tabLayout;

  @BindView(R.id.pager)
  ViewPager viewPager;

  @BindView(R.id.toolbar)
  Toolbar toolbar;

  @Override
  protected int getLayoutId() {
    return R.layout.activity_tab_homework;
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    ButterKnife.bind(this);

    setSupportActionBar(toolbar);
    getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    toolbar.setNavigationIcon(AppUtils.getDrawable(this, R.drawable.ic_up));

    // Tabs are added before the adapter is built, because the adapter's page count (2) is taken
    // from getTabCount.
    tabLayout.addTab(tabLayout.newTab().setText("TRIP"));
    tabLayout.addTab(tabLayout.newTab().setText("STUDENTS"));
    tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);

    // Without extras, the toolbar keeps its default title.
    if (getIntent().getExtras() != null)
      getSupportActionBar().setTitle(getIntent().getExtras().getString("BraviBex.intent.extra.BUS_NUMBER"));

    BusTripPagerAdapter pagerAdapter = new BusTripPagerAdapter(getSupportFragmentManager(), tabLayout.getTabCount());
    viewPager.setAdapter(pagerAdapter);
    // Keeps the tab indicator in step when the user swipes between pages.
    viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));

    tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
      @Override
      public void onTabSelected(TabLayout.Tab tab) {
        // Selecting a tab moves the pager to the same index, 0 for TRIP and 1 for STUDENTS.
        viewPager.setCurrentItem(tab.getPosition());
      }

      @Override
      public void onTabUnselected(TabLayout.Tab tab) {

      }

      @Override
      public void onTabReselected(TabLayout.Tab tab) {

      }
    });
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {

    int id = item.getItemId();

    //noinspection SimplifiableIfStatement
    if (id == android.R.id.home) {
      finish();
      return true;
    }

    return super.onOptionsItemSelected(item);
  }

  /**
   * Creates each page's fragment on demand and passes it the relevant extras from the activity's
   * intent.
   */
  public class BusTripPagerAdapter extends FragmentStatePagerAdapter {
    int count;

    public BusTripPagerAdapter(FragmentManager fm, int count) {
      super(fm);
      this.count = count;
    }

    /**
     * Position 0 builds the trip fragment with bus id, trip id, bus number, route id and on-trip
     * flag. Position 1 builds the student list with bus id, bus number and route id. Any other
     * position returns null.
     */
    @Override
    public Fragment getItem(int position) {
      Fragment fragment = null;

      // 2 is only a starting capacity; the bundle grows to hold the five values of page 0.
      Bundle bundle = new Bundle(2);

      switch (position) {
        case 0:
          fragment = new BusTripFragment();
          bundle.putInt("BraviBex.intent.extra.BUS_ID", getIntent().getExtras().getInt("BraviBex.intent.extra.BUS_ID"));
          bundle.putInt("BraviBex.intent.extra.TRIP_ID", getIntent().getExtras().getInt("BraviBex.intent.extra.TRIP_ID"));
          bundle.putString("BraviBex.intent.extra.BUS_NUMBER", getIntent().getExtras().getString("BraviBex.intent.extra.BUS_NUMBER"));
          bundle.putString("BraviBex.intent.extra.ROUTE_ID", getIntent().getExtras().getString("BraviBex.intent.extra.ROUTE_ID"));
          // The flag defaults to false here when the key is absent from the extras.
          bundle.putBoolean("BraviBex.intent.extra.IS_ON_TRIP", getIntent().getExtras().getBoolean("BraviBex.intent.extra.IS_ON_TRIP"));
          fragment.setArguments(bundle);
          break;

        case 1:
          fragment = new VehicleStudent();
          bundle.putInt("BraviBex.intent.extra.BUS_ID", getIntent().getExtras().getInt("BraviBex.intent.extra.BUS_ID"));
          bundle.putString("BraviBex.intent.extra.BUS_NUMBER", getIntent().getExtras().getString("BraviBex.intent.extra.BUS_NUMBER"));
          bundle.putString("BraviBex.intent.extra.ROUTE_ID", getIntent().getExtras().getString("BraviBex.intent.extra.ROUTE_ID"));
          fragment.setArguments(bundle);
          break;
      }

      return fragment;
    }

    @Override
    public int getCount() {
      // Returns the count given at construction, the two tabs.
      return count;
    }
  }
}
