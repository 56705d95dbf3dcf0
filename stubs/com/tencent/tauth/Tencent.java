/*
 * Stand-in for the Tencent QQ SDK (a sign-in and share service, not served here). QQ cannot be had
 * here, so every share answers through its listener as when QQ is not installed; a result that QQ
 * sends back to the activity is handed to the listener.
 */
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public class Tencent {

    public static final int ERROR_QQ_NOT_INSTALLED = -6;
    private static final String KEY_ERROR_CODE = "key_error_code";
    private static final String KEY_ERROR_MSG = "key_error_msg";
    private static final String KEY_RESPONSE = "key_response";

    private final String appId;

    private Tencent(String appId) {
        this.appId = appId;
    }

    /**
     * Context is ignored in this stub, unlike the QQ SDK, which uses it.
     */
    public static Tencent createInstance(String appId, Context context) {
        return new Tencent(appId);
    }

    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        notInstalled(listener);
    }

    public void shareToQzone(Activity activity, Bundle params, IUiListener listener) {
        notInstalled(listener);
    }

    private void notInstalled(IUiListener listener) {
        if (listener != null) {
            listener.onError(new UiError(ERROR_QQ_NOT_INSTALLED, "QQ is not installed", "appId " + appId));
        }
    }

    /** Handles the share request codes (10100, 10103, 10104, 11103); false for any other. */
    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
        if (requestCode != 10100 && requestCode != 10103 && requestCode != 10104 && requestCode != 11103) {
            return false;
        }
        if (resultCode != Activity.RESULT_OK) {
            if (listener != null) {
                listener.onCancel();
            }
            return true;
        }
        handleResultData(data, listener);
        return true;
    }

    public static void handleResultData(Intent data, IUiListener listener) {
        if (listener == null) {
            return;
        }
        if (data == null) {
            listener.onCancel();
            return;
        }
        int code = data.getIntExtra(KEY_ERROR_CODE, 0);
        if (code == 0) {
            listener.onComplete(data.getStringExtra(KEY_RESPONSE));
        } else {
            listener.onError(new UiError(code, data.getStringExtra(KEY_ERROR_MSG), null));
        }
    }
}
