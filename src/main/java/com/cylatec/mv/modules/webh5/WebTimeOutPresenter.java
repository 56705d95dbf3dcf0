/*
 * Runs one load timeout per page start. Sixty seconds after startTimerSchedule, the view is told
 * to show its error layout, unless destoryTimer cancels the timer first or the view's lifecycle
 * binding ends it.
 */
package com.cylatec.mv.modules.webh5;

import com.cylatec.mv.utils.LogUtils;

import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class WebTimeOutPresenter implements WebTimeOutContract.Presenter {

    private WebTimeOutContract.View mView;
    private Subscription timeoutSubscription;
    private static final int REQUEST_TIMEOUT_TIME = 60000;

    public WebTimeOutPresenter(WebTimeOutContract.View mView) {
        this.mView = mView;
    }

    @Override
    public void startTimerSchedule() {
        // While a timer is still live, a new start is ignored, so repeated page starts do not push
        // the deadline back.
        if (timeoutSubscription != null && !timeoutSubscription.isUnsubscribed()) {
            LogUtils.d("xiaoqi", "startTimerSchedule, return;");
            return;
        }
        Subscriber<Long> subscriber = new Subscriber<Long>() {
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
        // interval with take(1) emits a single 0 after the first 60 seconds and then completes;
        // the value is delivered on the main thread.
        timeoutSubscription = Observable.interval(60L, 60L, TimeUnit.SECONDS)
                .take(1)
                .compose(mView.getUntilEvent())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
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
            // A timer that was never started, or has already finished, is skipped.
            if (timeoutSubscription != null && !timeoutSubscription.isUnsubscribed()) {
                timeoutSubscription.unsubscribe();
            }
        } catch (Exception e) {
        }
    }
}
