/*
 * Lets the user log in with a phone number and an SMS code. One button asks the server to send the
 * code, and the other posts the number and code and hands the answer to
 * SelectLoginActivity.onLoginAnswer, which also closes the loading dialog.
 */
package com.briritix.wozhua.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.briritix.wozhua.R;
import com.briritix.wozhua.request.RetrofitLoginManager;
import com.briritix.wozhua.util.StatusBar;

/**
 * Phone number + SMS code login, the one-tap dialog's "other login" and the
 * login screen's way on when one-tap cannot get the number or token. The answer is handled as the
 * one-tap login's: a new user registers, a known one goes on to MainActivity.
 */
public class PhoneCodeActivity extends BaseActivity implements View.OnClickListener {

    private EditText phoneEdt;
    private EditText codeEdt;
    private TextView sendCodeTv;
    /**
     * Read from the launching intent, 2 when the extra is absent.
     */
    private int type;

    /**
     * SelectLoginActivity starts this with type 2 when one-tap cannot get the number or the token.
     */
    public static void start(Activity context, int type) {
        Intent intent = new Intent(context, PhoneCodeActivity.class);
        intent.putExtra("type", type);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBar.setWindowStatusTransparent(this);
        setContentView(R.layout.activity_phone_code);
        type = getIntent().getIntExtra("type", 2);
        phoneEdt = findViewById(R.id.phoneEdt);
        codeEdt = findViewById(R.id.codeEdt);
        sendCodeTv = findViewById(R.id.sendCodeTv);
        ImageView backImg = findViewById(R.id.backImg);
        TextView loginTv = findViewById(R.id.loginTv);
        backImg.setOnClickListener(this);
        sendCodeTv.setOnClickListener(this);
        loginTv.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Read on every click, back included; send and login both use the trimmed value.
        String phone = phoneEdt.getText().toString().trim();
        switch (v.getId()) {
            case R.id.backImg:
                finish();
                break;
            case R.id.sendCodeTv:
                // Only emptiness is checked here, so the format of the number is left to the
                // server.
                if (TextUtils.isEmpty(phone)) {
                    Toast.makeText(this, R.string.inputPhone, Toast.LENGTH_SHORT).show();
                    return;
                }
                // A toast shows either way: codeSent on a true status, otherwise the server's msg,
                // or networkError when there is no answer or msg is empty.
                RetrofitLoginManager.getInstance().sendCode(phone, (bean, e) -> {
                    if (bean != null && bean.isStatus()) {
                        Toast.makeText(this, R.string.codeSent, Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(this, bean != null && !TextUtils.isEmpty(bean.getMsg()) ? bean.getMsg() : getString(R.string.networkError), Toast.LENGTH_SHORT).show();
                    }
                });
                break;
            case R.id.loginTv:
                String code = codeEdt.getText().toString().trim();
                // The phone is checked before the code, so only one toast appears at a time.
                if (TextUtils.isEmpty(phone)) {
                    Toast.makeText(this, R.string.inputPhone, Toast.LENGTH_SHORT).show();
                } else if (TextUtils.isEmpty(code)) {
                    Toast.makeText(this, R.string.inputCode, Toast.LENGTH_SHORT).show();
                } else {
                    // The dialog stays up until onLoginAnswer ends it, which it does in every
                    // branch.
                    showLoading("Loading...", false);
                    // The error e is not read; a null bean is reported by onLoginAnswer as a
                    // network error.
                    RetrofitLoginManager.getInstance().phoneLogin(phone, code, (bean, e) -> SelectLoginActivity.onLoginAnswer(this, bean));
                }
                break;
        }
    }
}
