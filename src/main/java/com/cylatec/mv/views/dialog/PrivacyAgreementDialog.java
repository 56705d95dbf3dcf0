/*
 * Builds a modal dialog from a layout with two buttons, each of which hands its tap to a listener
 * the caller sets. Back presses and outside touches do not close it, and neither button handler
 * dismisses it, so closing the dialog is left to the listeners. The window is 85% of the screen
 * width, with a half-strength dim behind it.
 */
package com.cylatec.mv.views.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.cylatec.mv.R;
import com.cylatec.mv.utils.CommonUtils;

/**
 * 隐私协议对话框, shown on the first start: the agreement text with an agree and an exit button.
 */
public class PrivacyAgreementDialog extends Dialog {

    public interface OnAgreeClickListener {
        void onAgreeClick();
    }

    public interface OnExitClickListener {
        void onExitClick();
    }

    private OnAgreeClickListener agreeClickListener;
    private OnExitClickListener exitClickListener;

    public PrivacyAgreementDialog(Context context) {
        super(context, R.style.custom_dialog_theme);
        setContentView(R.layout.dialog_privacy_agreement);
        // These two calls together stop the dialog from being dismissed without a choice.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        findViewById(R.id.btn_agree).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap before a listener is set does nothing. The listeners are read at tap time,
                // so they can be set after construction.
                if (agreeClickListener != null) {
                    agreeClickListener.onAgreeClick();
                }
            }
        });
        findViewById(R.id.btn_exit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (exitClickListener != null) {
                    exitClickListener.onExitClick();
                }
            }
        });
        // These attributes are changed after setContentView so that they apply to the dialog's
        // window. For example, a 1080 px wide screen gives a dialog 918 px wide.
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.width = (int) (CommonUtils.getScreenWidth(context) * 0.85);
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        lp.dimAmount = 0.5f;
        getWindow().setAttributes(lp);
    }

    public void setAgreeClickListener(OnAgreeClickListener listener) {
        this.agreeClickListener = listener;
    }

    public void setOnExitClickListener(OnExitClickListener listener) {
        this.exitClickListener = listener;
    }
}
