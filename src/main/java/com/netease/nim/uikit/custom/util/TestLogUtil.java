/*
 * Collects timestamped text entries in the private SharedPreferences file "log" under the key
 * "log", and can dump them into a text file at the external storage root. appendLog reads the
 * whole stored string and rewrites it with the new entry added. writeToLocal copies that string
 * out and then empties the store through clearSp.
 */
package com.netease.nim.uikit.custom.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;

public class TestLogUtil {
    public static final String LOG = "log";
    private static TestLogUtil logUtil;
    private SharedPreferences sharedPreferences;
    private SharedPreferences.Editor editor;

    @SuppressLint("WrongConstant")
    private TestLogUtil(Context context) {
        sharedPreferences = context.getSharedPreferences(LOG, Context.MODE_PRIVATE);
        editor = sharedPreferences.edit();
    }

    public static TestLogUtil getInstance(Context context) {
        if (logUtil == null) {
            logUtil = new TestLogUtil(context);
        }
        return logUtil;
    }

    public void clearSp() {
        Log.e("tag", "sp=" + sharedPreferences.getAll().toString());
        editor.clear().commit();
        Log.e("tag", "sp=" + sharedPreferences.getAll().toString());
    }

    /**
     * Each entry becomes "HH:mm:ss  message" followed by a blank line, and the stored string keeps
     * growing until it is cleared.
     */
    public void appendLog(String log) {
        String allLogs = getLog();
        long time = System.currentTimeMillis();
        String format = new SimpleDateFormat("HH:mm:ss").format(time);
        editor.putString(LOG, allLogs + format +"  "+ log + "\n\n").commit();
    }

    public String getLog() {
        return sharedPreferences.getString(LOG, "");
    }

    public void writeToLocal() {
        File file = new File(Environment
                .getExternalStorageDirectory().getPath()+File.separator+"aaa\u63e1\u722alog.txt");
        String log = getLog();
        // Nothing is written when no log is stored.
        if(TextUtils.isEmpty(log)) {
            return;
        }
        FileOutputStream o = null;
        try {
            // Opening without append mode replaces any earlier contents of the file.
            o = new FileOutputStream(file);
            o.write(log.getBytes());
            o.flush();
            // Clearing happens only after a successful write, so stored logs remain if the write
            // fails.
            clearSp();
        } catch (IOException e ) {
            e.printStackTrace();
        }finally {
            if(o!=null) {
                try {
                    o.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

    }
}
