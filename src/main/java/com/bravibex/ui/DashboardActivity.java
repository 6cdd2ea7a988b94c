package com.bravibex.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import base.ui.activity.BaseActivity;

import com.bravibex.R;
import com.bravibex.auth.SignIn;
import com.bravibex.utils.SessionUtils;

/**
 * The start: opens the screens that no other screen reaches, with values from the session,
 * from res/values/settings.xml (the student and the bus shown) or from a chooser.
 */
public class DashboardActivity extends BaseActivity {

    @Override
    protected int getLayoutId() {
        return R.layout.activity_dashboard;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        SignIn.fillSessionIfEmpty(this);
        super.onCreate(savedInstanceState);
        setSupportActionBar(getToolbar());
        getSupportActionBar().setTitle(R.string.dashboard);

        open(R.id.btnTimetable, new Intent(this, TimeTableActivity.class)
                .putExtra("BraviBex.intent.extra.TEACHER_ID", Integer.parseInt(SessionUtils.getTeacherId(this))));
        open(R.id.btnClassTimetable, new Intent(this, AllTeacherTimeTableActivity.class));
        open(R.id.btnNotifications, new Intent(this, NotificationActivity.class));
        open(R.id.btnSearchStudent, new Intent(this, SearchStudentActivity.class));
        open(R.id.btnFreeTeachers, new Intent(this, FreeTeachersActivity.class));
        open(R.id.btnOnlineSchedule, new Intent(this, OnlineScheduleActivity.class));
        open(R.id.btnClassStudents, new Intent(this, ClassListActivity.class));
        open(R.id.btnPendingWork, holder("UnapprovedWorkFragment"));
        open(R.id.btnStudentWork, studentWork("Homework"));
        open(R.id.btnStudentNotices, studentWork("Notice"));
        open(R.id.btnBusTrip, busTrip());
        open(R.id.btnStudyLinks, new Intent(this, StudyLinksActivity.class));
        open(R.id.btnAddEvent, new Intent(this, AddEventActivity.class));
        open(R.id.btnOfficeContacts, holder("AdminNoteFragment"));
        open(R.id.btnOutpasses, new Intent(this, OutpassActivity.class));
    }

    private Intent holder(String fragTag) {
        return new Intent(this, FragmentHolderActivity.class).putExtra("BraviBex.intent.extra.frag_tag", fragTag);
    }

    /** The work or the notices of the student that the settings name. */
    private Intent studentWork(String kind) {
        return holder("HomeworkNoticeFragment")
                .putExtra("BraviBex.intent.extra.STUDENT_ID", getResources().getInteger(R.integer.dashboard_student_id))
                .putExtra("extra_activity_from", kind)
                .putExtra("BraviBex.intent.extra.CALL_FROM", "ALL");
    }

    /** The trip of the bus that the settings name. */
    private Intent busTrip() {
        return new Intent(this, BusTripActivity.class)
                .putExtra("BraviBex.intent.extra.BUS_NUMBER", getString(R.string.dashboard_bus_number))
                .putExtra("BraviBex.intent.extra.BUS_ID", getResources().getInteger(R.integer.dashboard_bus_id))
                .putExtra("BraviBex.intent.extra.TRIP_ID", getResources().getInteger(R.integer.dashboard_trip_id))
                .putExtra("BraviBex.intent.extra.ROUTE_ID", getString(R.string.dashboard_route_id))
                .putExtra("BraviBex.intent.extra.IS_ON_TRIP", getResources().getBoolean(R.bool.dashboard_bus_on_trip));
    }

    private void open(int buttonId, final Intent intent) {
        findViewById(buttonId).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(intent);
            }
        });
    }
}
