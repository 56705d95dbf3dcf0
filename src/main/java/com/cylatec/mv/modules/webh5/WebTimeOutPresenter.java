package com.cylatec.mv.modules.webh5;

import com.cylatec.mv.utils.LogUtils;

import java.util.concurrent.TimeUnit;

import rx.android.b.a;
import rx.c_2;
import rx.i;
import rx.j;

public class WebTimeOutPresenter implements WebTimeOutContract.Presenter {

    private WebTimeOutContract.View mView;
    private j timeoutSubscription;
    private static final int REQUEST_TIMEOUT_TIME = 60000;

    public WebTimeOutPresenter(WebTimeOutContract.View mView) {
        this.mView = mView;
    }

    @Override
    public void startTimerSchedule() {
        if (timeoutSubscription != null && !timeoutSubscription.isUnsubscribed()) {
            LogUtils.d("xiaoqi", "startTimerSchedule, return;");
            return;
        }
        i<Long> subscriber = new i<Long>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onNext(Long aLong) {
                LogUtils.d("xiaoqi", "onNext=" + aLong);
                if (mView != null) {
                    mView.showWebViewOrError(false);
                }
            }
        };
        timeoutSubscription = c_2.a(60L, 60L, TimeUnit.SECONDS)
                .dC(1)
                .a(mView.getUntilEvent())
                .c(rx.c.a.AQ())
                .b(a.zE())
                .b(subscriber);
    }

    @Override
    public void destoryTimer() {
        clearTimer();
    }

    @Override
    public void initTimer() {

    }

    private void clearTimer() {
        LogUtils.d("xiaoqi", "clearTimer");
        try {
            if (timeoutSubscription != null && !timeoutSubscription.isUnsubscribed()) {
                timeoutSubscription.unsubscribe();
            }
        } catch (Exception e) {
        }
    }
}
