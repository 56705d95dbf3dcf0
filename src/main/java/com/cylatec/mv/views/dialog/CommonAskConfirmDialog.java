/*
 * Builds a two-button confirm dialog. The Builder collects a title, content, button texts, a
 * callback and a flag that controls whether the left button shows. build() inflates the layout,
 * wires the left button to cancelCallBack and the right button to submitCallBack, each after
 * dismissing the dialog, and picks how the content text is rendered. It sizes the window to 80% of
 * the screen width and returns the dialog unshown.
 */
package com.cylatec.mv.views.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.cylatec.mv.R;
import com.cylatec.mv.utils.CommonUtils;
import com.cylatec.mv.utils.StringUtils;

public class CommonAskConfirmDialog extends Dialog {
    public CommonAskConfirmDialog(Context context, int theme) {
        super(context, theme);
    }

    public CommonAskConfirmDialog(Context context) {
        super(context);
    }

    protected CommonAskConfirmDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }


    public static class Builder {
        private Context mContext;
        TextView title, content;
        String titleString = "", contentString = "";
        /**
         * This flag only controls whether the left button and divider are shown. It is not passed
         * to Dialog.setCancelable, and an outside touch still cancels the dialog.
         */
        private boolean cancelable = true;

        Button btn_left, btn_right;

        /**
         * Unlike title and content, the button texts start as null and are set only through
         * setCallBack.
         */
        String leftString;
        String rightString;


        BtnCallBackInterface btnCallBackInterface;

        public Builder(Context mContext) {
            this.mContext = mContext;

        }


        public Builder setCallBack(String leftString, String rightString,
                                   BtnCallBackInterface btnCallBackInterface) {
            this.leftString = leftString;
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

        public Builder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }


        public CommonAskConfirmDialog build() {
            LayoutInflater inflater = (LayoutInflater) mContext
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // instantiate the dialog with the custom Theme
            final CommonAskConfirmDialog mCustomDialog = new CommonAskConfirmDialog(mContext,
                    R.style.custom_dialog_theme);
            mCustomDialog.setCanceledOnTouchOutside(true);
            View layout = inflater.inflate(R.layout.dialog_common_confirm_layout, null);

            mCustomDialog.addContentView(layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            //初始化各种UI
            title = (TextView) layout.findViewById(R.id.title);
            content = (TextView) layout.findViewById(R.id.content);
            btn_left = (Button) layout.findViewById(R.id.btn_left);
            btn_left.setText(Html.fromHtml(leftString));
            btn_left.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Dismissing first means cancelCallBack runs with the dialog already closed.
                    mCustomDialog.dismiss();
                    if (btnCallBackInterface != null) {
                        btnCallBackInterface.cancelCallBack();
                    }
                }
            });


            btn_right = (Button) layout.findViewById(R.id.btn_right);
            btn_right.setText(Html.fromHtml(rightString));
            btn_right.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    mCustomDialog.dismiss();
                    if (btnCallBackInterface != null) {
                        btnCallBackInterface.submitCallBack();
                    }
                }
            });
            ImageView imageView = (ImageView) layout.findViewById(R.id.iv_divider);
            // When cancelable is false, the divider and the left button are removed, and the right
            // button switches to the other background drawable because it stands alone.
            imageView.setVisibility(cancelable ? View.VISIBLE : View.GONE);
            btn_left.setVisibility(cancelable ? View.VISIBLE : View.GONE);
            btn_right.setBackgroundResource(cancelable ? R.drawable.confirm_dialog_btn_right_shape : R.drawable.confirm_dialog_btn_left_right_shape);
            //设置是文本框样式 还是html样式
            if (!StringUtils.isNull(titleString)) {
                title.setVisibility(View.VISIBLE);
                title.setText(Html.fromHtml(titleString));
            } else {
                title.setVisibility(View.GONE);
            }

            // For this one fixed title, the content is shown as plain text, left-aligned and
            // vertically centered, instead of being parsed as HTML.
            if (!TextUtils.isEmpty(titleString) && titleString.equalsIgnoreCase("新版本更新")) {
                if (!StringUtils.isNull(contentString)) {
                    content.setText(contentString);
                    content.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
                } else {
                    content.setVisibility(View.GONE);
                }

            } else {
                if (!StringUtils.isNull(contentString)) {
                    // Content containing CRLF is set as plain text so the line breaks survive.
                    // Html.fromHtml would collapse them into spaces.
                    if (contentString.contains("\r\n")) {
                        content.setText(contentString);
                    } else {
                        content.setText(Html.fromHtml(contentString));
                    }

                    content.setVisibility(View.VISIBLE);
                } else {
                    content.setVisibility(View.GONE);
                }

            }

            int width = CommonUtils.getScreenWidth(mContext);
            CommonUtils.getScreenHeight(mContext);
            WindowManager.LayoutParams lp = mCustomDialog.getWindow().getAttributes();
            // On a 1080 px wide screen, the dialog window is 864 px wide.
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
     * The left button fires cancelCallBack and the right button fires submitCallBack, each after
     * the dialog is dismissed.
     */
    public interface BtnCallBackInterface {
        public void cancelCallBack();

        public void submitCallBack();

    }

}
