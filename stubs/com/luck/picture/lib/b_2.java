/*
 * Stand-in for the app's customised PictureSelector build (cannot be had), under the names the app
 * calls it by: opens the picker from an activity or a fragment, and reads its result.
 */
package com.luck.picture.lib;

import android.app.Activity;
import android.content.Intent;

import androidx.fragment.app.Fragment;

import com.luck.picture.lib.entity.LocalMedia;

import java.util.ArrayList;
import java.util.List;

public final class b_2 {
    final Activity activity;
    final Fragment fragment;

    private b_2(Activity activity, Fragment fragment) {
        this.activity = activity;
        this.fragment = fragment;
    }

    public static b_2 g(Activity activity) {
        return new b_2(activity, null);
    }

    public static b_2 i(Fragment fragment) {
        return new b_2(fragment.getActivity(), fragment);
    }

    /** The pictures the picker returned, cropped where cropping was asked for. */
    @SuppressWarnings("unchecked")
    public static List<LocalMedia> g(Intent data) {
        if (data == null) {
            return new ArrayList<LocalMedia>();
        }
        ArrayList<LocalMedia> list = (ArrayList<LocalMedia>) data.getSerializableExtra(PictureSelectorActivity.EXTRA_RESULT_MEDIA);
        return list == null ? new ArrayList<LocalMedia>() : list;
    }

    /** Starts the settings of a picker for the given media type. */
    public PictureSelectionModel bY(int mimeType) {
        return new PictureSelectionModel(this);
    }
}
