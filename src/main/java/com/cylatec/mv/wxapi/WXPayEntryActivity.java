package com.cylatec.mv.wxapi;

/**
 * WeChat's callback screen for payments (WeChat looks for it under this name).
 */
public class WXPayEntryActivity extends WXEntryActivity {
}
