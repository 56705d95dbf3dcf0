/*
 * Stand-in for NiceVideoPlayer (a video renderer, not served here): plays the URL through
 * android.media.MediaPlayer on a SurfaceView, under its controller.
 */
package com.xiao.nicevideoplayer;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.FrameLayout;

import java.io.IOException;
import java.util.Map;

public class NiceVideoPlayer extends FrameLayout {

    private final SurfaceView surfaceView;
    private TxVideoPlayerController controller;
    private MediaPlayer mediaPlayer;
    private String url;
    private boolean prepared;
    private boolean playWhenPrepared;
    /**
     * The resume position is kept only in lastPosition, so it is lost with this view;
     * NiceVideoPlayer saves it per URL in SharedPreferences.
     */
    private boolean continueFromLastPosition = true;
    private int lastPosition;

    public NiceVideoPlayer(Context context) {
        this(context, null);
    }

    public NiceVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        surfaceView = new SurfaceView(context);
        addView(surfaceView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setController(TxVideoPlayerController controller) {
        if (this.controller != null) {
            removeView(this.controller);
        }
        this.controller = controller;
        controller.player = this;
        addView(controller, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /** Only the MediaPlayer engine is offered here, whatever the type asks for. */
    public void setPlayerType(int playerType) {
    }

    public void continueFromLastPosition(boolean continueFromLastPosition) {
        this.continueFromLastPosition = continueFromLastPosition;
    }

    /**
     * The headers are dropped here, unlike NiceVideoPlayer, which passes them to MediaPlayer along
     * with the URL.
     */
    public void setUp(String url, Map<String, String> headers) {
        this.url = url;
    }

    public boolean isPlaying() {
        return mediaPlayer != null && prepared && mediaPlayer.isPlaying();
    }

    /**
     * This also resumes a paused player, while NiceVideoPlayer's start does nothing outside its
     * idle state.
     */
    public void start() {
        if (url == null) {
            return;
        }
        if (mediaPlayer != null) {
            if (prepared) {
                mediaPlayer.start();
                stateChanged(true);
            } else {
                playWhenPrepared = true;
            }
            return;
        }
        mediaPlayer = new MediaPlayer();
        playWhenPrepared = true;
        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                prepared = true;
                if (continueFromLastPosition && lastPosition > 0) {
                    mp.seekTo(lastPosition);
                }
                if (playWhenPrepared) {
                    mp.start();
                    stateChanged(true);
                }
            }
        });
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                stateChanged(false);
            }
        });
        SurfaceHolder holder = surfaceView.getHolder();
        if (holder.getSurface() != null && holder.getSurface().isValid()) {
            mediaPlayer.setDisplay(holder);
        }
        try {
            mediaPlayer.setDataSource(url);
            mediaPlayer.prepareAsync();
        } catch (IOException | IllegalArgumentException e) {
            release();
        }
    }

    public void pause() {
        if (isPlaying()) {
            mediaPlayer.pause();
            stateChanged(false);
        }
    }

    public void release() {
        if (mediaPlayer != null) {
            if (prepared) {
                lastPosition = mediaPlayer.getCurrentPosition();
            }
            mediaPlayer.release();
            mediaPlayer = null;
        }
        prepared = false;
        playWhenPrepared = false;
        stateChanged(false);
    }

    private void stateChanged(boolean playing) {
        if (controller != null) {
            controller.onPlayStateChanged(playing);
        }
    }
}
