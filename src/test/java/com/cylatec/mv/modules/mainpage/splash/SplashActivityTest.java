/*
 * Starts SplashActivity after a fresh app reset and checks both paths, chosen by the isFirst
 * preference. The first start shows a privacy dialog and then three slides, and later starts go
 * home after a delay or a skip tap. Arriving home is checked by assertStartedHome.
 */
package com.cylatec.mv.modules.mainpage.splash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;

import com.cylatec.mv.AppTestSupport;
import com.cylatec.mv.R;
import com.cylatec.mv.modules.mainpage.main.MainH5Activity;
import com.cylatec.mv.utils.SharedPreferencesUtils;
import com.cylatec.mv.views.viewpage.CustomViewPager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The first start's privacy dialog and slides, later starts, skip. */
@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    @Before
    public void setUp() throws Exception {
        AppTestSupport.freshApp();
    }

    /**
     * Going home means MainH5Activity was started with FLAG_ACTIVITY_CLEAR_TOP among its flags and
     * the splash is finishing.
     */
    private static void assertStartedHome(SplashActivity activity) {
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainH5Activity.class.getName(), next.getComponent().getClassName());
        assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void firstStartAgreeShowsThreeSlidesAndTheLastStartsHome() {
        SplashActivity activity = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The dialog's onKeyDown reports the back key as handled.
        assertTrue(dialog.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));

        // Agreeing closes the dialog, stores isFirst as false and shows the slides, with nothing
        // started yet.
        dialog.findViewById(R.id.btn_agree).performClick();
        assertFalse(dialog.isShowing());
        assertEquals(false, SharedPreferencesUtils.getParam(activity, "isFirst", true));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.slide_ll).getVisibility());
        CustomViewPager pager = activity.findViewById(R.id.mViewPager);
        assertEquals(3, pager.getAdapter().getCount());
        assertNull(shadowOf(activity).getNextStartedActivity());

        // Jumping without animation to the last of the three pages hides the skip timer and shows
        // the start button on that slide.
        pager.setCurrentItem(2, false);
        assertEquals(View.GONE, activity.findViewById(R.id.timer_textview).getVisibility());
        View start = activity.slideListViews.get(2).findViewById(R.id.btn_start);
        assertEquals(View.VISIBLE, start.getVisibility());
        start.performClick();
        assertStartedHome(activity);
    }

    @Test
    public void firstStartExitClosesTheAppAndAsksAgainNextTime() {
        SplashActivity activity = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Exit finishes the activity; because getParam is read with default true, isFirst may be
        // stored as true or be absent, and the assertion passes either way.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_exit).performClick();
        assertTrue(activity.isFinishing());
        assertEquals(true, SharedPreferencesUtils.getParam(activity, "isFirst", true));
    }

    @Test
    public void laterStartsGoHomeAfterTheDelayAndSkipGoesAtOnce() throws Exception {
        // With isFirst false, no dialog appears and nothing starts at once; the test waits for the
        // delay to finish the activity.
        SharedPreferencesUtils.setParam(RuntimeEnvironment.getApplication(), "isFirst", false);
        SplashActivity later = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertNull(ShadowDialog.getLatestDialog());
        assertNull(shadowOf(later).getNextStartedActivity());
        assertTrue(AppTestSupport.runUntil(later::isFinishing));
        assertStartedHome(later);

        SplashActivity skipped = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Tapping the timer text skips the delay and goes home at once.
        AppTestSupport.tap(skipped.findViewById(R.id.timer_textview));
        assertStartedHome(skipped);
    }
}
