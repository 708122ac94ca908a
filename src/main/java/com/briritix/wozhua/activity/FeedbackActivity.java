/*
 * Collects feedback text. Pressing finish checks its length and the network, shows a thank-you
 * toast, then closes one second later; cancel closes at once.
 */
package com.briritix.wozhua.activity;

import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.netease.nim.uikit.common.util.sys.NetworkUtil;
import com.netease.nim.uikit.custom.util.ToastUtil;
import com.briritix.wozhua.R;
import com.briritix.wozhua.util.StatusBar;

public class FeedbackActivity extends AppCompatActivity {
    private TextView cancelTv,finishTv;
    private EditText feedbackEdt;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBar.setWindowStatusColor(this,"#FAF7FF");
        setContentView(R.layout.activity_feedback);
        initView();
    }

    private void initView() {
        cancelTv = findViewById(R.id.cancelTv);
        finishTv = findViewById(R.id.finishTv);
        feedbackEdt = findViewById(R.id.feedbackEdt);
        cancelTv.setOnClickListener(v->{
            finish();
        });
        finishTv.setOnClickListener(v->{
            String feedback = feedbackEdt.getText().toString().trim();
            // Counts characters after trimming; for example "  abc  " trims to 3 and is rejected.
            if (TextUtils.isEmpty(feedback) || feedback.length() < 10){
                ToastUtil.showCenter(this,"请填写不少于10个字的反馈建议",false);
                return;
            }
            if (!NetworkUtil.isNetAvailable(this)){
                ToastUtil.showCenter(this,"网络异常，请稍后再试",false);
                return;
            }
            ToastUtil.showCenter(this,"非常感谢您的反馈！",false);
            // Handler binds to the main looper here, so finish runs 1000 ms later on the UI
            // thread.
            new Handler().postDelayed(()->finish(),1000);
        });

    }
}
