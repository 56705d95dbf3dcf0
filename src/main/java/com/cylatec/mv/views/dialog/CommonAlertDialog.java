/*
 * Builds a one-button alert dialog. The Builder collects a title, a content text, the button text
 * and a callback. build() inflates the layout, fills the views with HTML-parsed text, hides an
 * empty title or content, and sizes the window to 80% of the screen width. It returns the dialog
 * unshown. A button click dismisses the dialog first and then calls submitCallBack.
 */
package com.cylatec.mv.views.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.cylatec.mv.R;
import com.cylatec.mv.utils.CommonUtils;
import com.cylatec.mv.utils.StringUtils;

public class CommonAlertDialog extends Dialog {
    public CommonAlertDialog(Context context, int theme) {
        super(context, theme);
    }

    public CommonAlertDialog(Context context) {
        super(context);
    }

    protected CommonAlertDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }


    public static class Builder {
        private Context mContext;
        TextView title, content;
        /**
         * Title and content default to empty strings, so build() hides both views unless a setter
         * supplies text.
         */
        String titleString = "", contentString = "";
        Button btn_right;

        String rightString = "";


        BtnCallBackInterface btnCallBackInterface;

        public Builder(Context mContext) {
            this.mContext = mContext;

        }


        /**
         * rightString is the button's text; it stays empty until set here.
         */
        public Builder setCallBack(String rightString,
                                   BtnCallBackInterface btnCallBackInterface) {
            this.rightString = rightString;
            this.btnCallBackInterface = btnCallBackInterface;
            return this;
        }

        public Builder setTitleString(String titleString) {
            this.titleString = titleString;

            return this;
        }

        public Builder setContentString(String contentString) {
            this.contentString = contentString;
            return this;
        }


        /**
         * Each call creates a fresh dialog and rebinds the title, content and btn_right fields to
         * that dialog's views.
         */
        public CommonAlertDialog build() {
            LayoutInflater inflater = (LayoutInflater) mContext
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // instantiate the dialog with the custom Theme
            final CommonAlertDialog mCustomDialog = new CommonAlertDialog(mContext,
                    R.style.custom_dialog_theme);
            mCustomDialog.setCanceledOnTouchOutside(true);
            View layout = inflater.inflate(R.layout.dialog_common_alert_layout, null);

            mCustomDialog.addContentView(layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            //初始化各种UI
            title = (TextView) layout.findViewById(R.id.title);
            content = (TextView) layout.findViewById(R.id.content);
            btn_right = (Button) layout.findViewById(R.id.btn_right);
            // The button text is parsed as HTML, so markup such as bold tags shows as styled text.
            // The default empty string leaves the button blank.
            btn_right.setText(Html.fromHtml(rightString));
            btn_right.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The dialog is dismissed before the callback runs, so the callback sees it
                    // already closed.
                    mCustomDialog.dismiss();
                    if (btnCallBackInterface != null) {
                        btnCallBackInterface.submitCallBack();
                    }
                }
            });


            // When StringUtils.isNull reports the title as empty, the view is set to GONE so it
            // takes no layout space.
            if (!StringUtils.isNull(titleString)) {
                title.setText(Html.fromHtml(titleString));
                title.setVisibility(View.VISIBLE);
            } else {
                title.setVisibility(View.GONE);
            }

            if (!StringUtils.isNull(contentString)) {
                content.setText(Html.fromHtml(contentString));
                content.setVisibility(View.VISIBLE);
            } else {
                content.setVisibility(View.GONE);
            }


            int width = CommonUtils.getScreenWidth(mContext);
            CommonUtils.getScreenHeight(mContext);
            WindowManager.LayoutParams lp = mCustomDialog.getWindow().getAttributes();
            // On a 1080 px wide screen, the dialog window is 864 px wide, and its height follows
            // the content.
            lp.width = (int) (width * 0.8);
            lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            lp.alpha = 1.0f;
            lp.dimAmount = 0.5f;
            mCustomDialog.getWindow().setAttributes(lp);


            mCustomDialog.setContentView(layout);
            return mCustomDialog;
        }
    }

    /**
     * Receives the single button's click after the dialog has been dismissed. It is called only if
     * a callback was set.
     */
    public interface BtnCallBackInterface {

        public void submitCallBack();

    }

}
