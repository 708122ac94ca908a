/*
 * Records speech between wake-word triggers and turns it into a voice file for sending. init reads
 * the auto-send setting, sets up the VAD and registers a listener with MyWakeup, and onResume and
 * onPause then start and stop listening. Each audio chunk is checked for speech and added to two
 * buffers: bos builds up the recording, and sendVoiceBos holds the latest burst of speech. When a
 * send phrase is heard, or the recording reaches its length cap, writeDataToLocal turns bos into a
 * file and reports it through OnWakeUpListener. resetAudioData then clears the buffers and turns
 * capture back on for the next message.
 */
package com.netease.nim.uikit.custom.util;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;

import com.baidu.aip.asrwakeup3.core.wakeup.MyWakeup;
import com.baidu.aip.asrwakeup3.core.wakeup.WakeUpResult;
import com.baidu.aip.asrwakeup3.core.wakeup.listener.SimpleWakeupListener;
import com.netease.nim.uikit.R;
import com.netease.nim.uikit.common.ToastHelper;
import com.melratec.vad.VadUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class BaiduWakeUpUtil {

    private Activity activity;
    private VadUtils vadUtils;
    private String amrPath;
    private ByteArrayOutputStream bos, sendVoiceBos;
    private long timeLength = 0;
    private boolean isOpenWakeup = false; //是否开启了语音发送功能
    private MyWakeup myWakeup;
    /**
     * Static, so every instance shares it; it starts false, so audio is ignored until startWakeUp
     * or resetAudioData sets it.
     */
    private static boolean isStartWakeUp;  //是否开启唤醒
    private boolean isWakeupSuccess = false; //唤醒是否成功
    private String pcmPath;
    private OnWakeUpListener onWakeUpListener;

    /**
     * init must run before onResume, onPause or onDestroy, since it creates myWakeup and the VAD
     * that they use.
     */
    public BaiduWakeUpUtil(Activity activity) {
        this.activity = activity;
    }

    public void init() {
        isOpenWakeup = SpUtil.getInstance(activity).getBooleanValue(SpUtil.IS_AUTO_SEND_AUDIO_MSG, false);
        initVad();
        initWakeUp();
    }

    private void initVad() {
        pcmPath = SoundUtil.getPcmPath(activity);
        amrPath = SoundUtil.getAmrPath(activity);
        bos = new ByteArrayOutputStream();
        sendVoiceBos = new ByteArrayOutputStream();
        vadUtils = new VadUtils();
        vadUtils.create();
        vadUtils.init();
        vadUtils.setMode(3);
    }

    public void stopWakeup() {
        isStartWakeUp = false;
    }

    public void startWakeUp() {
        isStartWakeUp = true;
    }

    /**
     * Deletes the old PCM file, fetches fresh output paths and turns capture back on; this also
     * undoes the WAV path that writeDataToLocal may have put into amrPath.
     */
    public void resetAudioData() {
        bos.reset();
        sendVoiceBos.reset();
        if (!TextUtils.isEmpty(pcmPath) && new File(pcmPath).exists()) {
            new File(pcmPath).delete();
        }
        amrPath = SoundUtil.getAmrPath(activity);
        pcmPath = SoundUtil.getPcmPath(activity);
        isStartWakeUp = true;
        isWakeupSuccess = false;
        timeLength = 0;
    }

    private void initWakeUp() {
        // Speech flags for the previous chunk (index 0) and the chunk before it (index 1), used to
        // keep short pauses in the recording.
        final boolean[] lastIsSound = new boolean[2]; //true代表有声音，false代表无声音
        SimpleWakeupListener simpleWakeupListener = new SimpleWakeupListener() {
            @Override
            public void onSuccess(String word, WakeUpResult result) {
                super.onSuccess(word, result);
                // Acts only while capture is on and the auto-send setting is on; any other
                // recognised word still marks the wake-up as successful without sending.
                if (isStartWakeUp) {
                    if (isOpenWakeup) {
                        isWakeupSuccess = true;
                        if (word.toLowerCase().equals("ok发送") || word.toLowerCase().equals("ok森的")
                                || word.toLowerCase().equals("ok甚的")) {
                            writeDataToLocal(true);
                        }
                    }
                }
            }

            @Override
            public void onASrAudio(byte[] data, int offset, int length) {
                if (!isStartWakeUp) {
                    return;
                }
                // Once calTime of the recording reaches 60000, capture stops and the buffer is
                // written out with no wake-word trim.
                if (timeLength >= 60000) {
                    isStartWakeUp = false;
                    writeDataToLocal(false);
                    return;
                }
                byte[] realData = new byte[length];
                System.arraycopy(data, offset, realData, 0, length);
                short[] shorts = SoundUtil.byteArr2ShortArr(realData, length);
                short samples = 80;
                int soundLevel = SoundUtil.calcDecibelLevel(shorts, shorts.length);
                if (onWakeUpListener != null) {
                    onWakeUpListener.onCalVolume(soundLevel);
                }
                // 按80个采样一帧做VAD检测，任一帧检测到人声即视为在说话
                int len = shorts.length / samples;
                boolean isSpeak = false;
                for (int i = 0; i < len; i++) {
                    short[] calARecord = new short[samples];
                    System.arraycopy(shorts, i * samples, calARecord, 0, samples);
                    if (vadUtils.process(8000, calARecord, calARecord.length) == 1) {
                        isSpeak = true;
                        break;
                    }
                }
                try {
                    if (isSpeak) {
                        bos.write(data, offset, length);
                        bos.flush();

                        sendVoiceBos.write(data, offset, length);
                        sendVoiceBos.flush();
                        if (onWakeUpListener != null) {
                            onWakeUpListener.isShowWaveCircle(false);
                        }
                        lastIsSound[1] = lastIsSound[0];
                        lastIsSound[0] = true;
                        timeLength = SoundUtil.calTime(bos);
                        if (onWakeUpListener != null) {
                            onWakeUpListener.onRecording(timeLength);
                        }
                    } else {
                        // After speech, the first two silent chunks still go into bos and the
                        // third does not, so each pause keeps up to two trailing silent chunks.
                        if (lastIsSound[0] || lastIsSound[1]) {
                            bos.write(data, offset, length);
                            bos.flush();
                        }
                        if (lastIsSound[0]) {
                            sendVoiceBos.write(data, offset, length);
                            sendVoiceBos.flush();
                        }
                        lastIsSound[1] = lastIsSound[0];
                        lastIsSound[0] = false;
                        if (onWakeUpListener != null) {
                            onWakeUpListener.isShowWaveCircle(true);
                        }
                        // Until a wake-up succeeds, every pause empties sendVoiceBos, so it only
                        // holds the speech since the last pause; when a send phrase fires, that
                        // burst is treated as the phrase itself.
                        if (!isWakeupSuccess) {
                            sendVoiceBos.reset();
                        }
                    }
                } catch (IOException e) {
                }
            }
        };
        myWakeup = MyWakeup.getInstance(activity, simpleWakeupListener);
    }

    public void changeIsSendByVoiceStat(boolean isOpenWakeup) {
        this.isOpenWakeup = isOpenWakeup;
    }

    public void writeDataToLocal(boolean realSend) {
        if (realSend) {
            // A recording below 1400 on the send-phrase path, or below 400 on the length-cap path,
            // is dropped with a toast and nothing is written.
            if (timeLength < 1400) {
                ToastHelper.showToast(activity, activity.getString(R.string.recordTimeShort));
                return;
            }
        } else {
            if (timeLength < 400) {
                ToastHelper.showToast(activity, activity.getString(R.string.recordTimeShort));
                return;
            }
        }
        /*由唤醒词触发发送时，需要把录音末尾的唤醒词截掉*/
        int delBytes = 0;
        if (realSend) {
            long svTime = SoundUtil.calTime(sendVoiceBos);
            Log.e("tag", "svTime=" + svTime);
            // Example: with timeLength 3000 and a 900 burst, the reported length becomes 2100 and
            // half the burst's byte count is cut from the end of the data; outside the range above
            // 0 and below 1500, a fixed 1000 is taken off instead.
            if (svTime > 0 && svTime < 1500) {
                timeLength = timeLength - svTime;
                delBytes = sendVoiceBos.toByteArray().length / 2;
            } else {
                /*
                 * 唤醒词部分的音频时长不可用时，默认截掉1s
                 */
                timeLength -= 1000;
                delBytes = SoundUtil.calBytesByTime(1000) / 2;
            }
        } else {
            delBytes = 0;
        }
        FileOutputStream fos = null;
        try {
            // The halved delBytes is removed from the end of these downsampled bytes, and the
            // result overwrites the PCM file at pcmPath.
            byte[] datas = SoundUtil.downSample(bos.toByteArray());
            fos = new FileOutputStream(pcmPath);
            fos.write(datas, 0, datas.length - delBytes);
            fos.flush();
            boolean isSuccess;
            // On EMUI devices a WAV file is produced instead and amrPath is pointed at it, so
            // onPrepareSend receives the WAV path.
            if (RomUtil.isEmui(activity)) {
                amrPath = SoundUtil.getWavPath(activity);
                isSuccess = SoundUtil.makePCMFileToWAVFile(pcmPath, amrPath, true);
            } else {
                isSuccess = SoundUtil.pcm2Amr(pcmPath, amrPath);
            }
            if (isSuccess) {
                if (onWakeUpListener != null) {
                    onWakeUpListener.onPrepareSend(amrPath, timeLength);
                }
            } else {
                if (onWakeUpListener != null) {
                    onWakeUpListener.onPrepareFailure();
                }
            }
        } catch (IOException e) {
            if (onWakeUpListener != null) {
                onWakeUpListener.onPrepareFailure();
            }
        } finally {
            try {
                if (fos != null) {
                    fos.close();
                }
            } catch (IOException e) {
            }
        }
    }

    public void onResume() {
        myWakeup.start();
    }

    public void onPause() {
        myWakeup.stop();
    }

    /**
     * Nothing released here is created again except by calling init.
     */
    public void onDestroy() {
        vadUtils.free();
        try {
            if (bos != null) {
                bos.close();
            }
        } catch (IOException e) {
        }
        try {
            if (sendVoiceBos != null) {
                sendVoiceBos.close();
            }
        } catch (IOException e) {
        }
        myWakeup.release();
    }

    public interface OnWakeUpListener {

        void onCalVolume(int soundLevel);

        void onRecording(long timeLength);

        void isShowWaveCircle(boolean isShowWaveCircle);

        void onPrepareSend(String amrPath, long timeLength);

        void onPrepareFailure();
    }

    public void setOnWakeUpListener(OnWakeUpListener onWakeUpListener) {
        this.onWakeUpListener = onWakeUpListener;
    }
}
