/*
 * Drives a CustomSubscriber subclass directly, with hand-built NewBaseResponseBean answers and
 * exceptions. It records what reaches onCustomNext, how often stopPullRefreshHandler runs, and any
 * LogoutEvent delivered to this test as an EventBus subscriber. Toast texts are read back through
 * Robolectric's ShadowToast.
 */
package com.cylatec.mv.modules.data.remote.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import com.cylatec.mv.AppTestSupport;
import com.cylatec.mv.R;
import com.cylatec.mv.event.LogoutEvent;
import com.cylatec.mv.modules.data.beans.NewBaseResponseBean;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.net.NoRouteToHostException;
import java.net.UnknownHostException;

/** How every API answer and error is sorted before a screen sees it. */
@RunWith(RobolectricTestRunner.class)
public class CustomSubscriberTest {

    /**
     * JUnit creates a new test instance for each test method, so these start at null and 0 in
     * every test.
     */
    private NewBaseResponseBean<String> delivered;
    private int pullRefreshStops;
    private LogoutEvent logout;

    /**
     * Only the two callbacks are overridden, so onNext and onError run CustomSubscriber's own
     * sorting.
     */
    private final CustomSubscriber<NewBaseResponseBean<String>> subscriber = new CustomSubscriber<NewBaseResponseBean<String>>() {
        @Override
        public void onCustomNext(NewBaseResponseBean<String> response) {
            delivered = response;
        }

        @Override
        public void stopPullRefreshHandler() {
            pullRefreshStops++;
        }
    };

    @Subscribe
    public void onLogout(LogoutEvent event) {
        logout = event;
    }

    @Before
    public void setUp() throws Exception {
        // freshApp clears EventBus's default instance, so this registration goes to a new bus with
        // no subscribers left over from earlier tests.
        AppTestSupport.freshApp();
        EventBus.getDefault().register(this);
    }

    private static NewBaseResponseBean<String> answer(String code, String msg) {
        NewBaseResponseBean<String> response = new NewBaseResponseBean<>();
        response.code = code;
        response.msg = msg;
        return response;
    }

    @Test
    public void code200GoesToTheScreen() {
        NewBaseResponseBean<String> ok = answer("200", "");
        subscriber.onNext(ok);
        assertSame(ok, delivered);
        assertNull(ShadowToast.getLatestToast());
    }

    @Test
    public void anotherCodeShowsItsMessageOrTheCodesTextAndStops() {
        // A non-200 code that carries a message toasts that message as it is.
        subscriber.onNext(answer("402", "导出次数已用完"));
        assertEquals("导出次数已用完", ShadowToast.getTextOfLatestToast());

        // With a null message the toast falls back to a string resource; for code 500 that
        // resource is http_error_server.
        subscriber.onNext(answer("500", null));
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.http_error_server), ShadowToast.getTextOfLatestToast());
        assertNull(delivered);
        // Each failed answer stops pull-to-refresh once, giving 2 in total, and neither 402 nor
        // 500 posts a logout.
        assertEquals(2, pullRefreshStops);
        assertNull(logout);
    }

    @Test
    public void expiredLoginCodesPostLogoutEvenWithoutAMessage() {
        // Code 4 with no message still toasts the login-expired text and posts a LogoutEvent.
        subscriber.onNext(answer("4", null));
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.http_error_login_expired),
                ShadowToast.getTextOfLatestToast());
        assertEquals(true, logout != null);

        // Reset so the next check proves that code 301 posts its own LogoutEvent.
        logout = null;
        subscriber.onNext(answer("301", "登录已过期"));
        assertEquals(true, logout != null);
        assertNull(delivered);
    }

    @Test
    public void networkErrorsEndInTheirOwnMessages() {
        // Each exception type must produce its own toast: UnknownHostException,
        // NoRouteToHostException and a plain IOException each map to a different message.
        subscriber.onError(new UnknownHostException("v.example"));
        String noNetwork = ShadowToast.getTextOfLatestToast();
        assertEquals("\u7f51\u7edc\u5f02\u5e38", noNetwork);
        subscriber.onError(new NoRouteToHostException());
        assertEquals("\u670d\u52a1\u5668\u5f02\u5e38", ShadowToast.getTextOfLatestToast());
        subscriber.onError(new IOException("reset"));
        assertEquals("\u8bf7\u6c42\u9519\u8bef", ShadowToast.getTextOfLatestToast());
    }
}
