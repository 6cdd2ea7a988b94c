/*
 * Hosts one screen fragment chosen by a string tag in the launching intent's extras. onCreate sets
 * up the toolbar with an up arrow and reads the tag. For each recognized tag it reuses a fragment
 * the manager already holds under that tag or creates a new one, sets the action bar title from
 * the extras, gives the fragment its arguments, and replaces the contents of contentFrame in a
 * single committed transaction. Back presses are offered first to the attached fragments that
 * implement BackPressListener, and the toolbar's up button takes the same path.
 */
package com.bravibex.ui;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import base.ui.activity.BackPressListener;
import base.ui.activity.BaseActivity;

import butterknife.ButterKnife;

import com.bravibex.Fragment.AdminContactFragment;
import com.bravibex.Fragment.ApprovedWorkFragment;
import com.bravibex.Fragment.AllTeacherTimeTableFragment;
import com.bravibex.Fragment.AttendanceReportFragment;
import com.bravibex.Fragment.CreateDiaryFragment;
import com.bravibex.Fragment.HomeworkNoticeFragment;
import com.bravibex.Fragment.NewHomeworkFragment;
import com.bravibex.Fragment.NewNoticeFragment;
import com.bravibex.Fragment.NewNoticeFragmentCoordinator;
import com.bravibex.Fragment.NewWarningCardFragment;
import com.bravibex.Fragment.PreviousHomeworkFragment;
import com.bravibex.Fragment.PreviousNoticeFragment;
import com.bravibex.Fragment.PreviousWarningCardFragment;
import com.bravibex.Fragment.StudentAttendanceCalendarFargment;
import com.bravibex.Fragment.StudentLeaveSummaryFragment;
import com.bravibex.Fragment.StudentListFragment;
import com.bravibex.Fragment.TeacherLeaveSummaryFragment;
import com.bravibex.Fragment.UnapprovedWorkFragment;
import com.bravibex.R;
import com.bravibex.utils.AppUtils;

import java.util.List;

/**
 * This Activity display a fragment dynamically.
 */
public class FragmentHolderActivity extends BaseActivity {

    /**
     * The returned layout must contain the view R.id.contentFrame, because every branch in
     * onCreate replaces that container.
     */
    @Override
    protected int getLayoutResId() {
        return R.layout.activity_fragment_holder;
    }

    @Override
    public void onBackPressed() {
        // Asks fragments in the order the manager lists them. The first BackPressListener that
        // returns true consumes the press. If there are no fragments, or none handles the press,
        // the activity's default back handling runs.
        boolean handled = false;
        FragmentManager fragmentManager = getSupportFragmentManager();
        List<Fragment> fragmentList = fragmentManager.getFragments();

        // Fragments that do not implement BackPressListener are skipped without being asked.
        for (Object f : fragmentList) {
            if (f instanceof BackPressListener) {
                BackPressListener backPressListener = (BackPressListener) f;
                // handled is overwritten on each listener, but the loop breaks as soon as it is
                // true, so after the loop it is true only if some listener consumed the press.
                handled = backPressListener.handleBackPress();
                if (handled) {
                    break;
                }
            }
        }
        if (!handled) {
            super.onBackPressed();
        }
    }

    @SuppressLint("SetTextI18n")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ButterKnife.bind(this);

        // The branches below call getSupportActionBar().setTitle without a check, so they rely on
        // the action bar installed here.
        if (hasToolbar()) {
            /** Initializing Toolbar */
            setSupportActionBar(getToolbar());

            /** Enabling Up Button */
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeAsUpIndicator(AppUtils.getDrawable(this, R.drawable.ic_up));
        }

        // Shared default arguments. The AttendanceReport, PreviousHomework and HomeworkNotice
        // branches fill this bundle. Other branches either make a fresh Bundle, pass the intent
        // extras as they are, or set no arguments.
        Bundle bundle = new Bundle();
        // With no extras at all, no transaction is made and contentFrame stays empty.
        if (getIntent().getExtras() != null) {

            /** Get Fragment Tag To Replace */
            String fragTag = getIntent().getExtras().getString("BraviBex.intent.extra.frag_tag");
            // The parent id is read up front but only the PreviousNoticeFragment branch forwards
            // it.
            String mParentId = getIntent().getExtras().getString("BraviBex.intent.extra.PARENT_ID");

            /** Replace Fragment According Tag */
            FragmentManager fm = getSupportFragmentManager();
            FragmentTransaction ft;
            // Tags match case-insensitively, so "attendancereport" also selects this branch. Each
            // branch looks up the incoming tag first, so a fragment the manager already holds,
            // such as one restored with the activity, is reused instead of being duplicated.
            if (fragTag.equalsIgnoreCase("AttendanceReport")) {

                Fragment fragment = fm.findFragmentByTag(fragTag);
                if (fragment == null) {
                    fragment = new AttendanceReportFragment();
                }
                // With a name extra the title is "Attendance - " followed by that name. Without
                // one, the localized "Attendance" string is used.
                if (getIntent().getExtras().containsKey("BraviBex.intent.extra.name")) {
                    getSupportActionBar().setTitle("Attendance" + " - " + getIntent().getExtras().getString("BraviBex.intent.extra.name"));
                } else {
                    getSupportActionBar().setTitle(AppUtils.getLocalizedString("Attendance"));
                }

                ft = fm.beginTransaction();
                ft.replace(R.id.contentFrame, fragment, "AttendanceReport");
                // Bundle.getInt returns 0 when STUDENT_ID is absent, so the fragment receives 0 in
                // that case.
                bundle.putInt("BraviBex.intent.extra.STUDENT_ID", getIntent().getExtras().getInt("BraviBex.intent.extra.STUDENT_ID"));
                // Forwarded as is. This value is null when the caller did not supply it.
                bundle.putString("extra_activity_from", getIntent().getExtras().getString("extra_activity_from"));
                fragment.setArguments(bundle);

            } else if (fragTag.equalsIgnoreCase(PreviousHomeworkFragment.TAG)) {

                Fragment fragment = fm.findFragmentByTag(fragTag);
                if (fragment == null) {
                    fragment = new PreviousHomeworkFragment();
                }
                if (getIntent().getExtras().containsKey("BraviBex.intent.extra.name")) {
                    getSupportActionBar().setTitle("Homework - " + getIntent().getExtras().getString("BraviBex.intent.extra.name"));
                } else {
                    getSupportActionBar().setTitle(AppUtils.getLocalizedString("Homework"));
                }

                ft = fm.beginTransaction();
                ft.replace(R.id.contentFrame, fragment, PreviousHomeworkFragment.TAG);
                bundle.putInt("BraviBex.intent.extra.STUDENT_ID", getIntent().getExtras().getInt("BraviBex.intent.extra.STUDENT_ID"));
                bundle.putString("extra_activity_from", getIntent().getExtras().getString("extra_activity_from"));
                fragment.setArguments(bundle);

            } else if (fragTag.equalsIgnoreCase("PreviousNoticeFragment")) {

                Fragment fragment = fm.findFragmentByTag(fragTag);
                // Replaces the shared bundle, so this fragment receives only PARENT_ID.
                bundle = new Bundle();
                if (fragment == null) {
                    fragment = new PreviousNoticeFragment();
                }

                if (getIntent().getExtras().containsKey("BraviBex.intent.extra.name")) {
                    getSupportActionBar().setTitle("Notice" + " - " + getIntent().getExtras().getString("BraviBex.intent.extra.name"));
                } else {
                    getSupportActionBar().setTitle(AppUtils.getLocalizedString("Notice"));
                }

                ft = fm.beginTransaction();
                ft.replace(R.id.contentFrame, fragment, "PreviousNoticeFragment");
                bundle.putString("BraviBex.intent.extra.PARENT_ID", mParentId);
                fragment.setArguments(bundle);

            } else if (fragTag.equalsIgnoreCase(AllTeacherTimeTableFragment.TAG)) {

                Fragment fragment = fm.findFragmentByTag(fragTag);
                bundle = new Bundle();
                if (fragment == null) {
                    fragment = new AllTeacherTimeTableFragment();
                }
                // The title here does not depend on any extra.
                getSupportActionBar().setTitle(AppUtils.getLocalizedString("Timetable"));
                // Unlike the other branches, CLASS_ID arrives as a string and is parsed. For
                // example, "12" becomes 12. A missing or non-numeric value makes Integer.parseInt
                // throw NumberFormatException.
                bundle.putInt("BraviBex.intent.extra.CLASS_ID", Integer.parseInt(getIntent().getExtras().getString("BraviBex.intent.extra.CLASS_ID")));
                // The user type is always "parent" from this entry point.
                bundle.putString("BraviBex.intent.extra.USER_TYPE", "parent");
                // Arguments are set before the transaction begins here. The order makes no
                // difference, because nothing takes effect until commit at the end.
                fragment.setArguments(bundle);
                ft = fm.beginTransaction();
                ft.replace(R.id.contentFrame, fragment, AllTeacherTimeTableFragment.TAG);

            } else if (fragTag.equalsIgnoreCase(NewNoticeFragment.TAG)) {

                Fragment fragment = fm.findFragmentByTag(fragTag);
                bundle = new Bundle();
                if (fragment == null) {
                    fragment = new NewNoticeFragment();
                }

                // A class name gives a title such as "Notice - 7B". Otherwise the title is the
                // localized plural "Notices".
                if (getIntent().getExtras().containsKey("BraviBex.intent.extra.CLASS_NAME")) {
                    getSupportActionBar().setTitle("Notice - " + getIntent().getExtras().getString("BraviBex.intent.extra.CLASS_NAME"));
                } else {
                    getSupportActionBar().setTitle(AppUtils.getLocalizedString("Notices"));
                }

                // Both class ids default to 0 when absent. DATE is always true for this screen.
                bundle.putInt("BraviBex.intent.extra.CLASS_ID", getIntent().getExtras().getInt("BraviBex.intent.extra.CLASS_ID"));
                bundle.putInt("BraviBex.intent.extra.TEACHER_CLASS_ID", getIntent().getExtras().getInt("BraviBex.intent.extra.TEACHER_CLASS_ID"));
                bundle.putBoolean("BraviBex.intent.extra.DATE", true);

                // is_admin and TEACHER_ID are copied only when the caller supplied them, so the
                // fragment can tell a missing value from false or empty.
                if (getIntent().getExtras().containsKey("BraviBex.intent.extra.is_admin")) {
                    bundle.putBoolean("BraviBex.intent.extra.is_admin", getIntent().getExtras().getBoolean("BraviBex.intent.extra.is_admin"));
                }

                if (getIntent().getExtras().containsKey("BraviBex.intent.extra.TEACHER_ID")) {
                    bundle.putString("BraviBex.intent.extra.TEACHER_ID", getIntent().getExtras().getString("BraviBex.intent.extra.TEACHER_ID"));
                }

                fragment.setArguments(bundle);

                ft = fm.beginTransaction();
                ft.replace(R.id.contentFrame, fragment, NewNoticeFragment.TAG);

            } else if (fragTag.equalsIgnoreCase("CreateDiaryFragment")) {

                Fragment fragment = fm.findFragmentByTag(fragTag);
                if (fragment == null) {
                    fragment = new CreateDiaryFragment();
                }

                // The class name is concatenated without a presence check. With no CLASS_NAME
                // extra, Java string concatenation yields "Planner - null".
                getSupportActionBar().setTitle("Planner" + " - " + getIntent().getExtras().getString("BraviBex.intent.extra.CLASS_NAME"));
                // The whole extras bundle becomes the fragment's arguments, including frag_tag and
                // every other key the caller sent.
                fragment.setArguments(getIntent().getExtras());
                ft = fm.beginTransaction();
                ft.replace(R.id.contentFrame, fragment, "CreateDiaryFragment");

            } else if (fragTag.equalsIgnoreCase("AdminNoteFragment")) {

                // The "AdminNoteFragment" tag hosts AdminContactFragment. Like the two leave
                // branches that follow, it passes no arguments.
                Fragment fragment = fm.findFragmentByTag(fragTag);
                if (fragment == null) {
                    fragment = new AdminContactFragment();
                }

                getSupportActionBar().setTitle("Admin Note");
                ft = fm.beginTransaction();
                ft.replace(R.id.contentFrame, fragment, "AdminNoteFragment");

            } else if (fragTag.equalsIgnoreCase("StudentLeaveFragment")) {

                Fragment fragment = fm.findFragmentByTag(fragTag);
                if (fragment == null) {
                    fragment = new StudentLeaveSummaryFragment();
                }

                getSupportActionBar().setTitle("Student Leaves");
                ft = fm.beginTransaction();
                ft.replace(R.id.contentFrame, fragment, "StudentLeaveFragment");

            } else if (fragTag.equalsIgnoreCase("TeacherLeaveFragment")) {

                Fragment fragment = fm.findFragmentByTag(fragTag);
                if (fragment == null) {
                    fragment = new TeacherLeaveSummaryFragment();
                }

                getSupportActionBar().setTitle("Teacher Leaves");
                ft = fm.beginTransaction();
                ft.replace(R.id.contentFrame, fragment, "TeacherLeaveFragment");

            } else if (fragTag.equalsIgnoreCase(NewHomeworkFragment.TAG)) {

                Fragment fragment = fm.findFragmentByTag(fragTag);
                bundle = new Bundle();

                if (fragment == null) {
                    fragment = new NewHomeworkFragment();
                }

                // Without CLASS_NAME, no title is set, so the action bar keeps whatever title it
                // already had.
                if (getIntent().getExtras().containsKey("BraviBex.intent.extra.CLASS_NAME")) {
                    getSupportActionBar().setTitle("Work - " + getIntent().getExtras().getString("BraviBex.intent.extra.CLASS_NAME"));
                }

                // Only TEACHER_CLASS_ID and the DATE flag reach this fragment. CLASS_ID and the
                // admin and teacher extras are not forwarded.
                bundle.putInt("BraviBex.intent.extra.TEACHER_CLASS_ID", getIntent().getExtras().getInt("BraviBex.intent.extra.TEACHER_CLASS_ID"));
                bundle.putBoolean("BraviBex.intent.extra.DATE", true);
                fragment.setArguments(bundle);

                ft = fm.beginTransaction();
                ft.replace(R.id.contentFrame, fragment, NewHomeworkFragment.TAG);

            } else if (fragTag.equalsIgnoreCase(NewNoticeFragmentCoordinator.TAG)) {

                // Mirrors the NewNoticeFragment branch key for key. The only difference is the
                // fallback title, which is the singular "Notice".
                Fragment fragment = fm.findFragmentByTag(fragTag);
                bundle = new Bundle();
                if (fragment == null) {
                    fragment = new NewNoticeFragmentCoordinator();
                }

                if (getIntent().getExtras().containsKey("BraviBex.intent.extra.CLASS_NAME")) {
                    getSupportActionBar().setTitle("Notice - " + getIntent().getExtras().getString("BraviBex.intent.extra.CLASS_NAME"));
                } else {
                    getSupportActionBar().setTitle(AppUtils.getLocalizedString("Notice"));
                }

                bundle.putInt("BraviBex.intent.extra.CLASS_ID", getIntent().getExtras().getInt("BraviBex.intent.extra.CLASS_ID"));
                bundle.putInt("BraviBex.intent.extra.TEACHER_CLASS_ID", getIntent().getExtras().getInt("BraviBex.intent.extra.TEACHER_CLASS_ID"));
                bundle.putBoolean("BraviBex.intent.extra.DATE", true);

                if (getIntent().getExtras().containsKey("BraviBex.intent.extra.is_admin")) {
                    bundle.putBoolean("BraviBex.intent.extra.is_admin", getIntent().getExtras().getBoolean("BraviBex.intent.extra.is_admin"));
                }

                if (getIntent().getExtras().containsKey("BraviBex.intent.extra.TEACHER_ID")) {
                    bundle.putString("BraviBex.intent.extra.TEACHER_ID", getIntent().getExtras().getString("BraviBex.intent.extra.TEACHER_ID"));
                }

                fragment.setArguments(bundle);

                ft = fm.beginTransaction();
                ft.replace(R.id.contentFrame, fragment, NewNoticeFragmentCoordinator.TAG);

            } else if (fragTag.equalsIgnoreCase(PreviousWarningCardFragment.TAG)) {

                // A card_type of "W", in either case, titles the screen "Warning Cards", and any
                // other value gives "Appreciation Cards". When the key is absent, the title is
                // left unchanged.
                if (getIntent().getExtras()!=null && getIntent().getExtras().containsKey("BraviBex.intent.extra.card_type")){

                    if (getIntent().getExtras().getString("BraviBex.intent.extra.card_type").equalsIgnoreCase("W")){
                        getSupportActionBar().setTitle("Warning Cards");
                    }else {
                        getSupportActionBar().setTitle("Appreciation Cards");
                    }
                }

                Fragment fragment = fm.findFragmentByTag(fragTag);
                if (fragment == null) {
                    fragment = new PreviousWarningCardFragment();
                }
                // The fragment receives the full extras, so it can read card_type and any other
                // key directly.
                fragment.setArguments(getIntent().getExtras());

                ft = fm.beginTransaction();
                ft.replace(R.id.contentFrame, fragment, PreviousWarningCardFragment.TAG);

            }else if (fragTag.equalsIgnoreCase(StudentAttendanceCalendarFargment.TAG)) {

                // Here the name extra alone is the title, with no prefix.
                if (getIntent().getExtras().containsKey("BraviBex.intent.extra.name")) {
                    getSupportActionBar().setTitle(getIntent().getExtras().getString("BraviBex.intent.extra.name"));
                } else {
                    getSupportActionBar().setTitle("Student Attendance");
                }

                Fragment fragment = fm.findFragmentByTag(fragTag);
                if (fragment == null) {
                    fragment = new StudentAttendanceCalendarFargment();
                }

                fragment.setArguments(getIntent().getExtras());
                ft = fm.beginTransaction();
                ft.replace(R.id.contentFrame, fragment, StudentAttendanceCalendarFargment.TAG);

            } else if (fragTag.equalsIgnoreCase(NewWarningCardFragment.TAG)) {

                // The title is always "Warning Cards", whatever card_type the extras carry.
                getSupportActionBar().setTitle("Warning Cards");
                Fragment fragment = fm.findFragmentByTag(fragTag);
                if (fragment == null) {
                    fragment = new NewWarningCardFragment();
                }
                fragment.setArguments(getIntent().getExtras());

                ft = fm.beginTransaction();
                ft.replace(R.id.contentFrame, fragment, NewWarningCardFragment.TAG);

            } else if (fragTag.equalsIgnoreCase("StudentListFragment")) {

                Fragment fragment = fm.findFragmentByTag(fragTag);
                bundle = new Bundle();
                if (fragment == null) {
                    fragment = new StudentListFragment();
                }

                if (getIntent().getExtras().containsKey("BraviBex.intent.extra.CLASS_NAME")) {
                    getSupportActionBar().setTitle("Students - " + getIntent().getExtras().getString("BraviBex.intent.extra.CLASS_NAME"));
                } else {
                    getSupportActionBar().setTitle("Students");
                }

                // CLASS_ID defaults to 0 when absent. The diary items are forwarded only if the
                // caller sent them, so the fragment sees no key rather than an empty list.
                bundle.putInt("BraviBex.intent.extra.CLASS_ID", getIntent().getExtras().getInt("BraviBex.intent.extra.CLASS_ID"));
                if (getIntent().getExtras().containsKey("BraviBex.intent.extra.diary_item")) {
                    bundle.putParcelableArrayList("BraviBex.intent.extra.diary_item", getIntent().getExtras().getParcelableArrayList("BraviBex.intent.extra.diary_item"));
                }
                fragment.setArguments(bundle);

                ft = fm.beginTransaction();
                ft.replace(R.id.contentFrame, fragment, "StudentListFragment");

            } else if (fragTag.equalsIgnoreCase("UnapprovedWorkFragment")) {

                // This branch and the approved-work branch pass no arguments and use fixed titles.
                Fragment fragment = fm.findFragmentByTag(fragTag);
                if (fragment == null) {
                    fragment = new UnapprovedWorkFragment();
                }

                getSupportActionBar().setTitle("Pending Approvals");
                ft = fm.beginTransaction();
                ft.replace(R.id.contentFrame, fragment, "UnapprovedWorkFragment");

            } else if (fragTag.equalsIgnoreCase("ApprovedWorkFragment")) {

                Fragment fragment = fm.findFragmentByTag(fragTag);
                if (fragment == null) {
                    fragment = new ApprovedWorkFragment();
                }

                getSupportActionBar().setTitle("Approved Work");
                ft = fm.beginTransaction();
                ft.replace(R.id.contentFrame, fragment, "ApprovedWorkFragment");

            } else if (fragTag.equalsIgnoreCase("HomeworkNoticeFragment")) {

                Fragment fragment = fm.findFragmentByTag(fragTag);
                if (fragment == null) {
                    fragment = new HomeworkNoticeFragment();
                }

                // The constant comes first in the comparison, so a null extra_activity_from safely
                // falls through to "Notice". Only a value equal to "Homework", ignoring case,
                // selects the homework title.
                String title = "Homework".equalsIgnoreCase(getIntent().getExtras().getString("extra_activity_from")) ? "Homework" : "Notice";
                if (getIntent().getExtras().containsKey("BraviBex.intent.extra.name")) {
                    getSupportActionBar().setTitle(title + " - " + getIntent().getExtras().getString("BraviBex.intent.extra.name"));
                } else {
                    getSupportActionBar().setTitle(AppUtils.getLocalizedString(title));
                }

                ft = fm.beginTransaction();
                ft.replace(R.id.contentFrame, fragment, "HomeworkNoticeFragment");
                // Fills the shared bundle from the outer scope with the caller's origin, CALL_FROM
                // and STUDENT_ID, which defaults to 0 when absent.
                bundle.putString("extra_activity_from", getIntent().getExtras().getString("extra_activity_from"));
                bundle.putString("BraviBex.intent.extra.CALL_FROM", getIntent().getExtras().getString("BraviBex.intent.extra.CALL_FROM"));
                bundle.putInt("BraviBex.intent.extra.STUDENT_ID", getIntent().getExtras().getInt("BraviBex.intent.extra.STUDENT_ID"));
                fragment.setArguments(bundle);

            } else {
                // For an unrecognized tag the method returns before any transaction, leaving
                // contentFrame empty under the already configured toolbar.
                return;
            }
            // No transition animation is used. commit schedules the replacement to run on the main
            // thread after onCreate returns.
            ft.setTransition(FragmentTransaction.TRANSIT_NONE);
            ft.commit();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        /** Handle Back Press On Tool Bar */
        if (item.getItemId() == android.R.id.home) {
            // The toolbar's up button goes through onBackPressed, so fragment listeners can
            // intercept it just as they do the hardware back key. Returning true marks the item as
            // handled.
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
