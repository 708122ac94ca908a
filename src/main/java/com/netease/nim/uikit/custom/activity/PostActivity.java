/*
 * Screen for sending a report with a picked image and a text of up to 600 characters. onCreate
 * first asks for storage permission, and only when it is granted does it read the userId and fid
 * extras, bind the views and attach listeners; on denial the screen closes. Picking an image fills
 * the preview and the path field. The finish button sends the report only when both path and text
 * are present. While the upload runs, an animated overlay dims the form and disables its controls
 * until the callback restores them.
 */
package com.netease.nim.uikit.custom.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.netease.nim.uikit.R;
import com.netease.nim.uikit.custom.request.RetrofitCallback;
import com.netease.nim.uikit.custom.request.RetrofitManager;
import com.netease.nim.uikit.custom.request.bean.ReportBean;
import com.netease.nim.uikit.custom.util.ImageUriPathUtil;
import com.netease.nim.uikit.custom.util.PermissionUtils;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.Permission;

public class PostActivity extends AppCompatActivity implements View.OnClickListener, TextWatcher, View.OnTouchListener {
    private RelativeLayout reportContainer;
    private TextView finishTv, cancelTv;
    private EditText reportEdt;
    private TextView countTv;
    private ImageView screenImg;
    private ImageView loading;

    private String userId, fid;
    private String path;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before setContentView, since it only touches the window and decor view.
        setWindowStatusTransparent(this, "#F1F9FF");
        setContentView(R.layout.activity_post);
        // Views and listeners exist only after this grant succeeds, so no click or text handler
        // can fire before then.
        PermissionUtils.applicationPermissions(this, new PermissionUtils.PermissionListener() {
            @Override
            public void onSuccess(Context context) {
                getData();
                initView();
                setListener();
            }

            @Override
            public void onFailed(Context context) {
                // If storage was denied with "don't ask again", the app's permission settings page
                // opens before the screen closes; any other denial just closes it.
                if (AndPermission.hasAlwaysDeniedPermission(context, Permission.Group.STORAGE)) {
                    AndPermission.with(context).runtime().setting().start();
                }
                finish();
            }
        }, Permission.Group.STORAGE);
    }

    private void getData() {
        Intent intent = getIntent();
        userId = intent.getStringExtra("userId");
        fid = intent.getStringExtra("fid");
    }

    private void initView() {
        reportContainer = findViewById(R.id.reportContainer);
        finishTv = findViewById(R.id.finishTv);
        cancelTv = findViewById(R.id.cancelTv);
        reportEdt = findViewById(R.id.reportEdt);
        countTv = findViewById(R.id.countTv);
        screenImg = findViewById(R.id.screenImg);
        loading = findViewById(R.id.loadingGif);
    }

    private void setListener() {
        finishTv.setOnClickListener(this);
        cancelTv.setOnClickListener(this);
        screenImg.setOnClickListener(this);
        reportEdt.addTextChangedListener(this);
        reportContainer.setOnTouchListener(this);
    }

    /**
     * Sets the status bar to the given colour with the light-status-bar flag, and the navigation
     * bar to white, on Lollipop and newer. Any exception, such as one from Color.parseColor on a
     * malformed colour string, is printed and ignored.
     */
    public static void setWindowStatusTransparent(Activity activity, String color) {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Window window = activity.getWindow();
                window.setStatusBarColor(Color.parseColor(color));
                window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);

                window.setNavigationBarColor(Color.parseColor("#ffffff"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.finishTv) {
            // Image is checked before text: with both missing, the user is asked to add an image
            // first; with an image but empty text, the user is asked for input.
            if(!TextUtils.isEmpty(path) && !TextUtils.isEmpty(reportEdt.getText().toString())) {
                post();
            } else if(TextUtils.isEmpty(path)) {
                Toast.makeText(PostActivity.this, R.string.reportAddImg, Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(PostActivity.this, R.string.reportInput, Toast.LENGTH_SHORT).show();
            }
        } else if (id == R.id.screenImg) {
            Intent intent = new Intent(Intent.ACTION_PICK);
            intent.setType("image/*");
            // Request code 100 is matched in onActivityResult to accept the picked image.
            startActivityForResult(intent, 100);
        } else if (id == R.id.cancelTv) {
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // resultCode is not examined; any non-null result data for request 100 is used.
        if (data != null) {
            if (requestCode == 100) {
                Uri uri = data.getData();
                // The preview loads from the Uri directly, while the upload uses the file path
                // resolved below, so the two can differ if resolution fails.
                Glide.with(this).load(uri).into(screenImg);

                // If this yields an empty path, finish keeps showing the add-image prompt even
                // though a preview is visible.
                path = ImageUriPathUtil.getPathFromUri(this, uri);
            }
        }
    }

    private void post() {
        // Both callbacks call loadingFinish, so the overlay and disabled controls are undone
        // whether the request succeeds or fails.
        onLoading();
        RetrofitManager.getInstance().report(this, userId, fid, reportEdt.getText().toString(), path, new RetrofitCallback<ReportBean>() {
            @Override
            public void onSuccess(ReportBean reportBean) {
                loadingFinish();
                // A null response body or a false status counts as a failed report and keeps the
                // screen open for another try.
                if(reportBean != null && reportBean.isStatus()) {
                    finish();
                    Toast.makeText(PostActivity.this, R.string.reportSuccess, Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(PostActivity.this, R.string.reportFalse, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure() {
                loadingFinish();
                Toast.makeText(PostActivity.this, R.string.reportFalse, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Turned off during upload so the user cannot resubmit, pick a new image or cancel
     * mid-request.
     */
    private void setClickable(boolean clickable) {
        reportEdt.setClickable(clickable);
        finishTv.setClickable(clickable);
        screenImg.setClickable(clickable);
        cancelTv.setClickable(clickable);
    }

    private void onLoading() {
        reportContainer.setAlpha(0.8f);
        loading.setVisibility(View.VISIBLE);
        // The animation is created once and reused; later uploads restart the one already attached
        // to the view.
        if(loading.getAnimation() == null) {
            Animation animation = AnimationUtils.loadAnimation(this, R.anim.loading_anim);
            // A linear interpolator keeps the animation at a steady rate instead of easing in and
            // out.
            animation.setInterpolator(new LinearInterpolator());
            loading.startAnimation(animation);
        } else {
            loading.getAnimation().start();
        }
        setClickable(false);
    }

    private void loadingFinish() {
        // Only cancelled, not cleared, so the next onLoading takes the restart branch.
        if(loading.getAnimation() != null) {
            loading.getAnimation().cancel();
        }
        loading.setVisibility(View.GONE);
        setClickable(true);
        reportContainer.setAlpha(1f);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // The counter reads like "12/600", turns red at exactly 600 characters and grey again below.
        int length = s.length();
        countTv.setText(length + "/" + 600);
        if(length == 600) {
            countTv.setTextColor(0xFFFF0000);
        } else {
            countTv.setTextColor(0xFF9E9E9E);
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if(v.getId() == R.id.reportContainer) {
            hideKeyboard(this);
            // Consuming the touch on the container hides the keyboard on a tap outside the text
            // box; touches on other views return false and are left to them.
            return true;
        }
        return false;
    }

    private void hideKeyboard(Activity activity) {
        // Skipped when the window is set to keep the keyboard always hidden.
        if (activity.getWindow().getAttributes().softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN) {
            // hideSoftInputFromWindow needs a window token from a focused view, so with nothing
            // focused there is nothing to hide.
            if (activity.getCurrentFocus() == null) {
                return;
            }
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }
}
