/*
 * Builds a small notice dialog showing an optional icon and a message. It uses the custom dialog
 * theme, sizes the window to 40% of the screen width, and can be closed with back or an outside
 * touch. The Builder only stores the message and icon resource until build() inflates the layout
 * and applies them. The dialog is returned unshown.
 */
package com.cylatec.mv.views.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.cylatec.mv.R;
import com.cylatec.mv.utils.CommonUtils;

/**
 * <p>
 * <strong>Description :</strong>复制成功提示对话框
 * </p>
 *
 */
public class CopySuccessDialog extends Dialog {

    private static final String TAG = "LoadingDialog";

    public CopySuccessDialog(Context context) {
        super(context);
    }

    public CopySuccessDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    public CopySuccessDialog(Context context, int theme) {
        super(context, theme);
    }

    /**
     * <p><strong>Description:</strong>复制成功提示对话框的Builder</p>
     */
    public static class Builder {
        private Context mContext;
        private String message;

        /**
         * A value of 0, the field's default, means no icon was set, and the layout's own image
         * stays in place.
         */
        private int iconRes;

        public Builder(Context mContext) {
            this.mContext = mContext;
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        /**
         * 设置图片资源
         */
        public Builder setIconRes(int iconRes) {
            this.iconRes = iconRes;
            return this;
        }

        public CopySuccessDialog build() {
            LayoutInflater inflater = LayoutInflater.from(mContext);
            // instantiate the dialog with the custom Theme
            final CopySuccessDialog dialog = new CopySuccessDialog(mContext,
                    R.style.custom_dialog_theme);

            View layout = inflater.inflate(R.layout.dialog_copy_success_layout, null);

            dialog.addContentView(layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

            TextView tipTextView = (TextView) layout.findViewById(R.id.tipTextView);
            ImageView imageView = (ImageView) layout.findViewById(R.id.imageView);
            // Only a non-zero resource id replaces the image, because 0 is not a valid resource
            // id.
            if (iconRes != 0) {
                imageView.setImageResource(iconRes);
            }

            // A null message leaves the text view empty, since TextView shows null as an empty
            // string.
            tipTextView.setText(message);

            dialog.setCancelable(true);
            // Both back-press and outside-touch cancellation are enabled.
            dialog.setCanceledOnTouchOutside(true);

            int width = CommonUtils.getScreenWidth(mContext);
            CommonUtils.getScreenHeight(mContext);
            WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
            // On a 1080 px wide screen, the dialog window is 432 px wide, and its height follows
            // the content.
            lp.width = (int) (width * 0.4);
            lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            lp.alpha = 1.0f;
            lp.dimAmount = 0.5f;

            dialog.getWindow().setAttributes(lp);

            dialog.setContentView(layout);
            return dialog;
        }
    }
}
