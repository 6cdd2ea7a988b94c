/*
 * Shows a swipeable full-screen gallery of image URLs passed in the intent, opening at a given
 * position, with a page indicator and share and save menu actions. Each page loads its image
 * through Glide and records the bitmap, with a file name guessed from the URL, in cachedImages
 * keyed by page position. The menu handler looks up the current page's entry there, so share and
 * save only have a bitmap for pages whose load has finished. Sharing writes a JPEG to external
 * storage and sends it through a chooser; saving writes a PNG to a folder and asks the media
 * scanner to index it.
 */
package com.bravibex.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Parcelable;
import android.os.StrictMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import base.ui.activity.BaseActivity;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bravibex.R;
import com.bravibex.model.CachedImage;
import com.bravibex.utils.CirclePageIndicator;
import com.bravibex.utils.AppUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

public class ImageSlideActivtiy extends BaseActivity {

    @BindView(R.id.pager)
    ViewPager myPager;

    @BindView(R.id.indicator)
    CirclePageIndicator mIndicator;

    @BindView(R.id.toolbar_actionbar)
    Toolbar mActionBarToolbar;

    /**
     * Replaced by the intent's list when one is present; otherwise it stays empty and the pager
     * has no pages.
     */
    ArrayList<String> imageUrls = new ArrayList<>();

    int startPosition = 0;
    /**
     * Bitmaps loaded by the pager, at most one per position, each with its position, bitmap and
     * file name; read by onOptionsItemSelected.
     */
    private ArrayList<CachedImage> cachedImages = new ArrayList<>();
    /**
     * Bitmap and file name from the most recent cache lookup; they keep their previous values when
     * the current page has no entry yet.
     */
    private Bitmap currentBitmap;
    private String currentFileName;

    /**
     * Compresses the bitmap to JPEG at quality 100, writes it over a fixed image.jpg in external
     * storage and offers it to other apps through a share chooser. On a write error it logs the
     * error and returns without sharing.
     */
    private void shareImage(Bitmap bitmap) {

        StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());

        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("image/jpeg");
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
        File f = new File(Environment.getExternalStorageDirectory() + File.separator + "image.jpg");
        try {
            f.createNewFile();
            FileOutputStream fo = new FileOutputStream(f);
            fo.write(bytes.toByteArray());
            fo.close();
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }

        Uri uri = Uri.parse(f.getPath());
        share.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(f));
        startActivity(Intent.createChooser(share, "Share Image"));

    }

    @Override
    protected int getLayoutId() {
        return R.layout.slider_layout;
    }

    @SuppressLint("RestrictedApi")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ButterKnife.bind(this);

        if (getIntent().getStringArrayListExtra("BraviBex.intent.extra.IMAGES") != null) {
            imageUrls = getIntent().getStringArrayListExtra("BraviBex.intent.extra.IMAGES");
            // The start position is read only when an image list was passed, and it indexes into
            // that list.
            startPosition = getIntent().getExtras().getInt(AppUtils.EXTRA_POSITION);
            invalidateOptionsMenu();
        }

        if (mActionBarToolbar != null) {
            setSupportActionBar(mActionBarToolbar);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            mActionBarToolbar.setNavigationIcon(AppUtils.getDrawable(this, R.drawable.ic_up));
        }

        ImagePagerAdapter imagePagerAdapter = new ImagePagerAdapter(this, imageUrls);
        myPager.setAdapter(imagePagerAdapter);
        // The page is set before the indicator is attached, so the indicator starts on the same
        // page.
        myPager.setCurrentItem(startPosition);

        mIndicator.setViewPager(myPager);

        // Sizes are in dp scaled to pixels: at density 2.0 the dot radius is 8 px and the stroke
        // is 4 px.
        final float density = getResources().getDisplayMetrics().density;
        mIndicator.setBackgroundColor(android.graphics.Color.TRANSPARENT);
        mIndicator.setRadius(4 * density);
        mIndicator.setPageColor(getResources().getColor(android.R.color.white));
        mIndicator.setStrokeColor(android.graphics.Color.BLACK);
        mIndicator.setStrokeWidth(2 * density);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(R.menu.activity_menu_image_share, menu);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Finds the cached entry whose position matches the visible page; the first match wins.
        int currentPos = myPager.getCurrentItem();
        if (cachedImages.size() > 0) {
            for (int i = 0; i < cachedImages.size(); i++) {
                if (cachedImages.get(i).getPosition() == currentPos) {
                    currentBitmap = cachedImages.get(i).getBitmap();
                    currentFileName = cachedImages.get(i).getFileName();
                    break;
                }
            }
        }

        switch (item.getItemId()) {
            case R.id.action_share:
                //Share
                if (currentBitmap != null)
                    shareImage(currentBitmap);
                break;
            case R.id.action_save:
                //Save
                String root = Environment.getExternalStorageDirectory().getAbsolutePath() + "/NorthwindAcademy";
                File myDir = new File(root);
                if (!myDir.exists()) {
                    myDir.mkdirs();
                }
                String fname = "NorthwindAcademy" + currentFileName;
                File file = new File(myDir, fname);

                try {
                    FileOutputStream out = new FileOutputStream(file);
                    // The quality argument has no effect for PNG, which is lossless.
                    currentBitmap.compress(Bitmap.CompressFormat.PNG, 85, out);
                    out.flush();
                    out.close();

                    Toast.makeText(this, "Image saved to gallery successfully.", Toast.LENGTH_SHORT).show();
                    // The media-scan broadcast makes the new file show up in gallery apps.
                    sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
                } catch (Exception e) {
                    e.printStackTrace();
                    // Returning false on failure reports the item as not handled, and no toast is
                    // shown.
                    return false;
                }
                break;

            case android.R.id.home:
                finish();
                break;
            default:
                break;
        }
        return true;
    }

    class ImagePagerAdapter extends PagerAdapter {

        Activity activity;
        ArrayList<String> urls;

        public ImagePagerAdapter(Activity activity, ArrayList<String> urls) {
            this.urls = urls;
            this.activity = activity;
        }

        @Override
        public Parcelable saveState() {
            // Returning null means the pager keeps no adapter state to restore.
            return null;
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            // The view is inflated without a parent, so the root's XML layout params are dropped;
            // MATCH_PARENT params are set explicitly below so the page is filled.
            View imageLayout = inflater.inflate(R.layout.zoom_image_view, null);
            final ImageView imageView = imageLayout.findViewById(R.id.myZoomageView);

            imageLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            // The tag carries a file name guessed from the URL, with spaces encoded as %20, into
            // the Glide callback, where it becomes the cache entry's file name.
            imageView.setTag(URLUtil.guessFileName(imageUrls.get(position).replace(" ", "%20"), null, null));

            // The load is asynchronous: the bitmap reaches the page and the cache only in
            // onResourceReady, so a page can be on screen before its entry exists.
            Glide.with(this.activity)
                    .load(imageUrls.get(position).replace(" ", "%20"))
                    .asBitmap()
                    .into(new SimpleTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                            imageView.invalidate();
                            // Caps the cache at one entry per URL: a page reloaded after being
                            // destroyed replaces its own entry.
                            for (int i = cachedImages.size() - 1; i >= 0; i--)
                                if (cachedImages.get(i).getPosition() == position)
                                    cachedImages.remove(i);
                            if (cachedImages.size() < imageUrls.size())
                                cachedImages.add(new CachedImage(position, resource, (String) imageView.getTag()));
                            imageView.setImageBitmap(resource);
                        }
                    });
            container.addView(imageLayout);
            return imageLayout;
        }

        /**
         * Removes only the page view. Its cachedImages entry stays, so share and save still work
         * for pages swiped out of memory.
         */
        @Override
        public void destroyItem(View container, int position, Object object) {
            ((ViewPager) container).removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the page view itself as the key, so an identity comparison
            // matches a view to its page.
            return view == object;
        }

        @Override
        public int getCount() {
            // urls is the same list as imageUrls, passed in from onCreate.
            return urls.size();
        }
    }
}
