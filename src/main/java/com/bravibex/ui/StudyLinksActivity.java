/*
 * Fetches the study links for the session's teacher and lists them. Each row acts by the view
 * tapped: it opens the link in another app, copies it to the clipboard, or deletes it on the
 * server through a popup menu. loadLinks fills the adapter on start, and deleteLink removes one
 * item after the server accepts. Both then call showEmpty, so the list and the no-record panel
 * stay in step with the adapter's contents. The loading dialog is shown for each request and
 * dismissed when it returns or fails.
 */
package com.bravibex.ui;

import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import base.network.NetworkUtils;
import base.ui.activity.BaseActivity;

import com.bravibex.R;
import com.bravibex.adapter.StudyLinksAdapter;
import com.bravibex.api.ApiClient;
import com.bravibex.model.StudyLink;
import com.bravibex.utils.AppUtils;
import com.bravibex.utils.LoadingDialog;
import com.bravibex.utils.SessionUtils;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.util.ArrayList;

/**
 * The study links shared with the school. A tap opens a link, the copy icon copies it, and the
 * menu icon (shown to the managing roles) offers to delete it.
 */
public class StudyLinksActivity extends BaseActivity {

    private RecyclerView mRecyclerLinks;
    private RelativeLayout mLayoutNoRecord;
    private StudyLinksAdapter adapter;
    /**
     * Created in onCreate before loadLinks runs, so the callbacks dismiss it without a null check.
     * The load and delete requests share it.
     */
    private LoadingDialog loadingDialog;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_study_links;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setSupportActionBar(getToolbar());
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.title_study_links);

        mRecyclerLinks = findViewById(R.id.recyclerLinks);
        mLayoutNoRecord = findViewById(R.id.relative_no_record);
        loadingDialog = new LoadingDialog(this, "Please wait...");

        adapter = new StudyLinksAdapter(this, new StudyLinksAdapter.OnLinkClickListener() {
            @Override
            public void onItemClick(View view, StudyLink model, int pos) {
                // One listener serves the whole row. The copy and menu icons are told apart by
                // view id, and any other view counts as a tap on the row itself.
                if (view.getId() == R.id.imgCopy) {
                    copyLink(model);
                } else if (view.getId() == R.id.imgMenu) {
                    showLinkMenu(view, model);
                } else {
                    openLink(model);
                }
            }
        });
        mRecyclerLinks.setHasFixedSize(true);
        mRecyclerLinks.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        mRecyclerLinks.setAdapter(adapter);

        loadLinks();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (loadingDialog != null) {
            loadingDialog.dismiss(this);
        }
    }

    private void openLink(StudyLink link) {
        try {
            // Opens the link with whatever app handles its URI. When none does, startActivity
            // throws ActivityNotFoundException and only a toast is shown.
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(link.getLink())));
        } catch (ActivityNotFoundException e) {
            Toast.makeText(this, R.string.link_cannot_open, Toast.LENGTH_SHORT).show();
        }
    }

    private void copyLink(StudyLink link) {
        ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        // The clip label is the screen's title and the clip text is the raw link.
        clipboard.setPrimaryClip(ClipData.newPlainText(getString(R.string.title_study_links), link.getLink()));
        Toast.makeText(this, R.string.link_copied, Toast.LENGTH_SHORT).show();
    }

    private void showLinkMenu(View anchor, final StudyLink link) {
        PopupMenu popup = new PopupMenu(this, anchor);
        // The menu has a single item, so any selection means delete.
        popup.getMenu().add(R.string.delete_link);
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // Deletes at once using the captured link; returning true marks the click as
                // handled.
                deleteLink(link);
                return true;
            }
        });
        popup.show();
    }

    /** Fetches the study links. */
    private void loadLinks() {
        // Without a network only a toast appears, and no dialog or visibility change follows.
        if (!NetworkUtils.isNetworkAvailable(this)) {
            Toast.makeText(this, getString(R.string.no_network), Toast.LENGTH_SHORT).show();
            return;
        }
        loadingDialog.show();
        JsonObject body = new JsonObject();
        body.addProperty("DbCon", SessionUtils.getDbCon(this));
        // The teacher id comes from the session, not from the intent.
        body.addProperty("TeacherId", SessionUtils.getTeacherId(this));

        ApiClient.getInstance(this).getApiService()
                .getStudyLinks(AppUtils.getAuthToken(this), body)
                .enqueue(new Callback<JsonObject>() {
                    @Override
                    public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                        if (response.isSuccessful() && response.body() != null) {
                            // Status is matched ignoring case; otherwise the server's Message is
                            // shown and the list left as it was.
                            if (response.body().get("Status").getAsString().equalsIgnoreCase("Success")) {
                                // A missing or JSON-null StudyLinks becomes an empty array, which
                                // leads to the no-record panel.
                                JsonArray array = !response.body().has("StudyLinks") || response.body().get("StudyLinks").isJsonNull()
                                        ? new JsonArray() : response.body().getAsJsonArray("StudyLinks");
                                // A default Gson with no custom type adapters, unlike the boolean
                                // handling used for students and subjects.
                                Gson gson = new Gson();
                                ArrayList<StudyLink> links = new ArrayList<>();
                                for (int i = 0; i < array.size(); i++) {
                                    links.add(gson.fromJson(array.get(i).getAsJsonObject(), StudyLink.class));
                                }
                                // Clearing first makes a reload replace the list rather than
                                // append to it.
                                adapter.clearItems();
                                adapter.addItems(links);
                                showEmpty(links.isEmpty());
                            } else {
                                Toast.makeText(StudyLinksActivity.this, response.body().get("Message").getAsString(), Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            Toast.makeText(StudyLinksActivity.this, response.message(), Toast.LENGTH_SHORT).show();
                        }
                        // Reached on every response path, so the dialog closes on success, on
                        // refusal and on an HTTP error.
                        loadingDialog.dismiss(StudyLinksActivity.this);
                    }

                    @Override
                    public void onFailure(Call<JsonObject> call, Throwable t) {
                        Toast.makeText(StudyLinksActivity.this, getString(R.string.not_responding), Toast.LENGTH_SHORT).show();
                        loadingDialog.dismiss(StudyLinksActivity.this);
                    }
                });
    }

    /** Deletes the link on the server, then from the list. */
    private void deleteLink(final StudyLink link) {
        if (!NetworkUtils.isNetworkAvailable(this)) {
            Toast.makeText(this, getString(R.string.no_network), Toast.LENGTH_SHORT).show();
            return;
        }
        loadingDialog.show();
        JsonObject body = new JsonObject();
        body.addProperty("DbCon", SessionUtils.getDbCon(this));
        // Only the link's id is sent to identify it.
        body.addProperty("LinkId", link.getLinkId());

        ApiClient.getInstance(this).getApiService()
                .deleteStudyLink(AppUtils.getAuthToken(this), body)
                .enqueue(new Callback<JsonObject>() {
                    @Override
                    public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                        if (response.isSuccessful() && response.body() != null) {
                            // The item leaves the list only after the server reports success; on
                            // any other outcome it stays.
                            if (response.body().get("Status").getAsString().equalsIgnoreCase("Success")) {
                                adapter.removeItem(link);
                                // Emptiness is re-checked from the adapter: deleting the last
                                // remaining link takes the count from 1 to 0 and brings up the
                                // no-record panel.
                                showEmpty(adapter.getItemCount() == 0);
                            } else {
                                Toast.makeText(StudyLinksActivity.this, response.body().get("Message").getAsString(), Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            Toast.makeText(StudyLinksActivity.this, response.message(), Toast.LENGTH_SHORT).show();
                        }
                        loadingDialog.dismiss(StudyLinksActivity.this);
                    }

                    @Override
                    public void onFailure(Call<JsonObject> call, Throwable t) {
                        Toast.makeText(StudyLinksActivity.this, getString(R.string.not_responding), Toast.LENGTH_SHORT).show();
                        loadingDialog.dismiss(StudyLinksActivity.this);
                    }
                });
    }

    /**
     * Keeps the list and the no-record panel mutually exclusive, so exactly one of them is
     * visible.
     */
    private void showEmpty(boolean empty) {
        mLayoutNoRecord.setVisibility(empty ? View.VISIBLE : View.GONE);
        mRecyclerLinks.setVisibility(empty ? View.GONE : View.VISIBLE);
    }
}
