/*
 * Event holding a WeChat user's unionid, headimgurl and nickname, in public mutable fields that
 * its constructor fills.
 */
package com.cylatec.mv.wxapi;

/**
 * The WeChat user a WeChat login authorised.
 */
public class EventWXAuthCode {
    public String unionid;
    public String headimgurl;
    public String nickname;

    public EventWXAuthCode(String unionid, String headimgurl, String nickname) {
        this.unionid = unionid;
        this.headimgurl = headimgurl;
        this.nickname = nickname;
    }
}
