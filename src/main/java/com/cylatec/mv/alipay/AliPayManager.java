package com.cylatec.mv.alipay;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.alipay.sdk.app.PayTask;
import com.cylatec.mv.base.BaseActivity;
import com.cylatec.mv.modules.webh5.prompthandler.CylatecPayItem;
import com.cylatec.mv.utils.LogUtils;
import com.cylatec.mv.wxapi.EventPayResult;

import org.greenrobot.eventbus.EventBus;

import java.util.Map;

/**
 * Alipay payments: pays the server's order through the Alipay SDK and posts the outcome as an
 * EventPayResult on the main thread.
 */
public class AliPayManager {
    private static final String TAG = "AliPayManager";
    private static final AliPayManager instance = new AliPayManager();

    /**
     * Set by each startToAliPay before paying, so a later payment overwrites the type of an
     * earlier one.
     */
    private CylatecPayItem.PayType latestPayType;

    private AliPayManager() {
    }

    public static AliPayManager getInstance() {
        return instance;
    }

    /** The Alipay SDK needs no set-up before a payment: each one brings its own activity. */
    public void init(Context context) {
    }

    public CylatecPayItem.PayType getLatestPayType() {
        return latestPayType;
    }

    public void setLatestPayType(CylatecPayItem.PayType latestPayType) {
        this.latestPayType = latestPayType;
    }

    /**
     * PayTask blocks until Alipay answers, so it runs off the main thread.
     */
    public void startToAliPay(final BaseActivity activity, final String orderInfo, CylatecPayItem.PayType payType) {
        LogUtils.d(TAG, "startToAliPay, payType=" + payType);
        setLatestPayType(payType);
        new Thread(new Runnable() {
            @Override
            public void run() {
                // payV2 blocks this "alipay" thread until Alipay answers. A null result map reads
                // as failure (1).
                Map<String, String> result = new PayTask(activity).payV2(orderInfo, true);
                final int code = resultCode(result == null ? null : result.get("resultStatus"));
                // Subscribers get EventPayResult on the main thread, not on the payment thread.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        EventBus.getDefault().post(new EventPayResult(CylatecPayItem.PayChannel.CHANNEL_ALI, code));
                    }
                });
            }
        }, "alipay").start();
    }

    /** Alipay's status 9000 is success (0), 6001 is cancelled (-1), anything else failed (1). */
    static int resultCode(String resultStatus) {
        // Compared with the constant first, so a missing status falls through to failure.
        if ("9000".equals(resultStatus)) {
            return 0;
        }
        if ("6001".equals(resultStatus)) {
            return -1;
        }
        return 1;
    }
}
