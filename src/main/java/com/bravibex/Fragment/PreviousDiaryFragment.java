/*
 * Shows a teacher class's earlier planner entries in a vertical list and opens a slider screen for
 * the tapped entry. onCreateView reads the class, subject and teacher class ids from the
 * arguments, sets up the adapter and its click handler, then calls fetchDiaries once. fetchDiaries
 * posts the teacher class id and the session database value, parses the returned entries into
 * diaryList, hands that list to the adapter and toggles the no-record layout. The context field is
 * set in onAttach and cleared in onDetach, and both network callbacks stop early once it is null,
 * so a reply arriving after detach touches no views.
 */
package com.bravibex.Fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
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
import com.bravibex.adapter.DiaryAdapter;
import com.bravibex.model.Diary;
import com.bravibex.ui.SliderDiaryActivity;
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

/**
 * The four annotated view fields are filled by PreviousDiaryFragment_ViewBinding, so they are
 * usable only after bindViews has run.
 */
public class PreviousDiaryFragment extends BackPressListener {

    @BindView(R.id.recyclerPreviousWork)
    RecyclerView mRecyclerView;
    @BindView(R.id.empty_text)
    TextView mTxtEmpty;
    @BindView(R.id.relative_no_record)
    RelativeLayout mLayoutNoRecord;
    @BindView(R.id.image_no_record)
    ImageView mImgHW;
    /**
     * Set only between onAttach and onDetach; the response callbacks test it for null before using
     * it.
     */
    private Context context;
    private LoadingDialog progressDialog;
    private DiaryAdapter adapter;
    /**
     * Replaced by a new list on each successful response; the click handler reads this field when
     * the tap happens, so it always passes the most recent list.
     */
    private ArrayList<Diary> diaryList;
    private String className;
    private int teacherClassId;
    private int classId;
    private int subjectId;

    public PreviousDiaryFragment() {
    }

    @SuppressLint("SetTextI18n")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_list, container, false);
        // Binding must come first, because the lines below use mRecyclerView and the no-record
        // views.
        bindViews(view);

        mRecyclerView.setHasFixedSize(true);

        // When getArguments() gives null, className stays null and the three ids stay 0. Those values are
        // still sent in the request and passed on to the slider.
        if (getArguments() != null) {
            className = getArguments().getString("BraviBex.intent.extra.CLASS_NAME");
            teacherClassId = getArguments().getInt("BraviBex.intent.extra.TEACHER_CLASS_ID");
            subjectId = getArguments().getInt("BraviBex.intent.extra.SUBJECT");//pass when opening Diary slider.
            classId = getArguments().getInt("BraviBex.intent.extra.CLASS_ID");//pass when opening Diary slider.
        }
        // The context used here was stored in onAttach, which runs before onCreateView.
        Drawable drawable = AppUtils.getDrawable(context, R.drawable.ic_diary_color);
        mImgHW.setBackground(drawable);
        mTxtEmpty.setText("Planner not found.");

        diaryList = new ArrayList<>();
        // The intent carries the whole list plus the tapped position so the slider can page
        // through every entry. The activity opens only when the entry's Syllabus text is non-empty
        // and not "[]". For example, an entry whose Syllabus array was empty in the response is
        // stored as "[]" and does nothing when tapped.
        adapter = new DiaryAdapter(new DiaryAdapter.DiaryClickListener() {
            @Override
            public void onItemClick(View view, Diary diary, int position) {
                Intent intent = new Intent(context, SliderDiaryActivity.class);
                intent.putExtra("BraviBex.intent.extra.CLASS_NAME", className);
                intent.putExtra("BraviBex.intent.extra.TEACHER_CLASS_ID", teacherClassId);
                intent.putExtra("BraviBex.intent.extra.diary_id", diary.getDiaryId());
                intent.putExtra(AppUtils.INTENT_DATA, diaryList);
                intent.putExtra(AppUtils.INTENT_INDEX, position);
                intent.putExtra("BraviBex.intent.extra.SUBJECT", subjectId);
                intent.putExtra("BraviBex.intent.extra.CLASS_ID", classId);
                if (!TextUtils.isEmpty(diary.getSyllabus()) && !diary.getSyllabus().equals("[]")) {
                    startActivityForResult(intent, 101);
                }
            }
        });
        mRecyclerView.setHasFixedSize(true);
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
        mRecyclerView.setLayoutManager(mLayoutManager);
        mRecyclerView.setAdapter(adapter);

        // Created before fetchDiaries, which shows it at once; a tap outside the dialog does not
        // close it while the request runs.
        progressDialog = new LoadingDialog(context, "Please wait...");
        progressDialog.setCanceledOnTouchOutside(false);
        fetchDiaries();

        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        context = null;
    }

    private void fetchDiaries() {
        try {
            // With no network only a toast appears and the dialog is never shown, so nothing needs
            // dismissing on this path.
            if (!NetworkUtils.isNetworkAvailable(context)) {
                Toast.makeText(context, getString(R.string.no_network), Toast.LENGTH_SHORT).show();
                return;
            }

            progressDialog.show();
            JsonObject params = new JsonObject();
            params.addProperty("TeacherClassId", teacherClassId);
            params.addProperty("DbCon", SessionUtils.getDbCon(context));
            // enqueue returns at once and the callbacks run later, so the surrounding try/catch
            // covers only building and queuing the request.
            Call<JsonObject> calls = ApiClient.getInstance(context).getApiService().getDiaryEntries(AppUtils.getAuthToken(getActivity()), params);
            calls.enqueue(new Callback<JsonObject>() {
                @Override
                public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                    // The fragment may have detached while the request ran; without this check the
                    // toasts and the dialog would get a null context.
                    if (context == null) return;
                    if (response.isSuccessful() && response.body() != null) {
                        String status = response.body().get("Status").getAsString();

                        if (status.equalsIgnoreCase("Success")) {
                            // A JSON null for the entries leaves both the list and the no-record
                            // layout as they were.
                            if (!response.body().get("DairyEnteries").isJsonNull()) {
                                assert response.body() != null;
                                JsonArray array = response.body().getAsJsonArray("DairyEnteries");
                                // Lenient parsing, with the registered adapter used for every
                                // primitive boolean field of Diary.
                                Gson gson = new GsonBuilder().setLenient().registerTypeAdapter(boolean.class, new BooleanTypeAdapter()).create();
                                diaryList = new ArrayList<>();
                                // With zero entries the adapter keeps whatever list it had, and
                                // only the no-record layout is shown.
                                if (array.size() > 0) {
                                    for (int i = 0; i < array.size(); i++) {
                                        Diary diary = gson.fromJson(array.get(i).getAsJsonObject(), Diary.class);
                                        // Syllabus arrives as a JSON array and is stored as its
                                        // JSON text, so an empty array becomes "[]", which is the
                                        // value the click handler tests.
                                        diary.setSyllabus(array.get(i).getAsJsonObject().get("Syllabus").getAsJsonArray().toString());
                                        diaryList.add(diary);
                                    }
                                    adapter.setDiaryList(diaryList);
                                    adapter.refreshList();
                                    mLayoutNoRecord.setVisibility(View.GONE);
                                } else
                                    mLayoutNoRecord.setVisibility(View.VISIBLE);
                            }
                        } else {
                            // A Status other than Success shows the server's Message text instead.
                            String failed = response.body().get("Message").getAsString();
                            Toast.makeText(context, failed, Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        // Reached on an HTTP error or an empty body; the HTTP status message is
                        // shown.
                        String message = response.message();
                        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
                    }
                    // Every path that passes the context check ends here, so the dialog closes
                    // after both success and error toasts.
                    if (progressDialog != null)
                        progressDialog.dismiss(context);
                }

                @Override
                public void onFailure(Call<JsonObject> call, Throwable t) {
                    if (context == null) return;
                    Toast.makeText(context, getString(R.string.not_responding), Toast.LENGTH_SHORT).show();
                    if (progressDialog != null)
                        progressDialog.dismiss(context);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Also closes the dialog if the fragment is destroyed while the request is still pending.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (progressDialog != null)
            progressDialog.dismiss(context);
    }
}
