package com.bravibex.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bravibex.R;
import com.bravibex.utils.AppUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class PreviewActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /** A picture the user picked, copied from the server's seed files. */
    private Uri picked(String name) throws Exception {
        File file = new File(app.getCacheDir(), name);
        try (InputStream in = getClass().getResourceAsStream("/files/WorkImages/GVS/" + name)) {
            Files.copy(in, file.toPath());
        }
        return Uri.fromFile(file);
    }

    /** The extras a compose screen sends: the item being written, its pictures or its pdf. */
    private Intent composed() {
        return new Intent(app, PreviewActivity.class).putExtra("BraviBex.intent.extra.CALL_FROM", "Homework")
                .putExtra(AppUtils.EXTRA_TITLE, "Parts of a plant")
                .putExtra("BraviBex.intent.extra.DATE", "Dec 17, 2026")
                .putExtra("BraviBex.intent.extra.DESCRIPTION", "<p>Label the <b>parts of a plant</b>.</p>")
                .putExtra("BraviBex.intent.extra.SELECTED_DATE", "Dec 15, 2026")
                .putExtra("BraviBex.intent.extra.SUBJECT", "Science")
                .putExtra("BraviBex.intent.extra.TEACHER", "Anita Rao")
                .putExtra("BraviBex.intent.extra.CLASS_NAME", "5-A");
    }

    private static String text(PreviewActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString().trim();
    }

    @Test
    public void previewsTheComposedItemWithItsPicturesOrItsPdf() throws Exception {
        ArrayList<Uri> pictures = new ArrayList<>();
        pictures.add(picked("leaf.png"));
        pictures.add(picked("flower.png"));
        PreviewActivity activity = Robolectric.buildActivity(PreviewActivity.class,
                composed().putParcelableArrayListExtra("BraviBex.intent.extra.IMAGES", pictures)).setup().get();
        assertEquals("Preview", activity.getSupportActionBar().getTitle());
        assertEquals("Parts of a plant", text(activity, R.id.txtTitleDetail));
        assertEquals("Label the parts of a plant.", text(activity, R.id.txtContent));
        assertEquals("Dec 17, 2026", text(activity, R.id.txtTime));
        assertEquals(View.GONE, activity.findViewById(R.id.txtFromDate).getVisibility());
        assertEquals("Dec 15, 2026", text(activity, R.id.txtCreatedDate));
        assertEquals("Science", text(activity, R.id.txtSubject));
        assertEquals("Anita Rao", text(activity, R.id.txtTeacher));
        assertEquals("5-A", text(activity, R.id.txtClass));
        assertEquals(2, ((LinearLayout) activity.findViewById(R.id.linearImage)).getChildCount());

        String pdf = new File(app.getCacheDir(), "worksheet.pdf").getPath();
        activity = Robolectric.buildActivity(PreviewActivity.class, composed()
                .putParcelableArrayListExtra("BraviBex.intent.extra.IMAGES", pictures).putExtra(AppUtils.EXTRA_PDF_PATH, pdf)).setup().get();
        LinearLayout strip = activity.findViewById(R.id.linearImage);
        assertEquals(1, strip.getChildCount());
        ((ViewGroup) strip.getChildAt(0)).getChildAt(0).performClick();
        Intent viewer = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, viewer.getAction());
        assertEquals("application/pdf", viewer.getType());
        assertEquals(pdf, viewer.getData().getPath());
    }
}
