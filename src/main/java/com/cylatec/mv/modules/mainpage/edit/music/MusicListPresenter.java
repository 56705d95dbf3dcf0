/*
 * Loads the paged music catalogue and applies a chosen track to a video for MusicListActivity,
 * handing every result back through the activity's UI methods. getMusicList keeps the page number
 * in currentPage across calls: a fresh load restarts at page 1, and a load-more advances it before
 * sending and rolls it back if the request fails or is refused. setMusic posts the track's fields
 * as a JSON body and, on success, tells the view which item is now in use.
 */
package com.cylatec.mv.modules.mainpage.edit.music;

import com.cylatec.mv.modules.data.DataRepository;
import com.cylatec.mv.modules.data.beans.NewBasePageListBean;
import com.cylatec.mv.modules.data.beans.NewBaseResponseBean;
import com.cylatec.mv.modules.data.remote.http.CustomSubscriber;
import com.cylatec.mv.utils.CylaTecUtils;

import java.util.HashMap;

public class MusicListPresenter {

    private MusicListActivity mView;
    private int currentPage=1;

    public MusicListPresenter(MusicListActivity mView) {
        this.mView = mView;
    }

    /**
     * A refresh resets the page: after pages 1 to 3 were loaded, isNew true requests page 1, while
     * false requests page 4. The page moves before the request is sent, so overlapping calls each
     * shift it.
     */
    public void getMusicList(final boolean isNew) {
        if (isNew) {
            currentPage = 1;
        } else {
            currentPage++;
        }
        // Asks for every category, 20 items per page, with the page number sent as a string.
        HashMap<String, String> hashMap = CylaTecUtils.createBaseHashMapForHttp();
        hashMap.put("cat", "all");
        hashMap.put("page", currentPage + "");
        hashMap.put("limit", "20");
        DataRepository.getInstance().getmRemoteDataRepository().getmHttpRemoteDataRepository()
                .getMusicList(mView.myActivity, new CustomSubscriber<NewBaseResponseBean<NewBasePageListBean<MusicItem>>>() {
                    @Override
                    public void onCustomNext(NewBaseResponseBean<NewBasePageListBean<MusicItem>> newBaseResponse) {
                        // The refresh indicator stops on any reply, success or not.
                        mView.stopRefreshUI();
                        // Only the string code "200" counts as success; any other code shows the
                        // server message and leaves the list and its page unchanged.
                        if (newBaseResponse.code.equals("200")) {
                            mView.updateMusicListInUI(newBaseResponse.data.data, isNew);
                            int current_page = newBaseResponse.data.current_page;
                            int last_page = newBaseResponse.data.last_page;
                        } else {
                            mView.showToast(newBaseResponse.msg);
                            // As in onError, a refused load-more asks for the same page next time.
                            if (currentPage>1){
                                currentPage--;
                            }
                        }
                    }

                    @Override
                    public void onError(java.lang.Throwable e) {
                        super.onError(e);
                        // Undoes the advance made for a failed load-more: page 4 failing leaves
                        // currentPage at 3, so the next load-more retries page 4. A failed page 1
                        // stays at 1.
                        if (currentPage>1){
                            currentPage--;
                        }
                        mView.stopRefreshUI();
                    }

                    @Override
                    public void stopPullRefreshHandler() {
                        // The subscriber's own stop hook also ends the refresh indicator.
                        mView.stopRefreshUI();
                    }
                }, hashMap);
    }

    /**
     * A null musicItem sends empty strings for all four track fields, and on success setUsingItem
     * then receives null.
     */
    public void setMusic(final MusicItem musicItem, String selectId) {
        HashMap<String, String> hashMap = CylaTecUtils.createBaseHashMapForHttp();
        if (musicItem==null){
            hashMap.put("url","");
            hashMap.put("duration","");
            hashMap.put("name","");
            hashMap.put("musicId","");
        }else {
            hashMap.put("url",musicItem.url);
            hashMap.put("duration",musicItem.duration);
            hashMap.put("name",musicItem.title);
            hashMap.put("musicId",musicItem.id);
        }
        hashMap.put("videoId",selectId);
        // Unlike getMusicList's plain parameter map, this request sends the map converted to a
        // JSON body.
        DataRepository.getInstance().getmRemoteDataRepository().getmHttpRemoteDataRepository()
                .setMusic(mView.myActivity, new CustomSubscriber<NewBaseResponseBean<String>>() {
                    @Override
                    public void onCustomNext(NewBaseResponseBean<String> newBaseResponse) {
                        if (newBaseResponse.code.equals("200")) {
                            mView.setUsingItem(musicItem);
                        } else {
                            mView.showToast(newBaseResponse.msg);
                        }
                    }

                    @Override
                    public void stopPullRefreshHandler() {

                    }

                    @Override
                    public void onError(java.lang.Throwable e) {
                        super.onError(e);
                    }

                },CylaTecUtils.hashMap2JsonBody(hashMap));
    }
}
