/*
 * Broadcast receiver for JPush intents. It dispatches on the action string, and only a
 * notification being opened leads to anything beyond logging. The extras bundle is first turned
 * into a readable log string by printBundle. Custom messages go to parseCustomMessage. Opened
 * notifications go to onNotificationClicked, which either starts MainH5Activity or brings the
 * existing task forward. Every exception in onReceive is caught and dropped, so a malformed intent
 * ends the broadcast quietly.
 */
package com.cylatec.mv.modules.jpush;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.cylatec.mv.base.BaseApplication;
import com.cylatec.mv.modules.mainpage.main.MainH5Activity;
import com.cylatec.mv.utils.LogUtils;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 自定义接收器
 */
public class IOMJpushReceiver extends BroadcastReceiver {
    private static final String TAG = "IOMJpushReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            // A null extras bundle makes printBundle throw on the next line, and that exception
            // ends in the catch below.
            Bundle bundle = intent.getExtras();
            LogUtils.d(TAG, "[MyReceiver] onReceive - " + intent.getAction() + ", extras: " + printBundle(bundle));
            // The constant goes on the left, so an intent with a null action falls to the final
            // else and does not throw.
            if ("cn.jpush.android.intent.REGISTRATION".equals(intent.getAction())) {
                String regId = bundle.getString("cn.jpush.android.REGISTRATION_ID");
                LogUtils.d(TAG, "[MyReceiver] 接收Registration Id : " + regId);

            } else if ("cn.jpush.android.intent.MESSAGE_RECEIVED".equals(intent.getAction())) {
                String msg = bundle.getString("cn.jpush.android.MESSAGE");
                LogUtils.d(TAG, "[MyReceiver] 接收到推送下来的自定义消息: " + msg);
                parseCustomMessage(bundle);

            } else if ("cn.jpush.android.intent.NOTIFICATION_RECEIVED".equals(intent.getAction())) {
                LogUtils.d(TAG, "[MyReceiver] 接收到推送下来的通知");
                // Bundle.getInt gives 0 when the ID extra is missing.
                int notifactionId = bundle.getInt("cn.jpush.android.NOTIFICATION_ID");
                LogUtils.d(TAG, "[MyReceiver] 接收到推送下来的通知的ID: " + notifactionId);

            } else if ("cn.jpush.android.intent.NOTIFICATION_OPENED".equals(intent.getAction())) {
                LogUtils.d(TAG, "[MyReceiver] 用户点击打开了通知");
                onNotificationClicked(context, bundle);

            } else if ("cn.jpush.android.intent.ACTION_RICHPUSH_CALLBACK".equals(intent.getAction())) {
                LogUtils.d(TAG, "[MyReceiver] 用户收到到RICH PUSH CALLBACK: " + bundle.getString("cn.jpush.android.EXTRA"));

            } else if ("cn.jpush.android.intent.CONNECTION".equals(intent.getAction())) {
                // Treated as disconnected when the extra is missing.
                boolean connected = intent.getBooleanExtra("cn.jpush.android.CONNECTION_CHANGE", false);
                LogUtils.w(TAG, "[MyReceiver]" + intent.getAction() + " connected state change to " + connected);
            } else {
                LogUtils.d(TAG, "[MyReceiver] Unhandled intent - " + intent.getAction());
            }
        } catch (Exception e) {

        }
    }

    // 打印所有的 intent extra 数据
    private static String printBundle(Bundle bundle) {
        StringBuilder sb = new StringBuilder();
        // Reads each extra with a getter of its known type: the notification ID as int, the
        // connection flag as boolean, and the EXTRA JSON one line per field. Example: '{"a":"1"}'
        // becomes "key:cn.jpush.android.EXTRA, value: [a - 1]". Empty EXTRA is skipped with a log
        // line, and invalid JSON is logged and left out. Every other key goes through the untyped
        // get.
        for (String key : bundle.keySet()) {
            if (key.equals("cn.jpush.android.NOTIFICATION_ID")) {
                sb.append("\nkey:" + key + ", value:" + bundle.getInt(key));
            } else if (key.equals("cn.jpush.android.CONNECTION_CHANGE")) {
                sb.append("\nkey:" + key + ", value:" + bundle.getBoolean(key));
            } else if (key.equals("cn.jpush.android.EXTRA")) {
                if (TextUtils.isEmpty(bundle.getString("cn.jpush.android.EXTRA"))) {
                    LogUtils.d(TAG, "This message has no Extra data");
                    continue;
                }
                try {
                    JSONObject json = new JSONObject(bundle.getString("cn.jpush.android.EXTRA"));
                    Iterator<String> it = json.keys();
                    while (it.hasNext()) {
                        String myKey = it.next();
                        sb.append("\nkey:" + key + ", value: [" + myKey + " - " + json.optString(myKey) + "]");
                    }
                } catch (JSONException e) {
                    LogUtils.d(TAG, "Get message extra JSON error!");
                }
            } else {
                sb.append("\nkey:" + key + ", value:" + bundle.get(key));
            }
        }

        return sb.toString();
    }

    // 读取自定义消息内容，暂不做处理
    private void parseCustomMessage(Bundle bundle) {
        bundle.getString("cn.jpush.android.MESSAGE");
        bundle.getString("cn.jpush.android.MESSAGE");
    }

    //打开自定义的Activity
    private void onNotificationClicked(Context context, Bundle bundle) {
        // MainH5Activity is started when it is not already present; otherwise the app's task is
        // brought forward as it was left, as the launcher icon does.
        boolean isAppFront = BaseApplication.getApplication().isActivigtyExits(MainH5Activity.class);
        LogUtils.d(TAG, "onNotificationClicked,isAppFront = " + isAppFront);
        // isAppFront is true when a MainH5Activity instance is already present.
        if (!isAppFront) {
            Intent i = new Intent(context, MainH5Activity.class);
            // NEW_TASK is required because a receiver's context is not an Activity.
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(i);
        } else {
            // This is the launcher intent for this package; with the flags below it resumes an
            // existing task rather than stacking a new MainH5Activity.
            Intent i = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
            context.startActivity(i);
        }
    }
}
