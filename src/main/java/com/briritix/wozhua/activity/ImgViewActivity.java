/*
 * Shows a full-screen, swipeable gallery of the images whose web URLs or local file paths arrive
 * in the launching Intent, and can save the one on screen. onCreate builds one PhotoView page per
 * entry up front and hands the list to a PagerAdapter made in initAdapter. onPageSelected keeps a
 * 1-based "n/total" label in step with the pager. The save button sends the current entry to
 * downLoad. downLoad fetches and decodes web images on a worker thread before saving, and saves
 * local paths directly on the UI thread; each save reports its outcome with a toast.
 */
package com.briritix.wozhua.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.github.chrisbanes.photoview.PhotoView;
import com.briritix.wozhua.R;
import com.briritix.wozhua.util.MBitmapUtil;
import com.briritix.wozhua.util.StatusBar;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class ImgViewActivity  extends BaseActivity implements ViewPager.OnPageChangeListener, View.OnClickListener {

    private PagerAdapter pagerAdapter;
    private ViewPager viewPager;
    private ImageView closeImg;
    private TextView indexTv;
    /**
     * Entries are read back as Strings, either web URLs or local file paths, and their order sets
     * the page order.
     */
    private ArrayList<CharSequence> imageUrlList;
    /**
     * 1-based position of the first image to show, from the "index" extra; the default of 1 means
     * the first page.
     */
    private int index;
    private ImageView saveImg;
    /**
     * Read from the "isShowSave" extra with a default of true; false hides the save button.
     */
    private boolean isShowSave;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBar.setWindowStatusBarBlack(this);
        setContentView(R.layout.activity_img_view);
        Intent intent = getIntent();
        imageUrlList = intent.getCharSequenceArrayListExtra("imageUrl");
        index = intent.getIntExtra("index", 1);
        isShowSave = intent.getBooleanExtra("isShowSave", true);
        viewPager = findViewById(R.id.viewPager);
        closeImg = findViewById(R.id.closeImg);
        indexTv = findViewById(R.id.indexTv);
        saveImg = findViewById(R.id.saveImg);
        saveImg.setVisibility(isShowSave ? View.VISIBLE : View.GONE);
        // The counter is only shown for two or more images; for example, index 3 with five entries
        // reads "3/5".
        if (imageUrlList == null || imageUrlList.size() <= 1) {
            indexTv.setVisibility(View.GONE);
        } else {
            indexTv.setVisibility(View.VISIBLE);
            indexTv.setText(index + "/" + imageUrlList.size());
        }
        List<View> viewList = new ArrayList<>();

        // Every page view is inflated and its Glide load started here, so all pages exist for the
        // whole life of the screen rather than being created as the pager scrolls.
        for (int i = 0; i < imageUrlList.size(); i++) {
            // Each entry is cast to String, so the extra must carry String values.
            String imageUrl = (String) imageUrlList.get(i);
            View view = LayoutInflater.from(this).inflate(R.layout.view_pager_item, null);
            PhotoView imageView = view.findViewById(R.id.iconImg);
            Glide.with(this).load(imageUrl).into(imageView);
            // Tapping the image itself closes the viewer, the same as the close button.
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
            viewList.add(view);
        }

        initAdapter(viewList);

        viewPager.setAdapter(pagerAdapter);
        // The pager counts from zero, so the 1-based index is shifted down: index 3 opens position
        // 2.
        viewPager.setCurrentItem(index - 1);
        viewPager.addOnPageChangeListener(this);
        closeImg.setOnClickListener(this);
        saveImg.setOnClickListener(this);
    }


    /**
     * Wraps the prebuilt views in an adapter whose page keys are the views themselves.
     */
    private void initAdapter(final List<View> viewList) {

        pagerAdapter = new PagerAdapter() {
            @Override
            public int getCount() {
                return viewList.size();
            }

            @Override
            public boolean isViewFromObject(@NonNull View view, @NonNull Object o) {
                // The identity check works because instantiateItem returns the view as its own
                // key.
                return view == o;
            }

            @NonNull
            @Override
            public Object instantiateItem(@NonNull ViewGroup container, int position) {
                // Views come from the fixed list, so a page removed in destroyItem is added back
                // as the same object when it comes into range again.
                container.addView(viewList.get(position));
                return viewList.get(position);
            }

            @Override
            public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
                container.removeView(viewList.get(position));
            }
        };
    }

    @Override
    public void onPageScrolled(int i, float v, int i1) {

    }

    @Override
    public void onPageSelected(int i) {
        // Position is zero-based, so one is added for the label: position 0 of four reads "1/4".
        indexTv.setText(i + 1 + "/" + imageUrlList.size());
    }

    @Override
    public void onPageScrollStateChanged(int i) {

    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.closeImg:
                finish();
                break;
            case R.id.saveImg:
                // The current pager position indexes straight into the list, since the pages were
                // built in list order.
                String finalPath = (String) imageUrlList.get(viewPager.getCurrentItem());
                downLoad(finalPath);
                break;
        }
    }


    private void downLoad(final String finalPath) {

        // Any path starting with "http", which includes "https", is downloaded; anything else is
        // treated as a local file path.
        if (finalPath.startsWith("http")) {
            showLoading(getString(R.string.saving), false);
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // Network access and decoding run off the UI thread; a null bitmap, from a
                    // failed download or undecodable data, skips saving.
                    final Bitmap bitmap = returnBitMap(finalPath);
                    if (bitmap != null) {
                        savePhoto(bitmap);
                    }

                    // The loading dialog is closed on the UI thread whether or not the save
                    // succeeded.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            endLoading();
                        }
                    });
                }


            }).start();
        } else {
            // Local files are saved synchronously on the UI thread, which is why the overload
            // taking a path shows its toasts directly.
            savePhoto(finalPath);
            endLoading();
        }
    }

    /**
     * Called from the worker thread, so both result toasts are posted back with runOnUiThread; on
     * success the downSuc text is followed by the saved file's absolute path.
     */
    private void savePhoto(final Bitmap bitmap) {
        final File file = MBitmapUtil.saveBitmap(bitmap);
        if (file != null && file.exists()) {
            final String path = file.getAbsolutePath();
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                        Toast.makeText(ImgViewActivity.this, getResources().getString(R.string.downSuc) + path, Toast.LENGTH_SHORT).show();
                }
            });

        } else {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                        Toast.makeText(ImgViewActivity.this, R.string.saveFai, Toast.LENGTH_SHORT).show();
                }
            });

        }
    }


    /**
     * An empty path and a path to a file that does not exist both get the same pathError toast,
     * before MBitmapUtil is asked to save from the path.
     */
    private void savePhoto(String picPath) {
        if (TextUtils.isEmpty(picPath)) {
            Toast.makeText(this, R.string.pathError, Toast.LENGTH_SHORT).show();
            return;
        }
        File file = new File(picPath);
        if (!file.exists()) {
            Toast.makeText(this, R.string.pathError, Toast.LENGTH_SHORT).show();
            return;
        }
        File saveFile = MBitmapUtil.saveBitmap(picPath);
        // Success needs both a returned file and that file existing on disk.
        if (saveFile != null && saveFile.exists()) {
            Toast.makeText(this, getResources().getString(R.string.downSuc) + saveFile.getAbsolutePath(), Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(this, R.string.saveFai, Toast.LENGTH_SHORT).show();
        }
    }

    // Runs on a worker thread
    private Bitmap returnBitMap(String url) {
       // Stays null unless decoding completes, so every failure returns null.
       Bitmap bitmap = null;
       HttpURLConnection conn;
        try {
            URL myFileUrl = new URL(url);
            conn = (HttpURLConnection) myFileUrl
                    .openConnection();
            conn.setDoInput(true);
            conn.connect();
            InputStream is = conn.getInputStream();
             // BitmapFactory.decodeStream gives null when the bytes are not a decodable image,
             // which the caller treats like a failed download.
             bitmap = BitmapFactory.decodeStream(is);
            is.close();
            conn.disconnect();
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(ImgViewActivity.this,R.string.downFai,Toast.LENGTH_SHORT).show();
                }
            });
            e.printStackTrace();
        }

        return bitmap;

    }
}
