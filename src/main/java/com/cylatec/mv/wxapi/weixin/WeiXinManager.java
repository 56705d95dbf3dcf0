/*
 * Connects the app to WeChat and QQ for sharing links and images, WeChat login and WeChat Pay,
 * through one eagerly built instance. init must run first: it creates the WeChat API handle and QQ
 * client kept in static fields, which every share, login and pay method then uses. Login runs as a
 * chain: startToWXLogin asks WeChat for authorisation, the resulting code goes to
 * getWXAccessTokenAsync, that response feeds getWXUserInfoAsync, and the user's details leave as
 * an EventBus event. Pay results that fail before reaching WeChat also leave as EventBus events,
 * and the last requested pay type is kept so other code can read it later.
 */
package com.cylatec.mv.wxapi.weixin;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.transition.Transition;
import com.bumptech.glide.request.target.SimpleTarget;
import com.cylatec.mv.R;
import com.cylatec.mv.base.BaseActivity;
import com.cylatec.mv.modules.webh5.prompthandler.CylatecPayItem;
import com.cylatec.mv.utils.BitmapUtils;
import com.cylatec.mv.utils.CommonUtils;
import com.cylatec.mv.utils.LogUtils;
import com.cylatec.mv.wxapi.EventPayResult;
import com.cylatec.mv.wxapi.EventWXAuthCode;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class WeiXinManager {

    /**
     * Shared by every method and set only in init; null until then, which handleIntent covers by
     * initialising lazily and shareOnlyPicToWX by returning early.
     */
    private static IWXAPI mWXapi;
    /**
     * Created in init and used only by the two QQ share paths in startToShare.
     */
    private static Tencent mTencent;
    private static WeiXinManager INSTANCE = new WeiXinManager();
    private final String TAG = "WeiXinManager";
    /**
     * Recorded by startToWXPay before any check, so it holds the type of the most recent attempt
     * even when that attempt failed.
     */
    private CylatecPayItem.PayType latestPayType;
    /**
     * Passed to both QQ share calls; every callback only logs, so QQ outcomes reach no other code.
     */
    private IUiListener iUiListener = new IUiListener() {
        @Override
        public void onComplete(Object o) {
            LogUtils.d(TAG, "WeiXinUiListener, onComplete");
        }

        @Override
        public void onError(UiError uiError) {
            LogUtils.d(TAG, "WeiXinUiListener, onError=" + uiError);
        }

        @Override
        public void onCancel() {
            LogUtils.d(TAG, "WeiXinUiListener, onCancel");
        }
    };

    private WeiXinManager() {
    }

    public static WeiXinManager getInstance() {
        return INSTANCE;
    }

    /**
     * Calling this again replaces both static clients and registers another receiver on the given
     * context.
     */
    public void init(Context context) {
        mWXapi = WXAPIFactory.createWXAPI(context, "YOUR_WX_APP_ID", false);
        mWXapi.registerApp("YOUR_WX_APP_ID");
        // Each time the broadcast arrives, the app is registered with WeChat again through the
        // current static handle; the same method also creates the QQ client from the given
        // context.
        context.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // 将该app注册到微信
                mWXapi.registerApp("YOUR_WX_APP_ID");
            }
        }, new IntentFilter("com.tencent.mm.plugin.openapi.Intent.ACTION_REFRESH_WXAPP"));

        //初始化QQ
        mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", context);
    }

    /**
     * Inflates a full-screen share board in a popup and wires a single click listener to its five
     * share targets, its cancel text and its dimmed backdrop. Requires init to have run, since the
     * WeChat and QQ fields are used without a null check.
     */
    public void startToShare(final BaseActivity mActivity, String title, String desc, final String webpageUrl, final String imgUrl) {
        final View v = mActivity.getLayoutInflater().inflate(R.layout.share_board_select, null);
        View share_dim_layout = (View) v.findViewById(R.id.share_dim_layout);
        final LinearLayout weixin = (LinearLayout) v.findViewById(R.id.share_weixin);
        final LinearLayout penyouquan = (LinearLayout) v.findViewById(R.id.share_penyouquan);
        final LinearLayout qq = (LinearLayout) v.findViewById(R.id.share_qq);
        final LinearLayout qqzone = (LinearLayout) v.findViewById(R.id.share_zone);
        final LinearLayout copy = (LinearLayout) v.findViewById(R.id.share_copy);
        TextView cancel = (TextView) v.findViewById(R.id.share_cancel);

        // Built before the listener so the listener can capture it and dismiss it after a click.
        final PopupWindow window = new PopupWindow(mActivity);
        //QQ分享参数
        final Bundle params = new Bundle();
        // One Bundle serves both QQ paths; the clicked path writes "imageUrl" under the same key,
        // as a list for QZone and a plain string for QQ friends.
        params.putInt("req_type", 1);
        params.putString("title", TextUtils.isEmpty(title) ? mActivity.getString(R.string.app_name) : title);// 标题
        params.putString("summary", TextUtils.isEmpty(desc) ? mActivity.getString(R.string.app_name) : desc);
        params.putString("targetUrl", webpageUrl);//必填
        params.putString("cflag", "");

        ArrayList<String> imgUrlList = new ArrayList<>();
        imgUrlList.add(imgUrl);
        //微信
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = webpageUrl;
        // Built once and shared by the WeChat chat and timeline paths; its thumbnail is filled in
        // only when one of them is clicked.
        final WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title = title;
        msg.description = desc;

        // The v parameter shadows the board view, so getId here and inside the Glide callback is
        // the id of the clicked item.
        final View.OnClickListener l = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.share_zone:
                        //qq空间
                        params.putStringArrayList("imageUrl", imgUrlList);
                        mTencent.shareToQzone(mActivity, params, iUiListener);
                        break;

                    case R.id.share_qq:
                        //qq好友
                        params.putString("imageUrl", imgUrl);
                        mTencent.shareToQQ(mActivity, params, iUiListener);
                        break;

                    case R.id.share_copy:
                        //复制链接
                        CommonUtils.copyToSystemClipBoard(mActivity, webpageUrl);
                        mActivity.showToast("复制成功");
                        break;

                    case R.id.share_penyouquan:
                    case R.id.share_weixin:
                        // Returning here skips the dismissal at the end, so the board stays open
                        // after the toast.
                        if (!mWXapi.isWXAppInstalled()) {
                            mActivity.showToast("您还未安装微信客户端");
                            return;
                        }


                        // With an image URL the request waits for Glide to load the bitmap;
                        // without one it is sent at once. Both paths use the launcher icon as the
                        // thumbnail.
                        if (!TextUtils.isEmpty(imgUrl)) {
                            Glide.with(mActivity).asBitmap().load(imgUrl).into(new SimpleTarget<Bitmap>() {
                                @Override
                                public void onResourceReady(Bitmap bitmap, Transition<? super Bitmap> transition) {
                                    //缩略图使用APP的图标
                                    Bitmap appIcon = BitmapUtils.compressScale(BitmapFactory.decodeResource(mActivity.getResources(), R.mipmap.ic_launcher));

                                    //缩略图压缩到32KB以内
                                    ByteArrayOutputStream bitmapStream = new ByteArrayOutputStream();
                                    // Trace: if the JPEG at quality 100 exceeds 32 KB, the loop
                                    // encodes at 100 again, then 80, 60, 40 and 20, stopping as
                                    // soon as the output fits; after the quality-20 pass options
                                    // is 0 and the loop ends whatever the size.
                                    int options = 100;
                                    appIcon.compress(Bitmap.CompressFormat.JPEG, options, bitmapStream);
                                    while (bitmapStream.toByteArray().length > 32 * 1024 && options > 0) {
                                        bitmapStream.reset(); //清空输出流
                                        appIcon.compress(Bitmap.CompressFormat.JPEG, options, bitmapStream);
                                        options -= 20;

                                        Log.d("CylatecMV", "bitmapSize = " + bitmapStream.toByteArray().length + ",options=" + options);
                                    }
                                    // The icon is recycled only after its last compress call; the
                                    // bytes kept are read from the stream on the next line.
                                    appIcon.recycle(); //释放bitmap
                                    byte[] bitmapData = bitmapStream.toByteArray();

                                    msg.thumbData = bitmapData;

                                    final SendMessageToWX.Req req = new SendMessageToWX.Req();
                                    req.transaction = buildTransaction("webpage");
                                    req.message = msg;
                                    // The plain WeChat item targets a chat; the timeline item,
                                    // which shares this case, targets the timeline.
                                    req.scene = v.getId() == R.id.share_weixin ? SendMessageToWX.Req.WXSceneSession : SendMessageToWX.Req.WXSceneTimeline;
                                    mWXapi.sendReq(req);
                                }
                            });
                        } else {
                            // Same request as the Glide path, but the thumbnail comes from
                            // BitmapUtils without the 32 KB loop.
                            Bitmap bitmap = BitmapUtils.compressScale(BitmapFactory.decodeResource(mActivity.getResources(), R.mipmap.ic_launcher));
                            msg.thumbData = BitmapUtils.bitmapToByteArray(bitmap, true);

                            final SendMessageToWX.Req req = new SendMessageToWX.Req();
                            req.transaction = buildTransaction("webpage");
                            req.message = msg;
                            req.scene = v.getId() == R.id.share_weixin ? SendMessageToWX.Req.WXSceneSession : SendMessageToWX.Req.WXSceneTimeline;
                            mWXapi.sendReq(req);
                        }


                        break;
                }
                // Also reached by the cancel text and the backdrop, which match no case, so for
                // them a click only closes the board.
                if (window != null && window.isShowing()) {
                    window.dismiss();
                }
            }
        };

        share_dim_layout.setOnClickListener(l);
        weixin.setOnClickListener(l);
        penyouquan.setOnClickListener(l);
        cancel.setOnClickListener(l);
        qq.setOnClickListener(l);
        qqzone.setOnClickListener(l);
        copy.setOnClickListener(l);


        window.setContentView(v);
        window.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        window.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        // A semi-transparent dark background over the whole screen, which together with the
        // MATCH_PARENT size forms the dimmed backdrop.
        window.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#88323232")));
        window.setFocusable(true);
        window.setOutsideTouchable(true);
        window.update();
        // Turning off clipping lets the popup extend past the screen edges it would otherwise be
        // held within.
        window.setClippingEnabled(false);

        Rect rect = new Rect();
        mActivity.getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);

        // The y offset lifts the board above anything covering the bottom of the window. Example:
        // decor view height 2000 and visible frame bottom 1880 give an offset of 120.
        window.showAtLocation(v, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, mActivity.getWindow().getDecorView().getHeight() - rect.bottom);
    }

    /**
     * 构造一个用于请求的唯一标识。
     *
     * @param type 分享的消息类型 —— 文本(text)、图片(img)、图文(webpage)、音乐(music)、视频(video)
     * @return 用于唯一标识一个请求。
     */
    private String buildTransaction(final String type) {
        // The result is the type followed by the current millisecond count, or the count alone
        // when type is null.
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }

    /**
     * 微信登录
     */
    public void startToWXLogin(BaseActivity activity) {
        // Uses the static handle without a null check, so init must have run.
        if (!mWXapi.isWXAppInstalled()) {
            activity.showToast("您还未安装微信客户端");
            return;
        }

        // The requested scope asks for the user's profile, which getWXUserInfoAsync later reads
        // with the token obtained from the resulting code.
        final SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        req.state = "app";
        mWXapi.sendReq(req);
    }

    public CylatecPayItem.PayType getLatestPayType() {
        return latestPayType;
    }

    public void setLatestPayType(CylatecPayItem.PayType latestPayType) {
        this.latestPayType = latestPayType;
    }

    /**
     * 微信支付
     */
    public void startToWXPay(BaseActivity activity, String data, CylatecPayItem.PayType payType) {

        // The whole order string, signature included, is written to the log.
        LogUtils.d(TAG, "startToWXPay, payType=" + payType);
        LogUtils.d(TAG, "startToWXPay, data=" + data);
        setLatestPayType(payType);

        if (!mWXapi.isWXAppInstalled()) {
            Toast.makeText(activity, "微信未安装", Toast.LENGTH_LONG).show();
            // Reports -1 on the WeChat channel when the app is missing; the unreadable-order path
            // below reports 1.
            EventBus.getDefault().post(new EventPayResult(CylatecPayItem.PayChannel.CHANNEL_WX, -1));
            return;
        }

        try {
            // All seven keys are read with getString, so any missing key throws JSONException and
            // ends in the catch block instead of sending a partial request.
            JSONObject json = new JSONObject(data);

            PayReq req = new PayReq();
            req.appId = json.getString("appid");
            req.prepayId = json.getString("prepayid");
            req.nonceStr = json.getString("noncestr");
            req.sign = json.getString("sign");
            req.partnerId = json.getString("partnerid");
            req.packageValue = json.getString("package");
            req.timeStamp = json.getString("timestamp");
            // Sending only hands the order to WeChat; this method posts no result when sending
            // succeeds.
            mWXapi.sendReq(req);

        } catch (JSONException e) {
            e.printStackTrace();
            // An order that can't be read fails the payment, so the page hears of it.
            EventBus.getDefault().post(new EventPayResult(CylatecPayItem.PayChannel.CHANNEL_WX, 1));
        }
    }

    /**
     * WeChat's open API address; the system property cylatec.wx.api.url points a run elsewhere.
     */
    private static String wxApiUrl() {
        // Both token and user-info URLs are built from this base, which must end with a slash
        // because the paths are appended directly.
        return System.getProperty("cylatec.wx.api.url", "https://api.weixin.qq.com/");
    }

    /**
     * Hands an intent that WeChat sent to one of the wxapi activities to the SDK.
     */
    public boolean handleIntent(Context context, Intent intent, IWXAPIEventHandler handler) {
        // The application context is used so that the receiver registered in init is not tied to
        // an activity.
        if (mWXapi == null) {
            init(context.getApplicationContext());
        }
        return mWXapi.handleIntent(intent, handler);
    }

    /**
     * 请求获取access_token
     *
     * @param code 登陆第一步调用后获取的code,用于换取access_token
     */
    public void getWXAccessTokenAsync(String code) {
        // The code and the app credentials are concatenated into the query string without
        // encoding.
        String url = wxApiUrl() + "sns/oauth2/access_token?" +
                "appid=" + "YOUR_WX_APP_ID"
                + "&secret=" + "YOUR_WX_APP_SECRET"
                + "&code=" + code + "&grant_type=authorization_code";

        OkHttpClient okHttpClient = new OkHttpClient();
        Request request = new Request.Builder().url(url).build();
        Call call = okHttpClient.newCall(request);
        // OkHttp calls these callbacks on a background thread; a failure is only logged, so no
        // event follows.
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                LogUtils.d(TAG, "getWXAccessToken, onFailure, ex=" + e);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String body = response.body().string();
                LogUtils.d(TAG, "getWXAccessToken, onResponse, response=" + body);
                try {
                    JSONObject json = new JSONObject(body);
                    // A body with no access_token or openid, as in an error reply, throws here and
                    // is only logged, so the chain stops without notifying anyone.
                    getWXUserInfoAsync(json.getString("access_token"), json.getString("openid"));
                } catch (JSONException e) {
                    LogUtils.d(TAG, "getWXAccessToken, no token, ex=" + e);
                }
            }
        });
    }

    /**
     * 请求获取用户信息
     *
     * @param accessToken 换取到的access_token
     * @param openId      用户的openid
     */
    public void getWXUserInfoAsync(String accessToken, String openId) {
        // Token and openid are concatenated unencoded into the query.
        String url = wxApiUrl() + "sns/userinfo?"
                + "access_token=" + accessToken
                + "&openid=" + openId;

        OkHttpClient okHttpClient = new OkHttpClient();
        Request request = new Request.Builder().url(url).build();
        Call call = okHttpClient.newCall(request);
        // As with the token call, a network failure is only logged and the chain ends silently.
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                LogUtils.d(TAG, "getWXUserInfo, onFailure, ex=" + e);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String body = response.body().string();
                LogUtils.d(TAG, "getWXUserInfo, onResponse, response=" + body);
                try {
                    // unionid is required and its absence drops into the catch below, while
                    // headimgurl and nickname fall back to empty strings when missing.
                    JSONObject json = new JSONObject(body);
                    // The WeChat user goes to whoever logs in with it (MainH5Activity).
                    EventBus.getDefault().post(new EventWXAuthCode(json.getString("unionid"),
                            json.optString("headimgurl"), json.optString("nickname")));
                } catch (JSONException e) {
                    LogUtils.d(TAG, "getWXUserInfo, no user, ex=" + e);
                }
            }
        });
    }

    public void shareOnlyPicToWX(final BaseActivity activity, final String imgUrl){
        // Unlike the other entry points, this returns silently when init has not run.
        if(mWXapi == null){
            return;
        }

        if(!mWXapi.isWXAppInstalled()){
            activity.showToast("微信未安装");
            return;
        }

        if(TextUtils.isEmpty(imgUrl)){
            activity.showToast("图片地址为空");
            return;
        }

        Glide.with(activity).asBitmap().load(imgUrl).into(new SimpleTarget<Bitmap>() {
            @Override
            public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                // The loaded bitmap itself becomes the shared image, with no thumbnail set on the
                // message.
                WXImageObject ximg = new WXImageObject(resource);

                WXMediaMessage msg = new WXMediaMessage();
                msg.mediaObject = ximg;

                SendMessageToWX.Req req = new SendMessageToWX.Req();
                req.transaction = buildTransaction("img");
                req.message = msg;
                req.scene = "1".equals("1") ? SendMessageToWX.Req.WXSceneSession : SendMessageToWX.Req.WXSceneTimeline;
                mWXapi.sendReq(req);
            }

            @Override
            public void onLoadFailed(Drawable errorDrawable) {
                // Only the default handling runs, so a failed load sends nothing and shows the
                // user no message.
                super.onLoadFailed(errorDrawable);
            }
        });
    }
}
