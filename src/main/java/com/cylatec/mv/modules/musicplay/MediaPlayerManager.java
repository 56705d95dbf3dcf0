/*
 * Plays a single looping audio source through one shared MediaPlayer held by an eagerly created
 * singleton. playMusic pauses and resets the player, loads the new source and prepares it
 * asynchronously while a loading dialog shows. The prepared callback starts playback and closes
 * the dialog, and the error callback also closes it. Each control method catches and logs the
 * exceptions the player throws when called in a state that does not allow the call.
 */
package com.cylatec.mv.modules.musicplay;

import android.media.MediaPlayer;

import com.cylatec.mv.base.BaseApplication;
import com.cylatec.mv.utils.CommonUtils;
import com.cylatec.mv.utils.DialogUtils;
import com.cylatec.mv.utils.LogUtils;

/**
 * 音乐播放控制
 */

public class MediaPlayerManager {

    /**
     * The instance is created when the class loads, so every caller shares one player, and
     * starting a new source stops whatever was playing before.
     */
    private static MediaPlayerManager instance = new MediaPlayerManager();
    private static final String TAG = "CylatecMV";

    //当点击播放其他歌曲时，就把上一首歌停掉
    private MediaPlayer mediaPlayer = new MediaPlayer();

    private MediaPlayerManager() {
        // The listeners are set once here and apply to every source later loaded by playMusic.
        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                LogUtils.d(TAG, "playMusic, onPrepared, start");
                mediaPlayer.start();
                //关闭菊花，表示加载完成
                DialogUtils.cancelLoadingDialog();
            }
        });
        mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                LogUtils.d(TAG, "playMusic, onError, what=" + what + ",extra=" + extra);
                //关闭菊花，表示加载结束
                DialogUtils.cancelLoadingDialog();
                //返回false，错误未处理
                return false;
            }
        });
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                LogUtils.d(TAG, "playMusic, onCompletion");
            }
        });
    }

    public static MediaPlayerManager getInstance() {
        return instance;
    }

    /**
     * pause comes first, and then reset returns the player to its idle state, because
     * setDataSource is only allowed from the idle state.
     */
    public void playMusic(String sorceUrl) {
        LogUtils.d(TAG, "playMusic, sorceUrl = " + sorceUrl);
        pause();

        try {
            mediaPlayer.reset();
        } catch (Exception ex) {
            LogUtils.d(TAG, "playMusic reset, ex=" + ex);
        }
        try {
            mediaPlayer.setDataSource(sorceUrl);
            mediaPlayer.setLooping(true);//循环播放
            // Preparing asynchronously keeps the caller's thread free, and playback starts only in
            // onPrepared. Any failure from setDataSource or prepareAsync goes to the catch block,
            // which closes the dialog and shows a toast instead of leaving it spinning.
            mediaPlayer.prepareAsync();
            //进入菊花转圈界面，直到prepare完成
            DialogUtils.showLoadingDialog(BaseApplication.getTopActivity());
        } catch (Exception ex) {
            ex.printStackTrace();

            LogUtils.d(TAG, "playMusic, ex=" + ex);
            //关闭菊花，表示加载结束
            DialogUtils.cancelLoadingDialog();
            CommonUtils.showCustomToast("播放出错=" + ex);
        }
    }

    /**
     * The pause call is made only while playing. isPlaying or pause can throw
     * IllegalStateException in some states, and that is logged and ignored.
     */
    public void pause() {
        try {
            if (mediaPlayer.isPlaying()) {
                LogUtils.d(TAG, "playMusic, pause, ispalying=true");
                mediaPlayer.pause();
            }
        } catch (IllegalStateException ex) {
            LogUtils.d(TAG, "playMusic, pause, ex=" + ex);
        }
    }

    /**
     * start resumes a paused source. If the player's state does not allow it, the
     * IllegalStateException is logged and nothing changes.
     */
    public void resume() {
        LogUtils.d(TAG, "playMusic, resume");
        try {
            mediaPlayer.start();
        } catch (IllegalStateException ex) {
            LogUtils.d(TAG, "playMusic, resume, ex=" + ex);
        }
    }

    public void stop() {
        LogUtils.d(TAG, "playMusic, stop");
        try {
            mediaPlayer.stop();
        } catch (Exception e) {
            LogUtils.d(TAG, "playMusic, stop, ex=" + e);
        }
    }

    /**
     * After release, this shared player instance can no longer be used for playback.
     */
    public void release() {
        LogUtils.d(TAG, "playMusic, release");
        try {
            mediaPlayer.release();
        } catch (Exception ex) {
            LogUtils.d(TAG, "playMusic, release, ex=" + ex);
        }

    }

}
