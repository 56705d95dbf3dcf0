/*
 * Holds one image's editing state in the image editor: the source path, the decoded bitmap and its
 * size, a rotation counter and the paths for the edited result. Each call to
 * saveCoprAndRotateParams appends one CropAndRotateParam snapshot of the crop window, so the list
 * grows with every save and readers replay the entries in order. reset clears the paths, image,
 * rotation and params so the object can be reused, but leaves width and height untouched.
 */
package com.cylatec.mv.modules.mainpage.edit.imgedit;

import android.graphics.Bitmap;
import android.net.Uri;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 编辑图片的数据结构
 */
public class EditImageItem implements Serializable{
    // 原图路径
    public String rawPath;
    // Neither can be serialized, so a serialized item leaves them out.
    public transient Uri uri;
    public transient Bitmap bitmap;
    // 用户点击旋转按钮得到的旋转角度
    public int rotateDegree = 0;
    // 输出的路径
    public String resultPath;
    public String resultPathWithNoStart;
    // 裁剪框的比例、位置、旋转角度信息
    public List<CropAndRotateParam> cropAndRotateParamList = new ArrayList<>();
    public int width, height;

    public void reset(){
        rawPath = null;
        uri = null;
        bitmap = null;
        rotateDegree = 0;
        resultPath = null;
        resultPathWithNoStart = null;
        cropAndRotateParamList.clear();
    }

    /**
     * 保存裁剪比例和旋转相关信息
     */
    public void saveCoprAndRotateParams(float[] cropPoints, int rotatedDegrees, boolean isFixAspectRatio, int aspectRatioX, int aspectRatioY, boolean isFlippedHorizontally,boolean isFlippedVertically){
        CropAndRotateParam cropAndRotateParam = new CropAndRotateParam(cropPoints, rotatedDegrees, isFixAspectRatio, aspectRatioX, aspectRatioY, isFlippedHorizontally, isFlippedVertically);
        cropAndRotateParamList.add(cropAndRotateParam);

    }
    /**
     * 裁剪框的比例、位置、旋转角度信息
     */
    public class CropAndRotateParam implements Serializable{
        public float[] points;
        public int degreesRotated;
        public boolean fixAspectRatio;
        public int aspectRatioX;
        public int aspectRatioY;
        public boolean flipHorizontally;
        public boolean flipVertically;
        public CropAndRotateParam(float[] cropPoints, int rotatedDegrees, boolean isFixAspectRatio, int aspectRatioX, int aspectRatioY, boolean isFlippedHorizontally,boolean isFlippedVertically){
            // The array is stored by reference, not copied, so later writes to the caller's array
            // show up here.
            points = cropPoints;
            degreesRotated = rotatedDegrees;
            fixAspectRatio = isFixAspectRatio;
            this.aspectRatioX = aspectRatioX;
            this.aspectRatioY = aspectRatioY;
            flipHorizontally = isFlippedHorizontally;
            flipVertically = isFlippedVertically;
        }
    }
}
