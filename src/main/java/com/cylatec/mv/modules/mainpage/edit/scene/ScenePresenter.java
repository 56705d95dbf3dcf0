/*
 * Uploads the picture slots handed over by SceneFragment. For each slot it requests an upload
 * token, logs the file size and uploads the file through QiNiuManager. The upload callback then
 * sets the slot's imgSrc and imgStatus and refreshes the fragment's adapter. The work runs on an
 * io thread and is bound to the host BaseActivity's DESTROY event. stopUpload sets a flag that
 * each upload polls through isCanceled. The host activity must be a BaseActivity, because both
 * methods cast to it.
 */
package com.cylatec.mv.modules.mainpage.edit.scene;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.Log;

import com.cylatec.mv.base.BaseActivity;
import com.cylatec.mv.modules.data.DataRepository;
import com.cylatec.mv.modules.data.beans.NewBaseResponseBean;
import com.cylatec.mv.modules.data.remote.http.CustomSubscriber;
import com.cylatec.mv.modules.data.remote.qiniu.QiNiuManager;
import com.cylatec.mv.modules.data.remote.qiniu.UploadResultInterface;
import com.cylatec.mv.utils.FileUtils;
import com.cylatec.mv.utils.CylaTecUtils;
import com.cylatec.mv.utils.LogUtils;
import com.trello.rxlifecycle.ActivityEvent;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class ScenePresenter {

    private SceneFragment mView;
    private String videoCode;

    /**
     * Volatile because stopUpload writes it on the main thread while upload callbacks read it on
     * other threads.
     */
    private volatile boolean isCanceled = false;

    public ScenePresenter(SceneFragment mView, String videoCode){
        this.mView = mView;
        this.videoCode = videoCode;
    }

    /**
     * Only reports a non-200 reply as a toast; the token in the reply is not kept.
     */
    public void requestQiNiuToken(){
        HashMap<String, String> argsMap = CylaTecUtils.createBaseHashMapForHttp();
        DataRepository.getInstance().getmRemoteDataRepository().getmHttpRemoteDataRepository().requestQiNiuToken(mView.myActivity, new CustomSubscriber<NewBaseResponseBean<String>>() {
            @Override
            public void onCustomNext(NewBaseResponseBean<String> t) {
                if (!t.code.equals("200")){
                    mView.showToast(t.msg);
                }
            }

            @Override
            public void stopPullRefreshHandler() {

            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
            }
        }, argsMap);
    }

    public void startUpload(final List<PicOrWordItem> itemList) {
        if (itemList == null || itemList.size() <= 0) {
            return;
        }

        Observable.OnSubscribe<Boolean> onSubscribe = new Observable.OnSubscribe<Boolean>() {
            @Override
            public void call(final Subscriber<? super Boolean> subscriber) {
                HashMap<String, String> argsMap = new HashMap<>();
                for (PicOrWordItem it : itemList) {
                    // A one-element array so the anonymous callback can write the token. It is
                    // read once, right after requestQiNiuToken returns. If it is still empty at
                    // that point, the slot is marked failed (3).
                    final String[] tokens = {""};
                    DataRepository.getInstance().getmRemoteDataRepository().getmHttpRemoteDataRepository().requestQiNiuToken((BaseActivity) mView.getActivity(), new CustomSubscriber<NewBaseResponseBean<String>>() {
                        @Override
                        public void onCustomNext(NewBaseResponseBean<String> t) {
                            if (t.code.equals("200")){
                                tokens[0] = t.data;
                            }
                        }
                    }, argsMap);

                    final String token = tokens[0];
                    LogUtils.d("CylatecMV", "startUpload, token=" + (TextUtils.isEmpty(token) ? "empty" : "***"));
                    if (!TextUtils.isEmpty(token)) {
                        Bitmap beforUploadBitmap = null;
                        try {
                            // The bitmap is only decoded to log its size. If the file is missing
                            // or can't be decoded, the upload still goes ahead.
                            FileInputStream imgStream = new FileInputStream(it.localImgPath);
                            beforUploadBitmap = BitmapFactory.decodeStream(imgStream);
                            imgStream.close();
                            Log.d("上传后大小---  videoCode", "" + videoCode + "    " + (beforUploadBitmap == null ? 0 : beforUploadBitmap.getByteCount() * 1.0 / 1024 / 1024) + "M");

                            // Sends a text line to the server that holds the file size, videoCode
                            // and local path.
                            DataRepository.getInstance().getmRemoteDataRepository().getmHttpRemoteDataRepository().uploadLoginInfoToServer("实际上传大小=" + FileUtils.getFileOrFilesSize(it.localImgPath, 3) + "M    videoCode=" + videoCode + ",uploadImgPath=" + it.localImgPath);

                        } catch (IOException e) {
                            e.printStackTrace();
                        }

                        Log.d("上传七牛前图片大小---  上传后大小", FileUtils.getFileOrFilesSize(it.localImgPath, 3) + "");

                        // notifyDataChangedToRefresh hops to the main thread itself, so this
                        // callback may run on any thread.
                        QiNiuManager.getInstance().uploadByQiNiu(token, it.localImgPath, new UploadResultInterface() {
                            @Override
                            public void onUploadResult(boolean isOk, String key, String newFilePath) {
                                LogUtils.d("CylatecMV", "startUpload, item.id=" + it.id + ",onUploadResult=" + isOk + ",newFilePath=" + newFilePath);
                                if (isOk && !TextUtils.isEmpty(newFilePath)) {
                                    mView.setHasEdited();
                                    // The address is built from the returned file path and a
                                    // thumbnail query at the slot's own size. For example, width
                                    // 720 and height 1280 give "?imageMogr2/thumbnail/720x1280!".
                                    it.imgSrc = "https://media-cdn.example/" + newFilePath + String.format("?imageMogr2/thumbnail/%dx%d!", it.width, it.height);

                                    it.imgStatus = 1;
                                    mView.sampleAdapter.notifyDataChangedToRefresh();
                                    LogUtils.d("CylatecMV", "startUpload, imgSrc=" + it.imgSrc);
                                } else {
                                    // Status 3 makes the cell show the retry text, and tapping it
                                    // calls startUpload again with the same localImgPath.
                                    it.imgStatus = 3;
                                    mView.sampleAdapter.notifyDataChangedToRefresh();
                                }
                            }

                            @Override
                            public boolean isCanceled() {
                                return isCanceled;
                            }
                        });
                    } else {
                        LogUtils.d("CylatecMV", "startUpload, item.id=" + it.id + "token申请失败");
                        it.imgStatus = 3;
                        mView.sampleAdapter.notifyDataChangedToRefresh();
                    }
                }

                // Completes as soon as every upload has been started, not when they finish;
                // results only arrive through the callbacks.
                subscriber.onCompleted();
            }
        };
        // Work runs on Schedulers.io() and is unsubscribed when the activity is destroyed. An
        // exception thrown in call reaches the empty onError and is dropped.
        Observable.create(onSubscribe)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(((BaseActivity) mView.getActivity()).bindUntilEvent(ActivityEvent.DESTROY))
                .subscribe(new Subscriber<Boolean>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onNext(Boolean aBoolean) {

                    }

                    @Override
                    public void onStart(){
                        super.onStart();
                        for (PicOrWordItem it : itemList) {
                            it.imgStatus = 2;
                        }

                        mView.sampleAdapter.notifyDataChangedToRefresh();
                    }
                });
    }


    /**
     * Nothing sets the flag back to false, so this presenter stays cancelled; SceneFragment
     * creates a new one in onCreateView.
     */
    public void stopUpload() {
        isCanceled = true;
    }
}
