/*
 * Exercises the H5 commands that MainH5Activity accepts as JSON through AppTestSupport.h5. Each
 * test builds a new activity against the backend that freshApp returns, and the commands fetch
 * their files from its baseUrl. Results are read from dialogs, toasts, the clipboard, files on
 * external storage, started intents and the WebView's last loaded URL, mostly awaited with
 * runUntil. Dialogs are found by a view id they contain, since several kinds may be shown at once.
 * Native graphics mode lets BitmapFactory decode the real pixel sizes of saved images.
 */
package com.cylatec.mv.modules.webh5.prompthandler;

import static com.cylatec.mv.AppTestSupport.h5;
import static com.cylatec.mv.AppTestSupport.lastLoaded;
import static com.cylatec.mv.AppTestSupport.prefs;
import static com.cylatec.mv.AppTestSupport.runUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.cylatec.mv.AppTestSupport;
import com.cylatec.mv.R;
import com.cylatec.mv.modules.data.local.file.FileConfig;
import com.cylatec.mv.modules.mainpage.main.MainH5Activity;
import com.cylatec.mv.wxapi.WXEntryActivity;
import com.cylatec.mv.wxapi.WXPayEntryActivity;
import com.cylatec.mv.wxapi.weixin.WeiXinManager;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelpay.PayResp;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import backend.VideoCloudStandIn;

/** The H5 commands that download, save, open apps, share, log in with WeChat, pay and upload. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class H5CommandsTest {

    /**
     * Kept from freshApp so that download and picture URLs can be built from its baseUrl.
     */
    private VideoCloudStandIn backend;
    private MainH5Activity activity;

    @Before
    public void setUp() throws Exception {
        backend = AppTestSupport.freshApp();
        activity = Robolectric.buildActivity(MainH5Activity.class).setup().get();
    }

    /** The newest showing dialog that holds a view with this id. */
    private static Dialog dialogWith(int viewId) throws InterruptedException {
        return dialogWith(viewId, null);
    }

    /** The newest showing dialog that holds a view with this id (and, if given, this content). */
    private static Dialog dialogWith(int viewId, String content) throws InterruptedException {
        // A one-element array lets the lambda pass the match out; it stays null if runUntil gives
        // up, since its result is ignored here.
        Dialog[] found = {null};
        runUntil(() -> {
            for (Dialog dialog : ShadowDialog.getShownDialogs()) {
                // A dialog matches when it is showing and contains the view, and, if content is
                // given, its content view reads exactly that text.
                if (dialog.isShowing() && dialog.findViewById(viewId) != null
                        && (content == null || content.equals(text(dialog, R.id.content)))) {
                    found[0] = dialog;
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }

    /** The newest dialog shown so far that holds a view with this id, showing or not. */
    private static Dialog shownDialogWith(int viewId) {
        // Unlike dialogWith, this does not wait and also returns dismissed dialogs, so a progress
        // dialog can be checked after it closes; null when nothing matches.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.findViewById(viewId) != null) {
                return dialog;
            }
        }
        return null;
    }

    private static String text(Dialog dialog, int id) {
        // Assumes the view is a TextView; any other view throws ClassCastException.
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    private static boolean toastIs(String text) {
        // Calling equals on the expected text makes a missing toast give false rather than a
        // NullPointerException.
        return text.equals(ShadowToast.getTextOfLatestToast());
    }

    /** Copy a video link, or download it; an expired link is re-rendered first. */
    @Test
    public void videoDownloadCopiesTheLinkOrDownloadsAfterAReRender() throws Exception {
        // The same type 14 command is sent three times; the first run copies videoUrl to the
        // clipboard and shows the copied tip.
        String command = "{\"type\":\"14\",\"videoUrl\":\"https://v.example/v/9001.mp4\",\"videoId\":\"9001\"}";
        h5(activity, command);
        dialogWith(R.id.tv_copy_link).findViewById(R.id.tv_copy_link).performClick();
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("https://v.example/v/9001.mp4", clipboard.getText().toString());
        assertEquals("已复制到剪贴板", text(dialogWith(R.id.tipTextView), R.id.tipTextView));

        // On this first save the server reports the video as expired, and confirming re-renders it
        // instead of downloading.
        h5(activity, command);
        dialogWith(R.id.tv_save_to_phone).findViewById(R.id.tv_save_to_phone).performClick();
        Dialog expired = dialogWith(R.id.btn_left, "视频已过期，如需下载请重新渲染");
        expired.findViewById(R.id.btn_right).performClick();
        assertTrue(runUntil(() -> toastIs("已重新渲染，请再次下载")));

        // The third run downloads: the progress dialog reached 100% and closed, and the 256 KiB
        // file is named after code A101193b3n5, not videoId 9001.
        h5(activity, command);
        dialogWith(R.id.tv_save_to_phone).findViewById(R.id.tv_save_to_phone).performClick();
        assertTrue(runUntil(() -> toastIs("视频下载成功")));
        Dialog progress = shownDialogWith(R.id.updatePercentTextView);
        assertEquals("100%", text(progress, R.id.updatePercentTextView));
        assertFalse(progress.isShowing());
        assertEquals(256 * 1024, new File(FileConfig.APK_DOWNLOAD_LOCATION + "A101193b3n5.mp4").length());
    }

    /** A download the page starts asks first, then downloads. */
    @Test
    public void aDownloadThePageStartsAsksFirstThenDownloads() throws Exception {
        // A download the page starts itself must first be confirmed in a dialog; after confirming,
        // the success toast shows and the iv_chose dialog has closed.
        shadowOf(activity.mWebView).getDownloadListener().onDownloadStart(
                backend.baseUrl() + "files/videos/A101193b3n5.mp4", "", "", "video/mp4", 0);
        Dialog ask = dialogWith(R.id.btn_left, "确认下载视频？");
        ask.findViewById(R.id.btn_right).performClick();
        assertTrue(runUntil(() -> toastIs("视频下载成功")));
        assertFalse(shownDialogWith(R.id.iv_chose).isShowing());
    }

    /** A download whose file can't be written is not reported as saved. */
    @Test
    public void aDownloadThatCannotBeWrittenIsNotReportedAsSaved() throws Exception {
        // A directory in place of the target file makes the write fail; the test waits for the
        // iv_chose dialog to close, then requires that no success toast was shown.
        File target = new File(FileConfig.APK_DOWNLOAD_LOCATION + "A101193b3n5.mp4");
        target.delete();
        assertTrue(target.mkdirs());
        shadowOf(activity.mWebView).getDownloadListener().onDownloadStart(
                backend.baseUrl() + "files/videos/A101193b3n5.mp4", "", "", "video/mp4", 0);
        dialogWith(R.id.btn_left, "确认下载视频？").findViewById(R.id.btn_right).performClick();
        assertTrue(runUntil(() -> !shownDialogWith(R.id.iv_chose).isShowing()));
        assertFalse(toastIs("视频下载成功"));
        target.delete();

        // A plain file named Pictures blocks the gallery folder, so saving a type 16 picture must
        // end in a toast starting with the failure text; String.valueOf turns a missing toast into
        // text.
        File pictures = new File(Environment.getExternalStorageDirectory(), "Pictures");
        pictures.delete();
        assertTrue(pictures.createNewFile());
        h5(activity, "{\"type\":\"16\",\"codeImg\":\"" + backend.baseUrl() + "files/pictures/share.png\"}");
        assertTrue(runUntil(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("图片保存失败")));
    }

    /** H5 saves a picture (16) and a QR code (20) to the gallery. */
    @Test
    public void pictureAndQrCodeAreSavedToTheGallery() throws Exception {
        File pictures = new File(Environment.getExternalStorageDirectory(), "Pictures");
        // Type 16 fetches codeImg and saves exactly one PNG with the CylatecApp_PIC_ prefix, which
        // decodes to the server image's 64-pixel width.
        h5(activity, "{\"type\":\"16\",\"codeImg\":\"" + backend.baseUrl() + "files/pictures/share.png\"}");
        assertTrue(runUntil(() -> toastIs("图片保存成功")));
        File[] saved = pictures.listFiles((dir, name) -> name.startsWith("CylatecApp_PIC_") && name.endsWith(".png"));
        assertEquals(1, saved.length);
        assertEquals(64, BitmapFactory.decodeFile(saved[0].getPath()).getWidth());

        // Type 20 draws an 800-pixel-wide QR code from img; its toast is checked without waiting,
        // so this save must finish synchronously.
        h5(activity, "{\"type\":\"20\",\"img\":\"https://v.example/share?code=A101193b3n5\"}");
        assertEquals("二维码已成功保存到相册", ShadowToast.getTextOfLatestToast());
        File[] qr = pictures.listFiles((dir, name) -> name.startsWith("CylatecMV_QR_"));
        Bitmap code = BitmapFactory.decodeFile(qr[0].getPath());
        assertEquals(800, code.getWidth());
    }

    /** H5 opens the other app when it is installed, else its download page. */
    @Test
    public void otherAppOpensOrItsDownloadPageDoes() {
        // Registering a browser for the ACTION_VIEW intent gives type 17 a handler, and it opens
        // downUrl there.
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "com.android.browser";
        browser.activityInfo.name = "BrowserActivity";
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse("https://v.example/app.apk"));
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(view, browser);
        h5(activity, "{\"type\":\"17\",\"downUrl\":\"https://v.example/app.apk\"}");
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("https://v.example/app.apk", opened.getDataString());

        // For type 18 the package is installed and a launcher activity resolves, so that
        // activity's component is started.
        PackageInfo app = new PackageInfo();
        app.packageName = "com.cylatec.app";
        shadowOf(activity.getPackageManager()).installPackage(app);
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage("com.cylatec.app");
        ResolveInfo main = new ResolveInfo();
        main.activityInfo = new ActivityInfo();
        main.activityInfo.packageName = "com.cylatec.app";
        main.activityInfo.name = "com.cylatec.app.Main";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(launcher, main);
        h5(activity, "{\"type\":\"18\",\"downUrl\":\"https://v.example/app.apk\"}");
        assertEquals(new ComponentName("com.cylatec.app", "com.cylatec.app.Main"),
                shadowOf(activity).getNextStartedActivity().getComponent());
    }

    /** The share board copies the link; WeChat, QQ and picture sharing answer as absent. */
    @Test
    public void shareBoardCopiesTheLinkAndReportsMissingApps() {
        // The share board is a popup window; copy puts the link on the clipboard, shows a toast
        // and closes the board.
        String share = "{\"type\":\"3\",\"title\":\"我的视频\",\"desc\":\"看看\",\"link\":\"https://v.example/s/1\",\"imgUrl\":\"\"}";
        h5(activity, share);
        PopupWindow board = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(board.isShowing());
        board.getContentView().findViewById(R.id.share_copy).performClick();
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("https://v.example/s/1", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("复制成功", ShadowToast.getTextOfLatestToast());
        assertFalse(board.isShowing());

        // Without WeChat installed, its button only shows a toast, and clicking the next share
        // button closes the board; type 19 picture sharing also reports that WeChat is missing.
        h5(activity, share);
        board = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        board.getContentView().findViewById(R.id.share_weixin).performClick();
        assertEquals("您还未安装微信客户端", ShadowToast.getTextOfLatestToast());
        board.getContentView().findViewById(R.id.share_qq).performClick();
        assertFalse(board.isShowing());

        h5(activity, "{\"type\":\"19\",\"img\":\"https://v.example/p.png\"}");
        assertEquals("微信未安装", ShadowToast.getTextOfLatestToast());
    }

    /** What WeChat sends back to its callback screen after a login. */
    private static void weChatAuthorises(String code) {
        // Gives WXEntryActivity a successful authorisation response that carries the given code,
        // as the WeChat SDK would, and requires the callback screen to finish.
        WXEntryActivity callback = Robolectric.buildActivity(WXEntryActivity.class).setup().get();
        SendAuth.Resp auth = new SendAuth.Resp();
        auth.code = code;
        auth.errCode = BaseResp.ErrCode.ERR_OK;
        callback.onResp(auth);
        assertTrue(callback.isFinishing());
    }

    /** WeChat login: a known user logs in with token and cookie, a new one goes to bind. */
    @Test
    public void weChatLoginStoresTokenAndCookieOrOpensTheBindPage() throws Exception {
        // Type 4 only shows a toast while WeChat is missing; the login result is instead delivered
        // directly to the callback screen by weChatAuthorises.
        h5(activity, "{\"type\":\"4\"}");
        assertEquals("您还未安装微信客户端", ShadowToast.getTextOfLatestToast());

        // wx-code-1 is a known user: the token is stored with the login flag and the cookie, and
        // HomeMine loads.
        weChatAuthorises("wx-code-1");
        assertTrue(runUntil(() -> "https://mv-site.example/mobile/#/HomeMine".equals(lastLoaded(activity))));
        assertEquals("t1", prefs().getCloudToken());
        assertTrue(prefs().getCloutLoginStatus());
        assertTrue(android.webkit.CookieManager.getInstance().getCookie("https://mv-site.example/").contains("userToken=t1"));

        // wx-code-2 is a new user: the bind page loads, and when it finishes the page's
        // setUserInfo gets the server's id, avatar and name.
        weChatAuthorises("wx-code-2");
        String bind = "https://mv-site.example/mobile/#/RegisterAccount?bind=1";
        assertTrue(runUntil(() -> bind.equals(lastLoaded(activity))));
        shadowOf(activity.mWebView).getWebViewClient().onPageFinished(activity.mWebView, bind);
        String avatar = backend.baseUrl() + "files/pictures/slot1.png";
        assertEquals("javascript:setUserInfo('wx-new','" + avatar + "','新人')", lastLoaded(activity));

        // After GetCash finishes loading, the same code hands the user to getUid as JSON instead,
        // so the response to a login depends on the last finished page.
        shadowOf(activity.mWebView).getWebViewClient().onPageFinished(activity.mWebView, "https://mv-site.example/mobile/#/GetCash");
        weChatAuthorises("wx-code-2");
        assertTrue(runUntil(() -> ("javascript:getUid('{\"id\":\"wx-new\",\"avatar\":\"" + avatar + "\",\"name\":\"新人\"}')")
                .equals(lastLoaded(activity))));
    }

    /** A payment gets the server's order and sends WeChat's or Alipay's answer back to the page. */
    @Test
    public void paymentsOrderOnTheServerAndReportTheResultToThePage() throws Exception {
        // Each pay command reports to a page function chosen by its type: 7 to AccountBalanceSucc,
        // 22 to HomeMineVipSucc, 21 to VideoPaySucc; a WeChat payment without WeChat reports
        // cancel and shows a toast.
        h5(activity, "{\"type\":\"7\",\"price\":\"30\",\"payType\":\"appWxpay\"}");
        assertTrue(runUntil(() -> "javascript:AccountBalanceSucc('cancel')".equals(lastLoaded(activity))));
        assertEquals("微信未安装", ShadowToast.getTextOfLatestToast());

        h5(activity, "{\"type\":\"22\",\"cat\":\"1\",\"guige\":\"12\",\"payType\":\"appAlipay\"}");
        assertTrue(runUntil(() -> "javascript:HomeMineVipSucc('fail')".equals(lastLoaded(activity))));
        // The Alipay manager holds no pay type after the failed payment.
        assertEquals(null, com.cylatec.mv.alipay.AliPayManager.getInstance().getLatestPayType());
        h5(activity, "{\"type\":\"21\",\"videoCode\":\"A101193b3n5\",\"resolution\":\"720\",\"payType\":\"appWxpay\"}");
        assertTrue(runUntil(() -> "javascript:VideoPaySucc('cancel')".equals(lastLoaded(activity))));

        // WXPayEntryActivity picks the callback from the pay type WeiXinManager holds, so that
        // type is set first; an OK response then reports success to VideoPaySucc.
        WeiXinManager.getInstance().setLatestPayType(CylatecPayItem.PayType.PAY_TYPE_BUY_VIDEO);
        PayResp paid = new PayResp();
        paid.errCode = BaseResp.ErrCode.ERR_OK;
        Robolectric.buildActivity(WXPayEntryActivity.class).setup().get().onResp(paid);
        assertTrue(runUntil(() -> "javascript:VideoPaySucc('success')".equals(lastLoaded(activity))));

        // With a WeChat package installed, startToWXPay given this order JSON reports fail to
        // VideoPaySucc.
        PackageInfo weChat = new PackageInfo();
        weChat.packageName = "com.tencent.mm";
        shadowOf(activity.getPackageManager()).installPackage(weChat);
        WeiXinManager.getInstance().startToWXPay(activity, "{\"appid\":\"wx-stand-in\"}", CylatecPayItem.PayType.PAY_TYPE_BUY_VIDEO);
        assertTrue(runUntil(() -> "javascript:VideoPaySucc('fail')".equals(lastLoaded(activity))));
    }

    /** H5 picks a picture, it is cropped and uploaded, and its address goes back to H5. */
    @Test
    public void pickedPictureIsUploadedAndItsUrlGoesToThePage() throws Exception {
        // A 1200 by 900 picture is placed in the public Pictures folder before picking starts.
        AppTestSupport.writePicture(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                "photo.jpg"), 1200, 900, 0xff3d7bf7);

        // Type 15 starts a picker for result with request code 188; an OK result built by
        // pickPicture leads, asynchronously, to PicUploadData with an address under
        // editorTempCustomPic ending in .jpg.
        h5(activity, "{\"type\":\"15\"}");
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(188, pick.requestCode);
        Intent picked = AppTestSupport.pickPicture(pick.intent, null);
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, picked);
        assertTrue(runUntil(() -> String.valueOf(lastLoaded(activity)).startsWith("javascript:PicUploadData(")));
        assertTrue(lastLoaded(activity).startsWith("javascript:PicUploadData('https://cdn.media.example/editorTempCustomPic/"));
        assertTrue(lastLoaded(activity).endsWith(".jpg')"));
    }
}
