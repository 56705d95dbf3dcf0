/*
 * Sets how the web view and its load-timeout presenter talk: the presenter runs the timer, while
 * the view gives its lifecycle binding and shows the page or the error layout.
 */
package com.cylatec.mv.modules.webh5;

import com.cylatec.mv.base.BaseActivity;

import rx.Observable;

public interface WebTimeOutContract {
    interface View {
        BaseActivity getBaseActivity();

        Observable.Transformer getUntilEvent();

        void showWebViewOrError(boolean visible);

        void refreshWeb();

        String getCurrentPid();
    }

    interface Presenter {
        void startTimerSchedule();

        void destoryTimer();

        void initTimer();
    }
}
