/*
 * Drives EditMainActivity under Robolectric against the seeded template and user. It checks
 * loading, scene navigation, the upload check before export, video preview, save and reload,
 * export counting, the member-centre offer and the prompt shown on leaving. openEditorController
 * sets a cloud token, launches the editor with a fixed video code, and waits until the editor's
 * editItem and userInfoItem fields, read by reflection, are filled. The other editor test classes
 * reuse openEditor, openEditorController and editItem. Within one test, what an editor saves is
 * seen by the next openEditor, and the export-count assertions depend on that.
 */
package com.cylatec.mv.modules.mainpage.edit;

import static com.cylatec.mv.AppTestSupport.runUntil;
import static com.cylatec.mv.AppTestSupport.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cylatec.mv.AppTestSupport;
import com.cylatec.mv.R;
import com.cylatec.mv.modules.mainpage.edit.scene.PicOrWordItem;
import com.cylatec.mv.modules.mainpage.edit.scene.SceneItem;
import com.cylatec.mv.modules.mainpage.menbercenter.MemberCenterH5Activity;
import com.cylatec.mv.views.viewpage.CustomViewPager;
import com.xiao.nicevideoplayer.NiceVideoPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

/** The video editor, its save, export rules and preview, and the member centre. */
@RunWith(RobolectricTestRunner.class)
public class EditMainActivityTest {

    @Before
    public void setUp() throws Exception {
        AppTestSupport.freshApp();
    }

    /** Opens the editor on the seeded template as the seeded (non-member) user. */
    public static EditMainActivity openEditor() throws Exception {
        return openEditorController().get();
    }

    /**
     * Returns the controller rather than the activity so callers can pause and resume the editor
     * later. The token is stored before buildActivity because setup() runs the activity's creation
     * at once.
     */
    public static ActivityController<EditMainActivity> openEditorController() throws Exception {
        AppTestSupport.prefs().setCloudToken("t1");
        Intent intent = new Intent().putExtra("KEY_EDIT_VIDEO_CODE", "A101193b3n5");
        ActivityController<EditMainActivity> controller = Robolectric.buildActivity(EditMainActivity.class, intent).setup();
        EditMainActivity editor = controller.get();
        // Both loads must arrive. If runUntil reports false, the open fails here instead of later
        // on a null item.
        assertTrue(runUntil(() -> editItem(editor) != null && userInfo(editor) != null));
        return controller;
    }

    /**
     * getDeclaredField with setAccessible reads the field whatever its access. A missing field
     * becomes an AssertionError, so callers need no checked-exception handling for reflection.
     */
    public static EditItem editItem(EditMainActivity editor) {
        try {
            Field field = EditMainActivity.class.getDeclaredField("editItem");
            field.setAccessible(true);
            return (EditItem) field.get(editor);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    private static Object userInfo(EditMainActivity editor) {
        try {
            Field field = EditMainActivity.class.getDeclaredField("userInfoItem");
            field.setAccessible(true);
            return field.get(editor);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Marks every picture slot uploaded, as the scene pages do after an upload. */
    private static void uploadAllPictures(EditItem item) {
        for (SceneItem scene : item.sceneData) {
            for (PicOrWordItem slot : scene.scene) {
                if (slot.getItemType() == 0) {
                    slot.imgSrc = "https://media-cdn.example/editorTempCustomPic/" + slot.id + ".jpg";
                    slot.imgStatus = 1;
                }
            }
            scene.setHasEdited();
        }
    }

    /**
     * Polls the shown dialogs for one that is still showing and whose R.id.content text equals
     * content exactly, and returns the first match. If none appears it returns null, and the
     * caller's findViewById then throws. The one-element array lets the lambda hand back its
     * match.
     */
    private static Dialog newestDialogWith(String content) throws InterruptedException {
        Dialog[] found = {null};
        runUntil(() -> {
            for (Dialog dialog : ShadowDialog.getShownDialogs()) {
                TextView view = dialog.findViewById(R.id.content);
                if (dialog.isShowing() && view != null && content.equals(view.getText().toString())) {
                    found[0] = dialog;
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }

    @Test
    public void editorLoadsTheVideoSavesPreviewsAndExportsWithinTheLimit() throws Exception {
        EditMainActivity editor = openEditor();
        EditItem item = editItem(editor);
        assertEquals("编辑-婚礼纪念", titleOf(editor));
        RecyclerView scenes = editor.recyclerView;
        // The seeded template has three scenes, so the scene list, the slide pager and the page
        // pager each report 3.
        assertEquals(3, scenes.getAdapter().getItemCount());
        assertEquals(3, ((CustomViewPager) editor.findViewById(R.id.mSlideViewPager)).getAdapter().getCount());
        CustomViewPager pages = editor.findViewById(R.id.mViewPager);
        assertEquals(3, pages.getAdapter().getCount());
        assertTrue(item.sceneData.get(0).isSelected);

        tap(editor.findViewById(R.id.tv_slide_view_right));
        assertEquals(1, pages.getCurrentItem());
        tap(editor.findViewById(R.id.iv_show_slidemenu));
        // Without a measure and layout the RecyclerView creates no view holders, and
        // findViewHolderForAdapterPosition(2) would return null.
        scenes.measure(0, 0);
        scenes.layout(0, 0, 600, 800);
        scenes.findViewHolderForAdapterPosition(2).itemView.performClick();
        assertEquals(2, pages.getCurrentItem());

        // Three picture slots are still not uploaded, so export is refused with a toast naming 3
        // pictures, and the pager jumps back from page 2 to page 0.
        tap(editor.findViewById(R.id.tab_export));
        assertTrue(ShadowToast.showedToast("有3张图片尚未上传"));
        assertEquals(0, pages.getCurrentItem());

        // ShadowMediaPlayer needs media info for a data source before it can prepare it. This
        // registers 45000 ms for the template video so the preview player can reach the playing
        // state.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(item.videoUrl), new ShadowMediaPlayer.MediaInfo(45000, 0));
        tap(editor.findViewById(R.id.tab_example));
        Dialog preview = ShadowDialog.getLatestDialog();
        assertTrue(preview.isShowing());
        NiceVideoPlayer player = preview.findViewById(R.id.nice_video_player);
        assertTrue(runUntil(player::isPlaying));
        preview.dismiss();

        // Save is only tapped after every picture is marked uploaded. The save tip dialog, found
        // by its tipTextView, shows that the save ran.
        uploadAllPictures(item);
        tap(editor.findViewById(R.id.tab_save));
        assertTrue(runUntil(() -> ShadowDialog.getLatestDialog().findViewById(R.id.tipTextView) != null));
        // A second editor loads what the first saved: the same picture URL in scene 1 and
        // editState 1.
        EditMainActivity reopened = openEditor();
        assertEquals(item.sceneData.get(1).scene.get(0).imgSrc, editItem(reopened).sceneData.get(1).scene.get(0).imgSrc);
        assertEquals(1, editItem(reopened).editState);

        // The reopened editor holds its own EditItem, so its slots are marked uploaded again
        // before export.
        uploadAllPictures(editItem(reopened));
        tap(reopened.findViewById(R.id.tab_export));
        // The confirm dialog reports 2 exports remaining. btn_right accepts, and the editor
        // finishes with RESULT_OK and a back type of HomeWorks.
        newestDialogWith("作品导出次数剩余2次").findViewById(R.id.btn_right).performClick();
        assertTrue(runUntil(reopened::isFinishing));
        assertEquals(Activity.RESULT_OK, shadowOf(reopened).getResultCode());
        assertEquals("HomeWorks", shadowOf(reopened).getResultIntent().getStringExtra("KEY_EDIT_RESULT_BACK_TYPE"));
        // One export spent out of two leaves limitExport at 1 for the next editor.
        assertEquals(1, editItem(openEditor()).limitExport);
    }

    @Test
    public void withNoExportsLeftANonMemberIsOfferedTheMemberCentre() throws Exception {
        // Two confirmed exports use up the allowance: 2, then 1, then 0.
        for (int export = 0; export < 2; export++) {
            EditMainActivity editor = openEditor();
            uploadAllPictures(editItem(editor));
            tap(editor.findViewById(R.id.tab_export));
            ShadowDialog.getLatestDialog().findViewById(R.id.btn_right).performClick();
            assertTrue(runUntil(editor::isFinishing));
        }
        EditMainActivity editor = openEditor();
        assertEquals(0, editItem(editor).limitExport);
        uploadAllPictures(editItem(editor));
        tap(editor.findViewById(R.id.tab_export));
        // With none left, the export dialog offers membership on its right button instead of
        // confirming an export.
        Dialog noneLeft = newestDialogWith("导出次数已用完\r\n如需导出请再创建或升级会员");
        assertEquals("开通会员", ((TextView) noneLeft.findViewById(R.id.btn_right)).getText().toString());
        noneLeft.findViewById(R.id.btn_right).performClick();
        Intent member = shadowOf(editor).getNextStartedActivity();
        assertEquals(MemberCenterH5Activity.class.getName(), member.getComponent().getClassName());

        // Launched with the intent the editor produced, the member centre loads its VIP page with
        // backPage=editor.
        MemberCenterH5Activity centre = Robolectric.buildActivity(MemberCenterH5Activity.class, member).setup().get();
        assertEquals("https://v.app.example/mobile/#/HomeMine/MemberCenter/HomeMineVipNew?backPage=editor",
                AppTestSupport.lastLoaded(centre));
    }

    @Test
    public void backAsksToSaveThenSavesAndCloses() throws Exception {
        EditMainActivity editor = openEditor();
        editor.onBackPressed();
        // Back does not close at once. It shows the leave prompt, and btn_right chooses to save.
        Dialog leave = newestDialogWith("即将离开页面，是否保存数据？");
        leave.findViewById(R.id.btn_right).performClick();
        assertTrue(runUntil(() -> ShadowDialog.getLatestDialog().findViewById(R.id.tipTextView) != null));
        // The editor is still open while the save tip shows, and it finishes only afterwards, so
        // closing waits for the save.
        assertFalse(editor.isFinishing());
        assertTrue(runUntil(editor::isFinishing));
    }

    /**
     * The title text is read from the first child of the title bar.
     */
    private static String titleOf(EditMainActivity editor) {
        android.view.ViewGroup bar = editor.findViewById(R.id.title_bar);
        return ((TextView) bar.getChildAt(0)).getText().toString();
    }
}
