/*
 * Runs ImagesEditActivity on two generated pictures, each paired with its own target size. Native
 * graphics mode is on so bitmaps are really decoded and cropped. The test checks the crop
 * overlay's aspect, rotation, the free-aspect toggle, paging with a position label, replacing the
 * current picture through an activity result, and the saved files. On the last picture the next
 * button becomes the finish label, and finishing returns one saved path per picture under
 * KEY_EDIT_IMAGES.
 */
package com.cylatec.mv.modules.mainpage.edit.imgedit;

import static com.cylatec.mv.AppTestSupport.runUntil;
import static com.cylatec.mv.AppTestSupport.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.TextView;

import com.cylatec.mv.AppTestSupport;
import com.cylatec.mv.R;
import com.cylatec.mv.views.imageview.cropimageview.CropImageView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.util.ArrayList;

/** The picture crop editor: crop, rotate, fit, change picture, previous/next, save. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImagesEditActivityTest {

    /**
     * Public pictures directory that holds the generated source pictures.
     */
    private File folder;

    @Before
    public void setUp() throws Exception {
        AppTestSupport.freshApp();
        folder = android.os.Environment.getExternalStoragePublicDirectory(android.os.Environment.DIRECTORY_PICTURES);
    }

    /**
     * Writes a solid-colour picture of the given pixel size and returns its file.
     */
    private File picture(String name, int width, int height, int colour) throws Exception {
        return AppTestSupport.writePicture(new File(folder, name), width, height, colour);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void picturesAreCroppedRotatedFittedChangedPagedAndSaved() throws Exception {
        ArrayList<EditParam> params = new ArrayList<>();
        // The two numbers after the path set the overlay's fixed aspect ratio. 500 by 500 is
        // square, and 1280 by 720 is 16:9.
        params.add(new EditParam(picture("a.jpg", 1600, 1200, 0xff3d7bf7).getPath(), 500, 500));
        params.add(new EditParam(picture("b.jpg", 1200, 1600, 0xff16a085).getPath(), 1280, 720));
        File replacement = picture("c.jpg", 1000, 1000, 0xffe67e22);
        ImagesEditActivity editor = Robolectric.buildActivity(ImagesEditActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ImagesEditActivity.class).putExtra("KEY_EDIT_IMAGES", params))
                .setup().get();
        CropImageView crop = editor.findViewById(R.id.civ_crop_image);
        assertEquals("1/2", text(editor, R.id.tv_position));
        // On the first of two pictures there is no previous one, so that button is invisible.
        assertEquals(View.INVISIBLE, editor.findViewById(R.id.tv_previous_pic).getVisibility());
        assertTrue(crop.mCropOverlayView.isFixAspectRatio());
        assertEquals(500, crop.mCropOverlayView.getAspectRatioX());

        // One rotate tap turns the picture by 90 degrees.
        tap(editor.findViewById(R.id.tv_rotate_pic));
        assertEquals(90, crop.getRotatedDegrees());
        // Self-adapt frees the aspect ratio and shows the cut button, which fixes it again.
        tap(editor.findViewById(R.id.tv_self_adapt));
        assertFalse(crop.mCropOverlayView.isFixAspectRatio());
        assertEquals(View.VISIBLE, editor.findViewById(R.id.tv_cut_pic).getVisibility());
        tap(editor.findViewById(R.id.tv_cut_pic));
        assertTrue(crop.mCropOverlayView.isFixAspectRatio());

        tap(editor.findViewById(R.id.tv_next_pic));
        assertEquals("2/2", text(editor, R.id.tv_position));
        assertEquals("完成", text(editor, R.id.tv_next_pic));
        assertEquals(1280, crop.mCropOverlayView.getAspectRatioX());
        assertEquals(720, crop.mCropOverlayView.getAspectRatioY());

        // Change picture starts a picker for result with request code 3. The picked replacement
        // comes back through receiveResult and stays on picture 2 of 2.
        tap(editor.findViewById(R.id.tv_change_pic));
        ShadowActivity.IntentForResult pick = shadowOf(editor).getNextStartedActivityForResult();
        assertEquals(3, pick.requestCode);
        shadowOf(editor).receiveResult(pick.intent, Activity.RESULT_OK, AppTestSupport.pickPicture(pick.intent, replacement.getPath()));
        assertEquals("2/2", text(editor, R.id.tv_position));

        tap(editor.findViewById(R.id.tv_previous_pic));
        assertEquals("1/2", text(editor, R.id.tv_position));
        // The first tap moves from 1/2 to 2/2. The second tap, on the last picture, finishes the
        // editor.
        tap(editor.findViewById(R.id.tv_next_pic));
        tap(editor.findViewById(R.id.tv_next_pic));
        assertTrue(runUntil(editor::isFinishing));

        ArrayList<String> saved = shadowOf(editor).getResultIntent().getStringArrayListExtra("KEY_EDIT_IMAGES");
        assertEquals(2, saved.size());
        Bitmap first = BitmapFactory.decodeFile(saved.get(0));
        // The first output follows its 500 by 500 ratio, so its width and height are within 2
        // pixels of each other.
        assertEquals(first.getWidth(), first.getHeight(), 2);
        Bitmap second = BitmapFactory.decodeFile(saved.get(1));
        // 1280/720 is about 1.778. The second output's ratio must lie within 0.03 of it.
        assertEquals(1280f / 720f, (float) second.getWidth() / second.getHeight(), 0.03f);
        // The centre pixel must come from the replacement picture's colour. Both colours are
        // compared as numbers, so the 0x080808 tolerance bounds the difference of the packed ARGB
        // ints, not each channel separately.
        assertEquals(0xffe67e22, second.getPixel(second.getWidth() / 2, second.getHeight() / 2), 0x080808);
    }
}
