/*
 * Runs the network and system work behind the H5 main screen and hands each result or toast back
 * to MainH5Activity. It covers three things: a WeChat login request, a Qiniu image upload that
 * first fetches an upload token, and an app update flow. The update flow runs in a fixed order.
 * checkVersion asks the server, and the confirm dialog calls startDownloadVersion, which enqueues
 * the APK with DownloadManager and registers receiver. The completion broadcast then runs
 * checkStatus, which on success passes the downloaded file's URI to openFile to start the
 * installer. downloadManager and downloadId are the state shared between enqueueing and the status
 * check.
 */
package com.cylatec.mv.modules.mainpage.main;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;

import com.cylatec.mv.modules.data.DataRepository;
import com.cylatec.mv.modules.data.beans.NewBaseResponseBean;
import com.cylatec.mv.modules.data.remote.http.CustomSubscriber;
import com.cylatec.mv.modules.data.remote.qiniu.QiNiuManager;
import com.cylatec.mv.modules.data.remote.qiniu.UploadResultInterface;
import com.cylatec.mv.utils.CommonUtils;
import com.cylatec.mv.utils.FileUtils;
import com.cylatec.mv.utils.CylaTecUtils;
import com.cylatec.mv.utils.LogUtils;
import com.cylatec.mv.utils.UriUtils;
import com.cylatec.mv.views.dialog.CommonAskConfirmDialog;
import com.trello.rxlifecycle.ActivityEvent;

import java.io.File;
import java.util.HashMap;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class MainH5Presenter {
    private static final String TAG = "CylatecMV";
    /**
     * The activity that receives every result and toast; it also serves as the Context for system
     * services, receiver registration and intents.
     */
    private MainH5Activity mView;
    /**
     * Fetched lazily from the activity by whichever of startDownloadVersion or checkStatus runs
     * first, then reused.
     */
    private DownloadManager downloadManager;
    /**
     * Id of the most recently enqueued APK download; checkStatus queries just this id, so a later
     * enqueue replaces the one being tracked.
     */
    private long downloadId;

    public MainH5Presenter(MainH5Activity mView) {
        this.mView = mView;
    }

    /**
     * Adds the WeChat identity fields to the common request parameters and passes the response's
     * data string to wxLoginResultInUI; errors go to CustomSubscriber's default handling.
     */
    public void weChatLogin(String unionid, String headimgurl, String nickname) {
        HashMap<String, String> paramsMap = CylaTecUtils.createBaseHashMapForHttp();
        paramsMap.put("unionid", unionid);
        paramsMap.put("headimgurl", headimgurl);
        paramsMap.put("nickname", nickname);
        DataRepository.getInstance().getmRemoteDataRepository().getmHttpRemoteDataRepository().appWechatLogin(mView.myActivity, new CustomSubscriber<NewBaseResponseBean<String>>() {
            @Override
            public void onCustomNext(NewBaseResponseBean<String> tabListItem) {
                mView.wxLoginResultInUI(tabListItem.data);
            }

            @Override
            public void stopPullRefreshHandler() {
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
            }
        }, paramsMap);
    }

    /**
     * Returns at once for a null or empty path; otherwise the body runs on an IO thread, fetches a
     * token and then uploads, reporting the image URL through uploadSharePicResult or a failure
     * toast. The subscription is dropped when the activity is destroyed.
     */
    public void startUpload(final String localImgPath, boolean isShare) {
        if (localImgPath == null || TextUtils.isEmpty(localImgPath)) {
            return;
        }

        Observable.create(new Observable.OnSubscribe<Boolean>() {
            @Override
            public void call(Subscriber<? super Boolean> subscriber) {
                final HashMap<String, String> map = new HashMap<>();
                // A one-element array, because the anonymous token callback cannot assign a local
                // of the enclosing method; it stays empty unless a response with code "200" has
                // been delivered.
                final String[] uploadToken = {""};

                DataRepository.getInstance().getmRemoteDataRepository().getmHttpRemoteDataRepository().requestQiNiuToken(
                        mView.getActivity(),
                        new CustomSubscriber<NewBaseResponseBean<String>>() {
                            @Override
                            public void onCustomNext(NewBaseResponseBean<String> basePublishResponse) {
                                if (basePublishResponse.code.equals("200")) {
                                    uploadToken[0] = basePublishResponse.data;
                                }
                            }
                        }, map);

                // An empty token means no successful token response was recorded, so the upload is
                // skipped and a toast is shown instead.
                String token = uploadToken[0];
                LogUtils.d(TAG, "startUpload, hasToken=" + !TextUtils.isEmpty(token));
                if (!TextUtils.isEmpty(token)) {
                    QiNiuManager.getInstance().uploadByQiNiu(token, localImgPath, new UploadResultInterface() {
                        @Override
                        public void onUploadResult(boolean onUploadResult, String key, String newFilePath) {
                            LogUtils.d(TAG, "startUpload, localImgPath=" + localImgPath + ",onUploadResult=" + onUploadResult + ",newFilePath=" + newFilePath);
                            if (onUploadResult && !TextUtils.isEmpty(newFilePath)) {
                                // The path returned by the upload is appended to the fixed CDN
                                // base to form the public image URL.
                                String imgUrl = "https://cdn.media.example/" + newFilePath;
                                mView.uploadSharePicResult(imgUrl);
                            } else {
                                mView.showToast("上传失败");
                            }
                        }

                        @Override
                        public boolean isCanceled() {
                            return false;
                        }
                    });
                } else {
                    LogUtils.d(TAG, "startUpload, localImgPath=" + localImgPath + ":token申请失败");
                    mView.showToast("上传token为空");
                }
                // Completion is signalled right after the upload is started, not after its result,
                // which arrives separately through onUploadResult; the Observable never emits an
                // item.
                subscriber.onCompleted();

            }
        })
                .subscribeOn(Schedulers.io()) // 指定 subscribe() 发生在 IO 线程
                .observeOn(AndroidSchedulers.mainThread()) // 指定 Subscriber 的回调发生在主线程
                .compose(mView.getActivity().bindUntilEvent(ActivityEvent.DESTROY))
                .subscribe(new Subscriber<Boolean>() {
                    @Override
                    public void onStart() {
                        super.onStart();
                    }

                    @Override
                    public void onCompleted() {

                    }

                    // Errors raised while running the create body end up here and are logged and
                    // shown as an upload-failure toast.
                    @Override
                    public void onError(Throwable e) {
                        LogUtils.d(TAG, "startUpload, localImgPath=" + localImgPath + ",error=" + e);
                        mView.showToast("上传失败");
                    }

                    @Override
                    public void onNext(Boolean item) {

                    }
                });
    }

    /**
     * 检查当前版本是否需要更新
     */
    public void checkVersion() {
        // The installed version name is sent as "version" and is also logged next to the server's
        // version.
        final String localVersion = CommonUtils.getVersionName();
        HashMap<String, String> map = CylaTecUtils.createBaseHashMapForHttp();
        map.put("version", localVersion);
        DataRepository.getInstance().getmRemoteDataRepository().getmHttpRemoteDataRepository().
                getVersionCheck(mView, new CustomSubscriber<NewBaseResponseBean<VersionCheckItem>>() {
                    @Override
                    public void onCustomNext(final NewBaseResponseBean<VersionCheckItem> bean) {
                        // Nothing happens unless code is "200", data is present and update is
                        // true, so the server alone decides whether to offer an update.
                        if (bean.code.equals("200")) {
                            if (bean.data != null) {
                                LogUtils.d(TAG, "DownloadManager, checkVersion = " + bean.data.version + " with " + localVersion);
                                if (bean.data.update) {
                                    // is_force decides dismissal both in the builder and on the
                                    // built dialog: with is_force 1 the dialog is not cancelable
                                    // and ignores outside touches, while 0 or any other value
                                    // enables both.
                                    CommonAskConfirmDialog dialog = new CommonAskConfirmDialog.Builder(mView).setTitleString("版本升级")
                                            .setContentString("确认要升级新版本到(" + bean.data.version + ")吗？")
                                            .setCancelable(1 != bean.data.is_force)
                                            .setCallBack("取消", "确认", new CommonAskConfirmDialog.BtnCallBackInterface() {
                                                @Override
                                                public void submitCallBack() {
                                                    // Any exception thrown while setting up the download
                                                    // becomes an update-failed toast rather than
                                                    // escaping the dialog callback.
                                                    try {
                                                        startDownloadVersion(bean.data.android, bean.data.version);
                                                    } catch (Exception ex) {
                                                        mView.showToast("更新失败");
                                                    }
                                                }

                                                @Override
                                                public void cancelCallBack() {
                                                }
                                            }).build();

                                    if (bean.data.is_force == 1) {
                                        dialog.setCancelable(false);
                                        dialog.setCanceledOnTouchOutside(false);
                                    } else {
                                        dialog.setCancelable(true);
                                        dialog.setCanceledOnTouchOutside(true);
                                    }

                                    dialog.show();
                                }
                            }
                        }
                    }

                    @Override
                    public void stopPullRefreshHandler() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                    }
                }, map);
    }

    /**
     * Enqueues the APK at apkUrl into the public Downloads folder with a visible notification,
     * stores its id in downloadId, and registers receiver so that checkStatus runs on completion.
     */
    private void startDownloadVersion(String apkUrl, String newVersion) {
        mView.showToast("开始下载");
        LogUtils.d(TAG, "DownloadManager, startDownloadVersion = " + apkUrl);
        String toFileName = FileUtils.getFileNameByPath(apkUrl);
        // If the name taken from the URL is empty or has no ".apk" in it, a unique
        // "hunbeimv_<current millis>.apk" name is used instead.
        if (TextUtils.isEmpty(toFileName) || !toFileName.contains(".apk")) {
            toFileName = "hunbeimv_" + System.currentTimeMillis() + ".apk";
        }
        LogUtils.d(TAG, "DownloadManager, toFilename = " + toFileName);
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(apkUrl));
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            request.allowScanningByMediaScanner();
        }
        request.setAllowedOverRoaming(true);
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE);
        request.setTitle("婚贝视频新版本");
        request.setDescription("新版本(" + newVersion + ")下载中...");
        request.setVisibleInDownloadsUi(true);
//设置下载的路径
        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, toFileName);

        if (downloadManager == null) {
            downloadManager = (DownloadManager) mView.getSystemService(Context.DOWNLOAD_SERVICE);
        }

        try {
            // On SecurityException the request is enqueued a second time after setting the
            // notification as visible again. An IllegalArgumentException from either attempt opens
            // this app's settings page instead and leaves downloadId at its previous value.
            try {
                downloadId = downloadManager.enqueue(request);
            } catch (java.lang.SecurityException e) {
                if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE);
                }
                downloadId = downloadManager.enqueue(request);
            }
        } catch (IllegalArgumentException ex) {
            openAppSettings(mView, mView.getPackageName());
        }

        LogUtils.d(TAG, "DownloadManager, downloadId = " + downloadId);
        // The receiver is registered even when enqueueing failed; checkStatus unregisters it once
        // the tracked download succeeds or fails.
        mView.registerReceiver(receiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
    }

    /**
     * Every ACTION_DOWNLOAD_COMPLETE broadcast, for any download, triggers a status check of the
     * tracked id.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            checkStatus();
        }
    };

    /**
     * Reacts to the status of downloadId. Paused, pending and running are ignored, success starts
     * installation, and failure shows a toast. The final check closes the cursor if no branch
     * already did.
     */
    private void checkStatus() {
        if (downloadManager == null) {
            downloadManager = (DownloadManager) mView.getSystemService(Context.DOWNLOAD_SERVICE);
        }
        DownloadManager.Query query = new DownloadManager.Query();
        query.setFilterById(downloadId);
        Cursor c = downloadManager.query(query);
        if (c.moveToFirst()) {
            int status = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS));
            LogUtils.d(TAG, "DownloadManager, status = " + status);
            switch (status) {
                case DownloadManager.STATUS_PAUSED:
                case DownloadManager.STATUS_PENDING:
                case DownloadManager.STATUS_RUNNING:
                    break;
                case DownloadManager.STATUS_SUCCESSFUL:
                    String remoteUriStr = c.getString(c.getColumnIndex(DownloadManager.COLUMN_URI));
                    String localUriStr = c.getString(c.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));
                    LogUtils.d(TAG, "DownloadManager, 下载成功, remoteUri = " + remoteUriStr + ", localUri = " + localUriStr);
                    try {
                        // The local URI's path becomes a File and then a URI from UriUtils for the
                        // installer. An exception here leaves the receiver registered and shows an
                        // update-failed toast.
                        Uri fileUri = Uri.parse(localUriStr);
                        File file = new File(fileUri.getPath());
                        Uri newFileUri = UriUtils.getUriFromFile(mView, file);
                        LogUtils.d(TAG, "DownloadManager, 下载成功, newFileUri = " + newFileUri);

                        openFile(newFileUri, mView);
                        c.close();
                        mView.unregisterReceiver(receiver);
                    } catch (Exception ex) {
                        LogUtils.d(TAG, "DownloadManager, 安装失败, ex = " + ex);
                        mView.showToast("更新失败");
                    }

                    break;
                case DownloadManager.STATUS_FAILED:
                    LogUtils.d(TAG, "DownloadManager, 下载失败");
                    mView.showToast("下载失败");
                    // Exceptions from closing or unregistering are swallowed, so the failure toast
                    // is still shown.
                    try {
                        c.close();
                        mView.unregisterReceiver(receiver);
                    } catch (Exception ex) {

                    }
                    break;
            }
        }
        // Still running, or no such download: the cursor is done with all the same.
        if (!c.isClosed()) {
            c.close();
        }
    }

    /**
     * Opens the system app-details screen for packageName in a new task; it returns true if the
     * activity started and false if starting it threw, and it throws below API level 9.
     */
    private boolean openAppSettings(Context context, String packageName) {
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.GINGERBREAD)
            throw new RuntimeException("Method requires API level 9 or above");
        try {
            final Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            intent.setData(Uri.parse("package:" + packageName));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Launches an ACTION_VIEW intent for the downloaded file, with a toast for a null URI. On
     * Android 8.0 and up, if the app may not install packages yet, it opens the unknown-sources
     * settings page and returns without launching the installer.
     */
    public void openFile(Uri uri, Context context) {
        if (uri == null) {
            mView.showToast("文件不存在，更新失败");
            return;
        }

        try {
            // 兼容8.0
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                if (!context.getPackageManager().canRequestPackageInstalls()) {
                    Intent intent = new Intent(android.provider.Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, Uri.parse("package:" + mView.getPackageName()));
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    //跳转到未知应用安装界面
                    context.startActivity(intent);
                    LogUtils.d(TAG, "DownloadManager, openFile 申请安装权限");
                    return;
                }
            }

            Intent intent = new Intent();
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setAction(Intent.ACTION_VIEW);
            // From Android 7.0, read and write grants are added for the receiving app and the MIME
            // type is taken from the ContentResolver; below that, FileUtils derives it from the
            // file at the URI's path.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);// 需要在7.0上加相关标示
                String mimeStr = context.getContentResolver().getType(uri);
                intent.setDataAndType(uri, mimeStr);
            } else {
                if (uri != null) {
                    String mimeStr = FileUtils.getMIMEType(new File(uri.getPath()));
                    intent.setDataAndType(uri, mimeStr);
                }
            }

            context.startActivity(intent);
        } catch (Exception ex) {
            ex.printStackTrace();
            LogUtils.d(TAG, "DownloadManager, openFile ex=" + ex);
            mView.showToast("没有找到打开此类文件的程序，更新失败");
        }
    }

}
