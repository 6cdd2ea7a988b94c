/*
 * Shows a scrollable list of cards of one card type (default "W") fetched from the server, in one
 * of several modes picked by the CALL_FROM argument. onCreateView binds the views, builds two list
 * adapters, reads the arguments, then picks the adapter and whether the student header shows
 * before calling loadWarningCards. loadWarningCards posts a JSON body to one of four endpoints,
 * parses the returned array and fills the active adapter or shows the no-record layout. Tapping a
 * card opens the detail screen for result 101, and the add menu item opens the new-card screen for
 * result 102; an OK result from either reloads the list. The context saved in onAttach and cleared
 * in onDetach is checked by the network callbacks.
 */
package com.bravibex.Fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import base.network.NetworkUtils;
import base.ui.fragment.BackPressListener;

import butterknife.BindView;

import com.bravibex.R;
import com.bravibex.api.ApiClient;
import com.bravibex.adapter.BooleanTypeAdapter;
import com.bravibex.adapter.PreviousWarningCardStudentAdapter;
import com.bravibex.adapter.PreviousWarningCardTeacherListAdapter;
import com.bravibex.model.Student;
import com.bravibex.model.WarningCard;
import com.bravibex.db.DbHelper;
import com.bravibex.ui.FragmentHolderActivity;
import com.bravibex.ui.WarningCardDetailActivity;
import com.bravibex.utils.AppUtils;
import com.bravibex.utils.LoadingDialog;
import com.bravibex.utils.SessionUtils;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.util.ArrayList;

public class PreviousWarningCardFragment extends BackPressListener implements View.OnClickListener {
    public static String TAG = "PreviousWarningCardFragment";
    @BindView(R.id.recyclerPreviousWork)
    RecyclerView mRecyclerPreviousCard;
    @BindView(R.id.relative_no_record)
    RelativeLayout mLayoutNoRecord;
    @BindView(R.id.txtAdmissionCode)
    TextView mTxtAdmissionNo;
    @BindView(R.id.txtName)
    TextView mTxtName;
    @BindView(R.id.txtClass)
    TextView mTxtClass;
    @BindView(R.id.layoutStudentDetail)
    LinearLayout mLayoutStudentDetail;
    @BindView(R.id.empty_text)
    TextView mTxtEmpty;
    private Context context;
    /**
     * The empty default matches no mode, so the list gets no adapter and loadWarningCards falls
     * through to its last branch.
     */
    private String callFrom = "";
    private String teacherId = "";
    /**
     * Used as the request's CardType and passed on to both the detail and the new-card screens, so
     * all three work on the same card type.
     */
    private String cardType = "W";
    private String studentId = "";
    private PreviousWarningCardTeacherListAdapter teacherAdapter;
    private PreviousWarningCardStudentAdapter studentAdapter;
    private LoadingDialog progressDialog;
    private Student student;
    /**
     * Null or "-1" means the session's connection string is used; any other value is resolved
     * through DbHelper in loadWarningCards.
     */
    private String dbConnection;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view;
        view = inflater.inflate(R.layout.previous_warning_card_fragment, container, false);
        bindViews(view);

        // Uses the context stored by onAttach, so that must have run before this.
        progressDialog = new LoadingDialog(context, "Please wait...");
        mRecyclerPreviousCard.setVisibility(View.VISIBLE);
        mRecyclerPreviousCard.setHasFixedSize(true);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(context, RecyclerView.VERTICAL, false);
        mRecyclerPreviousCard.setLayoutManager(layoutManager);

        // The teacher list's click opens the detail screen without a TEACHER_ID extra, unlike the
        // student list's click below.
        teacherAdapter = new PreviousWarningCardTeacherListAdapter(new PreviousWarningCardTeacherListAdapter.TeacherItemClickListener() {
            @Override
            public void onItemClick(View v, WarningCard warningCard) {
                startActivityForResult(new Intent(context, WarningCardDetailActivity.class)
                        .putExtra("BraviBex.intent.extra.diary_item", warningCard)
                                .putExtra("BraviBex.intent.extra.card_type", cardType)
                                .putExtra("BraviBex.intent.extra.CALL_FROM", callFrom),
                        101);
            }
        });

        studentAdapter = new PreviousWarningCardStudentAdapter(new PreviousWarningCardStudentAdapter.StudentItemClickListener() {
            @Override
            public void onItemClick(View v, WarningCard warningCard) {
                startActivityForResult(new Intent(context, WarningCardDetailActivity.class)
                        .putExtra("BraviBex.intent.extra.diary_item", warningCard)
                                .putExtra("BraviBex.intent.extra.card_type", cardType)
                                .putExtra("BraviBex.intent.extra.TEACHER_ID", teacherId)
                                .putExtra("BraviBex.intent.extra.CALL_FROM", callFrom),
                        101);
            }
        });

        // Each field keeps its default unless its key is present, so a caller may send only some
        // of the extras.
        Bundle bundle = getArguments();
        if (bundle != null) {
            if (bundle.containsKey("BraviBex.intent.extra.diary_item")) {
                student = bundle.getParcelable("BraviBex.intent.extra.diary_item");
            }
            if (bundle.containsKey("BraviBex.intent.extra.CALL_FROM")) {
                callFrom = bundle.getString("BraviBex.intent.extra.CALL_FROM");
            }
            if (bundle.containsKey("BraviBex.intent.extra.TEACHER_ID")) {
                teacherId = bundle.getString("BraviBex.intent.extra.TEACHER_ID");
            }
            if (bundle.containsKey("BraviBex.intent.extra.STUDENT_ID")) {
                studentId = bundle.getString("BraviBex.intent.extra.STUDENT_ID");
            }
            if (bundle.containsKey(AppUtils.EXTRA_DB_CONNECTION)) {
                dbConnection = bundle.getString(AppUtils.EXTRA_DB_CONNECTION);
            }
            if (bundle.containsKey("BraviBex.intent.extra.card_type")) {
                cardType = bundle.getString("BraviBex.intent.extra.card_type");
            }
        }

        // Student and Dashboard share the student adapter with the header hidden, while
        // IssueStudentCard shows the header filled from the parcelled student; any other value
        // leaves the list with no adapter.
        if (callFrom.equalsIgnoreCase("Student") || callFrom.equalsIgnoreCase("Dashboard")) {
            mRecyclerPreviousCard.setAdapter(studentAdapter);
            mLayoutStudentDetail.setVisibility(View.GONE);
            if (student != null) {
                mTxtName.setText(student.getName());
                mTxtClass.setText(student.getClassName());
                mTxtAdmissionNo.setText(student.getAdmissionNo());
            }
        } else if (callFrom.equalsIgnoreCase("Teacher")) {
            mRecyclerPreviousCard.setAdapter(teacherAdapter);
            mLayoutStudentDetail.setVisibility(View.GONE);
        } else if (callFrom.equalsIgnoreCase("IssueStudentCard")) {
            mRecyclerPreviousCard.setAdapter(studentAdapter);
            mLayoutStudentDetail.setVisibility(View.VISIBLE);
            if (student != null) {
                mTxtName.setText(student.getName());
                mTxtClass.setText(student.getClassName());
                mTxtAdmissionNo.setText(student.getAdmissionNo());
            }
        }

        // Runs on every view creation, so a recreated view always fetches afresh.
        loadWarningCards();
        setHasOptionsMenu(true);
        return view;
    }

    // Reload the list after a card was opened (101) or a new one was issued (102)
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any other result code, such as a cancel, leaves the current list as it is.
        if ((requestCode == 101 && resultCode == Activity.RESULT_OK)
                || (requestCode == 102 && resultCode == Activity.RESULT_OK))
            loadWarningCards();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Kept for the dialog, the adapters' intents and the network callbacks, which test it for
        // null.
        this.context = context;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // The add button appears only for "Student" callers whose session card-issue permission is
        // 1. Its item id 1 is the id that onOptionsItemSelected checks.
        if (callFrom.equalsIgnoreCase("Student") && SessionUtils.getCardIssuePermission(getActivity()) == 1)
            menu.add(0, 1, 1, "").setIcon(getResources().getDrawable(R.drawable.ic_add_circle_outline_white))
                    .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // On return with RESULT_OK, request code 102 makes onActivityResult reload the list; the
        // super result is returned whatever the item.
        if (item.getItemId() == 1) {
            Intent i = new Intent(getActivity(), FragmentHolderActivity.class);
            i.putExtra("BraviBex.intent.extra.frag_tag", NewWarningCardFragment.TAG);
            i.putExtra("BraviBex.intent.extra.CALL_FROM", callFrom);
            i.putExtra("BraviBex.intent.extra.card_type", cardType);
            i.putExtra("BraviBex.intent.extra.STUDENT_ID", studentId);
            i.putExtra("BraviBex.intent.extra.IS_FINISH", true);
            startActivityForResult(i, 102);
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Request body always has DbCon, Id (teacherId) and CardType; the mode then picks the endpoint
     * and adjusts the body: Teacher sends it unchanged, IssueStudentCard adds StudentId from the
     * parcelled student, Student overwrites Id with studentId, and any other mode adds StudentId
     * from the argument. With no network it shows a toast and returns before the dialog is shown,
     * so nothing needs dismissing.
     */
    public void loadWarningCards() {
        if (!NetworkUtils.isNetworkAvailable(context)) {
            Toast.makeText(context, getString(R.string.no_network), Toast.LENGTH_SHORT).show();
            return;
        }
        progressDialog.show();
        JsonObject jsonObject = new JsonObject();
        String DBConnectionString = SessionUtils.getDbCon(context);
        // For example, dbConnection "-1" or null keeps the session string, while "5" sends
        // whatever DbHelper returns for "5".
        if (dbConnection != null && !dbConnection.equalsIgnoreCase("-1"))
            DBConnectionString = new DbHelper().getConnectionString(context, dbConnection);
        jsonObject.addProperty("DbCon", DBConnectionString);
        jsonObject.addProperty("Id", teacherId);
        jsonObject.addProperty("CardType", cardType);

        Call<JsonObject> call;

        // Order matters: Teacher is tested first, and Dashboard and the empty default both reach
        // the final getPreviousWarningCards branch.
        if (callFrom.equalsIgnoreCase("Teacher")) {
            call = ApiClient.getInstance(context).getApiService().getTeacherWarningCards(AppUtils.getAuthToken(getActivity()), jsonObject);
        } else if (!TextUtils.isEmpty(callFrom) && callFrom.equalsIgnoreCase("IssueStudentCard")) {
            jsonObject.addProperty("StudentId", student.getStudentId());
            call = ApiClient.getInstance(context).getApiService().getIssueStudentWarningCards(AppUtils.getAuthToken(getActivity()), jsonObject);
        } else if (callFrom.equalsIgnoreCase("Student")) {
            jsonObject.addProperty("Id", studentId);
            call = ApiClient.getInstance(context).getApiService().getStudentWarningCards(AppUtils.getAuthToken(getActivity()), jsonObject);
        } else {
            jsonObject.addProperty("StudentId", studentId);
            call = ApiClient.getInstance(context).getApiService().getPreviousWarningCards(AppUtils.getAuthToken(getActivity()), jsonObject);
        }

        call.enqueue(new Callback<JsonObject>() {
            @Override
            @SuppressLint("SetTextI18n")
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                // After onDetach the response is dropped and the dialog is left for onDestroy to
                // dismiss.
                if (context == null) return;
                if (response.isSuccessful() && response.body() != null) {
                    // A non-success Status shows the body's Message field as a toast instead of
                    // touching the list.
                    if (response.body().get("Status").getAsString().equalsIgnoreCase("Success")) {
                        // When WarningCards is JSON null, neither the adapters nor the no-record
                        // layout change; only the dialog is dismissed below.
                        if (!response.body().get("WarningCards").isJsonNull()) {
                            assert response.body() != null;
                            JsonArray warningCards = response.body().getAsJsonArray("WarningCards");
                            // Lenient parsing with BooleanTypeAdapter registered for primitive
                            // boolean fields; each array element is converted separately into a
                            // WarningCard.
                            Gson gson = new GsonBuilder().setLenient().registerTypeAdapter(boolean.class, new BooleanTypeAdapter()).create();
                            ArrayList<WarningCard> list = new ArrayList<>();
                            if (warningCards != null && warningCards.size() > 0) {
                                for (int i = 0; i < warningCards.size(); i++) {
                                    list.add(gson.fromJson(warningCards.get(i).getAsJsonObject(), WarningCard.class));
                                }
                                // The adapter filled here matches the one chosen in onCreateView
                                // for the same mode, so the visible list is the one updated;
                                // clearing first replaces rather than appends on reload.
                                if (callFrom.equalsIgnoreCase("Student") || callFrom.equalsIgnoreCase("IssueStudentCard") || callFrom.equalsIgnoreCase("Dashboard")) {
                                    studentAdapter.clear();
                                    studentAdapter.addAll(list);
                                } else if (callFrom.equalsIgnoreCase("Teacher")) {
                                    teacherAdapter.clear();
                                    teacherAdapter.addAll(list);
                                }
                                mLayoutNoRecord.setVisibility(View.GONE);
                            } else {
                                // Dashboard is not in this test, so in that mode the empty view
                                // keeps its layout text. Both adapters are cleared so no stale
                                // rows remain whichever one is shown.
                                if (callFrom.equalsIgnoreCase("Student") || callFrom.equalsIgnoreCase("Teacher")
                                        || callFrom.equalsIgnoreCase("IssueStudentCard"))
                                    mTxtEmpty.setText("No card issued.");
                                mLayoutNoRecord.setVisibility(View.VISIBLE);
                                teacherAdapter.clear();
                                studentAdapter.clear();
                            }
                        }
                    } else {
                        Toast.makeText(context, response.body().get("Message").getAsString(), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(context, response.message(), Toast.LENGTH_SHORT).show();
                }

                // Reached on every path after the context check, whether the body held cards, an
                // empty array, a JSON null or an error.
                if (progressDialog != null) {
                    progressDialog.dismiss(context);
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                // A transport failure shows the generic not-responding message and leaves the list
                // as it was.
                if (context == null) return;
                Toast.makeText(context, getString(R.string.not_responding), Toast.LENGTH_SHORT).show();
                if (progressDialog != null) {
                    progressDialog.dismiss(context);
                }
            }
        });
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Nulling the context makes any response still in flight return at its first check.
        context = null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Covers the case where a response arrived after onDetach and skipped its own dismiss.
        if (progressDialog != null)
            progressDialog.dismiss(context);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {

        }
    }
}
