/*
 * Runs the edit screen's server requests and feeds the results back into EditMainActivity. Each
 * public method builds parameters, either the base map from CylaTecUtils or a JSON request body,
 * and passes them with a CustomSubscriber to the shared HTTP repository. The subscriber checks
 * that the reply code equals the string "200" before using the data, and otherwise mostly shows
 * the reply's msg as a toast. getEditItem chains into getCurrentMusic once the edit item arrives.
 * saveSceneList shows a success dialog that closes itself after a delay and may then finish the
 * activity. The activity passed to the constructor is the only state, and every callback acts on
 * it.
 */
package com.cylatec.mv.modules.mainpage.edit;

import com.google.gson.Gson;
import com.cylatec.mv.R;
import com.cylatec.mv.modules.data.DataRepository;
import com.cylatec.mv.modules.data.beans.NewBaseResponseBean;
import com.cylatec.mv.modules.data.remote.http.CustomSubscriber;
import com.cylatec.mv.modules.loginregister.UserInfoItem;
import com.cylatec.mv.modules.mainpage.edit.music.CurrentMusicItem;
import com.cylatec.mv.modules.mainpage.edit.scene.SceneItem;
import com.cylatec.mv.modules.mainpage.edit.words.SaveSceneListRequest;
import com.cylatec.mv.utils.CylaTecUtils;
import com.cylatec.mv.utils.LogUtils;
import com.cylatec.mv.views.dialog.SaveSuccessDialog;
import com.trello.rxlifecycle.ActivityEvent;

import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.RequestBody;
import okhttp3.MediaType;

import rx.android.schedulers.AndroidSchedulers;
import rx.Observable;
import rx.functions.Action1;

public class EditMainPresenter {

    /**
     * Set once in the constructor. It is used both as the context for requests (myActivity) and as
     * the target of UI updates.
     */
    private EditMainActivity mView;

    public EditMainPresenter(EditMainActivity view) {
        this.mView = view;
    }

    /**
     * Shows the loading dialog, then requests the edit item for videoCode. On a "200" reply it
     * updates the UI and requests the current music. A non-"200" reply only closes the dialog and
     * shows nothing.
     */
    public void getEditItem(String videoCode) {
        HashMap<String, String> map = CylaTecUtils.createBaseHashMapForHttp();
        map.put("videoCode", videoCode);
        mView.showLoadingDialog();
        DataRepository.getInstance().getmRemoteDataRepository()
                .getmHttpRemoteDataRepository()
                .getEditItem(mView.myActivity, new CustomSubscriber<NewBaseResponseBean<EditItem>>() {
                    @Override
                    public void onCustomNext(NewBaseResponseBean<EditItem> videoItemBaseResponseBean) {
                        mView.cancelLoadingDialog();
                        if (videoItemBaseResponseBean.code.equals("200")) {
                            mView.updateEditItemInUI(videoItemBaseResponseBean.data);
                            // The music request is keyed by the id in the returned item, not by
                            // the videoCode argument. So it can only start after this reply
                            // arrives.
                            getCurrentMusic(videoItemBaseResponseBean.data.id);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                    }

                    @Override
                    public void stopPullRefreshHandler() {
                    }
                }, map);
    }

    /**
     * Runs without a loading dialog. On success it hands the music item to the activity, and
     * otherwise it shows the server's msg.
     */
    public void getCurrentMusic(String videoId) {
        HashMap<String, String> map = CylaTecUtils.createBaseHashMapForHttp();
        map.put("videoId", videoId);
        DataRepository.getInstance().getmRemoteDataRepository()
                .getmHttpRemoteDataRepository()
                .getCurrentMusicByVideoId(mView.myActivity, new CustomSubscriber<NewBaseResponseBean<CurrentMusicItem>>() {
                    @Override
                    public void onCustomNext(NewBaseResponseBean<CurrentMusicItem> currentMusicItemNewBaseResponseBean) {
                        if (currentMusicItemNewBaseResponseBean.code.equals("200")) {
                            mView.setCurrentMusicItem(currentMusicItemNewBaseResponseBean.data);
                        } else {
                            mView.showToast(currentMusicItemNewBaseResponseBean.msg);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                    }

                    @Override
                    public void stopPullRefreshHandler() {

                    }
                }, map);
    }

    /**
     * Sends the scene list in two layers of JSON. The list is first turned into a JSON string.
     * That string is placed in SaveSceneListRequest together with videoId and useTemplate, and
     * then the whole request is serialized again. The scenes therefore reach the server as an
     * escaped JSON string inside the outer JSON object.
     */
    public void saveSceneList(String videoId, List<SceneItem> sceneList, boolean needFinish, int useTemplate) {
        Gson gson = new Gson();
        String sceneString = gson.toJson(sceneList);
        SaveSceneListRequest saveSceneListRequest = new SaveSceneListRequest(videoId, sceneString, useTemplate);
        String sceneString2 = gson.toJson(saveSceneListRequest);
        LogUtils.d("editlog", "sceneList=" + sceneString2);
        // The body is posted as raw UTF-8 JSON, not as form fields like the map-based calls.
        MediaType JSON = MediaType.parse("application/json;charset=UTF-8");
        RequestBody body = RequestBody.create(JSON, sceneString2);
        DataRepository.getInstance().getmRemoteDataRepository()
                .getmHttpRemoteDataRepository()
                .saveSceneList(mView.myActivity, new CustomSubscriber<NewBaseResponseBean<String>>() {
                    @Override
                    public void onCustomNext(NewBaseResponseBean<String> videoItemBaseResponseBean) {
                        if (videoItemBaseResponseBean.code.equals("200")) {
                            // The dialog variable is final so that the timer callback below can
                            // reach it.
                            final SaveSuccessDialog saveSuccessDialog = new SaveSuccessDialog.Builder(mView)
                                    .setIconRes(R.drawable.icon_save_success)
                                    .setMessage("保存成功")
                                    .build();
                            saveSuccessDialog.show();
                            // close the dialog after 1.5s, unless the activity is destroyed first
                            Observable.timer(1500L, TimeUnit.MILLISECONDS)

                                    .observeOn(AndroidSchedulers.mainThread()).compose(mView.bindUntilEvent(ActivityEvent.DESTROY))
                                    .subscribe(new Action1<Long>() {
                                        @Override
                                        public void call(Long aLong) {
                                            // Checking isShowing skips dismiss when the dialog has
                                            // already been closed, for example by the user.
                                            if (saveSuccessDialog != null && saveSuccessDialog.isShowing()) {
                                                saveSuccessDialog.dismiss();
                                            }
                                            // The activity is finished only after the dialog has
                                            // been dismissed, about 1.5 seconds after success. The
                                            // timer is bound to DESTROY, so if the activity is
                                            // destroyed first, neither the dismiss nor the finish
                                            // runs.
                                            if (needFinish) {
                                                mView.finish();
                                            }
                                        }
                                    });
                        } else {
                            mView.showToast(videoItemBaseResponseBean.msg);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                    }

                    @Override
                    public void stopPullRefreshHandler() {

                    }
                }, body);
    }

    /**
     * The map is turned into a JSON body with hashMap2JsonBody instead of being sent as a map.
     * Success is silent: it just closes the loading dialog.
     */
    public void createNewVideo(String videoId) {
        HashMap<String, String> map = CylaTecUtils.createBaseHashMapForHttp();
        map.put("videoId", videoId);
        mView.showLoadingDialog();
        DataRepository.getInstance().getmRemoteDataRepository()
                .getmHttpRemoteDataRepository()
                .createNewVideo(mView.myActivity, new CustomSubscriber<NewBaseResponseBean<String>>() {
                    @Override
                    public void onCustomNext(NewBaseResponseBean<String> stringNewBaseResponseBean) {
                        mView.cancelLoadingDialog();
                        if (!stringNewBaseResponseBean.code.equals("200")) {
                            mView.showToast(stringNewBaseResponseBean.msg);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                    }

                    @Override
                    public void stopPullRefreshHandler() {

                    }
                }, CylaTecUtils.hashMap2JsonBody(map));
    }

    /**
     * Builds the same two-layer JSON body as saveSceneList, but it uses the two-argument
     * SaveSceneListRequest constructor, so no useTemplate value is passed. It also shows a loading
     * dialog while the request runs.
     */
    public void exportNewVideo(String videoId, List<SceneItem> sceneList) {
        Gson gson = new Gson();
        String sceneString = gson.toJson(sceneList);
        SaveSceneListRequest saveSceneListRequest = new SaveSceneListRequest(videoId, sceneString);
        String sceneString2 = gson.toJson(saveSceneListRequest);
        LogUtils.d("editlog", "sceneList=" + sceneString2);
        MediaType JSON = MediaType.parse("application/json;charset=UTF-8");
        RequestBody body = RequestBody.create(JSON, sceneString2);
        mView.showLoadingDialog();
        DataRepository.getInstance().getmRemoteDataRepository()
                .getmHttpRemoteDataRepository()
                .exportNewVideo(mView.myActivity, new CustomSubscriber<NewBaseResponseBean<String>>() {
                    @Override
                    public void onCustomNext(NewBaseResponseBean<String> videoItemBaseResponseBean) {
                        mView.cancelLoadingDialog();
                        if (videoItemBaseResponseBean.code.equals("200")) {
                            // The activity decides what a finished export does. This presenter
                            // only reports it.
                            mView.exportSuccess();
                        } else {
                            mView.showToast(videoItemBaseResponseBean.msg);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                    }

                    @Override
                    public void stopPullRefreshHandler() {

                    }
                }, body);
    }

    /**
     * Sends only the base parameters. The activity is updated only when the code is "200" and data
     * is non-null. Any other reply is ignored without a toast.
     */
    public void getUserInfo() {
        HashMap<String, String> map = CylaTecUtils.createBaseHashMapForHttp();
        DataRepository.getInstance().getmRemoteDataRepository()
                .getmHttpRemoteDataRepository()
                .getUserInfo(mView.myActivity, new CustomSubscriber<NewBaseResponseBean<UserInfoItem>>() {
                    @Override
                    public void onCustomNext(NewBaseResponseBean<UserInfoItem> userInfoItemNewBaseResponseBean) {
                        if (userInfoItemNewBaseResponseBean.code.equals("200")
                                && userInfoItemNewBaseResponseBean.data != null ) {
                            mView.updateUserInfoInUI(userInfoItemNewBaseResponseBean.data);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                    }

                    @Override
                    public void stopPullRefreshHandler() {

                    }
                }, map);
    }

}
