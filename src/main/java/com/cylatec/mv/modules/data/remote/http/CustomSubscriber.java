/*
 * Base RxJava subscriber for HTTP calls that turns failures into toasts before subclass code sees
 * any data. onNext first runs interceptAbnormalResponse, and only responses it lets through reach
 * onCustomNext. Both onError and rejected responses dismiss the loading dialog and show a message,
 * but only on the main thread.
 */
package com.cylatec.mv.modules.data.remote.http;

import android.util.Log;

import com.cylatec.mv.base.BaseApplication;
import com.cylatec.mv.event.LogoutEvent;
import com.cylatec.mv.modules.data.beans.NewBaseResponseBean;
import com.cylatec.mv.utils.CommonUtils;
import com.cylatec.mv.utils.DialogUtils;
import com.cylatec.mv.utils.LogUtils;
import com.cylatec.mv.utils.StringUtils;

import java.net.NoRouteToHostException;
import java.net.UnknownHostException;

import org.greenrobot.eventbus.EventBus;

import rx.Subscriber;

public abstract class CustomSubscriber<T> extends Subscriber<T> {
    private final String TAG = "OkHttpLogInfo";

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onError(Throwable e) {
        if(e != null) {
            LogUtils.d(TAG, "onError:" + e.toString());
        }

        DialogUtils.cancelLoadingDialog();
        // The default message; the checks below swap in other text for NoRouteToHostException and
        // UnknownHostException.
        String errorMessage = "\u8bf7\u6c42\u9519\u8bef";
        if(e instanceof NoRouteToHostException) {
            errorMessage = "\u670d\u52a1\u5668\u5f02\u5e38";
        }else if (e instanceof UnknownHostException) {
            errorMessage = "\u7f51\u7edc\u5f02\u5e38";
        }
        // Off the main thread no toast is shown, so an error delivered on a background scheduler
        // is only logged.
        if(CommonUtils.isMainThread()) {
            CommonUtils.showCustomToast(errorMessage);
        }
    }

    @Override
    public void onCompleted() {

    }

    @Override
    public void onNext(T t) {
        if (interceptAbnormalResponse(t)) {
            return;
        }

        onCustomNext(t);
    }

    public abstract void onCustomNext(T t);

    public boolean interceptAbnormalResponse(T t) {
        if (t instanceof NewBaseResponseBean<?>) {
            NewBaseResponseBean<?> baseResponse = (NewBaseResponseBean<?>) t;
            // Only a NewBaseResponseBean whose code is present and not "200" is intercepted; all
            // other values pass through.
            if (!StringUtils.isNull(baseResponse.code) && !baseResponse.code.equals(HttpErrorCode.success)) {
                // 统一处理消息体非200返回码的响应（根据code获取错误提示语，根据msg字段直接展示错误提示语（有msg字段时））
                try {
                    DialogUtils.cancelLoadingDialog();
                    // Integer.parseInt throws on a non-numeric code such as "abc". The catch below
                    // logs it, so no toast, refresh stop or logout happens, yet true is still
                    // returned.
                    int errorMessageStringId = HttpErrorCode.getErrorStringByErrorCode(Integer.parseInt(baseResponse.code));
                    String errorMessage = "";
                    // A non-empty msg from the server wins; otherwise code 500 maps through
                    // HttpErrorCode to R.string.http_error_server.
                    if (!StringUtils.isNull(baseResponse.msg)) {
                        errorMessage = baseResponse.msg;
                    } else {
                        errorMessage = BaseApplication.getContext().getString(errorMessageStringId);
                    }
                    if(CommonUtils.isMainThread()) {
                        CommonUtils.showCustomToast(errorMessage);
                    }
                    stopPullRefreshHandler();
                    // 登录失效时通知退出登录
                    if (baseResponse.code.equals("4") || baseResponse.code.equals("301")) {
                        EventBus.getDefault().post(new LogoutEvent());
                        return true;
                    }

                } catch (Exception e) {
                    Log.d(TAG, "interceptAbnormalResponse, exception = " + e.toString());
                }

                return true;
            }
        }

        return false;
    }

    /**
     * Empty hook run after an intercepted response's toast; subclasses may override it.
     */
    public void stopPullRefreshHandler() {
        // sub class override
    }
}
