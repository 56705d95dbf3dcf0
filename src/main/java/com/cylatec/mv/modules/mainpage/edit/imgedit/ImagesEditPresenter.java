/*
 * Builds and updates the EditImageItem entries shown by the image-edit screen, using the activity
 * as its Android context. Each item gets its raw file path, a uri for that file, a bitmap decoded
 * within bounds taken from the larger screen side, and a relative output path under hunbeiedit. A
 * new list is built from EditParam inputs, and an existing item is rebuilt in place when its
 * picture is replaced.
 */
package com.cylatec.mv.modules.mainpage.edit.imgedit;

import com.cylatec.mv.utils.BitmapUtils;
import com.cylatec.mv.utils.CommonUtils;
import com.cylatec.mv.utils.LogUtils;
import com.cylatec.mv.utils.UriUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * @描述 图片调整Presenter
 */
public class ImagesEditPresenter {
    private ImagesEditActivity mView;

    public ImagesEditPresenter(ImagesEditActivity view){
        mView = view;
    }

    /**
     * Returns one item per EditParam in input order; an empty list gives an empty result. Every
     * bitmap is decoded on the calling thread.
     */
    public List<EditImageItem> addEditImageList(List<EditParam> editParams) {
        List<EditImageItem> result = new ArrayList<>();

        //time
        long time = System.currentTimeMillis();
        // The larger screen side is used for both bounds; for example, a 1080x1920 screen passes
        // 1920 x 1920 to convertToBitmap.
        int width = Math.max(CommonUtils.getScreenWidth(mView),  CommonUtils.getScreenHeight(mView));
        for (EditParam picInfo : editParams) {
            String imagePath = picInfo.imagePath;
            EditImageItem item = new EditImageItem();
            item.rawPath = imagePath;
            LogUtils.d("ImageEditPresenter","addEditImageList, imagePath=" + imagePath);
            item.uri = UriUtils.getUriFromFile(mView, new File(imagePath));
            item.bitmap = BitmapUtils.convertToBitmap(imagePath, width, width);
            // Output names share one timestamp and differ by list index, e.g.
            // cylatec_1700000000000_0.jpg, cylatec_..._1.jpg.
            item.resultPathWithNoStart = "hunbeiedit/cylatec_" + time + "_" + result.size() + ".jpg";
            // The requested output size comes from the EditParam, not from the decoded bitmap.
            item.width = picInfo.needWidth;
            item.height = picInfo.needHeight;
            result.add(item);
        }

        return result;
    }

    /**
     * Rebuilds the given item in place for a new picture. index should be the item's list position
     * so the output name follows the same timestamp_index pattern as addEditImageList.
     */
    public void replaceEditImageByPosition(EditImageItem item, String newPicPath, int index) {
        int width = Math.max(CommonUtils.getScreenWidth(mView),  CommonUtils.getScreenHeight(mView));
        long time = System.currentTimeMillis();
        // reset runs first so no state from the previous picture survives before the new fields
        // are filled.
        item.reset();
        item.rawPath = newPicPath;
        LogUtils.d("ImageEditPresenter","replaceEditImageByPosition, imagePath=" + newPicPath);
        item.uri = UriUtils.getUriFromFile(mView, new File(newPicPath));
        item.bitmap = BitmapUtils.convertToBitmap(newPicPath, width, width);
        // A fresh timestamp gives the replaced picture an output name different from its earlier
        // one, even at the same index.
        item.resultPathWithNoStart = "hunbeiedit/cylatec_" + time + "_" + index + ".jpg";
    }

    /**
     * 在一个异步线程中处理
     */
    private void startTaskToSetBitmapFilters() {
        Observable.create(new Observable.OnSubscribe<Object>() {
            @Override
            public void call(Subscriber<? super Object> subscriber) {

            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<Object>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onNext(Object o) {

            }
        });
    }
}
