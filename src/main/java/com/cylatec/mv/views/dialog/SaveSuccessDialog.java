/*
 * Makes a small notice dialog through a builder. The caller sets a message and, if it wants, an
 * icon resource, and then build() inflates the layout, fills it in and sizes the window. The
 * returned dialog is not shown yet, so the caller must call show() on it. Touching outside it
 * closes it.
 */
package com.cylatec.mv.views.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.cylatec.mv.R;
import com.cylatec.mv.utils.CommonUtils;

/**
 * 保存成功提示对话框: an icon and a message, 40% of the screen wide.
 */
public class SaveSuccessDialog extends Dialog {

    public SaveSuccessDialog(Context context, int theme) {
        super(context, theme);
    }

    public static class Builder {
        private final Context mContext;
        private String message;
        /**
         * Zero is the default and means no icon was set, so build() keeps whatever image the
         * layout already has.
         */
        private int iconRes;

        public Builder(Context mContext) {
            this.mContext = mContext;
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        public Builder setIconRes(int iconRes) {
            this.iconRes = iconRes;
            return this;
        }

        public SaveSuccessDialog build() {
            SaveSuccessDialog dialog = new SaveSuccessDialog(mContext, R.style.custom_dialog_theme);
            // The layout is inflated with a null parent, so its root's size attributes are not
            // applied. The dialog's width comes from the window parameters set below instead.
            View layout = LayoutInflater.from(mContext).inflate(R.layout.dialog_copy_success_layout, null);
            ((TextView) layout.findViewById(R.id.tipTextView)).setText(message);
            if (iconRes != 0) {
                ((ImageView) layout.findViewById(R.id.imageView)).setImageResource(iconRes);
            }
            dialog.setContentView(layout);
            dialog.setCanceledOnTouchOutside(true);
            WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
            // For example, a screen 1080 px wide gives a dialog 432 px wide, and the height wraps
            // the content.
            lp.width = (int) (CommonUtils.getScreenWidth(mContext) * 0.4);
            lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            dialog.getWindow().setAttributes(lp);
            return dialog;
        }
    }
}
