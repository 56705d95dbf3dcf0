/*
 * Builds the smaller screens under Robolectric after a fresh app reset: MainActivity with its
 * example video, ExampleListActivity, and BaseWebFragment and TabHomeFragment hosted in a
 * LoginActivity. The title helper reads the first child of title_bar as a TextView.
 */
package com.cylatec.mv.modules.mainpage.main;

import static com.cylatec.mv.AppTestSupport.runUntil;
import static com.cylatec.mv.AppTestSupport.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.cylatec.mv.AppTestSupport;
import com.cylatec.mv.R;
import com.cylatec.mv.modules.loginregister.LoginActivity;
import com.cylatec.mv.modules.mainpage.edit.EditMainActivity;
import com.cylatec.mv.modules.mainpage.edit.examples.ExampleListActivity;
import com.cylatec.mv.modules.mainpage.tabhome.TabHomeFragment;
import com.cylatec.mv.modules.webh5.BaseWebFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

/** The small screens: MainActivity, ExampleListActivity, LoginActivity and the web fragments. */
@RunWith(RobolectricTestRunner.class)
public class SmallScreensTest {

    @Before
    public void setUp() throws Exception {
        AppTestSupport.freshApp();
    }

    private static String title(android.app.Activity activity) {
        return ((TextView) ((ViewGroup) activity.findViewById(R.id.title_bar)).getChildAt(0)).getText().toString();
    }

    @Test
    public void mainActivityLoadsTheExampleAndOpensTheEditorOrHomeAndExitsOnDoubleBack() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals("示例视频", title(main));
        assertEquals(R.id.tab_home, ((RadioGroup) main.findViewById(R.id.radio_group)).getCheckedRadioButtonId());
        // editItem is private and filled asynchronously, so it is read by reflection until
        // non-null; the checked IllegalAccessException is rethrown as AssertionError because the
        // lambda cannot throw it.
        Field example = MainActivity.class.getDeclaredField("editItem");
        example.setAccessible(true);
        assertTrue(runUntil(() -> {
            try {
                return example.get(main) != null;
            } catch (IllegalAccessException e) {
                throw new AssertionError(e);
            }
        }));

        // Once the example has loaded, the edit button starts the editor for it with request code
        // 5, and the H5 button starts MainH5Activity.
        tap(main.findViewById(R.id.btn_edit_mv));
        ShadowActivity.IntentForResult editor = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(EditMainActivity.class.getName(), editor.intent.getComponent().getClassName());
        assertEquals(5, editor.requestCode);
        assertEquals("A101193b3n5", editor.intent.getStringExtra("KEY_EDIT_VIDEO_CODE"));
        tap(main.findViewById(R.id.btn_h5));
        assertEquals(MainH5Activity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        // The first back press only shows the press-again toast; the second one finishes the
        // activity.
        main.onBackPressed();
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    @Test
    public void exampleListLoginAndTheWebFragmentsShow() {
        ExampleListActivity examples = Robolectric.buildActivity(ExampleListActivity.class).setup().get();
        assertEquals("案例", title(examples));
        // Child 1 of title_bar is the back button, visible here, and clicking it closes the
        // screen.
        View back = ((ViewGroup) examples.findViewById(R.id.title_bar)).getChildAt(1);
        assertEquals(View.VISIBLE, back.getVisibility());
        back.performClick();
        assertTrue(examples.isFinishing());

        // LoginActivity serves only as a host for both fragments; commitNow attaches them
        // synchronously, so their views exist for the checks that follow.
        LoginActivity host = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertFalse(host.isFinishing());
        BaseWebFragment web = new BaseWebFragment();
        // The URL is set before the fragment is attached; after commitNow the fragment has loaded
        // it and shows the web layout.
        web.setWebUrl("https://mv-site.example/mobile/#/HomeWorks");
        TabHomeFragment tab = new TabHomeFragment();
        host.getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, web).add(android.R.id.content, tab).commitNow();
        assertEquals("https://mv-site.example/mobile/#/HomeWorks", shadowOf(web.mWebView).getLastLoadedUrl());
        assertEquals(View.VISIBLE, web.getView().findViewById(R.id.web_ll).getVisibility());
        // As in MainH5Activity, the link with a bare trailing percent must load unchanged, and
        // mixed content runs in compatibility mode.
        String link = "https://mv-site.example/mobile/#/Search?q=a%2Bb+c%26d&p=100%";
        assertTrue(shadowOf(web.mWebView).getWebViewClient().shouldOverrideUrlLoading(web.mWebView, link));
        assertEquals(link, shadowOf(web.mWebView).getLastLoadedUrl());
        assertEquals(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE, web.mWebView.getSettings().getMixedContentMode());
        assertTrue(tab.getView().findViewById(R.id.webviewParent) != null);
    }
}
