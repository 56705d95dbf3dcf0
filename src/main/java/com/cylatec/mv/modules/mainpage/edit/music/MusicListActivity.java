/*
 * Shows the music tracks for one video, whose id comes from the intent, and lets the user preview
 * tracks and choose one. onCreate reads the video id and current music, creates MusicListPresenter
 * and requests the first page. The public methods updateMusicListInUI, stopRefreshUI and
 * setUsingItem take in list results and the chosen music. Row state lives in each MusicItem's
 * isPlaying and isUsing flags, and lastestPlayingItem and lastestUsingItem remember the last
 * marked row so its flag can be cleared when another row is chosen. Previews play through the
 * shared MediaPlayerManager, which is stopped when the activity is destroyed.
 */
package com.cylatec.mv.modules.mainpage.edit.music;

import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.OnClick;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.cylatec.mv.R;
import com.cylatec.mv.base.BaseActivity;
import com.cylatec.mv.modules.musicplay.MediaPlayerManager;
import com.cylatec.mv.views.dialog.CommonAlertDialog;
import com.cylatec.mv.views.titlebar.TitlebarUtils;
import com.jwenfeng.library.pulltorefresh.PullToRefreshLayout;
import com.jwenfeng.library.pulltorefresh.RefreshListener;

import java.util.List;

public class MusicListActivity extends BaseActivity {
    /**
     * Built from the intent's defaultAudio; it is put at the head of the list on refresh loads
     * only.
     */
    private MusicItem defaultMusicItemInTop;
    @BindView(R.id.recyclerView_refresh)
    PullToRefreshLayout recyclerView_refresh;

    @BindView(android.R.id.list)
    RecyclerView recyclerView;

    @BindView(R.id.tv_current_music)
    TextView tv_current_music;

    @BindView(R.id.iv_no_setmusic)
    ImageView iv_no_setmusic;

    /**
     * The row last marked as in use or playing, so its flag can be reset without scanning the
     * whole list.
     */
    private MusicItem lastestUsingItem, lastestPlayingItem;

    private MusicListPresenter mPresenter;
    SampleAdapter sampleAdapter;

    private String videoId;
    private CurrentMusicItem currentMusicItem;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_music_list);
        videoId = getIntent().getStringExtra("KEY_CURRENT_VIDEO_ID");
        currentMusicItem = (CurrentMusicItem) getIntent().getSerializableExtra("KEY_CURRENT_MUSIC");
        // Without the extra the video counts as having no music yet.
        if(currentMusicItem == null){
            currentMusicItem = new CurrentMusicItem();
        }
        // Returns before the presenter and views are set up; the later callbacks, refresh and
        // destroy all rely on those, and the click handler checks for the presenter.
        if(TextUtils.isEmpty(videoId)){
            showToast("视频为空");
            return;
        }
        mPresenter = new MusicListPresenter(MusicListActivity.this);
        initTitleView();
        initViews();

        mPresenter.getMusicList(true);

        // When the current audio has no url or title, setUsingItem(null) sets audio to null and
        // shows the no-music icon, so later list loads mark no row as in use.
        if(currentMusicItem == null || currentMusicItem.audio == null || TextUtils.isEmpty(currentMusicItem.audio.url) || TextUtils.isEmpty(currentMusicItem.audio.title)){
            setUsingItem(null);
        }
        tv_current_music.setText("当前设置音乐："+(currentMusicItem ==null || currentMusicItem.audio == null || TextUtils.isEmpty(currentMusicItem.audio.url) || TextUtils.isEmpty(currentMusicItem.audio.title) ? "暂无" : currentMusicItem.audio.title));

        // The default track becomes a MusicItem here; its isDefault flag is set when it is put
        // into a refreshed list.
        if(currentMusicItem != null && currentMusicItem.defaultAudio != null) {
            defaultMusicItemInTop = new MusicItem();
            defaultMusicItemInTop.id = currentMusicItem.defaultAudio.musicId;
            defaultMusicItemInTop.title = currentMusicItem.defaultAudio.title;
            defaultMusicItemInTop.duration = currentMusicItem.defaultAudio.duration;
            defaultMusicItemInTop.url = currentMusicItem.defaultAudio.url;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the shared player so a preview does not keep playing after the screen closes.
        MediaPlayerManager.getInstance().stop();
    }

    private void initTitleView() {
        TitlebarUtils.initTitleBar(myActivity,"编辑-选择音乐");
    }

    private void initViews() {
        // Stays hidden until setUsingItem(null) reports that no music is set.
        iv_no_setmusic.setVisibility(View.INVISIBLE);

        // A pull-to-refresh asks the presenter for a fresh list (true); load-more asks for the
        // next part (false).
        recyclerView_refresh.setRefreshListener(new RefreshListener() {
            @Override
            public void refresh() {
                mPresenter.getMusicList(true);
            }

            @Override
            public void loadMore() {
                mPresenter.getMusicList(false);
            }
        });
        LinearLayoutManager layoutManager = new LinearLayoutManager(myActivity, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        sampleAdapter = new SampleAdapter();
        sampleAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // Tapping a row starts a preview of that track.
                MusicItem item = (MusicItem) adapter.getItem(position);
                setPlayingItem(item);
            }
        });
        recyclerView.setAdapter(sampleAdapter);
        View emptyView = LayoutInflater.from(getActivity()).inflate(R.layout.layout_default_list_empty, null);
        sampleAdapter.setEmptyView(emptyView);
    }

    /**
     * musicItem must not be null, because its url is read for playback. The previously playing row
     * goes back to 0 even if it was paused (2), so only one row shows a play state at a time.
     */
    private void setPlayingItem(MusicItem musicItem){
        if(lastestPlayingItem !=  null){
            lastestPlayingItem.isPlaying = 0;
        }
        if(musicItem != null){
            musicItem.isPlaying = 1;
        }
        lastestPlayingItem = musicItem;
        MediaPlayerManager.getInstance().playMusic(musicItem.url);
        sampleAdapter.notifyDataChangedToRefresh();
    }

    /**
     * 外部设置使用音乐
     *
     */
    public void setUsingItem(MusicItem musicItem){
        if(lastestUsingItem !=  null){
            lastestUsingItem.isUsing = false;
        }
        if(musicItem != null){
            musicItem.isUsing = true;
            if(currentMusicItem.audio != null){
                currentMusicItem.audio.url = musicItem.url;
                currentMusicItem.audio.title = musicItem.title;
                currentMusicItem.audio.duration = musicItem.duration;
                currentMusicItem.audio.musicId = musicItem.id;
            }else{
                currentMusicItem.audio = new CurrentMusicItem.AudioBean();
                currentMusicItem.audio.url = musicItem.url;
                currentMusicItem.audio.title = musicItem.title;
                currentMusicItem.audio.duration = musicItem.duration;
                currentMusicItem.audio.musicId = musicItem.id;
            }
            for (MusicItem item : sampleAdapter.getData()) {
                if(currentMusicItem != null && currentMusicItem.audio != null) {
                    // Matching needs both title and url to be equal, so two rows with the same
                    // title and url are both marked in use.
                    if(item.title.equals(currentMusicItem.audio.title) && item.url.equals(currentMusicItem.audio.url)){
                        item.isUsing = true;
                    }else{
                        item.isUsing = false;
                    }
                }
            }
        }else{
            // The music is cleared, so a later refresh marks no track in use.
            currentMusicItem.audio = null;
        }
        tv_current_music.setText("当前设置音乐："+(musicItem ==null ? "暂无" : musicItem.title));
        iv_no_setmusic.setVisibility(musicItem == null ? View.VISIBLE : View.INVISIBLE);
        lastestUsingItem = musicItem;
        sampleAdapter.notifyDataChangedToRefresh();
    }

    /**
     * Ends both the refresh and the load-more indicators, whichever one is active.
     */
    public void stopRefreshUI(){
        recyclerView_refresh.finishRefresh();
        recyclerView_refresh.finishLoadMore();
    }

    /**
     * 更新UI
     * @param list
     * @param isRefreshRequest 是否是刷新请求
     */
    public void updateMusicListInUI(List<MusicItem> list, boolean isRefreshRequest){
        // On a refresh the default track is inserted at index 0 so it heads the new list; on
        // load-more it is not added again. list must be non-null here, because the insert runs
        // before the null check below.
        if(isRefreshRequest && defaultMusicItemInTop != null && !TextUtils.isEmpty(defaultMusicItemInTop.title) && !TextUtils.isEmpty(defaultMusicItemInTop.url)) {
            list.add(0, defaultMusicItemInTop);
            defaultMusicItemInTop.isDefault = true;
        }
        if(list == null || currentMusicItem == null){
            //no change
        }else {
            for (MusicItem item : list) {
                // Rows are re-marked only when the current audio has both a url and a title;
                // otherwise the flags stay as received. The matching row becomes lastestUsingItem
                // so a later setUsingItem clears it.
                if (currentMusicItem.audio != null && !TextUtils.isEmpty(currentMusicItem.audio.url) && !TextUtils.isEmpty(currentMusicItem.audio.title)) {
                    if(item.title.equals(currentMusicItem.audio.title) && item.url.equals(currentMusicItem.audio.url)){
                        item.isUsing = true;
                        lastestUsingItem = item;
                    }else{
                        item.isUsing = false;
                    }
                }
            }
        }
        // A refresh replaces the adapter's data, while load-more appends to it.
        if(isRefreshRequest) {
            sampleAdapter.setNewData(list);
        }else{
            sampleAdapter.addData(list);
        }
    }

    public class SampleAdapter extends BaseQuickAdapter<MusicItem, BaseViewHolder> {

        public SampleAdapter() {
            super(R.layout.layout_item_music);
        }

        /**
         * Notifying RecyclerView while it computes layout throws IllegalStateException, so the
         * notification is retried every 10 ms until layout is done. Nothing happens if
         * recyclerView is null.
         */
        public void notifyDataChangedToRefresh() {
            if (recyclerView != null) {
                if (recyclerView.isComputingLayout()) {
                    recyclerView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            notifyDataChangedToRefresh();
                        }
                    }, 10);
                } else {
                    this.notifyDataSetChanged();
                }
            }
        }

        @Override
        protected void convert(BaseViewHolder helper, final MusicItem item) {
            final ImageView ivPlayingPaused = helper.getView(R.id.iv_playing_paused);
            final ProgressBar ivPlayingShow = helper.getView(R.id.iv_playing_show);
            final TextView tv_is_default = helper.getView(R.id.tv_is_default);
            final ImageView ivPlayStatus = helper.getView(R.id.iv_play_status);
            final TextView tv_use_status = helper.getView(R.id.tv_use_status);
            //是否是默认音乐
            tv_is_default.setVisibility(item.isDefault ? View.VISIBLE : View.INVISIBLE);
            helper.setText(R.id.tv_name, item.title);
            // isPlaying 1 shows the progress bar and a pause button, 2 shows the paused marker,
            // and 0 hides both; the button shows the play icon unless the state is 1.
            ivPlayingShow.setVisibility(item.isPlaying==1?View.VISIBLE:View.INVISIBLE);
            ivPlayingPaused.setVisibility(item.isPlaying==2?View.VISIBLE:View.INVISIBLE);
            ivPlayStatus.setImageResource(item.isPlaying==1?R.drawable.icon_pause:R.drawable.icon_play);
            ivPlayStatus.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The button cycles the state. From 0, setPlayingItem starts this track and
                    // resets the previous one. From 1, the player pauses and the state becomes 2.
                    // From 2, the player resumes and the state becomes 1.
                    if(item.isPlaying==0) {
                        setPlayingItem(item);
                    }else if(item.isPlaying==1) {
                        MediaPlayerManager.getInstance().pause();
                        item.isPlaying = 2;
                        SampleAdapter.this.notifyDataChangedToRefresh();
                    }else if(item.isPlaying==2){
                        item.isPlaying = 1;
                        SampleAdapter.this.notifyDataChangedToRefresh();
                        MediaPlayerManager.getInstance().resume();
                    }
                }
            });
            tv_use_status.setTextColor(item.isUsing ? Color.parseColor("#FFFFFF") : Color.parseColor("#626262"));
            tv_use_status.setText(item.isUsing ? "使用中" : "使用");
            tv_use_status.setBackgroundResource(item.isUsing ? R.drawable.music_use_bg_shape_choosed : R.drawable.music_use_bg_shape_normal);
            helper.getView(R.id.ll_use_status).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only a row not already in use reacts. The preview is paused and the
                    // presenter is asked to set this track for the video; taps on the row in use
                    // are ignored.
                    if(!item.isUsing) {
                        MediaPlayerManager.getInstance().pause();
                        mPresenter.setMusic(item, videoId);
                    }
                }
            });
        }
    }

    /**
     * Confirm closes the screen. The no-music option asks the presenter to clear the video's
     * music. Custom music shows a notice dialog whose button does nothing further.
     */
    @OnClick({R.id.btn_confirm, R.id.ll_no_set_music, R.id.tv_custom_music})
    public void onClickView(View view){
        switch (view.getId()){
            case R.id.btn_confirm:
                myActivity.finish();
                break;
            case R.id.ll_no_set_music:
                // mPresenter is null when onCreate returned early for an empty video id.
                if(mPresenter != null) {
                    mPresenter.setMusic(null, videoId);
                }
                break;
            case R.id.tv_custom_music:
                new CommonAlertDialog.Builder(myActivity)
                        .setTitleString("")
                        .setContentString("请使用电脑访问v.mvsite.example，进行自定义音乐上传")
                        .setCallBack("确认", new CommonAlertDialog.BtnCallBackInterface() {
                            @Override
                            public void submitCallBack() {
                            }
                        }).build().show();
                break;
        }
    }
}
