/*
 * Keeps at most one loading dialog, in a static field. Showing a new dialog first dismisses the
 * old one, and cancelLoadingDialog dismisses the dialog and forgets it. The dialog is built in
 * code as a centred spinner with optional text below it.
 */
package com.cylatec.mv.utils;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cylatec.mv.R;

/**
 * The one loading dialog the app shows at a time.
 */
public class DialogUtils {
    /**
     * Holds the dialog, and through it the context it was built with, until cancelLoadingDialog
     * runs.
     */
    private static Dialog loadingDialog;

    public static void showLoadingDialog(Context context) {
        showLoadingDialog(context, null);
    }

    public static void showLoadingDialog(Context context, String msg) {
        if (context == null) {
            return;
        }
        cancelLoadingDialog();
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        layout.addView(new ProgressBar(context));
        // A null or empty msg shows the spinner alone.
        if (!StringUtils.isNull(msg)) {
            TextView text = new TextView(context);
            text.setText(msg);
            layout.addView(text);
        }
        loadingDialog = new Dialog(context, R.style.custom_dialog_theme);
        // Back cannot close it; only cancelLoadingDialog does.
        loadingDialog.setCancelable(false);
        loadingDialog.setContentView(layout);
        loadingDialog.show();
    }

    public static void cancelLoadingDialog() {
        if (loadingDialog != null) {
            try {
                loadingDialog.dismiss();
            } catch (RuntimeException e) {
                // its window is already gone with its activity
            }
            // Cleared even when dismiss threw, so the next show starts fresh.
            loadingDialog = null;
        }
    }
}
