/*
 * Shows a one-time choice about sending audio messages automatically and stores the answer in
 * SpUtil preferences. onCreate inflates the layout, init colors a phrase inside the hint text, and
 * setListener wires the two buttons. Each button closes the dialog, writes both preference flags
 * and then reports the choice to the optional OnSelectListener.
 */
package com.netease.nim.uikit.custom.weidget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.netease.nim.uikit.R;
import com.netease.nim.uikit.custom.util.SpUtil;

public class AutoSendHintDialog extends Dialog {
    private TextView yesTv,noTv,contentTv;
    private OnSelectListener onSelectListener;

    public AutoSendHintDialog(@NonNull Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.auto_send_hint_dialog);
        init();
        setListener();
    }

    private void init(){
        contentTv = findViewById(R.id.contentTv);
        yesTv = findViewById(R.id.yesTv);
        noTv = findViewById(R.id.noTv);

        // The autoSendHint string must contain "OK发送". If it does not, start is -1 and setSpan
        // rejects the range. With the phrase at index 10, end is 10 + 4 = 14.
        String content = getContext().getString(R.string.autoSendHint);
        int start = content.indexOf("OK发送");
        int end = start + "OK发送".length();
        Log.e("tag","startIndex=" + start + ", endIndex=" + end);
        ForegroundColorSpan colorSpan = new ForegroundColorSpan(Color.parseColor("#19A588"));
        SpannableString spannableString = new SpannableString(content);
        spannableString.setSpan(colorSpan, start, end, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

        contentTv.setText(spannableString);


    }

    private void setListener(){
        yesTv.setOnClickListener(view->{
            this.dismiss();
            // Both buttons write false for IS_SHOW_AUTO_SEND_DIALOG, so either answer records that
            // the dialog was answered. Only the auto-send flag differs between them.
            SpUtil.getInstance(getContext()).changeBooleanValue(SpUtil.IS_AUTO_SEND_AUDIO_MSG,true);
            SpUtil.getInstance(getContext()).changeBooleanValue(SpUtil.IS_SHOW_AUTO_SEND_DIALOG,false);
            // The listener is optional and is notified only after the preferences are written.
            if (onSelectListener != null){
                onSelectListener.onSelect(true);
            }
        });

        noTv.setOnClickListener(view->{
            this.dismiss();
            SpUtil.getInstance(getContext()).changeBooleanValue(SpUtil.IS_AUTO_SEND_AUDIO_MSG,false);
            SpUtil.getInstance(getContext()).changeBooleanValue(SpUtil.IS_SHOW_AUTO_SEND_DIALOG,false);
            if (onSelectListener != null){
                onSelectListener.onSelect(false);
            }
        });
    }

    /**
     * isOK is true for the yes button and false for the no button.
     */
    public interface OnSelectListener{
        void onSelect(boolean isOK);
    }

    public void setOnSelectListener(OnSelectListener onSelectListener) {
        this.onSelectListener = onSelectListener;
    }

}
