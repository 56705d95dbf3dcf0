/*
 * Sends JPush broadcast intents, carrying the app's package category, through the Robolectric
 * application and checks which activity, if any, the receiver starts. The other broadcasts must
 * start nothing. An opened notification must start MainH5Activity in a new task when no
 * MainH5Activity has been built. Once one exists, it must start the launcher-category
 * SplashActivity instead.
 */
package com.cylatec.mv.modules.jpush;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.cylatec.mv.AppTestSupport;
import com.cylatec.mv.modules.mainpage.main.MainH5Activity;
import com.cylatec.mv.modules.mainpage.splash.SplashActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Pushes arrive as JPush broadcasts; opening a notification starts the home page, or brings the running app forward. */
@RunWith(RobolectricTestRunner.class)
public class IOMJpushReceiverTest {

    private Application app;

    @Before
    public void setUp() throws Exception {
        AppTestSupport.freshApp();
        app = RuntimeEnvironment.getApplication();
    }

    private void push(String action, String key, Object value) {
        // The category matches the one the receiver is registered for, as the first assertion
        // checks. idle() delivers the queued broadcast before the method returns.
        Intent intent = new Intent(action).addCategory("com.cylatec.mv");
        // The extra's type follows the value: Integer, Boolean, or otherwise String, so any other
        // type would fail the cast.
        if (value instanceof Integer) {
            intent.putExtra(key, (Integer) value);
        } else if (value instanceof Boolean) {
            intent.putExtra(key, (Boolean) value);
        } else {
            intent.putExtra(key, (String) value);
        }
        app.sendBroadcast(intent);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void pushesAreReceivedAndAnOpenedNotificationStartsHomeOrBringsTheAppForward() {
        // Confirms that a receiver is registered for opened notifications before any push is sent.
        assertTrue(shadowOf(app).hasReceiverForIntent(new Intent("cn.jpush.android.intent.NOTIFICATION_OPENED").addCategory("com.cylatec.mv")));
        push("cn.jpush.android.intent.REGISTRATION", "cn.jpush.android.REGISTRATION_ID", "reg-1");
        push("cn.jpush.android.intent.MESSAGE_RECEIVED", "cn.jpush.android.MESSAGE", "新作品");
        push("cn.jpush.android.intent.NOTIFICATION_RECEIVED", "cn.jpush.android.NOTIFICATION_ID", 7);
        push("cn.jpush.android.intent.ACTION_RICHPUSH_CALLBACK", "cn.jpush.android.EXTRA", "{\"page\":\"works\"}");
        push("cn.jpush.android.intent.CONNECTION", "cn.jpush.android.CONNECTION_CHANGE", true);
        // None of the five broadcasts that are not opened notifications may start an activity.
        assertNull(shadowOf(app).getNextStartedActivity());

        push("cn.jpush.android.intent.NOTIFICATION_OPENED", "cn.jpush.android.EXTRA", "{\"page\":\"works\"}");
        Intent home = shadowOf(app).getNextStartedActivity();
        assertEquals(MainH5Activity.class.getName(), home.getComponent().getClassName());
        // FLAG_ACTIVITY_NEW_TASK is required when an activity is started from a context that is
        // not an activity, such as a receiver.
        assertTrue((home.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

        // Building MainH5Activity changes what the receiver starts. Earlier starts are cleared, so
        // the next one read comes from the second opened notification.
        Robolectric.buildActivity(MainH5Activity.class).setup();
        shadowOf(app).clearNextStartedActivities();
        push("cn.jpush.android.intent.NOTIFICATION_OPENED", "cn.jpush.android.EXTRA", "{\"page\":\"works\"}");
        Intent front = shadowOf(app).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), front.getComponent().getClassName());
        // A launcher-category intent to SplashActivity is the kind that brings an existing task to
        // the front.
        assertTrue(front.hasCategory(Intent.CATEGORY_LAUNCHER));
        assertTrue((front.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }
}
