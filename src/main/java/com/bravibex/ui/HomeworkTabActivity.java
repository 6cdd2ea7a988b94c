/*
 * Shows the homework screen for one class, with a layout chosen from the session user type: type 1
 * gets a single hidden tab and only the previous-work list, and any other type gets CREATE and
 * PREVIOUS tabs. Fragments are swapped into the pagerNew container by fragment transactions while
 * the ViewPager stays hidden. onCreate sets up the toolbar and tabs and shows the first fragment
 * itself; later tab selections go through showTabFragment. Both paths fill the shared fragmentArgs
 * bundle that addFragment attaches. Back presses are offered to attached fragments that implement
 * BackPressListener before the default handling runs.
 */
package com.bravibex.ui;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import base.ui.activity.BackPressListener;
import base.ui.activity.BaseActivity;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bravibex.Fragment.NewHomeworkFragment;
import com.bravibex.Fragment.PreviousHomeworkFragment;
import com.bravibex.R;
import com.bravibex.utils.AppUtils;
import com.bravibex.utils.SessionUtils;
import com.google.android.material.tabs.TabLayout;

import java.util.List;

public class HomeworkTabActivity extends BaseActivity {

    @BindView(R.id.tab_layout)
    TabLayout tabLayout;

    @BindView(R.id.pager)
    ViewPager viewPager;

    HomeworkPagerAdapter pagerAdapter;

    /**
     * Teacher id read from the intent extras in onCreate; it stays null when the extra is absent
     * and is then passed on as null in the type-1 arguments.
     */
    private String teacherId;

    /**
     * Container that addFragment targets; configTab makes it visible and hides the ViewPager, so
     * every tab's fragment appears here.
     */
    @BindView(R.id.pagerNew)
    LinearLayout mPager;

    /**
     * Arguments bundle shared by the fragment-building paths: each path fills it and addFragment
     * sets it on the fragment it commits, so it must be filled before addFragment is called.
     */
    Bundle fragmentArgs = new Bundle();


    @Override
    protected int getLayoutId() {
        return R.layout.activity_tab_homework;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ButterKnife.bind(this);

        if (hasToolbar()) {
            setSupportActionBar(getToolbar());
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeAsUpIndicator(AppUtils.getDrawable(this, R.drawable.ic_up));
        }
        if (getIntent().getExtras().containsKey("BraviBex.intent.extra.TEACHER_ID")) {
            teacherId = getIntent().getExtras().getString("BraviBex.intent.extra.TEACHER_ID");
        }
        // With a class name extra the title reads "Work - " followed by that name; otherwise the
        // plain title goes through AppUtils.formatTitle.
        if (getIntent().getExtras().containsKey("BraviBex.intent.extra.CLASS_NAME"))
            getSupportActionBar().setTitle("Work - " + getIntent().getExtras().getString("BraviBex.intent.extra.CLASS_NAME"));
        else
            getSupportActionBar().setTitle(AppUtils.formatTitle("Work"));


        // configTab adds the tabs before it registers the listener, so selecting the first tab
        // does not call showTabFragment; the initial fragment is therefore added explicitly below.
        configTab();


        // Matches what showTabFragment builds for position 0. Type 1 gets class id, teacher id,
        // class name and is_admin set to true; other types open on the create fragment with class
        // id and the date flag, which defaults to true. A missing class id becomes -1.
        if (SessionUtils.getUserType(this) == 1) {
            fragmentArgs = new Bundle();
            PreviousHomeworkFragment previousHomeworkFragment = new PreviousHomeworkFragment();
            if (getIntent().getExtras() != null) {
                fragmentArgs.putInt("BraviBex.intent.extra.TEACHER_CLASS_ID", getIntent().getIntExtra("BraviBex.intent.extra.TEACHER_CLASS_ID", -1));
                fragmentArgs.putString("BraviBex.intent.extra.TEACHER_ID", teacherId);
                fragmentArgs.putString("BraviBex.intent.extra.CLASS_NAME", getIntent().getExtras().getString("BraviBex.intent.extra.CLASS_NAME"));
                fragmentArgs.putBoolean("BraviBex.intent.extra.is_admin", true);
                previousHomeworkFragment.setArguments(fragmentArgs);
            }
            addFragment(previousHomeworkFragment);
        } else {
            fragmentArgs = new Bundle();
            NewHomeworkFragment newHomeworkFragment = new NewHomeworkFragment();
            if (getIntent().getExtras() != null) {
                fragmentArgs.putInt("BraviBex.intent.extra.TEACHER_CLASS_ID", getIntent().getIntExtra("BraviBex.intent.extra.TEACHER_CLASS_ID", -1));
                fragmentArgs.putBoolean("BraviBex.intent.extra.DATE", getIntent().getBooleanExtra("BraviBex.intent.extra.DATE", true));
                newHomeworkFragment.setArguments(fragmentArgs);
            }
            addFragment(newHomeworkFragment);
        }


    }

    /**
     * Builds the tab row for the user type and points tab selection at showTabFragment. For type 1
     * the single tab has no text and a transparent indicator, and the whole row is GONE, so the
     * user cannot switch.
     */
    private void configTab() {
        // User type 1 gets a single hidden tab showing only the work list
        if (SessionUtils.getUserType(this) == 1) {
            tabLayout.addTab(tabLayout.newTab().setText(""));
            tabLayout.setSelectedTabIndicatorColor(getResources().getColor(android.R.color.transparent));
            tabLayout.setVisibility(View.GONE);
        } else {
            tabLayout.addTab(tabLayout.newTab().setText("CREATE"));
            tabLayout.addTab(tabLayout.newTab().setText("PREVIOUS"));
        }
        tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
        mPager.setVisibility(View.VISIBLE);
        viewPager.setVisibility(View.GONE);
        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                showTabFragment(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
    }

    /**
     * Replaces the shown fragment for a tab index. Index 0 creates the new-work fragment and index
     * 1 the previous-work list with only the class id; any other index returns without changing
     * the screen. Type 1 ignores the index and always rebuilds the previous-work list with the
     * admin arguments. A fresh bundle is made on each call, so keys from the previous tab do not
     * carry over.
     */
    private void showTabFragment(int index) {
        Fragment tabFragment = null;
        fragmentArgs = new Bundle();
        if (SessionUtils.getUserType(this) == 1) {
            PreviousHomeworkFragment previousHomeworkFragment = new PreviousHomeworkFragment();
            tabFragment = previousHomeworkFragment;
            fragmentArgs.putInt("BraviBex.intent.extra.TEACHER_CLASS_ID", getIntent().getIntExtra("BraviBex.intent.extra.TEACHER_CLASS_ID", -1));
            fragmentArgs.putString("BraviBex.intent.extra.TEACHER_ID", teacherId);
            fragmentArgs.putString("BraviBex.intent.extra.CLASS_NAME", getIntent().getExtras().getString("BraviBex.intent.extra.CLASS_NAME"));
            fragmentArgs.putBoolean("BraviBex.intent.extra.is_admin", true);
            previousHomeworkFragment.setArguments(fragmentArgs);
        } else {
            switch (index) {
                case 0:
                    NewHomeworkFragment newHomeworkFragment = new NewHomeworkFragment();
                    tabFragment = newHomeworkFragment;
                    fragmentArgs.putInt("BraviBex.intent.extra.TEACHER_CLASS_ID", getIntent().getIntExtra("BraviBex.intent.extra.TEACHER_CLASS_ID", -1));
                    fragmentArgs.putBoolean("BraviBex.intent.extra.DATE", getIntent().getBooleanExtra("BraviBex.intent.extra.DATE", true));
                    newHomeworkFragment.setArguments(fragmentArgs);
                    break;

                case 1:
                    PreviousHomeworkFragment previousHomeworkFragment = new PreviousHomeworkFragment();
                    tabFragment = previousHomeworkFragment;
                    fragmentArgs.putInt("BraviBex.intent.extra.TEACHER_CLASS_ID", getIntent().getIntExtra("BraviBex.intent.extra.TEACHER_CLASS_ID", -1));
                    previousHomeworkFragment.setArguments(fragmentArgs);
                    break;
                default:
                    return;
            }
        }

        addFragment(tabFragment);
    }

    /**
     * Replaces whatever is in pagerNew with the given fragment and attaches the current
     * fragmentArgs, overriding any arguments the caller set. setArguments runs before commit, so
     * the fragment has its arguments by the time it is attached; commit schedules the transaction
     * rather than running it at once.
     */
    public void addFragment(Fragment fragment) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.pagerNew, fragment);
        fragment.setArguments(fragmentArgs);
        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        transaction.commit();
    }


    /**
     * Asks each attached fragment that implements BackPressListener, in FragmentManager order, to
     * handle the press, and the first one that returns true consumes it. Only when none does is
     * the default back behaviour run.
     */
    @Override
    public void onBackPressed() {
        boolean back_pressed = false;
        List<Fragment> fragments = getSupportFragmentManager().getFragments();
        for (Object fragment : fragments) {
            if (!(fragment instanceof BackPressListener))
                continue;
            back_pressed = ((BackPressListener) fragment).handleBackPress();
            if (back_pressed)
                break;
        }

        if (!back_pressed) {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar up arrow goes through onBackPressed, so fragments get the same chance to
        // intercept it as the hardware back button.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rebuilds the pager only when an adapter already exists and the static
        // ViewDetailsActivity.dataChanged flag is set. It then opens page 1 and clears the flag,
        // so the rebuild happens once per change.
        if (pagerAdapter != null && ViewDetailsActivity.dataChanged) {
            pagerAdapter = new HomeworkPagerAdapter(getSupportFragmentManager(), tabLayout.getTabCount());
            viewPager.setAdapter(pagerAdapter);
            viewPager.setCurrentItem(1);
            ViewDetailsActivity.dataChanged = false;
        }
    }

    /**
     * Page adapter that gives each position the same fragment as showTabFragment does. tabCount
     * fixes the page count, for example 2 for CREATE and PREVIOUS or 1 for type 1.
     */
    public class HomeworkPagerAdapter extends FragmentStatePagerAdapter {
        int tabCount;

        public HomeworkPagerAdapter(FragmentManager fm, int tabCount) {
            super(fm);
            this.tabCount = tabCount;
        }

        @Override
        public Fragment getItem(int position) {
            // Unlike showTabFragment, this fills the existing fragmentArgs without creating a new
            // bundle, so the entries put here are added to the bundle the activity already holds.
            if (SessionUtils.getUserType(HomeworkTabActivity.this) == 1) {
                PreviousHomeworkFragment previousHomeworkFragment = new PreviousHomeworkFragment();
                fragmentArgs.putInt("BraviBex.intent.extra.TEACHER_CLASS_ID", getIntent().getIntExtra("BraviBex.intent.extra.TEACHER_CLASS_ID", -1));
                fragmentArgs.putString("BraviBex.intent.extra.TEACHER_ID", teacherId);
                fragmentArgs.putString("BraviBex.intent.extra.CLASS_NAME", getIntent().getExtras().getString("BraviBex.intent.extra.CLASS_NAME"));
                fragmentArgs.putBoolean("BraviBex.intent.extra.is_admin", true);
                previousHomeworkFragment.setArguments(fragmentArgs);
                return previousHomeworkFragment;
            } else {
                switch (position) {
                    case 0:
                        NewHomeworkFragment newHomeworkFragment = new NewHomeworkFragment();
                        fragmentArgs.putInt("BraviBex.intent.extra.TEACHER_CLASS_ID", getIntent().getIntExtra("BraviBex.intent.extra.TEACHER_CLASS_ID", -1));
                        fragmentArgs.putBoolean("BraviBex.intent.extra.DATE", getIntent().getBooleanExtra("BraviBex.intent.extra.DATE", true));
                        newHomeworkFragment.setArguments(fragmentArgs);
                        return newHomeworkFragment;
                    case 1:
                        PreviousHomeworkFragment previousHomeworkFragment = new PreviousHomeworkFragment();
                        fragmentArgs.putInt("BraviBex.intent.extra.TEACHER_CLASS_ID", getIntent().getIntExtra("BraviBex.intent.extra.TEACHER_CLASS_ID", -1));
                        previousHomeworkFragment.setArguments(fragmentArgs);
                        return previousHomeworkFragment;
                    default:
                        return null;
                }
            }

        }

        @Override
        public int getCount() {
            return tabCount;
        }
    }


}
