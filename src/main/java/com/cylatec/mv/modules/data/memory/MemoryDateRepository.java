/*
 * Loads font files from the app's assets on demand, creating each Typeface on its first request
 * and reusing it afterwards through a public field. A static message list is shared by every
 * instance.
 */
package com.cylatec.mv.modules.data.memory;

import android.content.Context;
import android.graphics.Typeface;

import com.cylatec.mv.base.BaseApplication;

import java.util.ArrayList;
import java.util.List;

public class MemoryDateRepository {

    private static final String TAG = "MemoryDateRepository";

    /**
     * Static, so every instance and every caller share this one list.
     */
    public static List<String> messageList = new ArrayList<String>();

    public Typeface watchPriceTextFace;
    public Typeface watchDetailParamsTextFaceqianxi;
    public Typeface watchDetailParamsTextFacexi;
    public Typeface watchMiddleBoldTextFace;

    /**
     * The context argument is ignored; fonts load through BaseApplication.getContext() instead.
     */
    public MemoryDateRepository(Context context) {

    }

    public Typeface getWatchPriceTypeface() {
        // A null field triggers the load, and later calls return the cached object;
        // createFromAsset throws a RuntimeException if the asset path does not exist.
        if (watchPriceTextFace == null) {
            watchPriceTextFace = Typeface.createFromAsset(BaseApplication.getContext().getAssets(),
                    "fonts/DINMediumAlternate.ttf");
        }
        return watchPriceTextFace;
    }

    public Typeface getTypefaceMiddleBold() {
        if (watchMiddleBoldTextFace == null) {
            watchMiddleBoldTextFace = Typeface.createFromAsset(BaseApplication.getContext().getAssets(),
                    "fonts/apple_black_font_middle_bold.ttf");
        }
        return watchMiddleBoldTextFace;
    }

    public Typeface getTypefacexi() {
        if (watchDetailParamsTextFacexi == null) {
            watchDetailParamsTextFacexi = Typeface.createFromAsset(BaseApplication.getContext().getAssets(),
                    "fonts/apple_black_font_xi.ttf");
        }
        return watchDetailParamsTextFacexi;
    }

    public Typeface getTypefaceqianxi() {
        if (watchDetailParamsTextFaceqianxi == null) {
            watchDetailParamsTextFaceqianxi = Typeface.createFromAsset(BaseApplication.getContext().getAssets(),
                    "fonts/apple_black_font_qianxi.ttf");
        }
        return watchDetailParamsTextFaceqianxi;
    }

}
