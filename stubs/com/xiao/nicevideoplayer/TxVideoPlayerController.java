/*
 * Stand-in for NiceVideoPlayer's controller (a video renderer, not served here): shows the cover
 * picture, the title and the length, and starts or pauses the player when tapped.
 */
package com.xiao.nicevideoplayer;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.Locale;

public class TxVideoPlayerController extends FrameLayout {

    private final ImageView thumbnail;
    private final TextView title;
    private final TextView length;
    NiceVideoPlayer player;

    public TxVideoPlayerController(Context context) {
        super(context);
        thumbnail = new ImageView(context);
        thumbnail.setScaleType(ImageView.ScaleType.CENTER_CROP);
        addView(thumbnail, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        title = new TextView(context);
        title.setTextColor(Color.WHITE);
        addView(title, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.TOP));
        length = new TextView(context);
        length.setTextColor(Color.WHITE);
        addView(length, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM | Gravity.END));
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (player == null) {
                    return;
                }
                if (player.isPlaying()) {
                    player.pause();
                } else {
                    player.start();
                }
            }
        });
    }

    public void setTitle(String text) {
        title.setText(text);
    }

    /**
     * The length is always shown as minutes and seconds, so 3,725,000 ms gives 3725 s and shows
     * 62:05; NiceVideoPlayer adds an hours field once the length reaches an hour.
     */
    public void setLenght(long millis) {
        long seconds = millis / 1000;
        length.setText(String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60));
    }

    public ImageView getThumbnailImageView() {
        return thumbnail;
    }

    void onPlayStateChanged(boolean playing) {
        thumbnail.setVisibility(playing ? View.GONE : View.VISIBLE);
    }
}
