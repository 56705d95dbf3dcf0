/*
 * Serializable holder of one image path plus a required width and height, read from a list in
 * intent extras.
 */
package com.cylatec.mv.modules.mainpage.edit.imgedit;

import java.io.Serializable;

/**
 * 编辑图片时的参数
 */

public class EditParam implements Serializable{

    public int needWidth;
    public int needHeight;
    public String imagePath;

    public EditParam(String path, int width, int height){
        imagePath = path;
        needWidth = width;
        needHeight = height;
    }
}
