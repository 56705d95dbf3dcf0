/*
 * Shows one scene's picture and text slots in a four-column grid and lets the user fill them in.
 * Tapping a picture slot asks for storage permission and opens the photo picker; tapping a text
 * slot opens WordsInputActivity; onActivityResult writes the returned crop paths or text back into
 * the slot objects. Cropped pictures go to ScenePresenter.startUpload, which moves each slot's
 * imgStatus (0 no image, 1 has imgSrc, 2 uploading, 3 failed) and redraws through
 * notifyDataChangedToRefresh. The slot list inside SceneItem is shared by reference between the
 * fragment, the adapter and the presenter. setSceneItem and setVideoCode must be called before the
 * view is created, because onCreateView passes videoCode to the presenter and initViews builds the
 * adapter from sceneItem.
 */
package com.cylatec.mv.modules.mainpage.edit.scene;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.cylatec.mv.R;
import com.cylatec.mv.base.BaseFragment;
import com.cylatec.mv.modules.mainpage.edit.words.WordsInputActivity;
import com.cylatec.mv.modules.selectpic.PictureSelectorUtils;
import com.cylatec.mv.utils.CommonUtils;
import com.cylatec.mv.utils.LogUtils;
import com.cylatec.mv.views.recycleview.DividerGridItemDecoration;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.entity.LocalMedia;

import java.util.ArrayList;
import java.util.List;

public class SceneFragment extends BaseFragment {

    @BindView(android.R.id.list)
    RecyclerView recyclerView;

    private SceneItem sceneItem;

    SampleAdapter sampleAdapter;
    /**
     * The slot tapped most recently, set on every tap. onActivityResult reads it when the picker
     * or the text screen returns, so it must still point at the slot that opened that screen.
     */
    private PicOrWordItem clickPicWordItem;
    private ScenePresenter mPresenter;
    private String videoCode;

    /** 需要替换图片总数,默认全都替换*/
    private int totalPicCount = 0;
    /** 需要上传的图片个数 */
    private int needUploadCount = 0;
    private boolean isUploading=false;  //是否正在上传

    /**
     * Replaces a null slot list with an empty one so later loops need no null check. Each picture
     * slot starts at imgStatus 0 if it has no imgSrc, otherwise 1. Each text slot counts as filled
     * only when its content is non-empty.
     */
    public void setSceneItem(SceneItem sceneItem){
        this.sceneItem = sceneItem;

        if (this.sceneItem.scene == null){
            this.sceneItem.scene = new ArrayList<>();
        }

        for (PicOrWordItem picOrWordItem : this.sceneItem.scene) {
            if ("img".equals(picOrWordItem.type)) {
                totalPicCount++;
                picOrWordItem.imgStatus = TextUtils.isEmpty(picOrWordItem.imgSrc) ? 0 : 1;
            } else if ("text".equals(picOrWordItem.type)) {
                picOrWordItem.hasInputWords = !TextUtils.isEmpty(picOrWordItem.content);
            }
        }
        needUploadCount = totalPicCount;
    }

    /**
     * Must come before onCreateView, which builds the presenter with the value held at that
     * moment.
     */
    public void setVideoCode(String videoCode) {
        this.videoCode = videoCode;
    }

    /**
     * 设置sceneItem是否被更改过
     */
    public void setHasEdited(){
        if (sceneItem != null){
            sceneItem.setHasEdited();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        fragmentView = inflater.inflate(R.layout.fragment_scene, null);
        // Creates a new presenter for each view, so a recreated view gets one whose cancel flag is
        // not set.
        mPresenter = new ScenePresenter(this, videoCode);
        return fragmentView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Sets the presenter's cancel flag, which running uploads poll, so they stop once the grid
        // is gone.
        mPresenter.stopUpload();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A cancelled picker or text screen changes nothing.
        if (resultCode != Activity.RESULT_OK)
            return;

        // Lists the empty picture slots before any slot changes, in scene order. The i-th cropped
        // image is matched by position against this list.
        List<PicOrWordItem> picOrWordItemList = getUnUploadedPicList();

        switch (requestCode) {
            // 188 is the request code the photo picker returns under. Its results are read with
            // PictureSelector.obtainMultipleResult.
            case 188:
                List<LocalMedia> selectList = PictureSelector.obtainMultipleResult(data);
                if (selectList != null && selectList.size() > 0 && clickPicWordItem != null) {
                    String path;
                    List<PicOrWordItem> picList = new ArrayList<>();
                    int unUploadedIndex = 0;
                    for (LocalMedia media: selectList) {
                        path = media.getPath();
                        // Only cropped results are accepted. One uncropped image shows a toast and
                        // returns before startUpload, so none of the earlier crops in the batch
                        // are uploaded either.
                        if (media.isCut()) {
                            path = media.getCutPath();
                            Log.d("CylatecMV", "裁剪图片" + unUploadedIndex + ":" + path + ",是否裁剪=" + media.isCut());
                            // Tapping an empty slot fills the empty slots in order. For example,
                            // with slots in states 0, 1, 0, two crops go to the first and third
                            // slots. Tapping a slot that already has an image replaces only that
                            // slot.
                            if (clickPicWordItem.imgStatus == 0) {
                                PicOrWordItem it = picOrWordItemList.get(unUploadedIndex);
                                it.localImgPath = path;
                                picList.add(it);
                            } else if (clickPicWordItem.imgStatus == 1) {
                                clickPicWordItem.localImgPath = path;
                                picList.add(clickPicWordItem);
                            } else if (clickPicWordItem.imgStatus == 2) {
                                /** 上传中不会展示对话框 */
                            } else if (clickPicWordItem.imgStatus == 3) {
                                /** 只会上传一个 */
                            }
                            unUploadedIndex++;
                        } else {
                            showToast("裁剪失败,请重新上传图片");
                            return;
                        }
                    }

                    // startUpload marks these slots as uploading before its background work
                    // begins. The refresh that follows then redraws them in that state.
                    mPresenter.startUpload(picList);
                    sampleAdapter.notifyDataChangedToRefresh();
                }
                break;

            // 2 is the request code the text-slot tap passes to startActivityByExtra.
            case 2:
                String inputText = data.getStringExtra("KEY_INPUT_TEXT");
                if (clickPicWordItem != null){
                    clickPicWordItem.content = inputText;
                    clickPicWordItem.hasInputWords = true;
                }
                sampleAdapter.notifyDataChangedToRefresh();
                // Entering text counts as an edit. Picture slots are marked edited only when an
                // upload succeeds, in ScenePresenter.
                sceneItem.setHasEdited();
                break;

        }
    }

    private void initViews() {
        //添加分割线
        DividerGridItemDecoration itemDecoration = new DividerGridItemDecoration(this.getContext());
        itemDecoration.setSpaceLength(3);
        recyclerView.addItemDecoration(itemDecoration);

        // Four columns; the decoration above adds a 3-unit gap between cells.
        recyclerView.setLayoutManager(new GridLayoutManager(myActivity, 4));

        // Without a scene no adapter is set, and sampleAdapter stays null.
        if (sceneItem == null){
            return;
        }

        if (sceneItem.scene == null){
            sceneItem.scene = new ArrayList<>();
        }

        sampleAdapter = new SampleAdapter(sceneItem.scene);
        sampleAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                PicOrWordItem item = (PicOrWordItem)adapter.getItem(position);
                clickPicWordItem = item;
                // Item type 0 uses the picture layout, as registered in SampleAdapter. Every other
                // type opens the text screen.
                if (item.getItemType() == 0){  //点击类型为图片
                    com.tbruyelle.rxpermissions.RxPermissions rxPermissions = new com.tbruyelle.rxpermissions.RxPermissions(myActivity);
                    // RxPermissions emits true only when both permissions are granted.
                    rxPermissions.request("android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE")
                            .subscribe(new rx.functions.Action1<Boolean>() {
                                @Override
                                public void call(Boolean aBoolean) {
                                    LogUtils.d("SplashPresenter", "requestAllPermissions,aBoolean = " + aBoolean);
                                    if (aBoolean) {
                                        // An empty slot opens a picker for all empty slots at
                                        // once. It passes one width and height pair per empty
                                        // slot, in scene order, plus their count, which matches
                                        // the order onActivityResult uses to assign the crops.
                                        if (item.imgStatus == 0) {

                                            ArrayList<Integer> szWidthList = new ArrayList<>();
                                            ArrayList<Integer> szHeightList = new ArrayList<>();
                                            List<PicOrWordItem> itemList = getUnUploadedPicList();

                                            for (int i = 0; i < itemList.size(); i++) {
                                                PicOrWordItem pw = itemList.get(i);
                                                szWidthList.add(pw.width);
                                                szHeightList.add(pw.height);
                                            }
                                            PictureSelectorUtils.openPhoto(myFragment, true, 2, szWidthList, szHeightList, getUnUploadedPicCount());
                                        } else if (item.imgStatus == 1) {
                                            ArrayList<Integer> szWidthList = new ArrayList<>();
                                            ArrayList<Integer> szHeightList = new ArrayList<>();
                                            szWidthList.add(clickPicWordItem.width);
                                            szHeightList.add(clickPicWordItem.height);
                                            PictureSelectorUtils.openPhoto(myFragment, true, 1, szWidthList, szHeightList, 1);
                                        } else if (item.imgStatus == 2) {
                                            //上传中
                                        } else if (item.imgStatus == 3) {  //上传失败,点击使用同样参数重新上传
                                            // Retries with the slot's existing localImgPath, with
                                            // no new pick or crop.
                                            List<PicOrWordItem> uploadList = new ArrayList<>();
                                            uploadList.add(clickPicWordItem);
                                            mPresenter.startUpload(uploadList);
                                        }
                                    } else {
                                        Toast.makeText(myActivity, "请去设置打开存储权限", Toast.LENGTH_SHORT).show();
                                    }
                                }
                            });
                } else {          ///点击类型为文字
                    Intent intent = new Intent();
                    // Passes the slot and whether it already has text. The reply comes back under
                    // request code 2.
                    intent.putExtra("KEY_PIC_WORD_ITEM", clickPicWordItem);
                    intent.putExtra("KEY_WORDS_HAS_INPUTED", clickPicWordItem.hasInputWords);
                    startActivityByExtra(intent, WordsInputActivity.class, 2);
                }
            }
        });
        recyclerView.setAdapter(sampleAdapter);
    }

    /**
     * Counts "img" slots with imgStatus 0, the same slots getUnUploadedPicList returns. It sizes
     * the picker for an empty-slot tap.
     */
    private int getUnUploadedPicCount() {
        int count = 0;
        if (sceneItem != null && sceneItem.scene != null) {
            for (PicOrWordItem picOrWordItem : sceneItem.scene) {
                if ("img".equals(picOrWordItem.type)) {
                    if (picOrWordItem.imgStatus == 0) {
                        count ++;
                    }
                }
            }
        }
        return count;
    }

    /**
     * Returns the live slot objects rather than copies, so setting localImgPath on them changes
     * the scene itself.
     */
    private List<PicOrWordItem> getUnUploadedPicList() {
        List<PicOrWordItem> picList = new ArrayList<>();
        if (sceneItem != null && sceneItem.scene != null) {
            for (PicOrWordItem picOrWordItem : sceneItem.scene) {
                if ("img".equals(picOrWordItem.type)) {
                    if (picOrWordItem.imgStatus == 0) {
                        picList.add(picOrWordItem);
                    }
                }
            }
        }
        return picList;
    }

    /**
     * Item type 0 uses the picture layout and type 1 the text layout. The data list is
     * sceneItem.scene itself, so changing a slot and then refreshing is enough to redraw it.
     */
    public class SampleAdapter extends BaseMultiItemQuickAdapter<PicOrWordItem, BaseViewHolder> {

        public SampleAdapter(List<PicOrWordItem> data) {
            super(data);

            addItemType(0, R.layout.layout_item_pw_pic);
            addItemType(1, R.layout.layout_item_pw_words);
        }

        /**
         * Safe to call from any thread. Off the main thread it reposts itself to the RecyclerView.
         * During a layout pass it retries every 10 ms, because RecyclerView throws if
         * notifyDataSetChanged runs while it computes layout. It does nothing if recyclerView is
         * null.
         */
        public void notifyDataChangedToRefresh(){
            if (recyclerView != null) {
                if (!CommonUtils.isMainThread()) {
                    recyclerView.post(new Runnable() {
                        @Override
                        public void run() {
                            notifyDataChangedToRefresh();
                        }
                    });
                } else {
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
        }

        @Override
        protected void convert(BaseViewHolder baseViewHolder, PicOrWordItem item) {
            switch (baseViewHolder.getItemViewType()) {
                case 0:
                    convertPicItem(baseViewHolder, item);
                    break;
                case 1:
                    convertWordsItem(baseViewHolder, item);
                    break;
            }
        }

        /**
         * setGone(id, true) shows a view and false hides it. State 0 shows defaultImg with the
         * front icon. State 1 shows imgSrc without it. States 2 and 3 hide the image and show a
         * status text. The time label stays visible in every state.
         */
        private void convertPicItem(BaseViewHolder helper, PicOrWordItem item) {
            helper.setText(R.id.tv_timer_in_video, item.getShowTimeInVideo());
            ImageView icon = helper.getView(R.id.icon);
            if (item.imgStatus == 0) {
                Glide.with(myActivity).load(item.defaultImg).priority(Priority.IMMEDIATE).placeholder(R.drawable.default_image_placeholder).centerCrop().into(icon);
                helper.setGone(R.id.icon, true);
                helper.setGone(R.id.front_icon, true);
                helper.setGone(R.id.tv_timer_in_video, true);
                helper.setGone(R.id.tv_uploading, false);
            } else if (item.imgStatus == 1) {
                Glide.with(myActivity).load(item.imgSrc).priority(Priority.IMMEDIATE).placeholder(R.drawable.default_image_placeholder).centerCrop().into(icon);
                helper.setGone(R.id.icon, true);
                helper.setGone(R.id.front_icon, false);
                helper.setGone(R.id.tv_timer_in_video, true);
                helper.setGone(R.id.tv_uploading, false);
            } else if (item.imgStatus == 2) {
                helper.setGone(R.id.icon, false);
                helper.setGone(R.id.front_icon, false);
                helper.setGone(R.id.tv_timer_in_video, true);
                helper.setGone(R.id.tv_uploading, true);
                helper.setText(R.id.tv_uploading, "上传中");
            } else if (item.imgStatus == 3) {
                helper.setGone(R.id.icon, false);
                helper.setGone(R.id.front_icon, false);
                helper.setGone(R.id.tv_timer_in_video, true);
                helper.setGone(R.id.tv_uploading, true);
                helper.setText(R.id.tv_uploading, "点击重新上传");
            }
        }

        private void convertWordsItem(BaseViewHolder helper, PicOrWordItem item) {
            // Shows the typed text once any has been entered, otherwise the slot's default text.
            helper.setText(R.id.tv_words, item.hasInputWords ? item.content : item.defaultCont);
        }
    }

}
