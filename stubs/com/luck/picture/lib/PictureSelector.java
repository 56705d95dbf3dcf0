/*
 * Stand-in for the app's customised PictureSelector build (cannot be had): opens the picker from an
 * activity or a fragment, and reads its result.
 */
package com.luck.picture.lib;

import android.app.Activity;
import android.content.Intent;

import androidx.fragment.app.Fragment;

import com.luck.picture.lib.entity.LocalMedia;

import java.util.ArrayList;
import java.util.List;

public final class PictureSelector {
    final Activity activity;
    final Fragment fragment;

    private PictureSelector(Activity activity, Fragment fragment) {
        this.activity = activity;
        this.fragment = fragment;
    }

    public static PictureSelector create(Activity activity) {
        return new PictureSelector(activity, null);
    }

    public static PictureSelector create(Fragment fragment) {
        return new PictureSelector(fragment.getActivity(), fragment);
    }

    /** The pictures the picker returned, cropped where cropping was asked for. */
    @SuppressWarnings("unchecked")
    public static List<LocalMedia> obtainMultipleResult(Intent data) {
        if (data == null) {
            return new ArrayList<LocalMedia>();
        }
        ArrayList<LocalMedia> list = (ArrayList<LocalMedia>) data.getSerializableExtra(PictureSelectorActivity.EXTRA_RESULT_MEDIA);
        return list == null ? new ArrayList<LocalMedia>() : list;
    }

    /** Starts the settings of a picker for the given media type. */
    public PictureSelectionModel openGallery(int mimeType) {
        // mimeType is ignored: only pictures are offered, where PictureSelector also offers video
        // and audio.
        return new PictureSelectionModel(this);
    }
}
