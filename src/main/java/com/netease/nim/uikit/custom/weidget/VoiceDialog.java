/*
 * Non-cancelable dialog shown during voice playback, with a wave animation, a hint view, a close
 * button and a loudspeaker toggle. Views are bound in onCreate, which first runs inside the first
 * show. The overridden show and dismiss keep the animation running only while the dialog is
 * visible, and show syncs the toggle label with UserPreferences. The close and toggle buttons
 * report to OnVoiceDialogClick, and the toggle only works when a listener is set.
 */
package com.netease.nim.uikit.custom.weidget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.netease.nim.uikit.R;
import com.netease.nim.uikit.business.preference.UserPreferences;

public class VoiceDialog extends Dialog {
    private WaveView waveView;
    private TextView playNextTv,loudTv;
    private ImageView closeImg;
    private OnVoiceDialogClick onVoiceDialogClick;

    public VoiceDialog(@NonNull Context context) {
        super(context,R.style.dialog_style);
        this.setCancelable(false);
    }



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.voice_dialog);
        init();
        setListener();
    }

    private void init(){
        waveView = findViewById(R.id.waveViewDialog);
        // Starting through post delays the animation until the view has been laid out.
        waveView.post(() -> waveView.startAnim());
        playNextTv = findViewById(R.id.playNextHintTv);
        loudTv = findViewById(R.id.changeEarPhoneTv);
        closeImg = findViewById(R.id.closeImg);
    }

    /**
     * The hint and the wave take turns in the same place. The null checks allow this to be called
     * before the views are bound on the first show.
     */
    public void showPlayNextHint(){
        if (waveView != null){
            waveView.setVisibility(View.GONE);
        }

        if (playNextTv != null){
            playNextTv.setVisibility(View.VISIBLE);
        }
    }

    public void hidePlayNextHint(){
        if (waveView != null){
            waveView.setVisibility(View.VISIBLE);
        }

        if (playNextTv != null){
            playNextTv.setVisibility(View.GONE);
        }
    }

   private void setListener(){
       closeImg.setOnClickListener(view -> {
           if (onVoiceDialogClick != null){
               onVoiceDialogClick.onClickClose();
           }
       });

       loudTv.setOnClickListener(view -> {
           if (onVoiceDialogClick != null){
               // The label is set for the state after the flip: if the preference is true now, it
               // becomes false and the label shows closeLoud. This matches the mapping in show.
               boolean isLouderSpeaker = UserPreferences.isEarPhoneModeEnable();
               if (isLouderSpeaker){
                   loudTv.setText(getContext().getString(R.string.closeLoud));
               }else {
                   loudTv.setText(getContext().getString(R.string.openLoud));
               }

               UserPreferences.setEarPhoneModeEnable(!isLouderSpeaker);
               onVoiceDialogClick.onClickLoud();
           }
       });
   }


    @Override
    public void show() {
        // super.show runs onCreate on the first call, so waveView and loudTv are bound before they
        // are used below.
        super.show();
        // The animation is restarted here because dismiss stops it and a reshown dialog does not
        // run onCreate again.
        if (!waveView.isRunning()){
            waveView.startAnim();
        }

        boolean isLouderSpeaker = UserPreferences.isEarPhoneModeEnable();
        if (isLouderSpeaker){
            loudTv.setText(getContext().getString(R.string.openLoud));
        }else {
            loudTv.setText(getContext().getString(R.string.closeLoud));
        }
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // Stopping the animation on dismiss keeps it from running while the dialog is hidden.
        waveView.stopAnim();
    }

    public void setOnVoiceDialogClick(OnVoiceDialogClick onVoiceDialogClick) {
        this.onVoiceDialogClick = onVoiceDialogClick;
    }

    public interface OnVoiceDialogClick{
        void onClickClose();
        void onClickLoud();
    }
}
