/*
 * Resizes the first child of an activity's content frame to the window's visible height, so the
 * content shrinks while the on-screen keyboard is shown and grows back when it hides. The
 * constructor registers a global-layout listener on that child. Each layout pass calls
 * possiblyResizeChildOfContent, which reads computeUsableHeight and acts only when the height
 * changed since the last pass. The first changed height becomes the keyboard-free reference that
 * later heights are compared against.
 */
package com.cylatec.mv.modules.webh5;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;


public class AndroidBug5497Workaround {

    // To use this class, simply invoke assistActivity() on an Activity that already has its content view set.

    public static void assistActivity (Activity activity, boolean isFullScreen) {
        new AndroidBug5497Workaround(activity, isFullScreen);
    }

    private View mChildOfContent;
    private int usableHeightPrevious;
    private FrameLayout.LayoutParams frameLayoutParams;
    /**
     * -1 means no reference yet. usableHeightPrevious starts at 0, so the first layout pass
     * normally captures the reference here.
     */
    private int usableHeightSansKeyboard = -1;
    private boolean mIsFullScreen;

    private AndroidBug5497Workaround(Activity activity, boolean isFullScreen) {
        FrameLayout content = (FrameLayout) activity.findViewById(android.R.id.content);
        mChildOfContent = content.getChildAt(0);
        mChildOfContent.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            public void onGlobalLayout() {
                possiblyResizeChildOfContent();
            }
        });
        frameLayoutParams = (FrameLayout.LayoutParams) mChildOfContent.getLayoutParams();
        mIsFullScreen = isFullScreen;
    }

    private void possiblyResizeChildOfContent() {
        int usableHeightNow = computeUsableHeight();
        if (usableHeightNow != usableHeightPrevious) {
            if(usableHeightSansKeyboard < 0){
                usableHeightSansKeyboard = usableHeightNow;
            }
            int usableHeightSansKeyboard2 = usableHeightSansKeyboard;
            int heightDifference = usableHeightSansKeyboard2 - usableHeightNow;
            // A drop of more than a quarter counts as keyboard shown. With a 2000 px reference,
            // 1200 gives 800 > 500, so height becomes 1200. 1900 gives 100, so height goes back to
            // 2000.
            if (heightDifference > (usableHeightSansKeyboard2/4)) {
                // keyboard probably just became visible
                frameLayoutParams.height = usableHeightSansKeyboard2 - heightDifference;
            } else {
                // keyboard probably just became hidden
                frameLayoutParams.height = usableHeightSansKeyboard2;
            }

            mChildOfContent.requestLayout();
            usableHeightPrevious = usableHeightNow;
        }
    }

    private int computeUsableHeight() {
        Rect r = new Rect();
        mChildOfContent.getWindowVisibleDisplayFrame(r);
        if (mIsFullScreen) {
            // The top inset is not subtracted in full screen, so the frame's bottom edge is the
            // height.
            return r.bottom;
        }
        return (r.bottom - r.top);
    }
}
