/*
 * Wraps an Alibaba Cloud OSS client to upload images and videos into one bucket under random UUID
 * keys, and to download objects either into a Bitmap shown through a UIDisplayer or into a local
 * file. getInstance lazily creates one shared instance, and its init builds the client with STS
 * credentials fetched from the configured server. Every upload and download method uses that
 * client. Results come back through OssRequestCallback.returnUrl: a slash-prefixed object key
 * after an upload succeeds, null after an upload fails, or the save path after a video download.
 * putImage and putVideo block the calling thread, while the async methods report from SDK
 * callbacks.
 */
package com.briritix.wozhua.oss;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;

import com.alibaba.sdk.android.oss.ClientConfiguration;
import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.OSS;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.callback.OSSProgressCallback;
import com.alibaba.sdk.android.oss.common.OSSLog;
import com.alibaba.sdk.android.oss.common.auth.OSSAuthCredentialsProvider;
import com.alibaba.sdk.android.oss.model.GetObjectRequest;
import com.alibaba.sdk.android.oss.model.GetObjectResult;
import com.alibaba.sdk.android.oss.model.OSSRequest;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.UUID;

public class OssService {
    private Context context;
    private OSS oss;

    /**
     * URL of the STS token server, overridable with the wozhua.sts system property. It is read
     * when the instance is constructed, because field initializers run before the constructor
     * calls init.
     */
    private String stsServer = System.getProperty("wozhua.sts", "https://sts.example/sts-server/sts.php");
    /**
     * Every upload and download in this class targets this single bucket.
     */
    private static final String bucketName = "niupivideo";
    //oss_beijing
    private static String endpoint = System.getProperty("wozhua.oss", "https://oss-cn-beijing.aliyuncs.com");

    /**
     * The shared instance; getInstance fills it on the first call only.
     */
    private static OssService ossService;

    private OssService(Context context)
    {
        init(context);
    }

    /**
     * Stores the context and builds the OSS client. The credential provider obtains temporary
     * credentials from stsServer rather than from keys held in the app.
     */
    private void init(Context context){
        this.context = context;

        // 在移动端建议使用STS的方式初始化OSSClient
        OSSAuthCredentialsProvider credentialProvider = new OSSAuthCredentialsProvider(stsServer);

        ClientConfiguration conf = new ClientConfiguration();
        conf.setConnectionTimeout(15 * 1000); // 连接超时，15秒
        conf.setSocketTimeout(15 * 1000); // socket超时，15秒
        conf.setMaxConcurrentRequest(5); // 最大并发请求数
        conf.setMaxErrorRetry(2); // 失败后最大重试次数


        // The client is built once, so all requests share these limits, for example at most 5
        // requests in flight, each retried up to 2 times after an error.
        oss = new OSSClient(context, endpoint, credentialProvider, conf);
    }

    /**
     * Only the Context from the first call is used; the Context passed on later calls is ignored.
     */
    public static OssService getInstance(Context context) {
        if (ossService == null) {
            ossService = new OssService(context);
        }
        return ossService;
    }

    /**
     * Synchronous upload; the caller's thread waits until putObject returns or throws, and the
     * callback runs on that same thread.
     */
    public void putImage(String cameraImagesPath, OssRequestCallback ossRequestCallback) {
        String fileExtension;
        if (!(cameraImagesPath==null) && new File(cameraImagesPath).exists()) {
            // The extension check is case-sensitive, so "/sdcard/a.png" keeps ".png" but
            // "/sdcard/a.PNG" or "/sdcard/a.webp" is stored with ".jpg".
            if (cameraImagesPath.endsWith(".png"))
                fileExtension=".png";
            else if (cameraImagesPath.endsWith(".gif"))
                fileExtension=".gif";
            else
                fileExtension=".jpg";
            // Produces a key such as wozhua/real/image/<uuid>.png; a fresh UUID per call keeps
            // uploads of the same file from overwriting each other.
            final String imageKey = "wozhua/real/image/" + UUID.randomUUID().toString() + fileExtension;
            if (!new File(cameraImagesPath).exists()) {
                Log.e("tag", "FileNotExist");
                return;
            }
            // 构造上传请求
            PutObjectRequest put = new PutObjectRequest(bucketName, imageKey, cameraImagesPath);
            // Asks the SDK to verify a CRC64 checksum of the upload; a mismatch surfaces as a
            // ClientException and so as a failed callback.
            put.setCRC64(OSSRequest.CRC64Config.YES);
            try {
                oss.putObject(put);
                // The leading slash is added here; the stored object key itself has none.
                ossRequestCallback.returnUrl(true, "/" + imageKey);
            } catch (ClientException | ServiceException e) {
                ossRequestCallback.returnUrl(false, null);
            }
            return;
        }
        // A null path or a missing file ends here with success false and a null url.
        ossRequestCallback.returnUrl(false, null);

    }

    /**
     * Returns at once; progress, the decoded Bitmap and any error reach mDisplayer later from SDK
     * callbacks. A null or empty key only logs a warning, and mDisplayer is not notified.
     */
    public void asyncGetImage(final String ossLoc, final UIDisplayer mDisplayer) {
        final long get_start = System.currentTimeMillis();
        OSSLog.logDebug("get start");

        if (ossLoc == null || ossLoc.equals("")) {
            Log.w("AsyncGetImage", "ObjectNull");
            return;
        }

        // The presigned public URL is only logged; the download below uses the bucket and key, not
        // this URL.
        String presignedUrl = oss.presignPublicObjectURL(bucketName, ossLoc);
        Log.e("tag", "url=" + presignedUrl);

        OSSLog.logDebug("create GetObjectRequest");
        GetObjectRequest get = new GetObjectRequest(bucketName, ossLoc);
        get.setCRC64(OSSRequest.CRC64Config.YES);

        get.setProgressListener(new OSSProgressCallback<GetObjectRequest>() {
            @Override
            public void onProgress(GetObjectRequest request, long currentSize, long totalSize) {
                Log.d("GetObject", "currentSize: " + currentSize + " totalSize: " + totalSize);
                // Multiplying before dividing keeps integer precision; for example 512 of 2048
                // bytes gives 100*512/2048 = 25. A totalSize of zero or less gives 0 instead of
                // dividing by zero.
                int progress = totalSize > 0 ? (int) (100 * currentSize / totalSize) : 0;

                mDisplayer.updateProgress(progress);
                mDisplayer.displayInfo("progress: " + progress + "%");
            }
        });

        OSSLog.logDebug("asyncGetObject");
        oss.asyncGetObject(get, new OSSCompletedCallback<GetObjectRequest, GetObjectResult>()
        {
            @Override
            public void onSuccess(GetObjectRequest request, GetObjectResult result)
            {
                InputStream inputStream = result.getObjectContent();
                Bitmap bmp = null;
                try {
                    // Decoding errors thrown as IOException go to downloadFail instead of
                    // downloadComplete.
                    bmp = mDisplayer.autoResizeFromStream(inputStream);
                    // Elapsed time in seconds since the request was built, for example 2350 ms
                    // logs as 2.35.
                    float get_time = (System.currentTimeMillis() - get_start) / (float) 1000;
                    OSSLog.logDebug("get cost: " + get_time);
                    mDisplayer.downloadComplete(bmp);
                    String info = "Bucket: " + bucketName + "\nObject: " + request.getObjectKey() + "\nRequestId: " + result.getRequestId();
                    mDisplayer.displayInfo(info);
                } catch (IOException e) {
                    e.printStackTrace();
                    mDisplayer.downloadFail(e.toString());
                } finally {
                    // The object stream is closed whether decoding succeeded or failed.
                    try {
                        inputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(GetObjectRequest request, ClientException clientException, ServiceException serviceException)
            {
                // 请求异常
                String info = "";
                // If both exceptions are present, the service exception's text replaces the
                // client's, because it is assigned second; if neither is present, info stays
                // empty.
                if (clientException != null)
                {
                    // 本地异常如网络异常等
                    clientException.printStackTrace();
                    info = clientException.toString();
                }
                if (serviceException != null)
                {
                    // 服务异常
                    Log.e("ErrorCode", serviceException.getErrorCode());
                    Log.e("RequestId", serviceException.getRequestId());
                    Log.e("HostId", serviceException.getHostId());
                    Log.e("RawMessage", serviceException.getRawMessage());
                    info = serviceException.toString();
                }

                mDisplayer.downloadFail(info);
                mDisplayer.displayInfo(info);
            }
        });
    }

    /**
     * The key always ends in .mp4 whatever the source file's extension. For a missing file it logs
     * and returns, and the callback is not invoked in that case.
     */
    public void asyncPutVideo(final String uploadFilePath, final OssRequestCallback ossRequestCallback) {
        final String videoUrl = "wozhua/real/video/" + UUID.randomUUID().toString() + ".mp4";
        if (!new File(uploadFilePath).exists()) {
            Log.e("tag", "FileNotExist");
            Log.e("tag", uploadFilePath);
            return;
        }
        PutObjectRequest put = new PutObjectRequest(bucketName, videoUrl, uploadFilePath);
        oss.asyncPutObject(put, new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
            @Override
            public void onSuccess(PutObjectRequest request, PutObjectResult result) {
                // Runs on an SDK callback thread, not the caller's, so UI work done in the
                // callback needs its own thread handling.
                ossRequestCallback.returnUrl(true, "/" + videoUrl);
            }
            @Override
            public void onFailure(PutObjectRequest request, ClientException clientException, ServiceException serviceException) {
                ossRequestCallback.returnUrl(false, null);
            }
        });
    }


    /**
     * Blocking counterpart of asyncPutVideo with the same key scheme; unlike putImage it does not
     * request a CRC64 check.
     */
    public void putVideo(String uploadFilePath, OssRequestCallback ossRequestCallback) {
        final String videoUrl = "wozhua/real/video/" + UUID.randomUUID().toString() + ".mp4";
        if (!new File(uploadFilePath).exists()) {
            Log.e("tag", "FileNotExist");
            Log.e("tag", uploadFilePath);
            return;
        }
        // 构造上传请求
        PutObjectRequest put = new PutObjectRequest(bucketName, videoUrl, uploadFilePath);
        try {
            oss.putObject(put);
            ossRequestCallback.returnUrl(true, "/" + videoUrl);
        } catch (ClientException | ServiceException e) {
            ossRequestCallback.returnUrl(false, null);
        }
    }
    
    /**
     * Downloads an object into the file at saveFileName. Every callback here receives
     * saveFileName, so only the success flag tells callers whether the file is complete. A null or
     * empty key reports failure right away.
     */
    public void asyncGetVideo(String ossLoc, String saveFileName, OssRequestCallback ossRequestCallback) {
        final long get_start = System.currentTimeMillis();
        Log.e("tag", "get start");
        
        if (ossLoc == null || ossLoc.equals("")) {
            Log.e("tag", "ObjectNull");
            ossRequestCallback.returnUrl(false, saveFileName);
            return;
        }

        String presignedUrl = oss.presignPublicObjectURL(bucketName, ossLoc);
        Log.e("tag", "url=" + presignedUrl);

        Log.e("tag", "create GetObjectRequest");
        GetObjectRequest get = new GetObjectRequest(bucketName, ossLoc);
        get.setCRC64(OSSRequest.CRC64Config.YES);

        get.setProgressListener(new OSSProgressCallback<GetObjectRequest>() {
            @Override
            public void onProgress(GetObjectRequest request, long currentSize, long totalSize) {
                Log.e("tag", "currentSize: " + currentSize + " totalSize: " + totalSize);
                // Same integer percentage as in asyncGetImage, but here it is only logged.
                int progress = totalSize > 0 ? (int) (100 * currentSize / totalSize) : 0;
                Log.e("tag", "progress:" + progress);
            }
        });

        Log.e("tag", "asyncGetObject");
        oss.asyncGetObject(get, new OSSCompletedCallback<GetObjectRequest, GetObjectResult>() {
            @Override
            public void onSuccess(GetObjectRequest request, GetObjectResult result) {
                InputStream inputStream = result.getObjectContent();
                FileOutputStream fileOutputStream = null;
                try {
                    // Creates the file, or truncates an existing one, before any bytes arrive, so
                    // a failed download can leave a partial or empty file.
                    fileOutputStream = new FileOutputStream(saveFileName);
                    byte[] buffer = new byte[1024];
                    int len;
                    // Copies in 1024-byte chunks until read returns -1; a 2500-byte object is
                    // written as 1024, 1024 and 452 bytes.
                    while ((len = inputStream.read(buffer)) != -1) {
                        fileOutputStream.write(buffer, 0, len);
                        fileOutputStream.flush();
                    }
                    // Success is reported before the streams are closed in finally, so a later
                    // close error can produce a second callback with success false.
                    ossRequestCallback.returnUrl(true, saveFileName);

                } catch (IOException e) {
                    e.printStackTrace();
                    ossRequestCallback.returnUrl(false, saveFileName);
                } finally {
                    if (fileOutputStream != null) {
                        try {
                            fileOutputStream.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                            Log.e("tag", "fileOutputStream close error");
                            ossRequestCallback.returnUrl(false, saveFileName);
                        }
                    }
                    if (inputStream != null) {
                        try {
                            inputStream.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                            Log.e("tag", "inputStream close error");
                            ossRequestCallback.returnUrl(false, saveFileName);
                        }
                    }

                }
            }

            @Override
            public void onFailure(GetObjectRequest request, ClientException clientException, ServiceException serviceException) {
                // 请求异常
                String info = "";
                if (clientException != null) {
                    // 本地异常如网络异常等
                    clientException.printStackTrace();
                    info = clientException.toString();
                }
                if (serviceException != null) {
                    // 服务异常
                    Log.e("tag", "ErrorCode=" + serviceException.getErrorCode());
                    Log.e("tag", "RequestId=" + serviceException.getRequestId());
                    Log.e("tag", "HostId=" + serviceException.getHostId());
                    Log.e("tag", "RawMessage=" + serviceException.getRawMessage());
                    info = serviceException.toString();
                }
                Log.e("tag", "info=" + info);
                // The error details are only logged; the caller learns of the failure only through
                // the false flag and the save path.
                ossRequestCallback.returnUrl(false, saveFileName);
            }
        });

    }


    /**
     * Single-method callback shared by the upload methods and asyncGetVideo; the meaning of url
     * depends on the method (see the overview).
     */
    public interface OssRequestCallback{
        void returnUrl(boolean success, String url);
    }
}
