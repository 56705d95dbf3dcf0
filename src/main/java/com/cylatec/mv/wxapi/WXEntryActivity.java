/*
 * Receives WeChat SDK callbacks: WeiXinManager routes the launching intent to onReq or onResp, and
 * both finish the activity. A successful login response hands its code to WeiXinManager's
 * asynchronous token fetch. A payment response becomes an EventPayResult posted on the default
 * EventBus. Any other response is only logged.
 */
package com.cylatec.mv.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.cylatec.mv.modules.webh5.prompthandler.CylatecPayItem;
import com.cylatec.mv.utils.LogUtils;
import com.cylatec.mv.wxapi.weixin.WeiXinManager;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

import org.greenrobot.eventbus.EventBus;

/**
 * WeChat's callback screen: a login hands its code on to fetch the WeChat user, and a payment
 * posts its result (0 paid, -1 cancelled, 1 failed).
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // If the SDK cannot handle the intent, no callback will follow, so the screen closes at
        // once instead of waiting.
        if (!WeiXinManager.getInstance().handleIntent(this, getIntent(), this)) {
            finish();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Stores the new intent so that later getIntent calls return it rather than the intent
        // that created the activity.
        setIntent(intent);
        WeiXinManager.getInstance().handleIntent(this, intent, this);
    }

    @Override
    public void onReq(BaseReq req) {
        finish();
    }

    @Override
    public void onResp(BaseResp resp) {
        LogUtils.d("WXEntryActivity", "onResp, type=" + resp.getType() + ",errCode=" + resp.errCode);
        // A failed or cancelled login (any errCode other than ERR_OK) falls through; since its
        // type is not a payment, it is only logged.
        if (resp instanceof SendAuth.Resp && resp.errCode == BaseResp.ErrCode.ERR_OK) {
            WeiXinManager.getInstance().getWXAccessTokenAsync(((SendAuth.Resp) resp).code);
        } else if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
            // ERR_OK maps to 0 and ERR_USER_CANCEL to -1; every other errCode becomes 1.
            int result = resp.errCode == BaseResp.ErrCode.ERR_OK ? 0
                    : resp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL ? -1 : 1;
            EventBus.getDefault().post(new EventPayResult(CylatecPayItem.PayChannel.CHANNEL_WX, result));
        }
        finish();
    }
}
