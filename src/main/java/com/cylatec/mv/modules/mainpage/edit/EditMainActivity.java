/*
 * Lets the user edit one video's scenes and music, then save or export it. onCreate reads the
 * video code, creates the presenter and asks it for the edit item and the user info.
 * updateEditItemInUI stores the item and builds three views: a thumbnail slide pager, a drawer
 * list of scene titles, and a non-swipeable pager holding one SceneFragment per scene.
 * onNewSceneItenSelected keeps these in step by flagging one SceneItem as selected and moving both
 * pagers to its index. Per-scene edit flags, the music-change flag from setCurrentMusicItem and
 * the stored user info decide what save, export and back do.
 */
package com.cylatec.mv.modules.mainpage.edit;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.OnClick;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.cylatec.mv.R;
import com.cylatec.mv.base.BaseActivity;
import com.cylatec.mv.modules.loginregister.UserInfoItem;
import com.cylatec.mv.modules.mainpage.edit.music.CurrentMusicItem;
import com.cylatec.mv.modules.mainpage.edit.music.MusicListActivity;
import com.cylatec.mv.modules.mainpage.edit.scene.AutoSlideCircleViewPagerAdapter;
import com.cylatec.mv.modules.mainpage.edit.scene.SceneFragment;
import com.cylatec.mv.modules.mainpage.edit.scene.SceneItem;
import com.cylatec.mv.modules.mainpage.menbercenter.MemberCenterH5Activity;
import com.cylatec.mv.modules.videoplay.VideoPlayerDialog;
import com.cylatec.mv.utils.CommonUtils;
import com.cylatec.mv.utils.LogUtils;
import com.cylatec.mv.views.dialog.CommonAskConfirmDialog;
import com.cylatec.mv.views.titlebar.CustomTitleBar;
import com.cylatec.mv.views.titlebar.TitlebarUtils;
import com.cylatec.mv.views.viewpage.CustomViewPager;
import com.cylatec.mv.views.viewpage.MyFragmentAdapter;

import java.util.ArrayList;
import java.util.List;

public class EditMainActivity extends BaseActivity {

    @BindView(R.id.title_bar)
    CustomTitleBar title_bar;

    @BindView(R.id.tab_music)
    TextView tab_music;
    @BindView(R.id.tab_example)
    TextView tab_example;
    @BindView(R.id.tab_save)
    TextView tab_save;
    @BindView(R.id.tab_export)
    TextView tab_export;
    @BindView(android.R.id.list)
    RecyclerView recyclerView;

    @BindView(R.id.mViewPager)
    CustomViewPager mViewPager;

    @BindView(R.id.mSlideViewPager)
    CustomViewPager mSlideViewPager;


    @BindView(R.id.id_drawerLayout)
    DrawerLayout mDrawerLayout;

    @BindView(R.id.iv_show_slidemenu)
    ImageView iv_show_slidemenu;

    @BindView(R.id.tv_slide_view_left)
    View tv_slide_view_left;
    @BindView(R.id.tv_slide_view_right)
    View tv_slide_view_right;
    @BindView(R.id.right_slide_layout)
    View right_slide_layout;


    /**
     * Read from the launching intent, then passed to the presenter and to every SceneFragment.
     */
    private String videoCode;
    SampleAdapter sampleAdapter;

    private MyFragmentAdapter myFragmentAdapter;
    /**
     * Filled by initViews in scene order and handed to the main pager's adapter.
     */
    private List<Fragment> mFragmentList = new ArrayList<>();
    /**
     * Null until updateEditItemInUI runs; onResume and the click handlers check it before using
     * it.
     */
    private EditItem editItem;
    AutoSlideCircleViewPagerAdapter myViewPagerAdapter;

    //音乐编辑后，用于判断是否需要去保存音乐的变化
    private CurrentMusicItem currentMusicItem;
    private boolean isMusicEdited = false;

    /**
     * The scene whose isSelected flag is currently true; it is compared by identity, so
     * reselecting the same scene does nothing.
     */
    private SceneItem choosedSceneItem;
    private EditMainPresenter mPresenter;
    /**
     * Stays null until updateUserInfoInUI runs, and export then treats the user as a non-member.
     */
    private UserInfoItem userInfoItem;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_mv_main);

        // The extra is read as a Serializable and cast, so it must be a String.
        videoCode = (String) getIntent().getSerializableExtra("KEY_EDIT_VIDEO_CODE");
        // Without a code the screen stays empty, because no presenter is created and no views are
        // built.
        if (TextUtils.isEmpty(videoCode)) {
            showToast("videoCode为空");
            return;
        }
        mPresenter = new EditMainPresenter(this);

        initTitleView();
        // Scene views are built only once the edit item arrives through updateEditItemInUI.
        mPresenter.getEditItem(videoCode);
        mPresenter.getUserInfo();
    }

    @Override
    protected void onResume() {
        super.onResume();
        //每次回到主页面后，需要再获取CurrentMusic
        if (editItem != null && !TextUtils.isEmpty(editItem.id)) {
            // Skipped until an edit item with an id is stored; after that, every resume, such as
            // coming back from the music list, asks for the current music again.
            mPresenter.getCurrentMusic(editItem.id);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode != Activity.RESULT_OK) {
            return;
        }


    }

    private void initTitleView() {
        // initViews later sets title_bar to "编辑-" followed by the item's title.
        TitlebarUtils.initTitleBar(myActivity, "编辑-星禾影像");
    }

    /**
     * Requires editItem and its sceneData to be non-null. The thumbnail list and the drawer list
     * follow sceneData order index for index, so a position from either one addresses the same
     * scene.
     */
    private void initViews() {
        title_bar.setTitle("编辑-" + editItem.title);

        List<String> sceneThumbList = new ArrayList<>();
        for (SceneItem sceneItem1 : editItem.sceneData) {
            sceneThumbList.add(sceneItem1.thumb);
        }

        mSlideViewPager.setPageMargin(CommonUtils.dip2px(20));
        // Pages keep their full width and only shrink vertically and drop lower as they move from
        // the centre. At position 0 a page has scale 1.0 and offset 0; at 0.5 it has 0.7 + 0.5 *
        // 0.3 = 0.85 and sits 8dp lower; at 1 it has 0.7 and sits 16dp lower.
        mSlideViewPager.setPageTransformer(true, new ViewPager.PageTransformer() {

            float PAGE_MIN_SCALE = 0.7f;
            float PAGE_MAX_SCALE = 1.0f;
            int PAGE_MAX_TRANS_Y = CommonUtils.dip2px(16f);
            int PAGE_MIN_TRANS_Y = CommonUtils.dip2px(0f);

            @Override
            public void transformPage(@NonNull View page, float position) {
                if (position <= 1) {
                    // [-Infinity,1]
                    float scaleFactor = PAGE_MIN_SCALE + (1 - Math.abs(position)) * (PAGE_MAX_SCALE - PAGE_MIN_SCALE);
                    page.setScaleX(PAGE_MAX_SCALE);
                    page.setScaleY(scaleFactor);
                } else {
                    // (1,+Infinity]
                    // This page is way off-screen to the right.
                    page.setScaleX(PAGE_MAX_SCALE);
                    // Pages past position 1 stay at the minimum scale, while the translation below
                    // keeps growing, for example 32dp at position 2.
                    page.setScaleY(PAGE_MIN_SCALE);
                }

                float yTrans = PAGE_MIN_TRANS_Y + (PAGE_MAX_TRANS_Y - PAGE_MIN_TRANS_Y) * Math.abs(position);
                page.setTranslationY((int) yTrans);
            }
        });
        myViewPagerAdapter = new AutoSlideCircleViewPagerAdapter(myActivity, mSlideViewPager, sceneThumbList);
        myViewPagerAdapter.setAutoSlide(false);
        mSlideViewPager.setAdapter(myViewPagerAdapter);
        // Choosing an item inside the adapter only moves the slide pager; the page-selected
        // callback below then syncs the rest of the screen.
        myViewPagerAdapter.setOnItemChoosedChangeListener(new AutoSlideCircleViewPagerAdapter.OnItemChoosedChangeListener() {
            @Override
            public void onItemSelected(int itemNum) {
                mSlideViewPager.setCurrentItem(itemNum);
            }
        });

        mSlideViewPager.setNoScroll(false);
        // An offscreen limit equal to the scene count keeps every thumbnail page attached instead
        // of recreating pages as the user moves.
        mSlideViewPager.setOffscreenPageLimit(sceneThumbList.size());

        //滑动之后
        mSlideViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {
            }

            @Override
            public void onPageSelected(int position) {
                // The sync runs 200 ms after the page is selected and without animation. When a
                // page change was started by onNewSceneItenSelected itself, the callback ends at
                // that method's identity check, so it does not loop.
                mSlideViewPager.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        onNewSceneItenSelected(position, false);
                    }
                }, 200);

            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });

        recyclerView.setLayoutManager(new LinearLayoutManager(myActivity));
        sampleAdapter = new SampleAdapter();
        // The adapter holds the same SceneItem objects, so convert sees the isSelected flags set
        // by onNewSceneItenSelected.
        sampleAdapter.setNewData(editItem.sceneData);
        //设置点击事件
        sampleAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {

                SceneItem sceneItem = (SceneItem) adapter.getItem(position);
                // Drawer taps move the pagers with animation, unlike swipes, which are synced from
                // the slide pager without it.
                onNewSceneItenSelected(position, true);

                //选中之后，关闭滑动抽屉
                mDrawerLayout.closeDrawer(Gravity.RIGHT);


            }
        });
        recyclerView.setAdapter(sampleAdapter);


        // Null scenes are skipped here and get no fragment.
        for (SceneItem sceneItem : editItem.sceneData) {
            if (sceneItem == null) {
                continue;
            }

            SceneFragment sceneFragment = new SceneFragment();
            sceneFragment.setSceneItem(sceneItem);
            sceneFragment.setVideoCode(videoCode);
            mFragmentList.add(sceneFragment);
        }
        androidx.fragment.app.FragmentManager fragmentManager = getSupportFragmentManager();
        myFragmentAdapter = new MyFragmentAdapter(fragmentManager, mFragmentList);
        // An offscreen limit equal to the fragment count keeps every scene fragment attached
        // rather than recreated when the page changes.
        mViewPager.setOffscreenPageLimit(mFragmentList.size());
        mViewPager.setAdapter(myFragmentAdapter);
        mViewPager.setNoScroll(true);//不能滑动
        // Selects the first scene so that one item is flagged and both pagers start at index 0.
        onNewSceneItenSelected(0, false);

    }

    /**
     * Entry point for the loaded edit item: it stores the item and builds all scene views from it.
     */
    public void updateEditItemInUI(EditItem editItem1) {
        this.editItem = editItem1;
        initViews();

    }


    /**
     * isMusicEdited is set once a fetch brings other music than the previous one; no audio counts
     * as no music, so adding or clearing the music is a change too. The first call just stores the
     * item, and a later fetch of the same music leaves an earlier change flagged.
     */
    public void setCurrentMusicItem(CurrentMusicItem currentMusicItem1) {
        if (this.currentMusicItem != null &&
                currentMusicItem1 != null) {
            String oldMusicId = this.currentMusicItem.audio == null ? null : this.currentMusicItem.audio.musicId;
            String newMusicId = currentMusicItem1.audio == null ? null : currentMusicItem1.audio.musicId;
            if (oldMusicId != null &&
                    newMusicId != null) {
                if (!oldMusicId.equals(newMusicId)) {
                    isMusicEdited = true;
                }
            } else {
                // At least one id is null at this point. For example, an old id "a" and a new null
                // id give a non-empty old id, so the flag is set; if both are null or empty, the
                // flag is left unchanged.
                if (!(TextUtils.isEmpty(oldMusicId) &&
                        TextUtils.isEmpty(newMusicId))) {
                    isMusicEdited = true;
                }
            }

        }


        // Stored even when null, so the next non-null item is compared against nothing and sets no
        // flag.
        this.currentMusicItem = currentMusicItem1;

    }


    //当点击item,或者点击滑动条目之后,都需要刷新Item,adapter，和viewPage的item
    private void onNewSceneItenSelected(final int position, final boolean smoothScroll) {
        LogUtils.d("StarClip", "onNewSceneItenSelected, position=" + position + ",smoothScroll=" + smoothScroll);
        // Position must be a valid index into sceneData; callers pass pager positions, drawer
        // positions, or neighbours clamped by onSlideLeftRightClick.
        final SceneItem newChoosedItem = editItem.sceneData.get(position);
        if (newChoosedItem == null) {
            return;
        }

        // This identity check ends the cycle in which moving a pager below fires onPageSelected,
        // which calls back here for the scene already chosen.
        if (choosedSceneItem == newChoosedItem) {
            return;
        }

        // Clearing the old flag first keeps one scene marked at a time, which convert relies on to
        // highlight a single row.
        if (choosedSceneItem != null) {
            choosedSceneItem.isSelected = false;
        }
        choosedSceneItem = newChoosedItem;
        choosedSceneItem.isSelected = true;

        // Uses the helper that waits out RecyclerView layout passes before notifying.
        sampleAdapter.notifyDataChangedToRefresh();


        // Each pager is moved only if it shows another page, so the pager that triggered this call
        // is left alone.
        if (mViewPager != null && mViewPager.getCurrentItem() != position) {
            mViewPager.setCurrentItem(position, smoothScroll);
        }
        if (mSlideViewPager != null && mSlideViewPager.getCurrentItem() != position) {
            mSlideViewPager.setCurrentItem(position, smoothScroll);
        }

    }

    @OnClick({R.id.tv_slide_view_left, R.id.tv_slide_view_right})
    public void onSlideLeftRightClick(View view) {

        // With one scene or none there is nothing to step through.
        if (mSlideViewPager == null || editItem == null || editItem.sceneData.size() <= 1) {
            return;
        }

        int maxSize = editItem.sceneData.size();
        int currentItem = mSlideViewPager.getCurrentItem();
        switch (view.getId()) {
            case R.id.tv_slide_view_left:
                // The arrows stop at the ends instead of wrapping: with 3 scenes, left at index 0
                // and right at index 2 are both ignored.
                if (currentItem <= 0) {
                    return;
                }
                onNewSceneItenSelected(currentItem - 1, true);
                break;
            case R.id.tv_slide_view_right:
                if (currentItem >= maxSize - 1) {
                    return;
                }
                onNewSceneItenSelected(currentItem + 1, true);
                break;
        }
    }

    //判断是否有图片修改过,或者字体修改过，或者入场动画，出场动画，模板修改过
    //或者配乐修改过，需要点击导出之后需要警告并重复渲染
    private boolean checkHasEdited() {
        // True if any scene reports an edit or isMusicEdited has been set.
        boolean isSceneEdited = false;
        if (editItem != null && editItem.sceneData != null && editItem.sceneData.size() > 0) {
            for (int i = 0; i < editItem.sceneData.size(); i++) {
                SceneItem sceneItem = editItem.sceneData.get(i);
                // Every element must be non-null here, because getHasEdited is called on it
                // directly; the flag only ever turns true, so the result is an OR over all scenes.
                if (!isSceneEdited && sceneItem.getHasEdited()) {
                    isSceneEdited = true;
                }
            }

        }

        return isSceneEdited || isMusicEdited;
    }


    @OnClick({R.id.tab_music, R.id.tab_export, R.id.tab_save, R.id.tab_example})
    public void onViewsClick(View view) {

        // Every tab needs the loaded item, so a click before it arrives only shows a toast.
        if (editItem == null) {
            showToast("视频为空");
            return;
        }
        switch (view.getId()) {
            case R.id.tab_music:
                Intent intent2 = new Intent();
                intent2.putExtra("KEY_CURRENT_VIDEO_ID", editItem.id);
                intent2.putExtra("KEY_CURRENT_MUSIC", currentMusicItem);
                // Request code 1; the music list receives the video id and the current music, and
                // the music is fetched again on the next onResume.
                startActivityByExtra(intent2, MusicListActivity.class, 1);
                break;
            case R.id.tab_export:
                //在点击导出的时候，先判断是否有配图没有上传完的
                int firstNotReadyIndex = -1;
                int totalUnreadyCount = 0;
                // Counts images not yet uploaded across all scenes. For example, 2 in the scene at
                // index 1 and 1 in the scene at index 3 give a toast for 3 and a jump to index 1.
                for (int i = 0; i < editItem.sceneData.size(); i++) {
                    SceneItem sceneItem = editItem.sceneData.get(i);
                    if (!sceneItem.isEditReady()) {
                        totalUnreadyCount += sceneItem.getUnReadyCount();
                        if (firstNotReadyIndex == -1) {
                            firstNotReadyIndex = i;
                        }
                    }
                }
                // Both conditions must hold, so a scene that is not ready but reports zero unready
                // images does not block export.
                if (firstNotReadyIndex != -1 && totalUnreadyCount > 0) {
                    showToast(String.format("有%d张图片尚未上传", totalUnreadyCount));
                    onNewSceneItenSelected(firstNotReadyIndex, true);
                    return;
                }

                boolean hasEdited = checkHasEdited();
                // Export goes ahead when the stored edit state is non-zero or something changed in
                // this session; otherwise the render-state branch below applies.
                if (editItem.editState != 0 || hasEdited) {
                    // Missing user info counts as non-member.
                    boolean isMember = userInfoItem == null ? false : userInfoItem.isMemberAccount();
                    if (isMember) {
                        //会员导出不限次数
                        CommonAskConfirmDialog.Builder builder = new CommonAskConfirmDialog.Builder(myActivity)
                                .setTitleString("确认导出视频？")
                                .setContentString("")
                                .setCallBack("取消", "确认", new CommonAskConfirmDialog.BtnCallBackInterface() {
                                    @Override
                                    public void submitCallBack() {
                                        mPresenter.exportNewVideo(editItem.id, editItem.sceneData);
                                    }

                                    @Override
                                    public void cancelCallBack() {

                                    }
                                });

                        builder.build().show();
                    } else {
                        // A non-member with no exports left gets this dialog instead of an export.
                        // Its left button returns to the works list with the same HomeWorks result
                        // that exportSuccess sends, and its right button opens the member center.
                        if (editItem.limitExport <= 0) {
                            CommonAskConfirmDialog.Builder builder = new CommonAskConfirmDialog.Builder(myActivity)
                                    .setTitleString("温馨提示")
                                    .setContentString(isMember ? "导出次数已用完\r\n如需导出请重新创建" : "导出次数已用完\r\n如需导出请再创建或升级会员")
                                    .setCancelable(true);

                            // Copied into a final local so the anonymous callback can read it.
                            final boolean finalIsMember = isMember;
                            builder.setCallBack("作品管理", isMember ? "确定" : "开通会员", new CommonAskConfirmDialog.BtnCallBackInterface() {
                                @Override
                                public void submitCallBack() {
                                    if (!finalIsMember) {
                                        myActivity.startActivityByExtra(null, MemberCenterH5Activity.class);
                                    }
                                }

                                @Override
                                public void cancelCallBack() {
                                    //我的作品
                                    Intent intent = new Intent();
                                    intent.putExtra("KEY_EDIT_RESULT_BACK_TYPE", "HomeWorks");
                                    myActivity.setResult(Activity.RESULT_OK, intent);
                                    myActivity.finish();
                                }
                            });
                            builder.build().show();
                            return;
                        }

                        // With exports left, the confirmation shows the remaining count; for
                        // example, a value of 3 gives "作品导出次数剩余3次".
                        CommonAskConfirmDialog.Builder builder = new CommonAskConfirmDialog.Builder(myActivity)
                                .setTitleString("确认导出视频？")
                                .setContentString(String.format("作品导出次数剩余%d次", editItem.limitExport))
                                .setCallBack("取消", "确认", new CommonAskConfirmDialog.BtnCallBackInterface() {
                                    @Override
                                    public void submitCallBack() {
                                        mPresenter.exportNewVideo(editItem.id, editItem.sceneData);
                                    }

                                    @Override
                                    public void cancelCallBack() {

                                    }
                                });

                        builder.build().show();
                    }
                } else {
                    if ("1".equalsIgnoreCase(editItem.hasRender)) {//视频已渲染过的不需再保存
                        new CommonAskConfirmDialog.Builder(myActivity).setTitleString("温馨提示")
                                .setContentString("视频已导出，请返回作品列表查看\r\n如需再次导出请先编辑！")
                                .setCancelable(true)
                                .setCallBack("取消", "确认", new CommonAskConfirmDialog.BtnCallBackInterface() {
                                    @Override
                                    public void submitCallBack() {
                                        // Confirm closes the editor without calling setResult, so
                                        // the caller gets the default cancelled result.
                                        myActivity.finish();
                                    }

                                    @Override
                                    public void cancelCallBack() {

                                    }
                                }).build().show();
                    } else {//视频没渲染过想直接导出毛都没有编辑过的必须提示!
                        showToast("你未修改任何数据，无法导出");
                    }
                }
                break;

            case R.id.tab_example:
                VideoPlayerDialog.Builder builder = new VideoPlayerDialog.Builder(myActivity)
                        .setScreenRatio(editItem.screenRatio);
                // Plays the template's sample video at its screen ratio; the duration is passed as
                // a string.
                builder.build(editItem.videoUrl, editItem.thumb, "" + editItem.duration)
                        .show();
                break;
            // Save sends 1 when the stored edit state is 1 or checkHasEdited is true, and 0
            // otherwise. Export tests the state with != 0 but save uses == 1, and this call
            // differs from the back-press save only by passing false as the third argument.
            case R.id.tab_save:
                //主动点击保存时，只有hasEdited,或者视频还没渲染过才显示编辑过的视频
                mPresenter.saveSceneList(editItem.id, editItem.sceneData, false,
                        editItem.editState == 1 || checkHasEdited() ? 1 : 0);
                break;
        }

    }

    /**
     * Finishes with RESULT_OK and KEY_EDIT_RESULT_BACK_TYPE set to "HomeWorks", the same result
     * sent by the works-management button of the no-exports dialog.
     */
    public void exportSuccess() {
        Intent intent = new Intent();
        intent.putExtra("KEY_EDIT_RESULT_BACK_TYPE", "HomeWorks");
        myActivity.setResult(Activity.RESULT_OK, intent);
        myActivity.finish();
    }

    @OnClick(R.id.iv_show_slidemenu)
    public void onClickShowSlide() {
        // After opening, the right drawer is unlocked so it can also be swiped, besides being
        // closed by a scene tap.
        mDrawerLayout.openDrawer(Gravity.RIGHT);
        mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED, Gravity.RIGHT);
    }

    /**
     * Back never leaves directly, because super is not called. The dialog's confirm button saves,
     * and its cancel button finishes without saving.
     */
    @Override
    public void onBackPressed() {

        //此方法返回键时调用
        CommonAskConfirmDialog.Builder builder = new CommonAskConfirmDialog.Builder(myActivity)
                .setTitleString("")
                .setContentString("即将离开页面，是否保存数据？")
                .setCallBack("取消", "确认", new CommonAskConfirmDialog.BtnCallBackInterface() {
                    @Override
                    public void submitCallBack() {
                        // Without a loaded item, confirm does nothing and the screen stays open.
                        if (editItem == null) {
                            return;
                        }
                        //保存当前选择的SceneData,并返回,不渲染视频
                        //如果是编辑过的就渲染视频
                        mPresenter.saveSceneList(editItem.id, editItem.sceneData, true,
                                editItem.editState == 1 || checkHasEdited() ? 1 : 0);
                    }

                    @Override
                    public void cancelCallBack() {
                        myActivity.finish();
                    }
                });

        builder.build().show();
    }

    /**
     * Stores the user info that export reads for the membership check.
     */
    public void updateUserInfoInUI(UserInfoItem userInfoItem) {
        this.userInfoItem = userInfoItem;
    }


    /**
     * A non-static inner class, so its refresh helper can reach the activity's recyclerView.
     */
    public class SampleAdapter extends BaseQuickAdapter<SceneItem, BaseViewHolder> {


        public SampleAdapter() {
            super(R.layout.layout_item_scene);

        }

        //防止这bug,Computing layout导致第二次以上刷新数据崩溃
        // Exception:Cannot call this method while RecyclerView is computing a layout or scrolling android.support.v7.widget.RecyclerView
        public void notifyDataChangedToRefresh() {
            // Retries every 10 ms until the list is no longer computing a layout; with no list
            // bound, it does nothing.
            if (recyclerView != null) {
                if (recyclerView.isComputingLayout()) {
                    recyclerView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            notifyDataChangedToRefresh();
                        }
                    }, 10);
                } else {
                    notifyDataSetChanged();
                }
            }
        }

        /**
         * Rows read only item.title and item.isSelected; onNewSceneItenSelected updates the flag
         * before each refresh.
         */
        @Override
        protected void convert(BaseViewHolder holder, final SceneItem item) {
            holder.setText(R.id.tv_scene, item.title);


            TextView tv = holder.getView(R.id.tv_scene);
            //更素的背景是重用的,如果不设置就会出问题
            if (item.isSelected) {
                tv.setTextColor(Color.parseColor("#FFFFFF"));
                tv.setBackgroundResource(R.drawable.scene_item_bg_choosed);
                tv.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_scene_pressed, 0, 0, 0);
            } else {
                tv.setTextColor(Color.parseColor("#434343"));
                tv.setBackgroundResource(R.drawable.scene_item_bg_unchoosed);
                tv.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_scene_normal, 0, 0, 0);
            }
        }
    }
}
