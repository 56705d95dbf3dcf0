/*
 * Launches the image picker with cropping, from either an Activity or a Fragment. Both openPhoto
 * overloads wrap their host in a PictureSelector and pass it to startOpenPhonoAndClip with a
 * minimum selection of 1. That method makes sure the edit-image directory exists and picks the
 * crop size from type. It then configures and starts the gallery in one builder chain with request
 * code 188, so the host must match 188 when it handles the result.
 */
package com.cylatec.mv.modules.selectpic;

import android.app.Activity;

import androidx.fragment.app.Fragment;

import com.cylatec.mv.modules.data.local.file.FileConfig;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureMimeType;

import java.io.File;
import java.util.ArrayList;

public class PictureSelectorUtils {

    /**
     * The single type argument does two jobs: it is passed to selectionMode and it also decides
     * the crop size, so a new type value affects both.
     */
    public static void openPhoto(Activity context, boolean isCamera, int type, ArrayList<Integer> selectedPhotos, ArrayList<Integer> remainingPhotos, int maxSelectNum) {
        startOpenPhonoAndClip(getPictureSelectorInstance(context), isCamera, selectedPhotos, remainingPhotos, 1, maxSelectNum, type);
    }

    /**
     * Same as the Activity overload; the fragment is the host that receives the selection result.
     */
    public static void openPhoto(Fragment fragment, boolean isCamera, int type, ArrayList<Integer> selectedPhotos, ArrayList<Integer> remainingPhotos, int maxSelectNum) {
        startOpenPhonoAndClip(getPictureSelectorInstance(fragment), isCamera, selectedPhotos, remainingPhotos, 1, maxSelectNum, type);
    }

    /**
     * The minimum is always 1 from the public overloads, so the picker cannot be finished with
     * nothing selected; maxSelectNum comes straight from the caller.
     */
    private static void startOpenPhonoAndClip(PictureSelector selector,
                                              boolean isCamera,
                                              ArrayList<Integer> selectedPhotos,
                                              ArrayList<Integer> remainingPhotos,
                                              int minSelectNum, int maxSelectNum, int type) {
        // The directory is created before the selector is launched, so it is present for any later
        // work under FileConfig.EDIT_IMAGE_LOCATION.
        File file = new File(FileConfig.EDIT_IMAGE_LOCATION);
        if (!file.exists()) {
            file.mkdirs();
        }
        String filePath = FileConfig.EDIT_IMAGE_LOCATION;
        // Default crop output is 3000 by 1800 pixels, a 5:3 landscape frame, with no circular dim
        // layer.
        int withPx = 3000;
        int heightPx = 1800;
        boolean isCircle = false;
        // type 4 uses a small square output
        if (type == 4) {
            withPx = 500;
            heightPx = 500;
            // isCircle is only read by circleDimmedLayer below, so type 4 also overlays a circle
            // on its 500 by 500 crop.
            isCircle = true;
        }
        // The chain both configures and launches the selector, so it must end with the forResult
        // call; options set after it would not apply.
        selector
                .openGallery(PictureMimeType.ofImage())
                .maxSelectNum(maxSelectNum)//最大图片选择数量
                .minSelectNum(minSelectNum)//最小选择数量
                .imageSpanCount(4)
                .selectionMode(type)//设置选择类型
                .ac(false)
                .aj(true)
                .ak(false)
                .U(false)
                .ah(false)
                .imageFormat(".jpg")
                .af(true)
                .sizeMultiplier(1.0f)
                .V(false)
                .isCamera(isCamera)//是否显示拍照按钮
                .cropWH(withPx, heightPx)//裁剪输出大小
                .b(selectedPhotos, remainingPhotos)
                .W(true)
                .circleDimmedLayer(isCircle)//是否圆形裁剪
                .ab(true)
                .ai(false)
                .at(filePath)
                .Y(false)
                .Z(true)
                .aa(false)
                .al(false)
                .ag(false)
                .bV(100)
                .bU(300)
                .ae(true)
                .am(false)
                .X(true)
                .bW(50)
                .imageEngine(GlideEngine.createGlideEngine())
                .an(true)
                .ao(true)
                .forResult(188);
    }

    /**
     * 获取PictureSelector实例
     */
    private static PictureSelector getPictureSelectorInstance(Activity activity) {
        return PictureSelector.create(activity);
    }

    /**
     * 获取PictureSelector实例
     */
    private static PictureSelector getPictureSelectorInstance(Fragment fragment) {
        return PictureSelector.create(fragment);
    }

}
