/*
 * Java declarations of native methods implemented in the wzc_webrtc_vad library. The static block
 * loads that library when the class is initialized, before any method can run.
 */
package com.melratec.vad;

public class VadUtils {
    // 创建
    public native void create();
    // 初始化
    public native int init();
    // 设置模式
    public native int setMode(int mode);
    // 效验采于率和帧长
    public native int validRateAndFrameLength(int sampleRate,int frameLength);
    // 语音检测
    public native int process(int sampleRateHz,short[]audioFrame,int frameLength);
    // 释放
    public native void free();
    // 加载库
    static{
        System.loadLibrary("wzc_webrtc_vad");
    }
}
