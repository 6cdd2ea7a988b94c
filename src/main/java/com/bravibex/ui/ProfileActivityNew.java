/*
 * Shows one student's profile read from the diary_item extra. onCreate sets up the toolbar and
 * picks the getters by the item's runtime type. It hands either kind of item to showStudent, so
 * one method fills the same views.
 */
package com.bravibex.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.TextView;

import base.ui.activity.BaseActivity;

import com.bravibex.R;
import com.bravibex.model.Student;
import com.bravibex.model.StudentInfo;
import com.bravibex.utils.AppUtils;
import com.bravibex.utils.SessionUtils;
import com.bumptech.glide.Glide;

/**
 * The profile of the student sent under diary_item: a class list's Student or a search's
 * StudentInfo. It shows the student's fields and changes nothing, so it gives no result.
 */
public class ProfileActivityNew extends BaseActivity {

    @Override
    protected int getLayoutId() {
        return R.layout.activity_profile;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setSupportActionBar(getToolbar());
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(AppUtils.getDrawable(this, R.drawable.ic_up));
        // The extra is read as a plain Object because callers send either model; anything that is
        // not a Student takes the StudentInfo branch.
        Object item = getIntent().getExtras().get("BraviBex.intent.extra.diary_item");
        if (item instanceof Student) {
            Student student = (Student) item;
            showStudent(student.getName(), student.getClassName(), student.getAdmissionNo(), student.getRollNo(),
                    student.getParentId(), student.getPhone(), student.getPhoto());
        } else {
            StudentInfo student = (StudentInfo) item;
            // StudentInfo's parent id is turned into text with String.valueOf, and its phone comes
            // from getContactNumber, so both branches pass the same argument types.
            showStudent(student.getName(), student.getClassName(), student.getAdmissionNo(), student.getRollNo(),
                    String.valueOf(student.getParentId()), student.getContactNumber(), student.getPhoto());
        }
    }

    /**
     * Each label is a formatted string resource with the value filled in; rollNo goes in as an
     * int, the rest as Strings.
     */
    private void showStudent(String name, String className, String admissionNo, int rollNo, String parentId, String contactNo, String photo) {
        ((TextView) findViewById(R.id.txtName)).setText(name);
        ((TextView) findViewById(R.id.txtClassName)).setText(getString(R.string.profile_class, className));
        ((TextView) findViewById(R.id.txtAdmissionNo)).setText(getString(R.string.profile_admission_no, admissionNo));
        ((TextView) findViewById(R.id.txtRollNo)).setText(getString(R.string.profile_roll_no, rollNo));
        ((TextView) findViewById(R.id.txtParent)).setText(getString(R.string.profile_parent, parentId));
        ((TextView) findViewById(R.id.txtContactNo)).setText(getString(R.string.profile_contact_no, contactNo));
        // With no photo name, the image view keeps what the layout gives it. Otherwise the URL is
        // the session's base URL, "Pics/", the session's picture folder and the file name, so file
        // "a.jpg" in folder "f" gives base + "Pics/f/a.jpg", loaded as a bitmap.
        if (!TextUtils.isEmpty(photo)) {
            Glide.with(this).load(SessionUtils.getBaseUrl(this) + "Pics/" + SessionUtils.getPicsFolder(this) + "/" + photo)
                    .asBitmap().into((ImageView) findViewById(R.id.imgProfile));
        }
    }
}
