/*
 * Shows planner entries one per page in a ViewPager, opened at the tapped one. The list read from
 * INTENT_DATA backs an inline PagerAdapter that inflates each page on demand. The starting page is
 * set only after that adapter is attached.
 */
package com.bravibex.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import base.ui.activity.BaseActivity;

import com.bravibex.R;
import com.bravibex.model.Diary;
import com.bravibex.model.SyllabusItem;
import com.bravibex.utils.AppUtils;
import com.google.gson.Gson;

import java.util.ArrayList;

/**
 * The planner entries that PreviousDiaryFragment sends (INTENT_DATA), one a page, opened at the
 * tapped one (INTENT_INDEX): the date, the description and the syllabus topics.
 */
public class SliderDiaryActivity extends BaseActivity {

    @Override
    protected int getLayoutId() {
        return R.layout.activity_slider_diary;
    }

    @Override
    @SuppressWarnings("unchecked")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setSupportActionBar(getToolbar());
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setSubtitle(getIntent().getStringExtra("BraviBex.intent.extra.CLASS_NAME"));

        // The list is the pager's only data source: its size is the page count and its order the
        // page order.
        final ArrayList<Diary> diaries = (ArrayList<Diary>) getIntent().getSerializableExtra(AppUtils.INTENT_DATA);
        ViewPager pager = findViewById(R.id.pager);
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return diaries.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                // instantiateItem returns the page view itself as the key, so identity is enough
                // here.
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                // Inflated without attaching and then added by hand, because instantiateItem
                // itself must add the page to container.
                View page = LayoutInflater.from(container.getContext()).inflate(R.layout.slider_diary_page, container, false);
                Diary diary = diaries.get(position);
                ((TextView) page.findViewById(R.id.txtDate)).setText(diary.getDate());
                ((TextView) page.findViewById(R.id.txtDescription)).setText(diary.getDescription());
                ArrayList<String> topics = new ArrayList<>();
                // The syllabus is a JSON array in text form, and each element's title becomes one
                // line. For example, two topics titled A and B show as A, then B on the next line.
                for (SyllabusItem topic : new Gson().fromJson(diary.getSyllabus(), SyllabusItem[].class)) {
                    topics.add(topic.getTitle());
                }
                ((TextView) page.findViewById(R.id.txtSyllabus)).setText(TextUtils.join("\n", topics));
                container.addView(page);
                return page;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                // The key is the page view, so it is cast back and removed directly.
                container.removeView((View) object);
            }
        });
        // Called after setAdapter because ViewPager does not move without an adapter. An index
        // past the end is clamped to the last page, and a missing extra opens page 0.
        pager.setCurrentItem(getIntent().getIntExtra(AppUtils.INTENT_INDEX, 0));
    }
}
