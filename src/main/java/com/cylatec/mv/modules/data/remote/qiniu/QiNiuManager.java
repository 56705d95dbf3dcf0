/*
 * Uploads a local file to Qiniu storage and reports the outcome through an UploadResultInterface.
 * One eagerly created instance is shared. Each call builds its own configuration and UploadManager
 * and makes a new random object key under editorTempCustomPic/. The SDK's completion handler maps
 * the response to success or failure. Progress is only logged. Cancellation is polled from the
 * same callback object.
 */
package com.cylatec.mv.modules.data.remote.qiniu;

import com.cylatec.mv.utils.DateUtil;
import com.cylatec.mv.utils.FileUtils;
import com.cylatec.mv.utils.LogUtils;
import com.cylatec.mv.utils.StringUtils;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.Configuration;
import com.qiniu.android.storage.UpCancellationSignal;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UpProgressHandler;
import com.qiniu.android.storage.UploadManager;
import com.qiniu.android.storage.UploadOptions;

import java.util.Date;
import java.util.HashMap;

import org.json.JSONObject;

public class QiNiuManager {
    private final static String TAG = "QiNiuManager";

    private final static QiNiuManager instance;

    static {
        // Created when the class loads, so getInstance never returns null and needs no locking.
        instance = new QiNiuManager();
    }

    private QiNiuManager() {

    }

    public static QiNiuManager getInstance() {
        return instance;
    }

    public void uploadByQiNiu(final String key_token, final String filePath, final UploadResultInterface uploadResultInterface) {
        // Files larger than 1 MiB are sent in 512 KiB chunks (a 3 MiB file makes 6 chunks);
        // smaller files go in one request. Connect timeout is 15 and response timeout 60, over
        // HTTPS.
        Configuration config = new Configuration.Builder()
                .chunkSize(512 * 1024)        // 分片上传时，每片的大小
                .putThreshhold(1024 * 1024)   // 启用分片上传阀值
                .connectTimeout(15)           // 连接超时
                .useHttps(true)               // 是否使用https上传域名
                .responseTimeout(60)          // 服务器响应超时
                .recorder(null)           // recorder分片上传时，已上传片记录器
                .recorder(null, null)     // keyGen 分片上传时，生成标识符，用于片记录器区分是那个文件的上传记录
                .build();

        HashMap<String, String> xVars = new HashMap<String, String>();
        xVars.put("x:phone", "12345678");
        // Key is the folder prefix, the formatted current date, an underscore, 32 random
        // characters, a dot and the file's extension, so repeated uploads of one file get distinct
        // keys.
        String key = "editorTempCustomPic/" + DateUtil.getDateFormat(new Date()) + "_" + StringUtils.getRandomString(32) + "." + FileUtils.getFileExt(filePath);

        String token = key_token;
        UploadManager uploadManager = new UploadManager(config);
        uploadManager.put(filePath, key, token, new UpCompletionHandler() {
            @Override
            public void complete(String s, ResponseInfo responseInfo, JSONObject jsonObject) {
                LogUtils.d(TAG, "s=" + s + ",responseInfo=" + responseInfo + ",jsonObject=" + jsonObject);
                String qiniuKey = null;
                // A null response JSON or a missing "key" throws here; the exception is dropped
                // and qiniuKey stays null, which leads into the failure branch below.
                try {
                    qiniuKey = jsonObject.getString("key");
                } catch (Exception e) {
                }
                // Success needs a non-null OK response and a non-empty server key. On failure the
                // third argument is the local file path; on success it is the key the server
                // stored.
                if (responseInfo == null || !responseInfo.isOK() || StringUtils.isNull(qiniuKey)) {
                    if (uploadResultInterface != null) {
                        uploadResultInterface.onUploadResult(false, key_token, filePath);
                    }
                } else {
                    // 上传成功
                    if (uploadResultInterface != null) {
                        uploadResultInterface.onUploadResult(true, key_token, qiniuKey);
                    }
                }
            }
        }, new UploadOptions(null, null, false, new UpProgressHandler() {
            @Override
            public void progress(String key, double percent) {
                LogUtils.d(TAG, ",UploadOptions, key=" + key + ",percent: " + percent);
            }
        }, new UpCancellationSignal() {
            @Override
            public boolean isCancelled() {
                // Polled by the SDK during the upload; with no callback object the upload is never
                // cancelled.
                if (uploadResultInterface != null) {
                    return uploadResultInterface.isCanceled();
                } else {
                    return false;
                }
            }
        }));
    }
}
