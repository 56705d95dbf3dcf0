/*
 * Exercises MusicListActivity as the editor opens it. The test covers paging and refreshing by
 * pull gestures, previewing a row, using a track, clearing with the no-music option, the
 * custom-music notice, and the editor picking up the choice on resume and counting it as a change
 * at export. setUp replaces MediaPlayerManager's static instance by reflection, so play state from
 * one test does not reach the next. The music list receives a parcel round-tripped copy of the
 * editor's intent. The second test launches the list with only a video id, then with no extras at
 * all.
 */
package com.cylatec.mv.modules.mainpage.edit.music;

import static com.cylatec.mv.AppTestSupport.runUntil;
import static com.cylatec.mv.AppTestSupport.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Parcel;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cylatec.mv.AppTestSupport;
import com.cylatec.mv.R;
import com.cylatec.mv.modules.mainpage.edit.EditMainActivity;
import com.cylatec.mv.modules.mainpage.edit.EditMainActivityTest;
import com.cylatec.mv.modules.mainpage.edit.scene.PicOrWordItem;
import com.cylatec.mv.modules.mainpage.edit.scene.SceneItem;
import com.cylatec.mv.modules.musicplay.MediaPlayerManager;
import com.jwenfeng.library.pulltorefresh.PullToRefreshLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;

import backend.VideoCloudStandIn;

/** Music pages, preview, use, none, custom-music notice, and the editor on return. */
@RunWith(RobolectricTestRunner.class)
public class MusicListActivityTest {

    /**
     * Gives the base URL used to build the track address registered with the media player shadow.
     */
    private VideoCloudStandIn backend;

    @Before
    public void setUp() throws Exception {
        backend = AppTestSupport.freshApp();
        // The constructor may not be public, so it is made accessible. The new object is written
        // into the static instance field.
        Constructor<MediaPlayerManager> fresh = MediaPlayerManager.class.getDeclaredConstructor();
        fresh.setAccessible(true);
        Field instance = MediaPlayerManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, fresh.newInstance());
    }

    /**
     * Sends a down, move and up sequence at x 100 over 100 ms. An upward pull (fromY above toY, as
     * 1500 to 500) at the bottom of the list loads the next page. A downward pull (100 to 900) at
     * the top refreshes the list.
     */
    private static void pull(PullToRefreshLayout layout, float fromY, float toY) {
        long now = SystemClock.uptimeMillis();
        layout.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, fromY, 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_MOVE, 100, toY, 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, 100, toY, 0));
    }

    /**
     * Scrolls to the position, then measures and lays out the list at exactly 600 by 2000 so that
     * position gets a view holder. It returns the view with the given id from that row. A row that
     * is not laid out leaves the holder null, and the call throws.
     */
    private static View row(RecyclerView list, int position, int id) {
        list.scrollToPosition(position);
        list.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 600, 2000);
        return list.findViewHolderForAdapterPosition(position).itemView.findViewById(id);
    }

    @Test
    public void musicPagesPreviewUseNoneAndTheEditorShowsTheChoice() throws Exception {
        ActivityController<EditMainActivity> editorController = EditMainActivityTest.openEditorController();
        EditMainActivity editor = editorController.get();
        tap(editor.findViewById(R.id.tab_music));
        Intent open = shadowOf(editor).getNextStartedActivityForResult().intent;
        // Waits until the editor's current music is present as an extra on the captured intent.
        assertTrue(runUntil(() -> open.getSerializableExtra("KEY_CURRENT_MUSIC") != null));
        // a device hands the music list a copy of the editor's current music, not the object itself
        Parcel parcel = Parcel.obtain();
        // Writing the intent to a parcel and reading it back gives the list a separate copy of the
        // serializable extra.
        open.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        Intent delivered = Intent.CREATOR.createFromParcel(parcel);
        MusicListActivity music = Robolectric.buildActivity(MusicListActivity.class, delivered).setup().get();
        RecyclerView list = music.findViewById(android.R.id.list);
        TextView current = music.findViewById(R.id.tv_current_music);
        // With the current music passed there are 21 rows, against 20 in the launch without it,
        // and row 0 shows the default badge.
        assertTrue(runUntil(() -> list.getAdapter().getItemCount() == 21));
        assertEquals("当前设置音乐：暂无", current.getText().toString());
        assertEquals(View.VISIBLE, music.findViewById(R.id.iv_no_setmusic).getVisibility());
        assertEquals(View.VISIBLE, row(list, 0, R.id.tv_is_default).getVisibility());

        PullToRefreshLayout refresh = music.findViewById(R.id.recyclerView_refresh);
        // The last row must be laid out before pulling up, so the gesture starts at the bottom.
        // The next page adds 5 rows, from 21 to 26.
        list.scrollToPosition(20);
        row(list, 20, R.id.tv_name);
        pull(refresh, 1500, 500);
        assertTrue(runUntil(() -> list.getAdapter().getItemCount() == 26));
        list.scrollToPosition(0);
        row(list, 0, R.id.tv_name);
        // A pull from the top reloads the first page and drops the count back from 26 to 21.
        pull(refresh, 100, 900);
        assertTrue(runUntil(() -> list.getAdapter().getItemCount() == 21));

        String track = backend.baseUrl() + "files/music/m1.mp3";
        // Registers 61000 ms for track m1 so the shadow player can prepare the preview started
        // from row 1.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(track), new ShadowMediaPlayer.MediaInfo(61000, 0));
        MusicListActivity.SampleAdapter adapter = (MusicListActivity.SampleAdapter) list.getAdapter();
        // The first tap sets the row's isPlaying to 1, and the second tap sets it to 2.
        row(list, 1, R.id.iv_play_status).performClick();
        assertEquals(1, adapter.getData().get(1).isPlaying);
        row(list, 1, R.id.iv_play_status).performClick();
        assertEquals(2, adapter.getData().get(1).isPlaying);

        row(list, 2, R.id.ll_use_status).performClick();
        assertTrue(runUntil(() -> "当前设置音乐：音乐2".equals(current.getText().toString())));
        assertEquals("使用中", ((TextView) row(list, 2, R.id.tv_use_status)).getText().toString());

        // Clearing resets the label but not the item already held in the adapter. The refresh
        // below waits until row 2 is a new object, which no longer has isUsing set.
        tap(music.findViewById(R.id.ll_no_set_music));
        assertTrue(runUntil(() -> "当前设置音乐：暂无".equals(current.getText().toString())));
        MusicItem cleared = adapter.getData().get(2);
        list.scrollToPosition(0);
        row(list, 0, R.id.tv_name);
        pull(refresh, 100, 900);
        assertTrue(runUntil(() -> adapter.getData().get(2) != cleared));
        assertFalse(adapter.getData().get(2).isUsing);
        row(list, 3, R.id.ll_use_status).performClick();
        assertTrue(runUntil(() -> "当前设置音乐：音乐3".equals(current.getText().toString())));

        // The custom-music notice is only a dialog. Its right button closes it, and btn_confirm
        // then finishes the list.
        tap(music.findViewById(R.id.tv_custom_music));
        Dialog notice = ShadowDialog.getLatestDialog();
        assertEquals("请使用电脑访问v.mvsite.example，进行自定义音乐上传",
                ((TextView) notice.findViewById(R.id.content)).getText().toString());
        notice.findViewById(R.id.btn_right).performClick();
        tap(music.findViewById(R.id.btn_confirm));
        assertTrue(music.isFinishing());

        // The editor takes the chosen music when it resumes, so its current music becomes the
        // track of row 3, id m3.
        editorController.pause().resume();
        assertTrue(runUntil(() -> "m3".equals(currentMusicId(editor))));

        // back again, say from the member centre: the same music comes, and the change still counts
        CurrentMusicItem chosen = currentMusic(editor);
        editorController.pause().resume();
        // Each resume puts a new CurrentMusicItem object in the editor, as the identity check
        // shows.
        assertTrue(runUntil(() -> currentMusic(editor) != chosen));
        for (SceneItem scene : EditMainActivityTest.editItem(editor).sceneData) {
            for (PicOrWordItem slot : scene.scene) {
                // Marking every slot with imgStatus 1 is enough to pass the upload check, because
                // export then reaches the confirm dialog with 2 exports remaining.
                slot.imgStatus = 1;
            }
        }
        tap(editor.findViewById(R.id.tab_export));
        Dialog export = ShadowDialog.getLatestDialog();
        assertEquals("作品导出次数剩余2次", ((TextView) export.findViewById(R.id.content)).getText().toString());
    }

    /** The music list opened without the editor's current music, or without a video at all. */
    @Test
    public void withoutItsExtrasTheMusicListStillSetsOrClearsNothing() throws Exception {
        // Only the video id of a freshly opened editor is passed, and KEY_CURRENT_MUSIC is left
        // out, so the list shows 20 rows.
        String videoId = EditMainActivityTest.editItem(EditMainActivityTest.openEditor()).id;
        MusicListActivity music = Robolectric.buildActivity(MusicListActivity.class,
                new Intent().putExtra("KEY_CURRENT_VIDEO_ID", videoId)).setup().get();
        RecyclerView list = music.findViewById(android.R.id.list);
        assertTrue(runUntil(() -> list.getAdapter().getItemCount() == 20));
        // Using row 0 still works without the current music and sets the label to its name.
        row(list, 0, R.id.ll_use_status).performClick();
        assertTrue(runUntil(() -> "当前设置音乐：音乐1".equals(((TextView) music.findViewById(R.id.tv_current_music)).getText().toString())));

        // With no extras the list shows the empty-video toast, and tapping no-music does not close
        // it.
        MusicListActivity noVideo = Robolectric.buildActivity(MusicListActivity.class).setup().get();
        assertEquals("视频为空", ShadowToast.getTextOfLatestToast());
        tap(noVideo.findViewById(R.id.ll_no_set_music));
        assertFalse(noVideo.isFinishing());
    }

    /**
     * Returns null when there is no current music or it has no audio.
     */
    private static String currentMusicId(EditMainActivity editor) {
        CurrentMusicItem item = currentMusic(editor);
        return item == null || item.audio == null ? null : item.audio.musicId;
    }

    private static CurrentMusicItem currentMusic(EditMainActivity editor) {
        try {
            Field field = EditMainActivity.class.getDeclaredField("currentMusicItem");
            field.setAccessible(true);
            return (CurrentMusicItem) field.get(editor);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
