/*
 * Plays one video in a dialog built by the nested Builder. build inflates the dialog layout and
 * hands the path, thumbnail and length to its VideoPlayLayout. It ties showing the dialog to play
 * and dismissing it to stop, then sizes the window from screenRatio.
 */
package com.cylatec.mv.modules.videoplay;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.cylatec.mv.R;
import com.cylatec.mv.utils.CommonUtils;

/**
 * 视频播放弹窗
 */
public class VideoPlayerDialog extends Dialog {

    private static final String TAG = "VideoPlayerDialog";

    public VideoPlayerDialog(Context context) {
        super(context);
    }

    public VideoPlayerDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    public VideoPlayerDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    public static class Builder {
        private Context mContext;
        /**
         * Only the value 2 is special; the default 1 and any other value give the full-width,
         * one-third-height window.
         */
        private int screenRatio = 1;

        public Builder(Context context) {
            mContext = context;
        }

        /**
         * @param screenRatio 屏幕宽度比例
         */
        public Builder setScreenRatio(int screenRatio) {
            this.screenRatio = screenRatio;

            return this;
        }

        /**
         * 创建对话框
         */
        public VideoPlayerDialog build(String videoPath, String imgPath, String lenght) {

            LayoutInflater inflater = LayoutInflater.from(mContext);

            final VideoPlayerDialog dialog = new VideoPlayerDialog(mContext, R.style.custom_dialog_theme);
            View layout = inflater.inflate(R.layout.dialog_video_player_layout, null);
            dialog.addContentView(layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

            VideoPlayLayout video_layout = layout.findViewById(R.id.video_layout);
            video_layout.setVideoSourceAndThumbnail(videoPath, imgPath, lenght);

            // Releasing the player on dismiss stops playback when the dialog closes by a back
            // press, a touch outside or a dismiss call.
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    video_layout.stop();
                }
            });

            // Playback starts only once the window is shown, not while the dialog is being built.
            dialog.setOnShowListener(new OnShowListener() {
                @Override
                public void onShow(DialogInterface dialog) {
                    video_layout.play();
                }
            });

            dialog.setCancelable(true);
            // Touching outside dismisses the dialog, which runs the dismiss listener above and
            // releases the player.
            dialog.setCanceledOnTouchOutside(true);

            int screenWidth = CommonUtils.getScreenWidth(mContext);
            int screenHeight = CommonUtils.getScreenHeight(mContext);
            // The window attributes are edited as a copy and take effect only through
            // setAttributes below.
            WindowManager.LayoutParams p = dialog.getWindow().getAttributes();

            if (this.screenRatio == 2) {
                // With a 1080 by 1920 screen, ratio 2 gives 864 by 1536; any other ratio gives
                // 1080 by 633, since 1920 * 0.33 = 633.6 is truncated.
                p.width = (int) (screenWidth * 0.8);
                p.height = (int) (screenHeight * 0.8);
            } else {
                p.width = (int) (screenWidth * 1.0);
                p.height = (int) (screenHeight * 0.33);
            }
            //设置背景
            p.alpha = 1.0f;//透明度
            p.dimAmount = 0.5f;//黑暗度
            dialog.getWindow().setAttributes(p);

            dialog.setContentView(layout);

            return dialog;
        }
    }
}
