package com.cylatec.mv.modules.webh5;

import com.cylatec.mv.base.BaseActivity;

import rx.c_2;

public interface WebTimeOutContract {
    interface View {
        BaseActivity getBaseActivity();

        c_2.c getUntilEvent();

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
