/*
 * Lets the user crop, rotate or replace each image of a list passed in the intent, one at a time,
 * then writes all edited images out and returns their paths. onCreate turns the EditParam list
 * into EditImageItems through ImagesEditPresenter and shows the first one. changeEditPosition
 * loads the item at currentPosition into the CropImageView, and every next or previous step first
 * records the crop window into the current item. On the last image, saveAllImages rebuilds each
 * result from its raw file on an IO thread, replaying the recorded crop steps, and onNext returns
 * the saved or raw paths with RESULT_OK.
 */
package com.cylatec.mv.modules.mainpage.edit.imgedit;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.donkingliang.imageselector.utils.ImageSelectorUtils;
import com.cylatec.mv.R;
import com.cylatec.mv.base.BaseActivity;
import com.cylatec.mv.modules.data.local.file.FileConfig;
import com.cylatec.mv.utils.BitmapUtils;
import com.cylatec.mv.utils.CommonUtils;
import com.cylatec.mv.utils.FileUtils;
import com.cylatec.mv.utils.LogUtils;
import com.cylatec.mv.utils.UriUtils;
import com.cylatec.mv.views.imageview.cropimageview.CropImageOptions;
import com.cylatec.mv.views.imageview.cropimageview.CropImageView;
import com.cylatec.mv.views.titlebar.TitlebarUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class ImagesEditActivity extends BaseActivity {

    /**
     * Built once in onCreate; changeEditPosition rewrites its aspect ratio for each image, and the
     * save paths read output format, quality and size from it.
     */
    private CropImageOptions mOptions;
    // 一个图片的时候的底部工具栏
    @BindView(R.id.bottom_ll_single_pic)
    View bottom_ll_single_pic;
    // 多个图片的底部
    @BindView(R.id.bottom_ll_multi_pics)
    View bottom_ll_multi_pics;
    // 当前的页码
    @BindView(R.id.tv_position)
    TextView tv_position;
    // 到达最后一张时显示“完成”，否则显示“下一张”
    @BindView(R.id.tv_next_pic)
    TextView tv_next_pic;
    // 到达第一张时不显示
    @BindView(R.id.tv_previous_pic)
    TextView tv_previous_pic;
    // 裁剪图片的UI控件
    @BindView(R.id.civ_crop_image)
    CropImageView civ_crop_image;
    // 多张图时的切割
    @BindView(R.id.tv_cut_pic)
    View tv_cut_pic;
    @BindView(R.id.iv_cut_pic)
    View iv_cut_pic;
    // 图片自适应
    @BindView(R.id.tv_self_adapt)
    View tv_self_adapt;
    @BindView(R.id.iv_self_adapt)
    View iv_self_adapt;
    private ImagesEditPresenter mPresenter;
    // 传入的图片列表
    private List<EditImageItem> editImageItemList;
    // 当前在编辑的单张图
    private EditImageItem currentEditImageItem;
    /**
     * Index into editImageItemList of the image on screen, from 0 to totalCount - 1.
     */
    private int currentPosition = 0;
    /**
     * Number of images passed in; a value of 1 switches the screen to the single-image toolbar.
     */
    private int totalCount = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_images_edit);
        ArrayList<EditParam> editImageList = null;
        // Missing extras or a value of another type throws here and is swallowed, leaving the list
        // null, so the else branch shows a toast and closes the screen.
        try {
            // 获取传递的图片参数
            editImageList = (ArrayList<EditParam>) getIntent().getExtras().getSerializable("KEY_EDIT_IMAGES");
        } catch (Exception e){
        }
        if (editImageList != null && editImageList.size() > 0){
            mPresenter = new ImagesEditPresenter(this);
            currentPosition = 0;
            totalCount = editImageList.size();
            // totalCount must be set before initViews, which chooses the toolbar from it.
            initTitleView();
            initViews();
            // The presenter turns each EditParam into an EditImageItem; changeEditPosition later
            // reads bitmap, size and rotation from those items.
            editImageItemList = mPresenter.addEditImageList(editImageList);
            mOptions = new CropImageOptions();
            mOptions.guidelines = CropImageView.Guidelines.OFF;
            mOptions.outputCompressQuality = 70;
            mOptions.autoZoomEnabled = false;
            mOptions.multiTouchEnabled = false;
            mOptions.initialCropWindowPaddingRatio = 0;
            // validate runs after every field is set, so it checks the final values.
            mOptions.validate();
            currentPosition = 0;
            // Needs both mOptions and editImageItemList in place before showing the first image.
            changeEditPosition();
        } else {
            showToast("没有图片哦");
            myActivity.finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled picker returns with no data, so nothing is replaced.
        if (resultCode != Activity.RESULT_OK)
            return;
        switch (requestCode){
            // 替换图片
            case 3:
                {
                    // Request code 3 is the one clickChangePic uses; only the first path in the
                    // returned list is used, at the current position.
                    ArrayList<String> replaceImagePaths = data.getStringArrayListExtra("KEY_SELECTED_IMAGES");
                    mPresenter.replaceEditImageByPosition(currentEditImageItem, replaceImagePaths.get(0), currentPosition);
                    // Reloads the item at the same position so the view shows the replacement
                    // image.
                    changeEditPosition();
                }
                break;
            default:
                break;
        }
    }

    /**
     * 初始化标题栏，设置标题
     */
    private void initTitleView() {
        TitlebarUtils.initTitleBarWithNoBack(myActivity, "编辑-编辑图片");
        TitlebarUtils.setStatusBarLightMode(myActivity, false);
    }

    private void initViews() {
        civ_crop_image.setScaleType(CropImageView.ScaleType.CENTER_INSIDE);
        // Results of saveCroppedImageAsync arrive here and are only logged.
        civ_crop_image.setOnCropImageCompleteListener(new CropImageView.OnCropImageCompleteListener() {
            @Override
            public void onCropImageComplete(CropImageView view, CropImageView.CropResult result) {
                LogUtils.d("CylatecMV", "onCropImageComplete, result="+result);
            }
        });
        // Exactly one bottom bar is visible: the multi-image bar for two or more images, the
        // single-image bar for one.
        bottom_ll_multi_pics.setVisibility(totalCount > 1 ? View.VISIBLE : View.GONE);
        bottom_ll_single_pic.setVisibility(totalCount == 1 ? View.VISIBLE : View.GONE);
    }

    // 编辑第几张图片(每次改变时调用该函数)
    private void changeEditPosition() {
        // 展示当前需要裁剪的图
        currentEditImageItem = editImageItemList.get(currentPosition);
        // resetCropRect and the overlay settings that follow start a fresh crop window for this
        // image, dropping the previous image's window.
        civ_crop_image.setImageBitmap(currentEditImageItem.bitmap);
        civ_crop_image.resetCropRect();
        civ_crop_image.setShowCropOverlay(true);
        //裁剪框宽度(单位：像素)
        mOptions.aspectRatioX = currentEditImageItem.width;
        //裁剪框高度(单位：像素)
        mOptions.aspectRatioY = currentEditImageItem.height;
        // The item's width and height become the crop ratio; for example, 1080 and 1920 give a
        // 9:16 window. The ratio is applied to the overlay view directly.
        civ_crop_image.mCropOverlayView.setInitialAttributeValues(mOptions);
        // Rotates the freshly loaded bitmap by the rotateDegree stored on the item.
        civ_crop_image.rotateImage(currentEditImageItem.rotateDegree);
        // Shows a 1-based page number; for example, position 0 of 3 gives "1/3".
        tv_position.setText(String.format("%d/%d", currentPosition + 1, totalCount));
        // INVISIBLE keeps the button's space in the bar, so the other items do not move.
        if (currentPosition == 0)
            tv_previous_pic.setVisibility(View.INVISIBLE);
        else
            tv_previous_pic.setVisibility(View.VISIBLE);
        // 最后一张，点击变成“完成”
        if (currentPosition == totalCount - 1){
            tv_next_pic.setText("完成");
            tv_next_pic.setTextColor(getResources().getColor(R.color.colorPrimary));
        } else {
            tv_next_pic.setText("下一张");
            tv_next_pic.setTextColor(getResources().getColor(R.color.color_white));
        }
        // 有固定宽高比例
        civ_crop_image.setFixedAspectRatio(true);
        // 根据总数量来显示不同的工具栏
        if (totalCount == 1) {
            iv_cut_pic.setVisibility(View.GONE);
            iv_self_adapt.setVisibility(View.VISIBLE);
        } else {
            tv_cut_pic.setVisibility(View.GONE);
            tv_self_adapt.setVisibility(View.VISIBLE);
        }
        civ_crop_image.invalidate();
    }

    /**
     * 保存当前裁剪比例、旋转信息
     */
    private void saveCurrentPosition(){
        // Appends a new snapshot on every call, so an image visited several times carries several
        // entries, and saveAllImages applies all of them in order.
        currentEditImageItem.saveCoprAndRotateParams(civ_crop_image.getCropPoints(),
                civ_crop_image.getRotatedDegrees(),
                civ_crop_image.mCropOverlayView.isFixAspectRatio(),
                civ_crop_image.mCropOverlayView.getAspectRatioX(),
                civ_crop_image.mCropOverlayView.getAspectRatioY(),
                civ_crop_image.isFlippedHorizontally(),
                civ_crop_image.isFlippedVertically());
    }

    /**
     * 跳到前一张图片
     */
    private void saveAndGoToPrevious() {
        // The crop window is recorded even on the first image, where no move follows.
        saveCurrentPosition();
        if (currentPosition <= 0)
            return;
        currentPosition--;
        changeEditPosition();
    }

    /**
     * 跳到后一张图片
     */
    private void saveAndGoToNext() {
        // Recording before the bound check puts the last image's window in its list before
        // saveAllImages reads it.
        saveCurrentPosition();
        // 已是最后一张则保存所有图片
        if (currentPosition >= totalCount - 1){
            saveAllImages();
            return;
        }
        currentPosition++;
        changeEditPosition();
    }

    /**
     * 保存当前图片到sd卡
     */
    public void saveCurrentImageAsync(){
        // 文件名
        String fileName = FileUtils.getFileNameByPath(currentEditImageItem.resultPathWithNoStart);
        // The file name comes from resultPathWithNoStart and is placed in EDIT_IMAGE_LOCATION
        // after its directory is checked; saveAllImages builds the same path, so both write the
        // same file for an item.
        FileUtils.checkDirPath(FileConfig.EDIT_IMAGE_LOCATION);
        String savePath = FileConfig.EDIT_IMAGE_LOCATION + fileName;
        Uri saveUri = UriUtils.getUriFromFile(myActivity, new File(savePath));

        // Crops from the view's current state using the output settings in mOptions; the outcome
        // reaches the listener set in initViews.
        civ_crop_image.saveCroppedImageAsync(saveUri, mOptions.outputCompressFormat, mOptions.outputCompressQuality,
                mOptions.outputRequestWidth, mOptions.outputRequestHeight, mOptions.outputRequestSizeOptions);

    }

    /**
     * 保存列表所有图片到sd卡
     */
    public void saveAllImages(){
        // File work runs on an IO thread, while the callbacks that handle the dialog, set the
        // result and finish the activity run on the main thread. In this RxJava version an
        // exception thrown inside call is delivered to onError.
        Observable.create(new Observable.OnSubscribe<Object>() {
            @Override
            public void call(Subscriber<? super Object> subscriber) {
                // 确定压缩到的尺寸
                int compressSize = Math.max(CommonUtils.getScreenWidth(myActivity), CommonUtils.getScreenHeight(myActivity));
                // Longest screen side, e.g. 2340 on a 1080x2340 screen; an image with both sides
                // under it keeps its already loaded bitmap.
                for (int i = 0; i < totalCount; i++) {
                    EditImageItem item = editImageItemList.get(i);
                    // 获取原图的宽高
                    int[] widthAndHeight = BitmapUtils.getImagePathWidthAndHeight(item.rawPath);
                    // An unreadable size leaves 0 and skips the item, so onNext falls back to its
                    // raw path.
                    int rawWidth = 0, rawHeight = 0;
                    if (widthAndHeight != null) {
                        rawWidth = widthAndHeight[0];
                        rawHeight = widthAndHeight[1];
                    }
                    if (rawWidth != 0 && rawHeight != 0) {
                        // 文件名
                        String fileName = FileUtils.getFileNameByPath(item.resultPathWithNoStart);
                        FileUtils.checkDirPath(FileConfig.EDIT_IMAGE_LOCATION);
                        String savePath = FileConfig.EDIT_IMAGE_LOCATION + fileName;
                        // 压缩
                        Bitmap imgBitmap = null;
                        // Integer division: 4000x1000 gives 4 and keeps the loaded bitmap, while
                        // 3000x1000 gives 3 and is decoded again if a side reaches compressSize.
                        // The zero check above keeps these divisions off 0.
                        boolean isNeedOriRatio = (rawWidth < compressSize && rawHeight < compressSize)
                                || rawWidth / rawHeight >= 4 || rawHeight / rawWidth >= 4;
                        if (isNeedOriRatio) {
                            LogUtils.d("CylatecMV", "222,small pic, donot zoom image");
                            imgBitmap = item.bitmap;
                        } else {
                            LogUtils.d("CylatecMV", "222, rawWidth="+ rawWidth +",rawHeight="+ rawHeight);
                            // Large images are decoded at a fraction of their size: over 6000 on
                            // either side at a third (9000x6000 gives 3000x2000), otherwise at two
                            // thirds (3000x4000 gives 2000x2666).
                            if(rawWidth > 6000 || rawHeight > 6000){
                                imgBitmap = BitmapUtils.convertToBitmap(item.rawPath, rawWidth / 3, rawHeight / 3);
                            }else {
                                imgBitmap = BitmapUtils.convertToBitmap(item.rawPath,
                                        (int) (rawWidth / 1.5), (int) (rawHeight / 1.5));
                            }
                            LogUtils.d("CylatecMV", "222, bitmap.witdh="+ imgBitmap.getWidth() +",bitmap.height="+ imgBitmap.getHeight());
                        }
                        // 编辑
                        if (item.rotateDegree != 0 || item.cropAndRotateParamList != null) {
                            LogUtils.d("CylatecMV", "222, rotateDegree="+ item.rotateDegree);
                            // 依次应用保存的裁剪、旋转信息
                            for(EditImageItem.CropAndRotateParam para: item.cropAndRotateParamList){
                                LogUtils.d("CylatecMV", "222, param.degreesRotated="+ para.degreesRotated);
                                imgBitmap = com.cylatec.mv.views.imageview.cropimageview.BitmapUtils.cropBitmapObjectHandleOOM(imgBitmap,para.points, para.degreesRotated,
                                        para.fixAspectRatio, para.aspectRatioX, para.aspectRatioY,
                                        para.flipHorizontally, para.flipVertically).bitmap;
                            }
                        }
                        // The output path is stored on the item only when a bitmap was produced,
                        // and onNext uses it to choose the result over the raw file.
                        if (imgBitmap != null) {
                            // 保存到指定目录并覆盖
                            BitmapUtils.savePhotoToSDCardAndReplace(imgBitmap, savePath);
                            item.resultPath=savePath;
                            LogUtils.d("CylatecMV", "222, resultPath="+ item.resultPath);
                            imgBitmap.recycle();
                        }
                    }
                    // With at least one image, as onCreate requires, onNext and onCompleted are
                    // sent once, after the last index is processed.
                    if (i >= totalCount - 1) {
                        subscriber.onNext(0);
                        subscriber.onCompleted();
                    }
                }
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<Object>() {
            @Override
            public void onStart() {
                super.onStart();
                // The loading dialog stays up until onCompleted or onError closes it.
                showLoadingDialog("");
                LogUtils.d("CylatecMV", "onStart");
            }

            @Override
            public void onCompleted() {
                // onError closes the loading dialog too, but leaves the activity open for another
                // try.
                cancelLoadingDialog();
                LogUtils.d("CylatecMV", "onCompleted");
            }

            @Override
            public void onError(Throwable e) {
                LogUtils.d("CylatecMV", "onError:e="+ e);
                cancelLoadingDialog();
                showToast("图片保存失败");
            }

            @Override
            public void onNext(Object o) {
                LogUtils.d("CylatecMV", "onNext");
                // Builds one entry per image in list order: the saved file when it exists,
                // otherwise the untouched raw path.
                ArrayList<String> resultImages = new ArrayList<>();
                for(EditImageItem item : editImageItemList){
                    if(FileUtils.isFilePathExist(item.resultPath)){
                        resultImages.add(item.resultPath);
                    } else {
                        resultImages.add(item.rawPath);
                    }
                }
                // The paths go back under the same key the input arrived with.
                Intent intent = new Intent();
                intent.putStringArrayListExtra("KEY_EDIT_IMAGES", resultImages);
                setResult(Activity.RESULT_OK, intent);
                myActivity.finish();
            }
        });

    }

    /**
     * Multi-image toolbar; tv_next_pic also serves as the finish button on the last image.
     */
    @OnClick({R.id.tv_change_pic, R.id.tv_self_adapt, R.id.tv_rotate_pic, R.id.tv_cut_pic, R.id.tv_next_pic, R.id.tv_previous_pic,})
    public void onMultiPicsToolsClick(View view) {
        switch (view.getId()) {
            // 替换照片
            case R.id.tv_change_pic:
                clickChangePic();
                break;
            // 裁剪照片
            case R.id.tv_cut_pic:
                clickCutPic();
                break;
            // 自适应
            case R.id.tv_self_adapt:
                clickSelfAdapter();
                break;
            // 旋转
            case R.id.tv_rotate_pic:
                clickRotatePic();
                break;
            // 下一张
            case R.id.tv_next_pic:
                saveAndGoToNext();
                break;
            // 上一张
            case R.id.tv_previous_pic:
                saveAndGoToPrevious();
                break;
        }
    }

    /**
     * Single-image toolbar; confirm goes through saveAndGoToNext, which saves everything on the
     * only image, while cancel closes without setting a result.
     */
    @OnClick({R.id.iv_change_pic, R.id.iv_self_adapt, R.id.iv_rotate_pic, R.id.iv_cut_pic, R.id.tv_confirm, R.id.tv_cancel,})
    public void onSinglePicToolsClick(View view) {
        switch (view.getId()) {
            // 替换照片
            case R.id.iv_change_pic:
                clickChangePic();
                break;
            // 裁剪照片
            case R.id.iv_cut_pic:
                clickCutPic();
                break;
            // 自适应
            case R.id.iv_self_adapt:
                clickSelfAdapter();
                break;
            // 旋转
            case R.id.iv_rotate_pic:
                clickRotatePic();
                break;
            // 取消
            case R.id.tv_cancel:
                myActivity.finish();
                break;
            // 确定
            case R.id.tv_confirm:
                saveAndGoToNext();
                break;
        }
    }


    /**
     * Request code 3 routes the picker's answer to the replace branch of onActivityResult.
     */
    private void clickChangePic() {
        // 点击替换照片跳转到图片选择页
        ImageSelectorUtils.openPhoto(myActivity, 3, false, 1);
    }

    private void clickRotatePic() {
        // 角度可能是90， 180,...
        currentEditImageItem.rotateDegree = (currentEditImageItem.rotateDegree + 90) % 360;
        civ_crop_image.rotateImage(mOptions.rotationDegrees);
    }

    /**
     * Free mode lets the crop window take any shape, and the cut button takes the self-adapt
     * button's place so the user can switch back.
     */
    private void clickSelfAdapter() {
        civ_crop_image.setFixedAspectRatio(false);
        if (totalCount == 1){
            iv_cut_pic.setVisibility(View.VISIBLE);
            iv_self_adapt.setVisibility(View.GONE);
        } else {
            tv_cut_pic.setVisibility(View.VISIBLE);
            tv_self_adapt.setVisibility(View.GONE);
        }
    }

    /**
     * Fixed mode, the state changeEditPosition starts each image in; the toolbar buttons swap back
     * to match.
     */
    private void clickCutPic() {
        civ_crop_image.setFixedAspectRatio(true);
        if (totalCount == 1){
            iv_cut_pic.setVisibility(View.GONE);
            iv_self_adapt.setVisibility(View.VISIBLE);
        } else {
            tv_cut_pic.setVisibility(View.GONE);
            tv_self_adapt.setVisibility(View.VISIBLE);
        }
    }


}
