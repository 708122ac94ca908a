/*
 * Shows one image full-screen and lets the user save a copy of it, with the source chosen from the
 * "path" extra. An address starting with "http" is loaded through Glide while the progress views
 * are shown. A "tx_" name is mapped to a bundled avatar resource. Any other value is treated as a
 * local file path and drawn at the real screen size. Storage permission is asked for first, and
 * views and data are set up only after it is granted; otherwise the activity finishes. Tapping the
 * image closes the screen, and the download button saves the image through MBitmapUtil, on a
 * worker thread for network images.
 */
package com.briritix.wozhua.activity;

import android.Manifest;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.github.chrisbanes.photoview.PhotoView;
import com.briritix.wozhua.R;
import com.briritix.wozhua.util.MBitmapUtil;
import com.briritix.wozhua.util.PermissionUtils;
import com.netease.nim.uikit.custom.util.RandomUtil;
import com.briritix.wozhua.util.StatusBar;
import com.yanzhenjie.permission.AndPermission;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * 用来显示图片
 */
public class IconActivity extends AppCompatActivity implements View.OnClickListener {
    private PhotoView iconImg;
    private String path;
    private TextView percentTv;
    private ProgressBar progressBar;
    private ImageView downLoadImg;
    /**
     * Real screen width and height, filled in onSuccess before initData runs; used only as the
     * target size when drawing a local file.
     */
    private Point screenWH;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBar.setWindowStatusBlack(this);
        setContentView(R.layout.activity_icon);
        final String[] permission = {
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE};
        PermissionUtils.applicationPermissions(this, new PermissionUtils.PermissionListener() {
            @Override
            public void onSuccess(Context context) {
                screenWH = MBitmapUtil.getRealScreenWH(IconActivity.this);
                initView();
                initData();
            }

            @Override
            public void onFailed(Context context) {
                // The settings page opens only when a permission is permanently denied, but the
                // activity finishes in every failure case.
                if (AndPermission.hasAlwaysDeniedPermission(context, permission)) {
                    AndPermission.with(context).runtime().setting().start();//打开权限设置页面
                }
                IconActivity.this.finish();
            }
        }, permission);
    }

    private void initView() {
        iconImg = findViewById(R.id.iconImg);
        iconImg.setOnClickListener(this);
        percentTv = findViewById(R.id.percentTv);
        progressBar = findViewById(R.id.progressBar);
        downLoadImg = findViewById(R.id.downLoadImg);
        downLoadImg.setOnClickListener(this);
    }


    private void initData() {
        path = getIntent().getStringExtra("path");
        // The "http" prefix matches both http and https addresses; anything without it or "tx_"
        // falls through to the local-file branch.
        if (path.startsWith("http")) {
            loadImg(path);
        } else if (path.startsWith("tx_")) {
            // Avatars and local files are already on the device, so the download button shows at
            // once; for a URL it appears only after Glide reports the image ready.
            downLoadImg.setVisibility(View.VISIBLE);
            int avatarIdByName = RandomUtil.getAvatarIdByName(path);
            Glide.with(this).load(avatarIdByName).into(iconImg);
        } else {
            downLoadImg.setVisibility(View.VISIBLE);
            MBitmapUtil.displayImg(this, screenWH.x, screenWH.y, path, iconImg);
        }
    }

    private void loadImg(String path) {
        progressBar.setVisibility(View.VISIBLE);
        percentTv.setVisibility(View.VISIBLE);
        // Both callbacks return false, so Glide still applies its own result to iconImg after the
        // progress views are hidden.
        Glide.with(this).load(path).listener(new RequestListener<Drawable>() {
            @Override
            public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                progressBar.setVisibility(View.GONE);
                percentTv.setVisibility(View.GONE);
                return false;
            }

            @Override
            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                percentTv.setVisibility(View.GONE);
                progressBar.setVisibility(View.GONE);
                downLoadImg.setVisibility(View.VISIBLE);
                return false;
            }
        }).into(iconImg);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iconImg:
                finish();
                break;
            case R.id.downLoadImg:
                // Both views stay unclickable until downLoad turns them back on: after the worker
                // finishes for a URL, or straight after the synchronous save otherwise.
                iconImg.setClickable(false);
                downLoadImg.setClickable(false);
                downLoad(path);
                break;
        }

    }

    private void downLoad(final String finalPath) {
        if (finalPath.startsWith("http")) {
            Toast.makeText(this, R.string.saving, Toast.LENGTH_SHORT).show();
            progressBar.setVisibility(View.VISIBLE);
            percentTv.setVisibility(View.VISIBLE);
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // The URL is fetched again here instead of reusing Glide's copy; a null bitmap
                    // skips saving, and only an I/O error gives the user a toast (from
                    // returnBitMap).
                    final Bitmap bitmap = returnBitMap(finalPath);
                    if (bitmap != null) {
                        savePhoto(bitmap);
                    }
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            progressBar.setVisibility(View.GONE);
                            percentTv.setVisibility(View.GONE);
                            iconImg.setClickable(true);
                            downLoadImg.setClickable(true);
                        }
                    });
                }
            }).start();
        } else {
            // A bundled avatar is saved from its resource and a local file is copied, both on the
            // main thread, so clicks can be re-enabled right after.
            if (finalPath.startsWith("tx_")) {
                savePhoto(BitmapFactory.decodeResource(getResources(), RandomUtil.getAvatarIdByName(finalPath)));
            } else {
                savePhoto(finalPath);
            }
            iconImg.setClickable(true);
            downLoadImg.setClickable(true);
        }
    }

    /**
     * 保存图片
     */
    private void savePhoto(final Bitmap bitmap) {
        // This overload can run on the worker thread, so both toasts are posted through
        // runOnUiThread; a null result or a file that does not exist counts as failure.
        File file = MBitmapUtil.saveBitmap(bitmap);
        if (file == null || !file.exists()) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(IconActivity.this, R.string.saveFai, Toast.LENGTH_SHORT).show();
                }
            });
        } else {
            // Copied into a final local so the Runnable can use it.
            final String path = file.getAbsolutePath();
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(IconActivity.this, getResources().getString(R.string.downSuc) + path, Toast.LENGTH_SHORT).show();
                }
            });
        }
    }


    /**
     * 保存本地图片
     */
    private void savePhoto(String path) {
        // Called only on the main thread from downLoad, so toasts are shown directly; an empty
        // path or a missing source file stops before any copy is made.
        if (TextUtils.isEmpty(path)) {
            Toast.makeText(this, R.string.pathError, Toast.LENGTH_SHORT).show();
            return;
        }
        File localFile = new File(path);
        if (!localFile.exists()) {
            Toast.makeText(this, R.string.pathError, Toast.LENGTH_SHORT).show();
            return;
        }
        File file = MBitmapUtil.saveBitmap(path);
        if (file == null || !file.exists()) {
            Toast.makeText(IconActivity.this, R.string.saveFai, Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(IconActivity.this, getResources().getString(R.string.downSuc) + file.getAbsolutePath(), Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * Runs on the worker thread and returns null when the URL is malformed (only logged), when I/O
     * fails (downFai toast via the UI thread), or when decodeStream cannot decode the bytes.
     */
    private Bitmap returnBitMap(String url) {
        URL myFileUrl = null;
        Bitmap bitmap = null;
        try {
            myFileUrl = new URL(url);
            HttpURLConnection conn = (HttpURLConnection) myFileUrl.openConnection();
            conn.setDoInput(true);
            conn.connect();
            InputStream is = conn.getInputStream();
            bitmap = BitmapFactory.decodeStream(is);
            is.close();
            conn.disconnect();
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            //在子线程中调用，提示需回到主线程
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(IconActivity.this, R.string.downFai, Toast.LENGTH_SHORT).show();
                }
            });
            e.printStackTrace();
        }
        return bitmap;
    }

}
