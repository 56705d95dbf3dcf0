/*
 * Walks through the app's screens the way a first-time user would, under Robolectric. It starts
 * from the package's launch intent. On each step it runs the main looper, records the current
 * screen, and follows the next activity that screen started. When no activity was started, it
 * tries a first-run action instead: agree in the latest dialog, move the ViewPager on one slide,
 * or press a visible start button. It stops when no action applies or after eight steps. Each
 * recorded screen prints its visible texts and is drawn into a numbered PNG, with any showing
 * dialog centred on top.
 */
package com.cylatec.mv;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Starts the app as a person would, with Robolectric as the host and the video cloud stand-in as
 * its server: the manifest's launcher activity
 * first, then each activity it starts. Every screen shown is printed (activity, visible texts) and
 * saved as a PNG under target/screens/. Run it with the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    /**
     * Counts the saved screens over the whole run; it numbers the printed headings and the PNG
     * file names, starting at 1.
     */
    private int screenNumber;

    @Test
    public void start() throws Exception {
        backend.VideoCloudStandIn.start();
        android.content.Context app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity activity = startActivity(launch);
        // Eight steps at most, so a screen that keeps starting itself, or an action that never
        // leads anywhere, cannot loop forever.
        for (int step = 0; step < 8 && activity != null; step++) {
            // Gives the new screen 700 ms of main-looper time, in 50 ms slices, so delayed posts
            // have a chance to run.
            runMainLooper(700);
            // A finishing activity, such as one that starts the next screen and closes, is not
            // recorded.
            if (!activity.isFinishing()) {
                show(activity);
            }
            Intent next = shadowOf(activity).getNextStartedActivity();
            // With no started activity, a first-run action is tried. If it did something, the loop
            // goes round again to see its effect; otherwise the walk ends.
            if (next == null && !pressFirstRunButton(activity)) {
                break;
            }
            if (next == null) {
                continue;
            }
            // The previous activity is not destroyed; each step only builds the newly started one.
            activity = startActivity(next);
        }
    }

    /** On the first start: agree in the privacy dialog, then the start button of the last slide. */
    private boolean pressFirstRunButton(Activity activity) {
        // Checks in order: a showing dialog with an agree button, then a ViewPager not yet on its
        // last page, then a shown start button. The first that applies is acted on and the method
        // returns true.
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            View agree = dialog.findViewById(R.id.btn_agree);
            if (agree != null) {
                System.out.println("  press: 同意");
                agree.performClick();
                return true;
            }
        }
        androidx.viewpager.widget.ViewPager pager = activity.findViewById(R.id.mViewPager);
        View start = activity.findViewById(R.id.btn_start);
        // Example: with 3 pages and current item 0, the pager moves to item 1 and prints "slide
        // 2", because slides are counted from 1 and the next one is current + 2.
        if (pager != null && pager.getAdapter() != null && pager.getCurrentItem() < pager.getAdapter().getCount() - 1) {
            System.out.println("  swipe to slide " + (pager.getCurrentItem() + 2));
            // Passing false for smoothScroll changes the page at once rather than over animation
            // frames.
            pager.setCurrentItem(pager.getCurrentItem() + 1, false);
            return true;
        }
        if (start != null) {
            // Instead of trusting findViewById, the loop looks for a btn_start that is actually
            // shown, because more than one view can share the id.
            for (View v : allViews(activity.getWindow().getDecorView())) {
                if (v.getId() == R.id.btn_start && v.isShown()) {
                    // Assumes the start button is a TextView; Button is a subclass of TextView.
                    System.out.println("  press: " + ((TextView) v).getText());
                    v.performClick();
                    return true;
                }
            }
        }
        return false;
    }

    private Activity startActivity(Intent intent) throws Exception {
        // Builds whatever class the intent names, so that class must be an Activity on the test
        // class path. setup() takes it through create, start and resume and makes it visible.
        Class<?> cls = Class.forName(intent.getComponent().getClassName());
        System.out.println("start: " + cls.getSimpleName());
        return (Activity) Robolectric.buildActivity(cls.asSubclass(Activity.class), intent).setup().get();
    }

    private static void runMainLooper(long millis) throws InterruptedException {
        // Alternates real sleeps with Robolectric clock advances, so background threads can
        // progress while main-looper posts due in each 50 ms slice run; 700 ms gives 14 rounds.
        for (long waited = 0; waited < millis; waited += 50) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(50, TimeUnit.MILLISECONDS);
        }
    }

    private void show(Activity activity) throws Exception {
        View root = activity.getWindow().getDecorView();
        // The most recent dialog, if still showing, is listed after the activity's texts under a
        // "[dialog]" marker and drawn over the activity.
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            root = dialog.getWindow().getDecorView();
        }
        List<String> texts = new ArrayList<>();
        // The activity's texts are collected even when a dialog is on top.
        for (View v : allViews(activity.getWindow().getDecorView())) {
            collectText(v, texts);
        }
        if (root != activity.getWindow().getDecorView()) {
            texts.add("[dialog]");
            for (View v : allViews(root)) {
                collectText(v, texts);
            }
        }
        System.out.println("screen " + (++screenNumber) + ": " + activity.getClass().getSimpleName());
        System.out.println("  texts: " + texts);
        File dir = new File("target/screens");
        dir.mkdirs();
        // Example: the third screen, if it is SplashActivity, is saved as 03-SplashActivity.png.
        File png = new File(dir, String.format("%02d-%s.png", screenNumber, activity.getClass().getSimpleName()));
        View shot = activity.getWindow().getDecorView();
        // Math.max keeps both sizes at least 1, because createBitmap throws on a zero width or
        // height, as for a decor view not yet laid out.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, shot.getWidth()), Math.max(1, shot.getHeight()), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        shot.draw(canvas);
        if (root != shot) {
            View dialogView = root;
            // Centres the dialog over the activity: with a 1080-wide screen and a 900-wide dialog,
            // the x offset is 90.
            canvas.translate((shot.getWidth() - dialogView.getWidth()) / 2f, (shot.getHeight() - dialogView.getHeight()) / 2f);
            dialogView.draw(canvas);
        }
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("  saved: " + png.getPath());
    }

    private static void collectText(View v, List<String> texts) {
        // A WebView's page text is not held in TextViews, so only its URL is recorded.
        if (v instanceof android.webkit.WebView) {
            texts.add("web page " + ((android.webkit.WebView) v).getUrl());
        }
        // Keeps only non-empty text from views that are shown and at least partly on screen;
        // getGlobalVisibleRect returns false for views that are clipped or scrolled fully out of
        // view.
        if (v instanceof TextView && v.isShown() && v.getGlobalVisibleRect(new android.graphics.Rect())
                && ((TextView) v).getText().length() > 0) {
            texts.add(((TextView) v).getText().toString());
        }
    }

    private static List<View> allViews(View root) {
        List<View> views = new ArrayList<>();
        views.add(root);
        // Breadth-first walk that uses the growing list as its queue. size() is re-read on each
        // pass, so appended children are visited too. The result is the root followed by every
        // descendant in level order.
        for (int i = 0; i < views.size(); i++) {
            if (views.get(i) instanceof ViewGroup) {
                ViewGroup group = (ViewGroup) views.get(i);
                for (int c = 0; c < group.getChildCount(); c++) {
                    views.add(group.getChildAt(c));
                }
            }
        }
        return views;
    }
}
