/*
 * Stand-in for the app's customised PictureSelector build (cannot be had): the picker's settings.
 * A setter whose meaning the app's calls do not show keeps the short name they call it by. The
 * settings that matter here are the counts, the crop size (one for all, or one per picture), the
 * crop folder and the image engine; the other switches of the original only change its look and
 * are accepted as they are.
 */
package com.luck.picture.lib;

import android.content.Intent;

import com.luck.picture.lib.engine.ImageEngine;

import java.util.ArrayList;

public final class PictureSelectionModel {
    static ImageEngine imageEngine;

    private final PictureSelector selector;
    private int maxSelectNum = 9;
    private int minSelectNum = 1;
    private int cropWidth;
    private int cropHeight;
    private ArrayList<Integer> cropWidths;
    private ArrayList<Integer> cropHeights;
    private String cropFolder;

    PictureSelectionModel(PictureSelector selector) {
        this.selector = selector;
    }

    /** Maximum pictures. */
    public PictureSelectionModel maxSelectNum(int n) {
        maxSelectNum = n;
        return this;
    }

    /** Minimum pictures. */
    public PictureSelectionModel minSelectNum(int n) {
        minSelectNum = n;
        return this;
    }

    /** Crop output width and height for every picture. */
    public PictureSelectionModel cropWH(int width, int height) {
        cropWidth = width;
        cropHeight = height;
        return this;
    }

    /** Crop output widths and heights, one pair per picture in the order picked. */
    public PictureSelectionModel b(ArrayList<Integer> widths, ArrayList<Integer> heights) {
        cropWidths = widths;
        cropHeights = heights;
        return this;
    }

    /** The folder the cropped pictures are written to. */
    public PictureSelectionModel at(String folder) {
        cropFolder = folder;
        return this;
    }

    public PictureSelectionModel imageEngine(ImageEngine engine) {
        imageEngine = engine;
        return this;
    }

    /** Opens the picker; its result comes back under this request code. */
    public void forResult(int requestCode) {
        Intent intent = new Intent(selector.activity, PictureSelectorActivity.class)
                .putExtra(PictureSelectorActivity.EXTRA_MAX, maxSelectNum)
                .putExtra(PictureSelectorActivity.EXTRA_MIN, minSelectNum)
                .putExtra(PictureSelectorActivity.EXTRA_CROP_WIDTH, cropWidth)
                .putExtra(PictureSelectorActivity.EXTRA_CROP_HEIGHT, cropHeight)
                .putExtra(PictureSelectorActivity.EXTRA_CROP_WIDTHS, cropWidths)
                .putExtra(PictureSelectorActivity.EXTRA_CROP_HEIGHTS, cropHeights)
                .putExtra(PictureSelectorActivity.EXTRA_CROP_FOLDER, cropFolder);
        if (selector.fragment != null) {
            selector.fragment.startActivityForResult(intent, requestCode);
        } else {
            selector.activity.startActivityForResult(intent, requestCode);
        }
    }

    // Look-and-feel switches of the original picker; this picker has one look.
    public PictureSelectionModel imageSpanCount(int spanCount) { return this; }
    public PictureSelectionModel selectionMode(int selectionMode) { return this; }
    public PictureSelectionModel imageFormat(String suffix) { return this; }
    public PictureSelectionModel sizeMultiplier(float sizeMultiplier) { return this; }
    public PictureSelectionModel bU(int value) { return this; }
    public PictureSelectionModel bV(int value) { return this; }
    public PictureSelectionModel bW(int value) { return this; }
    public PictureSelectionModel isCamera(boolean showCamera) { return this; }
    public PictureSelectionModel U(boolean on) { return this; }
    public PictureSelectionModel V(boolean on) { return this; }
    public PictureSelectionModel W(boolean on) { return this; }
    public PictureSelectionModel X(boolean on) { return this; }
    public PictureSelectionModel Y(boolean on) { return this; }
    public PictureSelectionModel Z(boolean on) { return this; }
    public PictureSelectionModel aa(boolean on) { return this; }
    public PictureSelectionModel ab(boolean on) { return this; }
    public PictureSelectionModel ac(boolean on) { return this; }
    public PictureSelectionModel circleDimmedLayer(boolean circle) { return this; }
    public PictureSelectionModel ae(boolean on) { return this; }
    public PictureSelectionModel af(boolean on) { return this; }
    public PictureSelectionModel ag(boolean on) { return this; }
    public PictureSelectionModel ah(boolean on) { return this; }
    public PictureSelectionModel ai(boolean on) { return this; }
    public PictureSelectionModel aj(boolean on) { return this; }
    public PictureSelectionModel ak(boolean on) { return this; }
    public PictureSelectionModel al(boolean on) { return this; }
    public PictureSelectionModel am(boolean on) { return this; }
    public PictureSelectionModel an(boolean on) { return this; }
    public PictureSelectionModel ao(boolean on) { return this; }
}
