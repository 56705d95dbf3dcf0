/*
 * Holds one editable slot of a video, either a picture or a text, as parsed fields plus transient
 * editing state that serialization leaves out. getItemType returns 0 for pictures, including items
 * with no type, and 1 for text; it supplies the MultiItemEntity view type and also decides
 * isEditReady.
 */
package com.cylatec.mv.modules.mainpage.edit.scene;

import android.text.TextUtils;

import com.chad.library.adapter.base.entity.MultiItemEntity;

import java.io.Serializable;

public class PicOrWordItem implements MultiItemEntity, Serializable {

    public int width;
    public int height;

    public String seconds;
    //    type: img：图片类型，其他为文字类型
    public String type;
    public String content;
    //    id:必须 本项在视频中的id
    public String id;
    //    sort:必须 本项在视频文件中的顺序
    public String sort;
    public int maxLength;
    public String imgSrc;
    public String imgRatio;
    public String defaultImg;
    public String defaultCont;
    /**
     * Transient fields are not serialized, so a deserialized item starts with a null path,
     * hasInputWords false and imgStatus 0.
     */
    public transient String localImgPath;
    public transient  boolean hasInputWords = false; //对于文字输入有输入过
    public transient  int imgStatus = 0;  //图片状态，1 表示可编辑完成

    @Override
    public int getItemType() {
        // A null or empty type counts as a picture, as does the exact value "img"; any other value
        // is text.
        if (TextUtils.isEmpty(type)) {
            return 0;
        } else if (!"img".equals(type)) {
            return 1;
        } else {
            return 0;
        }
    }

    public String getShowTimeInVideo() {

        try {
            // seconds holds whole seconds: "75" gives minute 1 and second 15, shown as 01'15". A
            // null or non-numeric value returns "no time".
            int time = Integer.parseInt(seconds);
            int hour = time / 3600;
            int minute = time / 60;
            int second = time % 60;

            return (minute < 10 ? "0" : "") + minute + "'" + (second < 10 ? "0" : "") + second + "\"";
        } catch (Exception e) {
            return "no time";
        }

    }

    public boolean isEditReady() {
        if (getItemType() == 0) {
            // A picture slot is ready only when imgStatus is 1, while a text slot always counts as
            // ready.
            return imgStatus == 1;
        }
        return true;
    }
}
