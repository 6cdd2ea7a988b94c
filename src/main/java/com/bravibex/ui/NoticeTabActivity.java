/*
 * Shows the announcement screens in the pagerNew container, switching between a NewNoticeFragment
 * for creating and a PreviousNoticeFragment for the past list. onCreate sets the title and adds
 * either one hidden tab or two visible tabs, depending on the user role and the teacher-dashboard
 * extra. It then copies selected intent extras into the shared fragmentArgs bundle and places the
 * first fragment through replaceFragment. Selecting a tab calls showTabFragment, which rebuilds
 * fragmentArgs and swaps the fragment the same way. TabPagerAdapter builds the same fragments and
 * arguments for the ViewPager, which onResume rebuilds when ViewDetailsActivity.dataChanged is
 * set.
 */
package com.bravibex.ui;

import android.os.Bundle;
import android.text.TextUtils;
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

import com.bravibex.Fragment.NewNoticeFragment;
import com.bravibex.Fragment.PreviousNoticeFragment;
import com.bravibex.R;
import com.bravibex.utils.AppUtils;
import com.bravibex.utils.SessionUtils;
import com.google.android.material.tabs.TabLayout;

public class NoticeTabActivity extends BaseActivity {
    /**
     * Arguments for every fragment placed by replaceFragment. onCreate fills this bundle in place,
     * while showTabFragment swaps in a fresh one before filling it, so the fragment shown last
     * holds the current instance.
     */
    Bundle fragmentArgs = new Bundle();

    /**
     * LinearLayout that replaceFragment uses as the fragment container; onCreate makes it visible.
     */
    @BindView(R.id.pagerNew)
    LinearLayout mPager;
    @BindView(R.id.tab_layout)
    TabLayout tabLayout;
    @BindView(R.id.pager)
    ViewPager viewPager;
    /**
     * Checked in onResume, where a new adapter is built only if this one is already non-null.
     */
    private NoticeTabActivity.TabPagerAdapter pagerAdapter;
    /**
     * Stays empty unless the intent's extra_activity_from equals AdminTeacher or
     * AdminTeacherNotice, ignoring case; it then holds that value as sent, and the role-1 argument
     * sets add the teacher ids.
     */
    private String activityFrom = "";


    public class TabPagerAdapter extends FragmentStatePagerAdapter {
        /**
         * Page count returned by getCount; onResume passes tabLayout.getTabCount(), which is 1 on
         * the hidden-tab path and 2 otherwise.
         */
        int tabCount;

        public TabPagerAdapter(FragmentManager fm, int numberOfTabs) {
            super(fm);
            this.tabCount = numberOfTabs;
        }

        /**
         * Builds a new fragment and a new Bundle on each call. On the role-1, non-dashboard path
         * the position is ignored and every page is a PreviousNoticeFragment. Otherwise position 0
         * gives NewNoticeFragment, 1 gives PreviousNoticeFragment and any other position gives
         * null. If the intent has no extras, the fragment is returned without arguments.
         */
        @Override
        public Fragment getItem(int i) {
            Fragment fragment = null;
            Bundle bundle = new Bundle();
            if (SessionUtils.getUserRole(NoticeTabActivity.this) == 1
                    && !getIntent().hasExtra("BraviBex.intent.extra.IS_TEACHER_DASHBORAD")) {

                fragment = new PreviousNoticeFragment();
                if (getIntent().getExtras() != null) {

                    if (getIntent().getExtras().containsKey("BraviBex.intent.extra.TEACHER_CLASS_ID")) {
                        // The -1 default only appears if the key holds a non-int value, since the
                        // key's presence was checked just above.
                        bundle.putInt("BraviBex.intent.extra.TEACHER_CLASS_ID", getIntent().getIntExtra("BraviBex.intent.extra.TEACHER_CLASS_ID", -1));
                    }

                    // DATE is always written, as false when the intent lacks it, so the fragment
                    // can read it without a key check.
                    bundle.putBoolean("BraviBex.intent.extra.DATE", getIntent().getBooleanExtra("BraviBex.intent.extra.DATE", false));
                    if (getIntent().getExtras().containsKey("BraviBex.intent.extra.CLASS_ID")) {
                        bundle.putInt("BraviBex.intent.extra.CLASS_ID", getIntent().getIntExtra("BraviBex.intent.extra.CLASS_ID", -1));
                    }
                    // CLASS_NAME is copied even when absent, which leaves the key with a null
                    // value.
                    bundle.putString("BraviBex.intent.extra.CLASS_NAME", getIntent().getExtras().getString("BraviBex.intent.extra.CLASS_NAME"));
                    bundle.putBoolean("BraviBex.intent.extra.DATE", getIntent().getBooleanExtra("BraviBex.intent.extra.DATE", false));

                    // is_admin is true on this path whatever the extras hold.
                    bundle.putBoolean("BraviBex.intent.extra.is_admin", true);
                    // Teacher ids are copied only when onCreate set activityFrom.
                    // extra_activity_from becomes true only for AdminTeacherNotice, so
                    // AdminTeacher gets the ids without the flag.
                    if (!TextUtils.isEmpty(activityFrom)) {
                        if (activityFrom.equalsIgnoreCase("AdminTeacherNotice")) {
                            bundle.putBoolean("extra_activity_from", true);
                        }
                        bundle.putString("BraviBex.intent.extra.TEACHER_ID", getIntent().getExtras().getString("BraviBex.intent.extra.TEACHER_ID"));
                        bundle.putString("BraviBex.intent.extra.USer_TEACHER_ID", getIntent().getExtras().getString("BraviBex.intent.extra.USer_TEACHER_ID"));
                    }
                    fragment.setArguments(bundle);

                }

                return fragment;
            }

            switch (i) {
                case 0:
                    fragment = new NewNoticeFragment();
                    if (getIntent().getExtras() != null) {
                        if (getIntent().getExtras().containsKey("BraviBex.intent.extra.TEACHER_CLASS_ID")) {
                            bundle.putInt("BraviBex.intent.extra.TEACHER_CLASS_ID", getIntent().getIntExtra("BraviBex.intent.extra.TEACHER_CLASS_ID", -1));
                        }
                        bundle.putBoolean("BraviBex.intent.extra.DATE", getIntent().getBooleanExtra("BraviBex.intent.extra.DATE", false));
                        if (getIntent().getExtras().containsKey("BraviBex.intent.extra.CLASS_ID")) {
                            bundle.putInt("BraviBex.intent.extra.CLASS_ID", getIntent().getIntExtra("BraviBex.intent.extra.CLASS_ID", -1));
                        }

                        if (getIntent().getExtras().containsKey("BraviBex.intent.extra.SUBID")) {
                            bundle.putString("BraviBex.intent.extra.SUBID", getIntent().getExtras().getString("BraviBex.intent.extra.SUBID"));
                        }

                        // Copied only when present, so the fragment can tell an absent flag from
                        // false.
                        if (getIntent().getExtras().containsKey(AppUtils.EXTRA_FLAG_KEY)) {
                            bundle.putBoolean(AppUtils.EXTRA_FLAG_KEY, getIntent().getBooleanExtra(AppUtils.EXTRA_FLAG_KEY, false));
                        }

                        fragment.setArguments(bundle);
                    }
                    break;

                case 1:
                    fragment = new PreviousNoticeFragment();

                    if (getIntent().getExtras() != null) {
                        if (getIntent().getExtras().containsKey("BraviBex.intent.extra.TEACHER_CLASS_ID")) {
                            bundle.putInt("BraviBex.intent.extra.TEACHER_CLASS_ID", getIntent().getIntExtra("BraviBex.intent.extra.TEACHER_CLASS_ID", -1));
                        }
                        bundle.putBoolean("BraviBex.intent.extra.DATE", getIntent().getBooleanExtra("BraviBex.intent.extra.DATE", false));
                        // APPROVAL_STATUS is always true for the Previous page, and CLASS_ID,
                        // CLASS_NAME and SUBID are not passed on this path.
                        bundle.putBoolean("BraviBex.intent.extra.APPROVAL_STATUS", true);
                        fragment.setArguments(bundle);
                    }
                    break;
                // With tabCount 2 on this path, the pager only asks for positions 0 and 1.
                default:
                    return null;
            }
            return fragment;
        }

        @Override
        public int getCount() {
            return tabCount;
        }
    }

    /**
     * Layout resource that holds the pagerNew, tab_layout and pager views bound above.
     */
    @Override
    protected int getLayoutId() {
        return R.layout.activity_tab_homework;
    }

    /**
     * Replaces whatever is in pagerNew with the given fragment and gives it fragmentArgs, not any
     * bundle the caller set, so callers must fill fragmentArgs first. Setting arguments before
     * commit works because the fragment is not attached until the transaction runs. Nothing is
     * added to the back stack, so Back does not return to the previous tab's fragment.
     */
    public void replaceFragment(Fragment fragmentToBeAdded) {
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.pagerNew, fragmentToBeAdded);
        fragmentToBeAdded.setArguments(fragmentArgs);
        fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        fragmentTransaction.commit();
    }

    /**
     * Offers the press to each attached fragment that implements BackPressListener and stops at
     * the first one that returns true. Default handling runs only if none does. Example: with
     * listeners returning false and then true, flag ends true and the activity stays open.
     */
    @Override
    public void onBackPressed() {
        boolean flag = false;
        for (Object fragment : getSupportFragmentManager().getFragments()) {
            if (fragment instanceof BackPressListener) {
                BackPressListener backPressListener = (BackPressListener) fragment;
                flag = backPressListener.handleBackPress();
                if (flag) {
                    break;
                }
            }
        }
        if (!flag) {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ButterKnife.bind(this);

        if (hasToolbar()) {
            setSupportActionBar(getToolbar());
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeAsUpIndicator(AppUtils.getDrawable(this, R.drawable.ic_up));
            // This title is replaced just below, since one of the two title branches always runs.
            getSupportActionBar().setTitle("Messages");
        }

        // Example: a CLASS_NAME of 7B gives the title "Announcements - 7B".
        if (getIntent().hasExtra("BraviBex.intent.extra.CLASS_NAME")) {

            getSupportActionBar().setTitle("Announcements - " + getIntent().getExtras().getString("BraviBex.intent.extra.CLASS_NAME"));

        } else {
            getSupportActionBar().setTitle(AppUtils.formatTitle("Announcements"));
        }

        // Role 1 outside the teacher dashboard only sees previous notices, so the tab bar is hidden
        if (SessionUtils.getUserRole(NoticeTabActivity.this) == 1 && !getIntent().hasExtra("BraviBex.intent.extra.IS_TEACHER_DASHBORAD")) {
            // One blank tab is still added so that getTabCount reports 1, the page count onResume
            // uses; the indicator is made transparent and the bar is hidden.
            tabLayout.addTab(tabLayout.newTab().setText(""));
            tabLayout.setSelectedTabIndicatorColor(getResources().getColor(android.R.color.transparent));
            tabLayout.setVisibility(View.GONE);

        } else {
            tabLayout.addTab(tabLayout.newTab().setText("Create"));
            tabLayout.addTab(tabLayout.newTab().setText("Previous"));
        }
        // Selected and unselected text are both black, so only the indicator marks the selected
        // tab.
        tabLayout.setTabTextColors(android.graphics.Color.BLACK, android.graphics.Color.BLACK);

        // activityFrom has to be set here, before the argument bundles below are built, because
        // the role-1 branch reads it.
        if (getIntent().getExtras() != null && getIntent().getExtras().containsKey("extra_activity_from")) {
            if (getIntent().getExtras().getString("extra_activity_from").equalsIgnoreCase("AdminTeacher") || getIntent().getExtras().getString("extra_activity_from").equalsIgnoreCase("AdminTeacherNotice")) {
                activityFrom = getIntent().getExtras().getString("extra_activity_from");
            }
        }

        base.ui.fragment.BackPressListener fragment = null;
        // Uses the same branching and keys as the adapter's first page, but writes into
        // fragmentArgs rather than a local bundle, so replaceFragment passes the same values on.
        if (SessionUtils.getUserRole(NoticeTabActivity.this) == 1 && !getIntent().hasExtra("BraviBex.intent.extra.IS_TEACHER_DASHBORAD")) {
            fragment = new PreviousNoticeFragment();
            if (getIntent().getExtras() != null) {

                if (getIntent().getExtras().containsKey("BraviBex.intent.extra.TEACHER_CLASS_ID")) {
                    fragmentArgs.putInt("BraviBex.intent.extra.TEACHER_CLASS_ID",
                            getIntent().getIntExtra("BraviBex.intent.extra.TEACHER_CLASS_ID", -1));
                }
                fragmentArgs.putBoolean("BraviBex.intent.extra.DATE",
                        getIntent().getBooleanExtra("BraviBex.intent.extra.DATE", false));
                if (getIntent().getExtras().containsKey("BraviBex.intent.extra.CLASS_ID")) {
                    fragmentArgs.putInt("BraviBex.intent.extra.CLASS_ID",
                            getIntent().getIntExtra("BraviBex.intent.extra.CLASS_ID", -1));
                }
                fragmentArgs.putString("BraviBex.intent.extra.CLASS_NAME",
                        getIntent().getExtras().getString("BraviBex.intent.extra.CLASS_NAME"));
                fragmentArgs.putBoolean("BraviBex.intent.extra.DATE",
                        getIntent().getBooleanExtra("BraviBex.intent.extra.DATE", false));

                fragmentArgs.putBoolean("BraviBex.intent.extra.is_admin", true);
                if (!TextUtils.isEmpty(activityFrom)) {
                    if (activityFrom.equalsIgnoreCase("AdminTeacherNotice")) {
                        fragmentArgs.putBoolean("extra_activity_from", true);
                    }
                    fragmentArgs.putString("BraviBex.intent.extra.TEACHER_ID", getIntent().getExtras().getString("BraviBex.intent.extra.TEACHER_ID"));
                    fragmentArgs.putString("BraviBex.intent.extra.USer_TEACHER_ID", getIntent().getExtras().getString("BraviBex.intent.extra.USer_TEACHER_ID"));
                }
                fragment.setArguments(fragmentArgs);
            }

        } else {
            // Users who are not role 1, or any user coming from the teacher dashboard, start on
            // the Create page, which matches tab 0.
            fragment = new NewNoticeFragment();
            if (getIntent().getExtras() != null) {
                if (getIntent().getExtras().containsKey("BraviBex.intent.extra.TEACHER_CLASS_ID")) {
                    fragmentArgs.putInt("BraviBex.intent.extra.TEACHER_CLASS_ID",
                            getIntent().getIntExtra("BraviBex.intent.extra.TEACHER_CLASS_ID", -1));
                }
                fragmentArgs.putBoolean("BraviBex.intent.extra.DATE",
                        getIntent().getBooleanExtra("BraviBex.intent.extra.DATE", false));
                if (getIntent().getExtras().containsKey("BraviBex.intent.extra.CLASS_ID")) {
                    fragmentArgs.putInt("BraviBex.intent.extra.CLASS_ID",
                            getIntent().getIntExtra("BraviBex.intent.extra.CLASS_ID", -1));
                }

                if (getIntent().getExtras().containsKey("BraviBex.intent.extra.SUBID")) {
                    fragmentArgs.putString("BraviBex.intent.extra.SUBID",
                            getIntent().getExtras().getString("BraviBex.intent.extra.SUBID"));
                }

                if (getIntent().getExtras().containsKey(AppUtils.EXTRA_FLAG_KEY)) {
                    fragmentArgs.putBoolean(AppUtils.EXTRA_FLAG_KEY,
                            getIntent().getBooleanExtra(AppUtils.EXTRA_FLAG_KEY, false));
                }

                fragment.setArguments(fragmentArgs);
            }
        }

        // Without intent extras, replaceFragment still gives the fragment fragmentArgs, which is
        // then empty.
        replaceFragment(fragment);
        tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
        // Fragments are shown in the pagerNew container, and the ViewPager stays hidden.
        mPager.setVisibility(View.VISIBLE);
        viewPager.setVisibility(View.GONE);

        // The listener is registered after the tabs were added, so the automatic selection of the
        // first tab does not call showTabFragment; onCreate already placed that fragment.
        // Reselecting the current tab does nothing, so its fragment is not rebuilt.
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

    private void showTabFragment(int pos) {
        // A new Bundle is needed because the previous fragment still holds the old one as its
        // arguments, and because keys from the other tab must be dropped. For example, going from
        // Previous to Create would otherwise carry APPROVAL_STATUS true.
        fragmentArgs = new Bundle();
        base.ui.fragment.BackPressListener fragment = null;
        // On this path pos is ignored, and the PreviousNoticeFragment is rebuilt with the same
        // keys as in onCreate.
        if (SessionUtils.getUserRole(NoticeTabActivity.this) == 1
                && !getIntent().hasExtra("BraviBex.intent.extra.IS_TEACHER_DASHBORAD")) {
            fragment = new PreviousNoticeFragment();
            if (getIntent().getExtras() != null) {

                if (getIntent().getExtras().containsKey("BraviBex.intent.extra.TEACHER_CLASS_ID")) {
                    fragmentArgs.putInt("BraviBex.intent.extra.TEACHER_CLASS_ID", getIntent().getIntExtra
                            ("BraviBex.intent.extra.TEACHER_CLASS_ID", -1));
                }

                fragmentArgs.putBoolean("BraviBex.intent.extra.DATE",
                        getIntent().getBooleanExtra("BraviBex.intent.extra.DATE", false));
                if (getIntent().getExtras().containsKey("BraviBex.intent.extra.CLASS_ID")) {
                    fragmentArgs.putInt("BraviBex.intent.extra.CLASS_ID",
                            getIntent().getIntExtra("BraviBex.intent.extra.CLASS_ID", -1));
                }
                fragmentArgs.putString("BraviBex.intent.extra.CLASS_NAME",
                        getIntent().getExtras().getString("BraviBex.intent.extra.CLASS_NAME"));
                fragmentArgs.putBoolean("BraviBex.intent.extra.DATE",
                        getIntent().getBooleanExtra("BraviBex.intent.extra.DATE", false));

                fragmentArgs.putBoolean("BraviBex.intent.extra.is_admin", true);
                if (!TextUtils.isEmpty(activityFrom)) {
                    if (activityFrom.equalsIgnoreCase("AdminTeacherNotice")) {
                        fragmentArgs.putBoolean("extra_activity_from", true);
                    }
                    fragmentArgs.putString("BraviBex.intent.extra.TEACHER_ID", getIntent().getExtras().getString("BraviBex.intent.extra.TEACHER_ID"));
                    fragmentArgs.putString("BraviBex.intent.extra.USer_TEACHER_ID", getIntent().getExtras().getString("BraviBex.intent.extra.USer_TEACHER_ID"));
                }

                fragment.setArguments(fragmentArgs);

            }
        } else {
            switch (pos) {
                case 0:
                    fragment = new NewNoticeFragment();
                    if (getIntent().getExtras() != null) {
                        if (getIntent().getExtras().containsKey("BraviBex.intent.extra.TEACHER_CLASS_ID")) {
                            fragmentArgs.putInt("BraviBex.intent.extra.TEACHER_CLASS_ID",
                                    getIntent().getIntExtra("BraviBex.intent.extra.TEACHER_CLASS_ID", -1));
                        }

                        fragmentArgs.putBoolean("BraviBex.intent.extra.DATE",
                                getIntent().getBooleanExtra("BraviBex.intent.extra.DATE", false));
                        if (getIntent().getExtras().containsKey("BraviBex.intent.extra.CLASS_ID")) {
                            fragmentArgs.putInt("BraviBex.intent.extra.CLASS_ID",
                                    getIntent().getIntExtra("BraviBex.intent.extra.CLASS_ID", -1));
                        }

                        if (getIntent().getExtras().containsKey("BraviBex.intent.extra.SUBID")) {
                            fragmentArgs.putString("BraviBex.intent.extra.SUBID", getIntent().getExtras().getString("BraviBex.intent.extra.SUBID"));
                        }

                        if (getIntent().getExtras().containsKey(AppUtils.EXTRA_FLAG_KEY)) {
                            fragmentArgs.putBoolean(AppUtils.EXTRA_FLAG_KEY,
                                    getIntent().getBooleanExtra(AppUtils.EXTRA_FLAG_KEY, false));
                        }

                        fragment.setArguments(fragmentArgs);
                    }
                    break;

                case 1:
                    fragment = new PreviousNoticeFragment();

                    if (getIntent().getExtras() != null) {
                        if (getIntent().getExtras().containsKey("BraviBex.intent.extra.TEACHER_CLASS_ID")) {
                            fragmentArgs.putInt("BraviBex.intent.extra.TEACHER_CLASS_ID", getIntent().getIntExtra
                                    ("BraviBex.intent.extra.TEACHER_CLASS_ID", -1));
                        }
                        fragmentArgs.putBoolean("BraviBex.intent.extra.DATE",
                                getIntent().getBooleanExtra("BraviBex.intent.extra.DATE", false));
                        fragmentArgs.putBoolean("BraviBex.intent.extra.APPROVAL_STATUS", true);
                        fragment.setArguments(fragmentArgs);
                    }
                    break;
                // Any other position leaves the current fragment in place.
                default:
                    return;
            }
        }
        // fragment is non-null here, because each path that reaches this line assigns it.
        replaceFragment(fragment);


    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar up arrow goes through onBackPressed, so fragments can consume it just as
        // they do the system back key.
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        // When data changed and an adapter exists, a new adapter with one page per tab replaces it
        // and the pager moves to page 1, the Previous list on the two-tab path. With one tab,
        // ViewPager clamps that to page 0. Clearing the static flag afterwards limits this to one
        // rebuild per change.
        super.onResume();
        if (pagerAdapter != null) {
            if (ViewDetailsActivity.dataChanged) {
                pagerAdapter = new NoticeTabActivity.TabPagerAdapter(getSupportFragmentManager(), tabLayout.getTabCount());
                viewPager.setAdapter(pagerAdapter);
                viewPager.setCurrentItem(1);
                ViewDetailsActivity.dataChanged = false;
            }
        }

    }


}
