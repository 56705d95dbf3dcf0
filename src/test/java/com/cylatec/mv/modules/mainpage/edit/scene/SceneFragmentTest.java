/*
 * Opens the editor through EditMainActivityTest.openEditor. It finds the SceneFragment bound to
 * the first scene, lays out its list, and drives slot 0, a picture slot, and slot 1, a words slot.
 * The picture test covers the picker, a crop to 720 by 1280, a failed upload with imgStatus 3, a
 * retry that succeeds with imgStatus 1, and a replacement whose file cannot be decoded. The words
 * test runs WordsInputActivity on the slot's text and returns its result intent to the editor.
 */
package com.cylatec.mv.modules.mainpage.edit.scene;

import static com.cylatec.mv.AppTestSupport.runUntil;
import static com.cylatec.mv.AppTestSupport.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.cylatec.mv.AppTestSupport;
import com.cylatec.mv.R;
import com.cylatec.mv.modules.mainpage.edit.EditMainActivity;
import com.cylatec.mv.modules.mainpage.edit.EditMainActivityTest;
import com.cylatec.mv.modules.mainpage.edit.words.WordsInputActivity;
import com.luck.picture.lib.PictureSelectorActivity;
import com.luck.picture.lib.PictureSelector;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

/** A scene's picture slots (pick, crop, upload, retry) and words slots. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SceneFragmentTest {

    private EditMainActivity editor;
    private SceneFragment firstScene;

    @Before
    public void setUp() throws Exception {
        AppTestSupport.freshApp();
        editor = EditMainActivityTest.openEditor();
        for (Fragment fragment : editor.getSupportFragmentManager().getFragments()) {
            if (!(fragment instanceof SceneFragment)) {
                continue;
            }
            SceneFragment scene = (SceneFragment) fragment;
            // The fragment manager holds several fragments. An identity check against scene 0's
            // slot list picks the one showing the first scene.
            if (scene.sampleAdapter.getData() == EditMainActivityTest.editItem(editor).sceneData.get(0).scene) {
                firstScene = scene;
            }
        }
        // A layout pass is needed so the slot view holders exist for slot().
        firstScene.recyclerView.measure(0, 0);
        firstScene.recyclerView.layout(0, 0, 800, 800);
    }

    private View slot(int position) {
        return firstScene.recyclerView.findViewHolderForAdapterPosition(position).itemView;
    }

    @Test
    public void aPictureIsPickedCroppedToItsSlotAndUploadedAndAFailedUploadIsRetried() throws Exception {
        // Storage permissions are granted before the slot is tapped and the picker is started.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        AppTestSupport.writePicture(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "wedding.jpg"), 1600, 1200, 0xff8e44ad);
        PicOrWordItem item = firstScene.sampleAdapter.getData().get(0);
        assertEquals(0, item.imgStatus);

        tap(slot(0));
        ShadowActivity.IntentForResult pick = shadowOf(editor).getNextStartedActivityForResult();
        assertEquals(PictureSelectorActivity.class.getName(), pick.intent.getComponent().getClassName());
        // Passing null as the path leaves the picked picture to pickPicture. Its result already
        // carries a cut path.
        Intent picked = AppTestSupport.pickPicture(pick.intent, null);
        File cut = new File(PictureSelector.obtainMultipleResult(picked).get(0).getCutPath());
        Bitmap cropped = BitmapFactory.decodeFile(cut.getPath());
        // The 1600 by 1200 landscape source is cropped to the slot's portrait size, 720 by 1280.
        assertEquals(720, cropped.getWidth());
        assertEquals(1280, cropped.getHeight());

        // With the cut file deleted, the upload fails, and the slot shows imgStatus 3 and the
        // retry label.
        assertTrue(cut.delete());
        shadowOf(editor).receiveResult(pick.intent, Activity.RESULT_OK, picked);
        assertTrue(runUntil(() -> item.imgStatus == 3));
        assertEquals("点击重新上传", ((TextView) slot(0).findViewById(R.id.tv_uploading)).getText().toString());

        // The cut file is written again, and tapping the failed slot retries the upload instead of
        // opening the picker. The URL gets a 720x1280 thumbnail suffix, and the scene is marked
        // edited.
        AppTestSupport.writePicture(cut, 720, 1280, 0xff8e44ad);
        tap(slot(0));
        assertTrue(runUntil(() -> item.imgStatus == 1));
        assertTrue(item.imgSrc.startsWith("https://media-cdn.example/editorTempCustomPic/"));
        assertTrue(item.imgSrc.endsWith(".jpg?imageMogr2/thumbnail/720x1280!"));
        assertTrue(EditMainActivityTest.editItem(editor).sceneData.get(0).getHasEdited());

        // a replacement that the decoder can't read still goes up
        String uploaded = item.imgSrc;
        tap(slot(0));
        ShadowActivity.IntentForResult replace = shadowOf(editor).getNextStartedActivityForResult();
        Intent replaced = AppTestSupport.pickPicture(replace.intent, null);
        // The replacement cut file holds text bytes, not an image. The test expects it to be
        // uploaded anyway, under a new URL.
        Files.write(new File(PictureSelector.obtainMultipleResult(replaced).get(0).getCutPath()).toPath(), "no picture".getBytes());
        shadowOf(editor).receiveResult(replace.intent, Activity.RESULT_OK, replaced);
        assertTrue(runUntil(() -> item.imgStatus == 1 && !uploaded.equals(item.imgSrc)));
    }

    @Test
    public void wordsAreTypedWithCountEmojiFilterDefaultAndClearAndComeBackToTheSlot() throws Exception {
        tap(slot(1));
        ShadowActivity.IntentForResult input = shadowOf(editor).getNextStartedActivityForResult();
        WordsInputActivity words = Robolectric.buildActivity(WordsInputActivity.class, input.intent).setup().get();
        EditText field = words.findViewById(R.id.et_input_content);
        TextView count = words.findViewById(R.id.tv_input_count);
        // Each of the five Chinese characters counts 2 toward the limit of 12, so the count is
        // 10/12.
        assertEquals("我们结婚啦", field.getText().toString());
        assertEquals("10/12", count.getText().toString());
        assertEquals("默认文案：我们结婚啦", ((TextView) words.findViewById(R.id.tv_default_words)).getText().toString());

        tap(words.findViewById(R.id.tv_click_clear));
        assertEquals("", field.getText().toString());
        assertEquals(View.GONE, words.findViewById(R.id.iv_delete).getVisibility());
        // An append containing an emoji is dropped as a whole, so the field stays empty, and a
        // toast is shown.
        field.getText().append("相遇\uD83D\uDE00");
        assertEquals("", field.getText().toString());
        assertEquals("不支持输入表情", ShadowToast.getTextOfLatestToast());
        field.getText().append("相遇在春天");
        // Five characters count 10, so only 2 of abc fit, giving 12/12.
        field.getText().append("abc");
        assertEquals("相遇在春天ab", field.getText().toString());
        assertEquals("12/12", count.getText().toString());

        tap(words.findViewById(R.id.tv_click_default_input));
        assertEquals("我们结婚啦", field.getText().toString());
        field.setText("执子之手");
        tap(words.findViewById(R.id.tv_complete));
        assertTrue(words.isFinishing());

        // The result intent of the words screen is handed to the editor as the answer to the
        // slot's request. The list is laid out again so slot 1 shows the new words.
        shadowOf(editor).receiveResult(input.intent, Activity.RESULT_OK, shadowOf(words).getResultIntent());
        firstScene.recyclerView.measure(0, 0);
        firstScene.recyclerView.layout(0, 0, 800, 800);
        PicOrWordItem item = firstScene.sampleAdapter.getData().get(1);
        assertEquals("执子之手", item.content);
        assertTrue(runUntil(() -> "执子之手".equals(((TextView) slot(1).findViewById(R.id.tv_words)).getText().toString())));
    }
}
