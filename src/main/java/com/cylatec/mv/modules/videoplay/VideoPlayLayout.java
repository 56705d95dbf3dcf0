/*
 * Shows one video with a thumbnail and a length label inside a view sized from the screen width.
 * Construction inflates layout_video_view into this layout and keeps its NiceVideoPlayer.
 * setVideoSourceAndThumbnail must run before play, because it attaches a fresh
 * TxVideoPlayerController, sets the path and sets the height. play and stop only forward to the
 * player and skip it when it is null.
 */
package com.cylatec.mv.modules.videoplay;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.cylatec.mv.R;
import com.cylatec.mv.utils.CommonUtils;
import com.cylatec.mv.utils.LogUtils;
import com.cylatec.mv.utils.StringUtils;
import com.xiao.nicevideoplayer.NiceVideoPlayer;
import com.xiao.nicevideoplayer.TxVideoPlayerController;

/**
 * 自定义视频类控件
 */
public class VideoPlayLayout extends RelativeLayout {

    private static final String TAG = "VideoPlayLayout";
    /**
     * Kept from the constructor for inflation, Glide loading, screen-size lookups and controller
     * creation.
     */
    private Context mContext;
    private NiceVideoPlayer mVideoPlayer;
    private String videoPath;

    public VideoPlayLayout(Context context) {
        super(context);
        mContext = context;

        initView();
    }

    public VideoPlayLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;

        initView();
    }

    public VideoPlayLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;

        initView();
    }


    public void initView() {
        // Inflating with a null parent drops the layout_* attributes of the XML root, so addView
        // gives it default wrap-content params.
        View contentView = LayoutInflater.from(mContext).inflate(R.layout.layout_video_view, null);
        addView(contentView);

        this.mVideoPlayer = contentView.findViewById(R.id.nice_video_player);
    }

    private void setImageThumbnail(String url) {
        this.videoPath = url;
        int screenWidth = CommonUtils.getScreenWidth(mContext);
        ViewGroup.LayoutParams layoutParams = getLayoutParams();
        if (layoutParams == null) {
            layoutParams = new ViewGroup.LayoutParams(screenWidth, screenWidth);
        }
        layoutParams.width = screenWidth;
        layoutParams.height = screenWidth;

        requestLayout();
    }

    /**
     * 播放视频
     */
    public void play() {
        if (mVideoPlayer != null) {
            mVideoPlayer.start();
        }
    }

    /**
     * 停止视频
     */
    public void stop() {
        // VideoPlayerDialog calls this when the dialog is dismissed; the player is released rather
        // than paused.
        if (mVideoPlayer != null) {
            mVideoPlayer.release();
        }
    }

    /**
     * 设置视频源
     *
     * @param videoPath
     */
    public void setVideoSourceAndThumbnail(String videoPath, Object thumbnail, String lenght) {
        // lenght is a decimal number of seconds as text, turned into milliseconds for the
        // controller, e.g. "12.5" gives 12.5 * 1000 = 12500. videoPath must be non-null, since
        // startsWith is called on it.
        LogUtils.d(TAG, "setVideoSource，videoPath=" + videoPath);

        TxVideoPlayerController mController = new TxVideoPlayerController(mContext);
        mController.setTitle("");
        long lenghtLong = 0;
        // A null or empty string skips parsing, and an unparsable one such as "abc" throws and is
        // swallowed; either way the length stays 0.
        try {
            if (!StringUtils.isNull(lenght)) {
                lenghtLong = (long) (Float.parseFloat(lenght) * 1000);
            }
        } catch (Exception e) {
        }
        mController.setLenght(lenghtLong);

        // 封面
        if (videoPath.startsWith("http")) {
            if (thumbnail instanceof String) {
                Glide.with(mContext)
                        .load(thumbnail)
                        .thumbnail(0.1f)
                        .priority(Priority.IMMEDIATE)
                        .centerCrop()
                        .placeholder(R.drawable.default_image_placeholder)
                        .into(mController.getThumbnailImageView());
            }
        } else {
            if (thumbnail instanceof Bitmap) {
                mController.getThumbnailImageView()
                        .setImageBitmap((Bitmap) thumbnail);
            }
        }

        mVideoPlayer.setController(mController);
        mVideoPlayer.setPlayerType(222);
        mVideoPlayer.continueFromLastPosition(false);
        mVideoPlayer.setUp(videoPath, null); // 设置视频链接和标题

        // Height is width * 205 / 365 in integer math, e.g. a 1080 px width gives 221400 / 365 =
        // 606 px. Multiplying first keeps the result from rounding down to 0.
        int screenWidth = CommonUtils.getScreenWidth(mContext);
        ViewGroup.LayoutParams layoutParams = getLayoutParams();
        if (layoutParams == null) {
            layoutParams = new ViewGroup.LayoutParams(screenWidth, screenWidth);
        }
        layoutParams.width = screenWidth;
        layoutParams.height = screenWidth * 205 / 365;
        // setLayoutParams is needed when a new params object was built above; for existing params
        // it applies the changed width and height.
        setLayoutParams(layoutParams);

        requestLayout();
    }
}
