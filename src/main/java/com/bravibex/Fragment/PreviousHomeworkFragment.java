/*
 * Shows a class's previous works as a vertical list. The list is loaded 20 records at a time from
 * the previous-works endpoint, or instead from a student's day report or from a JSON array passed
 * in the arguments. onCreateView picks the source from the arguments, each network callback hands
 * its JSON array to bindWorks, and bindWorks fills the adapter and moves the paging cursor
 * chunkStart to the work id of the last record. Tapping a row or the add menu item starts an
 * activity with request code 101, and an OK result resets the cursor and reloads from the first
 * chunk. context is held from onAttach to onDetach, and every network callback returns early once
 * it is null.
 */
package com.bravibex.Fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import base.ui.fragment.BackPressListener;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import base.network.NetworkUtils;

import com.bravibex.R;
import com.bravibex.adapter.BooleanTypeAdapter;
import com.bravibex.adapter.PreviousWorkAdapterNew;
import com.bravibex.api.ApiClient;
import com.bravibex.model.MenuOption;
import com.bravibex.model.PreviousWork;
import com.bravibex.ui.FragmentHolderActivity;
import com.bravibex.ui.ViewDetailsActivity;
import com.bravibex.ui.widget.OptionsDialog;
import com.bravibex.utils.AppUtils;
import com.bravibex.utils.DateUtils;
import com.bravibex.utils.EndlessScrollListener;
import com.bravibex.utils.LoadingDialog;
import com.bravibex.utils.SessionUtils;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import retrofit2.Response;

import java.util.ArrayList;
import java.util.Calendar;

public class PreviousHomeworkFragment extends BackPressListener {

    public static String TAG = "PreviousHomeworkFragment";
    RecyclerView recyclerView;
    TextView emptyText;
    RelativeLayout noRecordLayout;
    ImageView noRecordImage;
    private PreviousWorkAdapterNew adapter;
    /**
     * Set in onAttach and cleared in onDetach; the network callbacks test it for null to learn
     * that the fragment has been detached.
     */
    private Context context;
    /**
     * Sent as TeacherClassId in every previous-works request and passed on when the add item opens
     * the new-work screen.
     */
    private int teacherClassId;
    private LoadingDialog progressDialog;
    /**
     * Cleared by the day-report and JSON-extra sources, so onCreateView skips the previous-works
     * fetch for them.
     */
    private boolean shouldFetch = true;
    private int studentId;
    /**
     * Gate for the scroll listener; stays false until a chunk of at least 20 records is bound or a
     * request fails.
     */
    private boolean hasMore;
    /**
     * -1 means no chunk has been bound yet; any other value is the work id of the last record
     * bound and is sent as ChunkStart.
     */
    private int chunkStart = -1;
    /**
     * Holds the Works array of the last successful day report.
     */
    private JsonArray works;
    private String teacherId;
    private boolean isAdmin;
    private String className;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @SuppressLint("SetTextI18n")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_list, container, false);
        recyclerView = view.findViewById(R.id.recyclerPreviousWork);
        emptyText = view.findViewById(R.id.empty_text);
        noRecordLayout = view.findViewById(R.id.relative_no_record);
        noRecordImage = view.findViewById(R.id.image_no_record);
        Drawable noRecordIcon = androidx.core.content.ContextCompat
                .getDrawable(getActivity(), R.drawable.homework)
                .getConstantState().newDrawable().mutate();
        // Tints a mutated copy of the drawable, so other users of the same drawable resource keep
        // their own colours.
        noRecordIcon.setColorFilter(new PorterDuffColorFilter(Color.parseColor("#97afc3"), PorterDuff.Mode.MULTIPLY));
        noRecordImage.setBackground(noRecordIcon);
        emptyText.setText("Work not found.");

        // Each tap copies the tapped work's fields into extras and opens ViewDetailsActivity with
        // request code 101, which onActivityResult watches to reload the list.
        adapter = new PreviousWorkAdapterNew(new PreviousWorkAdapterNew.OnItemClickListener() {
            @Override
            public void onItemClick(View view, PreviousWork work, int position) {
                Bundle bundle = new Bundle();
                bundle.putString("BraviBex.intent.extra.TYPE", work.getType());
                try {
                    // Tests keep their time of day in the "MMM dd yyyy hh:mma" form, while other
                    // types show only the date as "MMM dd, yyyy". If the conversion throws, the
                    // trace is printed and the DATE extra is left out.
                    bundle.putString("BraviBex.intent.extra.DATE", (work.getType().equalsIgnoreCase("Test")) ? DateUtils.convertDate("MM/dd/yyyy HH:mm:ss", work.getDate(), "MMM dd yyyy hh:mma") : DateUtils.convertDate("MM/dd/yyyy HH:mm:ss", work.getDate(), "MMM dd, yyyy"));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    // Same conversion for the selected date, in its own try, so a bad date above
                    // does not drop this one.
                    bundle.putString("BraviBex.intent.extra.SELECTED_DATE", (work.getType().equalsIgnoreCase("Test")) ? DateUtils.convertDate("MM/dd/yyyy HH:mm:ss", work.getSelectedDate(), "MMM dd yyyy hh:mma") : DateUtils.convertDate("MM/dd/yyyy HH:mm:ss", work.getSelectedDate(), "MMM dd, yyyy"));
                } catch (Exception e) {
                    e.printStackTrace();
                }

                bundle.putString(AppUtils.EXTRA_TITLE, work.getTitle());
                bundle.putString("BraviBex.intent.extra.DESCRIPTION", work.getDescription());
                bundle.putString("BraviBex.intent.extra.SUBJECT", work.getSubject());
                bundle.putString("BraviBex.intent.extra.TEACHER", work.getTeacher());
                bundle.putString("BraviBex.intent.extra.CLASS_NAME", work.getClassName());
                bundle.putInt("BraviBex.intent.extra.WORK_ID", work.getWorkId());
                bundle.putInt("BraviBex.intent.extra.APPROVAL_STATUS", work.getApprovalStatus());
                // CALL_FROM carries this class's simple name, and the is_delete extra below is
                // true for every tap from this screen.
                bundle.putString("BraviBex.intent.extra.CALL_FROM", PreviousHomeworkFragment.class.getSimpleName());
                bundle.putParcelableArrayList("BraviBex.intent.extra.IMAGES", work.getAttachments());
                bundle.putBoolean("BraviBex.intent.extra.enable_comment", work.isCommentEnabled());
                bundle.putBoolean("BraviBex.intent.extra.is_solution", work.isSolution());
                bundle.putString(AppUtils.EXTRA_SOLUTION_FILE, work.getSolutionFile());
                bundle.putString(AppUtils.EXTRA_TITLE, work.getTitle());
                // String.valueOf turns a null teacherId into the text "null" instead of a null
                // extra.
                bundle.putString("BraviBex.intent.extra.TEACHER_ID", String.valueOf(teacherId));
                bundle.putBoolean("BraviBex.intent.extra.is_admin", isAdmin);
                bundle.putBoolean("BraviBex.intent.extra.is_delete", true);
                startActivityForResult(new Intent(getActivity(), ViewDetailsActivity.class).putExtras(bundle), 101);
            }
        });
        recyclerView.setHasFixedSize(true);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity(),
                LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(
                new EndlessScrollListener(linearLayoutManager) {
                    @Override
                    public void onLoadMore(int page, int totalItemsCount) {
                        // hasMore is cleared before the request, so repeated scroll callbacks
                        // cannot start a second fetch for the same chunk. bindWorks sets it again
                        // when a full chunk arrives; a failed request sets it again too, so a
                        // later scroll can ask again.
                        if (hasMore) {
                            hasMore = false;
                            fetchPreviousWorks();
                        }
                    }
                });
        // Created before any fetch, because every callback below dismisses it.
        progressDialog = new LoadingDialog(getActivity(), "Please wait...");
        // An "Admin Student List" origin loads a day report, and a JSON extra is bound at once
        // without any request. Any other extra_activity_from value, or no origin at all, leaves
        // shouldFetch set, so the previous-works fetch below runs.
        Bundle bundle = getArguments();
        if (bundle != null) {
            if (bundle.containsKey("extra_activity_from")) {
                // Only this source loads the day report. shouldFetch is cleared here, so the
                // previous-works fetch below does not run into the same list.
                if (bundle.getString("extra_activity_from").equalsIgnoreCase("Admin Student List")) {
                    studentId = bundle.getInt("BraviBex.intent.extra.STUDENT_ID");
                    shouldFetch = false;
                    if (NetworkUtils.isNetworkAvailable(getActivity())) {
                        progressDialog.show();
                        fetchDayReport();
                    } else {
                        Toast.makeText(getActivity(), getString(R.string.no_network), Toast.LENGTH_SHORT).show();
                    }
                }
            } else if (bundle.containsKey("BraviBex.intent.extra.JSON")) {
                shouldFetch = false;
                JsonParser parser = new JsonParser();
                // getAsJsonArray throws if the extra parses to something other than a JSON array.
                JsonArray records = parser.parse(bundle.getString("BraviBex.intent.extra.JSON")).getAsJsonArray();
                bindWorks(records);
            }
            // These are read after the source is chosen. The previous-works request is only sent
            // below, so teacherClassId is already set when that request builds its body.
            teacherClassId = bundle.getInt("BraviBex.intent.extra.TEACHER_CLASS_ID");
            teacherId = bundle.getString("BraviBex.intent.extra.TEACHER_ID");
            className = bundle.getString("BraviBex.intent.extra.CLASS_NAME");
            if (bundle.containsKey("BraviBex.intent.extra.is_admin")) {
                isAdmin = bundle.getBoolean("BraviBex.intent.extra.is_admin");
            }
        }
        if (shouldFetch) {
            if (NetworkUtils.isNetworkAvailable(getActivity())) {
                progressDialog.show();
                fetchPreviousWorks();
            } else {
                Toast.makeText(getActivity(), getString(R.string.no_network), Toast.LENGTH_SHORT).show();
            }
        }
        return view;
    }

    /**
     * Sends the next chunk request. For example, the first request carries ChunkStart -1, and
     * after a chunk whose last record has work id 580 the next one carries ChunkStart 580.
     */
    private void fetchPreviousWorks() {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("DbCon", SessionUtils.getDbCon(getActivity()));
        jsonObject.addProperty("TeacherClassId", teacherClassId);
        // Matches the size check in bindWorks, where a chunk of 20 or more records is taken to
        // mean more may follow.
        jsonObject.addProperty("ChunkSize", 20);
        jsonObject.addProperty("ChunkStart", chunkStart);

        ApiClient.getInstance(this.context).getApiService()
                .getPreviousWorks(AppUtils.getAuthToken(getActivity()), jsonObject)
                .enqueue(new retrofit2.Callback<JsonObject>() {
                    @Override
                    public void onResponse(retrofit2.Call<JsonObject> call, Response<JsonObject> response) {
                        // The response can arrive after onDetach has cleared context; returning
                        // then keeps the callback away from a detached fragment.
                        if (context == null) return;
                        if (response.isSuccessful() && response.body() != null) {
                            if (response.body().get("Status").getAsString().equalsIgnoreCase("Success")) {
                                // A Success status with a null PrevWorks binds nothing and leaves
                                // hasMore false, so scrolling asks for no more chunks.
                                if (!response.body().get("PrevWorks").isJsonNull()) {
                                    if (response.body() != null) {
                                        JsonArray records = response.body().getAsJsonArray("PrevWorks");
                                        bindWorks(records);
                                    }
                                }
                            } else {
                                // A non-Success status, an HTTP error and a network failure all
                                // set hasMore again, so a later scroll retries from the same
                                // chunkStart.
                                hasMore = true;
                                Toast.makeText(context, response.body().get("Message").getAsString(), Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            hasMore = true;
                            Toast.makeText(context, response.message(), Toast.LENGTH_SHORT).show();
                        }
                        // The dialog is dismissed after every handled response, whichever branch
                        // ran.
                        if (progressDialog != null) {
                            progressDialog.dismiss(context);
                        }
                    }

                    @Override
                    public void onFailure(retrofit2.Call<JsonObject> call, Throwable t) {
                        if (context == null) return;
                        hasMore = true;
                        Toast.makeText(context, getString(R.string.not_responding), Toast.LENGTH_SHORT).show();
                        if (progressDialog != null) {
                            progressDialog.dismiss(context);
                        }
                    }
                });
    }

    /**
     * Turns each JSON record into a PreviousWork flagged as previous, adds the records to the
     * adapter and advances the paging cursor. An empty batch shows the no-record layout instead of
     * the list when it is the first; an empty later one leaves the list as it is.
     */
    private void bindWorks(JsonArray records) {
        // A lenient Gson with BooleanTypeAdapter registered for boolean fields turns each record
        // into a PreviousWork.
        Gson gson = new GsonBuilder().setLenient().registerTypeAdapter(boolean.class, new BooleanTypeAdapter()).create();
        ArrayList<PreviousWork> works = new ArrayList<>();

        if (records.size() > 0) {
            // chunkStart -1 marks a first page, so old items are cleared only then; this is how
            // the reload after onActivityResult replaces the list instead of appending to it.
            if (chunkStart == -1) adapter.clearItems();
            for (int i = 0; i < records.size(); i++) {
                PreviousWork work = gson.fromJson(records.get(i).getAsJsonObject(),
                        PreviousWork.class);
                // The previous flag is set on every record, whichever source the array came from.
                work.setPrevious(true);
                works.add(work);
                // Overwritten for each record, so the cursor ends at the work id of the last
                // record in array order, and the server's ordering decides where the next chunk
                // starts.
                chunkStart = work.getWorkId();
            }
            adapter.addItems(works);
            adapter.refreshList();
            noRecordLayout.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
            // For example, a chunk of 20 records sets hasMore and allows another scroll fetch,
            // while 12 records leave it false and paging stops.
            if (records.size() >= 20) {
                hasMore = true;
            }
        } else if (chunkStart == -1) {
            noRecordLayout.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        }
    }

    /**
     * Requests the student's day report for the day after today, sent as text in "MMM dd, yyyy"
     * form with EffectiveText PENDING.
     */
    private void fetchDayReport() {
        JsonObject jsonObject = new JsonObject();
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DAY_OF_YEAR, 1);
        String itemDate = DateUtils.formatDate("MMM dd, yyyy", calendar.getTimeInMillis());
        jsonObject.addProperty("DbCon", SessionUtils.getDbCon(getActivity()));
        jsonObject.addProperty("EffectiveDate", itemDate);
        jsonObject.addProperty("EffectiveText", "PENDING");
        jsonObject.addProperty("StudentId", studentId);
        ApiClient.getInstance(getActivity()).getApiService()
                .getDayReport(AppUtils.getAuthToken(getActivity()), jsonObject)
                .enqueue(new retrofit2.Callback<JsonObject>() {
                    @SuppressLint("SetTextI18n")
                    @Override
                    public void onResponse(retrofit2.Call<JsonObject> call, Response<JsonObject> response) {
                        if (context == null) return;
                        if (response.isSuccessful() && response.body() != null) {
                            // An OK status dismisses the dialog and returns early, leaving the
                            // list, the no-record layout and the works field untouched.
                            if (response.body().get("Status").getAsString().equalsIgnoreCase("OK")) {
                                if (progressDialog != null) {
                                    progressDialog.dismiss(getActivity());
                                }
                                return;
                            } else if (response.body().get("Status").getAsString().equalsIgnoreCase("Success")) {
                                JsonObject report = response.body().getAsJsonObject("DayReport");
                                works = report.getAsJsonArray("Works");
                                bindWorks(works);
                            } else {
                                // Unlike fetchPreviousWorks, errors here leave hasMore unchanged.
                                Toast.makeText(getActivity(), response.body().get("Message").getAsString(), Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            Toast.makeText(getActivity(), response.message(), Toast.LENGTH_SHORT).show();
                        }
                        if (progressDialog != null) {
                            progressDialog.dismiss(getActivity());
                        }
                    }

                    @Override
                    public void onFailure(retrofit2.Call<JsonObject> call, Throwable t) {
                        if (context == null) return;
                        Toast.makeText(getActivity(), getString(R.string.not_responding), Toast.LENGTH_SHORT).show();
                        if (progressDialog != null) {
                            progressDialog.dismiss(getActivity());
                        }
                    }
                });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // enables the options menu of this fragment
        setHasOptionsMenu(true);
    }

    /**
     * Role 1 also gets the add item with id 2, and every role gets the info item with id 1;
     * onOptionsItemSelected switches on these ids.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        int role = SessionUtils.getUserRole(getActivity());
        if (role == 1) {
            menu.add(Menu.NONE, 2, 2, "")
                    .setIcon(getResources().getDrawable(R.drawable.plus))
                    .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        }
        menu.add(Menu.NONE, 1, 1, "").setIcon(R.drawable.info).setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Bundle bundle = new Bundle();
        // Item 1 shows the choices in an OptionsDialog. Roles other than 2 also get the three
        // approval-state entries, so a role-2 user sees four options and everyone else sees seven.
        // Item 1 then falls through to the superclass handler.
        switch (item.getItemId()) {
            case 1:
                FragmentManager fm = getActivity().getSupportFragmentManager();
                ArrayList<MenuOption> options = new ArrayList<>();
                options.add(new MenuOption(R.drawable.ic_homework, "Homework", ""));
                options.add(new MenuOption(R.drawable.ic_test_color, "Test", ""));
                options.add(new MenuOption(R.drawable.ic_assignment, "Assignment", ""));
                options.add(new MenuOption(R.drawable.add_event, "Save to Calender", ""));
                int role = SessionUtils.getUserRole(getActivity());
                if (role != 2) {
                    options.add(new MenuOption(R.drawable.ic_waiting, "Pending for approval", ""));
                    options.add(new MenuOption(R.drawable.ic_approved, "Approved", ""));
                    options.add(new MenuOption(R.drawable.ic_not_approved, "Not Approved", ""));
                }
                OptionsDialog newFragment = new OptionsDialog(getActivity(), options);
                newFragment.show(fm, "");
                break;
            case 2:
                // Item 2 opens FragmentHolderActivity on NewHomeworkFragment for this class, also
                // with request code 101, so an OK result reloads the list as it does after the
                // details screen. Returning true skips the superclass handler.
                bundle.putBoolean("BraviBex.intent.extra.DATE", true);
                bundle.putString("BraviBex.intent.extra.frag_tag", NewHomeworkFragment.TAG);
                bundle.putString("BraviBex.intent.extra.CLASS_NAME", className);
                bundle.putInt("BraviBex.intent.extra.TEACHER_CLASS_ID", teacherClassId);
                startActivityForResult(new Intent(getActivity(), FragmentHolderActivity.class).putExtras(bundle), 101);
                return true;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 101) {
            if (resultCode == Activity.RESULT_OK) {
                // Resetting to -1 makes bindWorks clear the adapter before it adds the fresh first
                // chunk. The reload always uses the previous-works endpoint, even when the list
                // was first filled from a day report or a JSON extra.
                chunkStart = -1;
                if (NetworkUtils.isNetworkAvailable(getActivity())) {
                    progressDialog.show();
                    fetchPreviousWorks();
                } else {
                    Toast.makeText(getActivity(), getString(R.string.no_network), Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Once this is null, any pending network callback sees it and returns without touching the
        // views or showing toasts.
        context = null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Dismisses the dialog in case a request is still pending when the fragment is destroyed.
        if (progressDialog != null) progressDialog.dismiss(context);
    }
}
