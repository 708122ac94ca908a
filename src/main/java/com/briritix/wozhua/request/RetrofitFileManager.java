/*
 * Downloads a video from the video storage host and streams it into a local file, reporting the
 * outcome through DownloadListener. A full URL is cut to a path relative to BASE_URL and fetched
 * through RetrofitInterface.downloadVideo. When a response arrives, its body is copied to disk.
 * Retrofit delivers callbacks on a single background thread, so the disk write runs there and not
 * on the main thread.
 */
package com.briritix.wozhua.request;

import android.util.Log;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.Executors;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

/**
 * 说明：OSS下载视频
 */
public class RetrofitFileManager {
    /**
     * Read once from the wozhua.video system property when the class loads; the default is used
     * when the property is unset.
     */
    private static String BASE_URL = System.getProperty("wozhua.video", "http://video-storage.example"); //阿里oss地址
    private static RetrofitFileManager retrofitFileManager;
    /**
     * Built with no converter factory, so only raw ResponseBody results fit here. The
     * single-thread callback executor runs callbacks one at a time.
     */
    private Retrofit retrofit = new Retrofit.Builder()
            .baseUrl(BASE_URL)
            .callbackExecutor(Executors.newSingleThreadExecutor())
            .build();
    private RetrofitInterface retrofitInterface = retrofit.create(RetrofitInterface.class);

    private RetrofitFileManager() {
    }

    public static RetrofitFileManager getInstance() {
        if (retrofitFileManager == null) {
            retrofitFileManager = new RetrofitFileManager();
        }
        return retrofitFileManager;
    }


    //下载视频
    public void downloadVideo(String fullUrl, String savePath, DownloadListener downloadListener) {
        //去除BASE_URL部分的url
        String url = fullUrl.substring(BASE_URL.length());
        // fullUrl must start with BASE_URL: the prefix is cut by length alone, so BASE_URL +
        // "/v/1.mp4" becomes "/v/1.mp4"; a shorter string throws StringIndexOutOfBoundsException.
        retrofitInterface.downloadVideo(url).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                // A null body, as Retrofit returns for a non-2xx status, is reported as failure.
                if (response != null && response.body() != null) {
                    writeResponseToDisk(savePath, response.body().byteStream(), downloadListener);
                } else {
                    downloadListener.onResponse(false);
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                downloadListener.onResponse(false);
            }
        });

    }

    //    下载方法
    private void writeResponseToDisk(String savePath, InputStream inputStream, DownloadListener downloadListener) {
        FileOutputStream os = null;
        try {
            os = new FileOutputStream(savePath);
            // The body is copied in 4096-byte chunks, with a flush after each one.
            // FileOutputStream truncates any existing file at savePath.
            byte[] buff = new byte[4096];
            int len = 0;
            while ((len = inputStream.read(buff)) != -1) {
                os.write(buff, 0, len);
                os.flush();
            }
            // Success is reported only after read returns -1, which means the whole body has been
            // written.
            downloadListener.onResponse(true);
            Log.e("tag", "成功写到本地");
        } catch (IOException io) {
            io.printStackTrace();
            Log.e("tag", "读写失败");
            downloadListener.onResponse(false);
        } finally {
            // Both streams are closed whatever the outcome. A close that fails is only printed and
            // does not change the result already reported.
            if (os != null) {
                try {
                    os.close();
                } catch (IOException io) {
                    io.printStackTrace();
                }
            }
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException io) {
                    io.printStackTrace();
                }
            }
        }
    }

    public interface DownloadListener {
        void onResponse(boolean isSuccess);
    }
}
