/*
 * Builds a bottom sheet that shows a download URL with "copy link", "save to phone" and cancel
 * actions. The Builder stores the title, the URL and a callback until build() inflates the layout
 * and wires each action to dismiss the dialog. The copy and save actions then report "1" or "2" to
 * the callback. The window spans the full screen width, is anchored to the bottom and uses a slide
 * animation style.
 */
package com.cylatec.mv.views.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.cylatec.mv.R;
import com.cylatec.mv.utils.CommonUtils;
import com.cylatec.mv.utils.StringUtils;

public class DownloadChooseDialog extends Dialog {
    public DownloadChooseDialog(Context context, int theme) {
        super(context, theme);
    }

    public DownloadChooseDialog(Context context) {
        super(context);
    }

    protected DownloadChooseDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }


    public static class Builder {
        private Context mContext;

        private ImageChooseCallbackInterface imageChooseCallbackInterface;
        /**
         * The title defaults to empty, so the title view is hidden unless setTitle supplies text.
         */
        private String titleString = "";
        /**
         * The URL is shown verbatim as plain text, and a null URL shows as empty.
         */
        private String url;


        public Builder(Context mContext) {
            this.mContext = mContext;
        }

        public Builder setCallBack(ImageChooseCallbackInterface imageChooseCallbackInterface) {
            this.imageChooseCallbackInterface = imageChooseCallbackInterface;
            return this;
        }

        public Builder setTitle(String titleString) {
            this.titleString = titleString;
            return this;
        }

        public Builder setUrl(String url) {
            this.url = url;
            return this;
        }

        public DownloadChooseDialog build() {
            LayoutInflater inflater = (LayoutInflater) mContext
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // instantiate the dialog with the custom Theme
            final DownloadChooseDialog mCustomDialog = new DownloadChooseDialog(mContext, R.style.custom_dialog_theme);
            mCustomDialog.setCanceledOnTouchOutside(true);
            View layout = inflater.inflate(R.layout.download_video_choose_layout, null);

            mCustomDialog.addContentView(layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

            TextView title = (TextView) layout.findViewById(R.id.title);
            if (!StringUtils.isNull(titleString)) {
                title.setText(titleString);
            }
            // Visibility depends on the same empty-title check as the text above, so an empty
            // title collapses the view with GONE.
            title.setVisibility(StringUtils.isNull(titleString) ? View.GONE : View.VISIBLE);

            TextView tv_download_url = (TextView) layout.findViewById(R.id.tv_download_url);
            tv_download_url.setText(url);

            TextView copy = (TextView) layout.findViewById(R.id.tv_copy_link);
            copy.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    mCustomDialog.dismiss();
                    if (imageChooseCallbackInterface != null) {
                        // The type "1" tells the callback that the copy-link action was chosen.
                        imageChooseCallbackInterface.imageChooseCallback("1");
                    }

                }
            });
            TextView camera = (TextView) layout.findViewById(R.id.tv_save_to_phone);
            camera.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    mCustomDialog.dismiss();
                    if (imageChooseCallbackInterface != null) {
                        // The type "2" tells the callback that the save-to-phone action was
                        // chosen.
                        imageChooseCallbackInterface.imageChooseCallback("2");
                    }
                }
            });

            TextView cancel = (TextView) layout.findViewById(R.id.btn_cancel);
            cancel.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Cancel only dismisses the dialog and never calls the callback.
                    mCustomDialog.dismiss();
                }
            });

            int width = CommonUtils.getScreenWidth(mContext);
            CommonUtils.getScreenHeight(mContext);
            WindowManager.LayoutParams lp = mCustomDialog.getWindow().getAttributes();
            // The window takes the full screen width.
            lp.width = width * 1;
            lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            lp.alpha = 1.0f;
            lp.dimAmount = 0.5f;
            Window window = mCustomDialog.getWindow();
            window.setWindowAnimations(R.style.pop_bottom_anim_style);
            // Bottom gravity anchors the window to the bottom edge of the screen.
            window.setGravity(Gravity.BOTTOM);
            lp.x = 0; // 新位置X坐标
            // With bottom gravity, y is measured upward from the bottom edge, so -20 shifts the
            // window 20 px down.
            lp.y = -20; // 新位置Y坐标

            window.setAttributes(lp);

            mCustomDialog.setContentView(layout);
            return mCustomDialog;
        }
    }

    /**
     * Called after the dialog is dismissed with "1" for copy link or "2" for save to phone. It is
     * never called for cancel.
     */
    public interface ImageChooseCallbackInterface {

        public void imageChooseCallback(String type);

    }
}
