/*
 * Event carrying a payment channel and an outcome code; WXEntryActivity, for one, posts it on
 * EventBus after a WeChat payment.
 */
package com.cylatec.mv.wxapi;

import com.cylatec.mv.modules.webh5.prompthandler.CylatecPayItem;

/**
 * A payment's outcome: result 0 success, 1 failure, -1 cancelled.
 */
public class EventPayResult {
    public CylatecPayItem.PayChannel payChannel;
    public int result;

    public EventPayResult(CylatecPayItem.PayChannel payChannel, int result) {
        this.payChannel = payChannel;
        this.result = result;
    }
}
