/*
 * Hosts a CustomViewPager in a LoginActivity, which only supplies a window, and gives it an
 * AutoSlideCircleViewPagerAdapter over three image URLs. The main looper's clock is then advanced
 * to check the timer. The pager moves one page per six seconds, holds while the listener reports
 * scroll state 1, starts counting again after state 0, and stops after stopAutoSlide.
 */
package com.cylatec.mv.modules.mainpage.edit.scene;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.cylatec.mv.AppTestSupport;
import com.cylatec.mv.modules.loginregister.LoginActivity;
import com.cylatec.mv.views.viewpage.CustomViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.concurrent.TimeUnit;

/** The editor's scene preview pager: it slides on by itself every six seconds unless held. */
@RunWith(RobolectricTestRunner.class)
public class AutoSlideCircleViewPagerAdapterTest {

    @Test
    public void slidesEverySixSecondsAndADragHoldsIt() throws Exception {
        AppTestSupport.freshApp();
        LoginActivity host = Robolectric.buildActivity(LoginActivity.class).setup().get();
        CustomViewPager pager = new CustomViewPager(host);
        host.setContentView(pager);
        AutoSlideCircleViewPagerAdapter adapter = new AutoSlideCircleViewPagerAdapter(host, pager,
                Arrays.asList("https://v.example/1.png", "https://v.example/2.png", "https://v.example/3.png"));
        pager.setAdapter(adapter);
        adapter.setAutoSlide(true);

        // After 5 seconds the pager is still on page 0, and the sixth second moves it to page 1.
        shadowOf(Looper.getMainLooper()).idleFor(5, TimeUnit.SECONDS);
        assertEquals(0, pager.getCurrentItem());
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        assertEquals(1, pager.getCurrentItem());

        // Scroll state 1 is a drag. Twelve seconds, two full periods, pass without a move.
        adapter.myPageChangeListener.onPageScrollStateChanged(1);
        shadowOf(Looper.getMainLooper()).idleFor(12, TimeUnit.SECONDS);
        assertEquals(1, pager.getCurrentItem());
        // Back at idle, one further six-second period moves the pager from page 1 to page 2.
        adapter.myPageChangeListener.onPageScrollStateChanged(0);
        shadowOf(Looper.getMainLooper()).idleFor(6, TimeUnit.SECONDS);
        assertEquals(2, pager.getCurrentItem());

        adapter.stopAutoSlide();
        shadowOf(Looper.getMainLooper()).idleFor(12, TimeUnit.SECONDS);
        assertEquals(2, pager.getCurrentItem());
    }
}
