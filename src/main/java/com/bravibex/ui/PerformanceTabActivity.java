/*
 * Shows a subject's test performance in two swipeable tabs, a list and a chart, both built as
 * fragments from one JSON array of results. onCreate reads the class, subject, student and caller
 * from the launching intent, then fetches either a whole class's results or one student's tests,
 * choosing the term or the regular endpoint by the test type. Each successful fetch stores the
 * array as text in classResults and only then installs a fresh TabPagerAdapter, whose getItem
 * copies that text and the other extras into each fragment's arguments. Adding a test through the
 * options menu comes back here and runs the same fetch again.
 */
package com.bravibex.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import base.ui.activity.BaseActivity;
import base.network.NetworkUtils;
import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bravibex.Fragment.CopyOfTestDetailFragment;
import com.bravibex.Fragment.TestSubjectDetailFragment;
import com.bravibex.R;
import com.bravibex.api.ApiClient;
import com.bravibex.utils.AppUtils;
import com.bravibex.utils.LoadingDialog;
import com.bravibex.utils.SessionUtils;
import com.github.mikephil.charting.charts.LineChart;
import com.google.gson.JsonObject;
import com.google.android.material.tabs.TabLayout;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class PerformanceTabActivity extends BaseActivity {
    /**
     * Chart view in this activity's own layout; onCreate hides it, and the chart is drawn by the
     * second tab's fragment instead.
     */
    @BindView(R.id.chart)
    LineChart mChart;
    @BindView(R.id.pager)
    ViewPager viewPager;
    @BindView(R.id.tab_layout)
    TabLayout tabLayout;
    /**
     * Sent by loadAllTests only for user types 1 and 3; other users' tests are requested with the
     * student id stored in the session.
     */
    private String studentId;
    private String classId;
    private String subjectId;
    private String className;
    private String subjectName;
    /**
     * Created once in onCreate and shown at the start of each fetch; every response and failure
     * path dismisses it, and onDestroy dismisses it again.
     */
    private LoadingDialog progressDialog;
    /**
     * JSON array text handed to both tab fragments; it starts as the intent's results extra and is
     * replaced by each successful fetch.
     */
    private String classResults = "";
    /**
     * A case-insensitive match on "Term" selects the term endpoints in both fetches, and the empty
     * default selects the regular ones; only the list tab receives this value.
     */
    private String testType = "";
    /**
     * Decides between fetching a whole class's results (TestAdmin or teacherPerformance, in any
     * case) and one student's tests; ParentPerformance also hides the add item in the menu.
     */
    private String activityFrom;

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_test_tab;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fills the @BindView fields, so it must run before any use of mChart, tabLayout or
        // viewPager below.
        ButterKnife.bind(this);

        if (hasToolbar()) {
            setSupportActionBar(getToolbar());
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeAsUpIndicator(AppUtils.getDrawable(this, R.drawable.ic_up));
        }

        progressDialog = new LoadingDialog(PerformanceTabActivity.this, "Please wait...");
        mChart.setVisibility(View.GONE);

        // Without extras every id stays null and the title is cleared, while classResults and
        // testType keep their empty defaults.
        if (getIntent().getExtras() != null) {

            if (hasToolbar()) {
                getSupportActionBar().setTitle(getIntent().getExtras().getString("BraviBex.intent.extra.SUBJECT"));
            }
            if (getIntent().getExtras().containsKey("extra_activity_from")) {
                activityFrom = getIntent().getExtras().getString("extra_activity_from");
            }

            studentId = getIntent().getExtras().getString("BraviBex.intent.extra.STUDENT_ID");
            subjectId = getIntent().getExtras().getString("BraviBex.intent.extra.SUBID");
            classId = getIntent().getExtras().getString("BraviBex.intent.extra.CLASS_ID");
            className = getIntent().getExtras().getString("BraviBex.intent.extra.CLASS_NAME");
            subjectName = getIntent().getExtras().getString("BraviBex.intent.extra.SUBJECT");
            classResults = getIntent().getExtras().getString(AppUtils.EXTRA_RESULTS);
            if (getIntent().getExtras().containsKey("BraviBex.intent.extra.TYPE"))
                testType = getIntent().getExtras().getString("BraviBex.intent.extra.TYPE");

        } else if (hasToolbar()) {
            getSupportActionBar().setTitle("");
        }
        // Without the origin extra, the screen shows one student's tests, as for any other caller.
        if (activityFrom == null)
            activityFrom = "";

        // The order of the tabs fixes the pager positions: 0 is the list and 1 the chart, matching
        // the cases in getItem.
        tabLayout.addTab(tabLayout.newTab().setText("PERFORMANCE LIST"));
        tabLayout.addTab(tabLayout.newTab().setText("PERFORMANCE CHART"));

        TabPagerAdapter pagerAdapter;
        // Online, the pager has no adapter until a fetch succeeds; offline, an adapter is
        // installed at once, so the tabs show whatever results came with the intent.
        if (activityFrom.equalsIgnoreCase("TestAdmin") || activityFrom.equalsIgnoreCase("teacherPerformance")) {
            if (NetworkUtils.isNetworkAvailable(this))
                loadClassResults();
            else {
                pagerAdapter = new TabPagerAdapter(getSupportFragmentManager(), tabLayout.getTabCount());
                viewPager.setAdapter(pagerAdapter);
                Toast.makeText(this, getString(R.string.no_network), Toast.LENGTH_SHORT).show();
            }
        } else {
            if (NetworkUtils.isNetworkAvailable(this))
                loadAllTests();
            else {
                pagerAdapter = new TabPagerAdapter(getSupportFragmentManager(), tabLayout.getTabCount());
                viewPager.setAdapter(pagerAdapter);
                Toast.makeText(this, getString(R.string.no_network), Toast.LENGTH_SHORT).show();
            }
        }
        // Swiping the pager moves the tab indicator, and the listener below moves the pager when a
        // tab is tapped, so the two stay in step both ways.
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));

        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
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

    /**
     * Builds each fragment from the activity's current fields at the time it is asked, so an
     * instance must be created after classResults holds the fetched array; that is why every
     * successful fetch installs a new one.
     */
    public class TabPagerAdapter extends FragmentStatePagerAdapter {
        int tabCount;

        public TabPagerAdapter(FragmentManager fm, int tabCount) {
            super(fm);
            this.tabCount = tabCount;
        }

        /**
         * Position 0 gives the list fragment and 1 the chart fragment, each with its own Bundle of
         * the same extras, except that the chart's Bundle has no test type. Any other position
         * returns null; with a tabCount of 2, the pager only asks for 0 and 1.
         */
        @Override
        public androidx.fragment.app.Fragment getItem(int position) {

            TestSubjectDetailFragment detailFragment;
            CopyOfTestDetailFragment detailChartFragment;
            Bundle mBundle = new Bundle();
            switch (position) {
                case 0:
                    detailFragment = new TestSubjectDetailFragment();
                    mBundle.putString(AppUtils.EXTRA_RESULTS, classResults);
                    mBundle.putString("BraviBex.intent.extra.CLASS_ID", classId);
                    mBundle.putString("BraviBex.intent.extra.SUBID", subjectId);
                    mBundle.putString("BraviBex.intent.extra.SUBJECT", subjectName);
                    mBundle.putString("BraviBex.intent.extra.CLASS_NAME", className);
                    mBundle.putString("extra_activity_from", activityFrom);
                    mBundle.putString("BraviBex.intent.extra.TYPE", testType);
                    detailFragment.setArguments(mBundle);

                    return detailFragment;
                case 1:
                    detailChartFragment = new CopyOfTestDetailFragment();
                    mBundle.putString(AppUtils.EXTRA_RESULTS, classResults);
                    mBundle.putString("BraviBex.intent.extra.CLASS_ID", classId);
                    mBundle.putString("BraviBex.intent.extra.SUBID", subjectId);
                    mBundle.putString("BraviBex.intent.extra.SUBJECT", subjectName);
                    mBundle.putString("BraviBex.intent.extra.CLASS_NAME", className);
                    mBundle.putString("extra_activity_from", activityFrom);
                    detailChartFragment.setArguments(mBundle);

                    return detailChartFragment;

                default:
                    return null;

            }
        }

        @Override
        public int getCount() {
            // Equals the count passed in, which is 2 with the tabs added in onCreate.
            return tabCount;
        }

        /**
         * Returning null means the adapter stores no fragment states in the pager's saved state.
         */
        @Override
        public Parcelable saveState() {
            return null;
        }
    }

    /**
     * Requests every result of one class in one subject, sending the database connection, entity
     * and entity id from the session together with the auth token. On a Success status with a
     * non-null ClassResults array, it stores the array text and installs a new adapter so both
     * tabs rebuild from it; a null array leaves the pager as it is. Any other status toasts the
     * server's Message, an HTTP error toasts the response message, and a network failure toasts
     * not_responding.
     */
    private void loadClassResults() {
        progressDialog.show();

        JsonObject mJsonObj = new JsonObject();
        mJsonObj.addProperty("DbCon", SessionUtils.getDbCon(this));
        mJsonObj.addProperty("SubjectId", subjectId);
        mJsonObj.addProperty("ClassId", classId);
        mJsonObj.addProperty("Entity", SessionUtils.getEntity(PerformanceTabActivity.this));
        mJsonObj.addProperty("EntityId", SessionUtils.getEntityId(PerformanceTabActivity.this));

        Call<JsonObject> mServiceCall;

        // "term" in any case picks the term endpoint and anything else the regular one; the
        // request body is the same either way.
        if (testType.equalsIgnoreCase("Term"))
            mServiceCall = ApiClient.getInstance(this).getApiService().getTermClassResults(AppUtils.getAuthToken(this), mJsonObj);
        else
            mServiceCall = ApiClient.getInstance(this).getApiService().getClassResults(AppUtils.getAuthToken(this), mJsonObj);

        mServiceCall.enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {

                if (response.isSuccessful() && response.body() != null) {
                    if (response.body().get("Status").getAsString().equalsIgnoreCase("Success")) {

                        if (!response.body().get("ClassResults").isJsonNull()) {
                            classResults = response.body().getAsJsonArray("ClassResults").toString();

                            // A new adapter makes the pager build its pages again through getItem,
                            // which now reads the fetched classResults.
                            TabPagerAdapter pagerAdapter = new TabPagerAdapter(getSupportFragmentManager(), tabLayout.getTabCount());
                            viewPager.setAdapter(pagerAdapter);
                        }

                    } else {
                        Toast.makeText(PerformanceTabActivity.this, response.body().get("Message").getAsString(), Toast.LENGTH_SHORT).show();
                    }

                } else {
                    Toast.makeText(PerformanceTabActivity.this, response.message(), Toast.LENGTH_SHORT).show();
                }

                // Runs after every branch above, including the error toasts, so the dialog closes
                // on every response.
                if (progressDialog != null)
                    progressDialog.dismiss(PerformanceTabActivity.this);
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable throwable) {
                Toast.makeText(PerformanceTabActivity.this, getString(R.string.not_responding), Toast.LENGTH_SHORT).show();
                if (progressDialog != null)
                    progressDialog.dismiss(PerformanceTabActivity.this);
            }
        });
    }

    /**
     * The binding attaches this to the imgBack view; it acts like the system back button.
     */
    @OnClick({R.id.imgBack})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.imgBack:
                onBackPressed();
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // ParentPerformance callers get no add item. Otherwise only user types 1 and 3 get the
        // plus item with id 1, which onOptionsItemSelected handles by opening AddTestActivity.
        // Returning true shows the menu in every case, even when it is empty.
        if (!TextUtils.isEmpty(activityFrom) && activityFrom.equalsIgnoreCase("ParentPerformance"))
            return true;
        else if (SessionUtils.getUserType(this) == 1 || SessionUtils.getUserType(
                this) == 3) {
            menu.add(Menu.NONE, 1, 1, R.string.app_name).setIcon(R.drawable.plus)
                    .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        }

        return true;
    }

    @Override
    protected void onDestroy() {
        // Closes the dialog if a fetch is still pending when the activity is destroyed.
        if (progressDialog != null)
            progressDialog.dismiss(this);

        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home finishes this screen directly, instead of going through onBackPressed as the
        // imgBack view does.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
            case 1:

                // Passes the class and subject, but no student id or test type. Request code 101
                // is not checked on return, where any OK result reloads the data.
                Intent intent = new Intent(PerformanceTabActivity.this, AddTestActivity.class);
                intent.putExtra("BraviBex.intent.extra.CLASS_ID", classId);
                intent.putExtra("BraviBex.intent.extra.SUBID", subjectId);
                intent.putExtra("BraviBex.intent.extra.SUBJECT", subjectName);
                intent.putExtra("BraviBex.intent.extra.CLASS_NAME", className);

                startActivityForResult(intent, 101);

                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Works like loadClassResults but is keyed by student: the body carries StudentId instead of
     * ClassId, and the list is read from ListOfAllTest. For user types 1 and 3 the student comes
     * from the intent; for other users it comes from the session.
     */
    private void loadAllTests() {
        progressDialog.show();

        JsonObject mJsonObj = new JsonObject();
        mJsonObj.addProperty("DbCon", SessionUtils.getDbCon(this));
        mJsonObj.addProperty("SubjectId", subjectId);
        if (SessionUtils.getUserType(this) == 1 || SessionUtils.getUserType(this) == 3)
            mJsonObj.addProperty("StudentId", studentId);
        else
            mJsonObj.addProperty("StudentId", SessionUtils.getStudentId(this));
        mJsonObj.addProperty("Entity", SessionUtils.getEntity(PerformanceTabActivity.this));
        mJsonObj.addProperty("EntityId", SessionUtils.getEntityId(PerformanceTabActivity.this));

        Call<JsonObject> mServiceCall;

        if (testType.equalsIgnoreCase("Term"))
            mServiceCall = ApiClient.getInstance(this).getApiService().getTermStudentTests(AppUtils.getAuthToken(this), mJsonObj);
        else
            mServiceCall = ApiClient.getInstance(this).getApiService().getStudentTests(AppUtils.getAuthToken(this), mJsonObj);

        mServiceCall.enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {

                if (response.isSuccessful() && response.body() != null) {
                    if (response.body().get("Status").getAsString().equalsIgnoreCase("Success")) {

                        // A null list leaves the existing pager and tabs as they are; only the
                        // dialog is dismissed below.
                        if (!response.body().get("ListOfAllTest").isJsonNull()) {
                            classResults = response.body().getAsJsonArray("ListOfAllTest").toString();

                            TabPagerAdapter pagerAdapter = new TabPagerAdapter(getSupportFragmentManager(), tabLayout.getTabCount());
                            viewPager.setAdapter(pagerAdapter);
                        }

                    } else {
                        Toast.makeText(PerformanceTabActivity.this, response.body().get("Message").getAsString(), Toast.LENGTH_SHORT).show();
                    }

                } else {
                    Toast.makeText(PerformanceTabActivity.this, response.message(), Toast.LENGTH_SHORT).show();
                }

                if (progressDialog != null)
                    progressDialog.dismiss(PerformanceTabActivity.this);
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable throwable) {
                Toast.makeText(PerformanceTabActivity.this, getString(R.string.not_responding), Toast.LENGTH_SHORT).show();
                if (progressDialog != null)
                    progressDialog.dismiss(PerformanceTabActivity.this);
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any OK result, whatever the request code, switches to the list tab and reloads the
        // whole class's results or the one student's tests, as onCreate loaded them. When offline,
        // nothing is reloaded.
        if (resultCode == Activity.RESULT_OK) {
            // Selecting the tab goes through the tab listener from onCreate, which moves the pager
            // to position 0.
            tabLayout.getTabAt(0).select();
            if (NetworkUtils.isNetworkAvailable(this))
                if (activityFrom.equalsIgnoreCase("TestAdmin") || activityFrom.equalsIgnoreCase("teacherPerformance"))
                    loadClassResults();
                else
                    loadAllTests();

        }
    }
}
