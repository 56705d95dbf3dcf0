/*
 * A WebView that reports each scroll to one optional listener, saying whether the bottom of the
 * content is in view, the scroll offset is within the top 350 pixels, or the page is scrolled
 * elsewhere.
 */
package com.cylatec.mv.modules.webh5;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

public class CustomWebView extends WebView {

    public CustomWebView(Context context) {
        super(context);
    }

    public CustomWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

    }

    /**
     * While null, scroll events are only handled by the WebView itself.
     */
    public CustomWebView.OnScrollChangeListener listener;

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // The scaled content height is compared with the visible bottom edge. For example, content
        // height 2000 at scale 1.5 gives 3000, and height 1000 plus scrollY 2000 also gives 3000,
        // so the difference is 0 and onPageEnd fires. The bottom is checked first, so a short page
        // reports its end even near the top.
        if (Math.abs(getContentHeight() * getScale() - (getHeight() + getScrollY())) < 1) {
            if (listener != null) {
                listener.onPageEnd(l, t, oldl, oldt);
            }

        } else if (getScrollY() >= 0 && getScrollY() <= 350) {
            if (listener != null) {
                listener.onPageTop(l, t, oldl, oldt);
            }
        } else {
            if (listener != null) {
                listener.onScrollChanged(l, t, oldl, oldt);
            }
        }

    }

    public void setOnScrollChangeListener(CustomWebView.OnScrollChangeListener listener) {
        this.listener = listener;
    }

    public interface OnScrollChangeListener {
        void onScrollChanged(int l, int t, int oldl, int oldt);

        void onPageEnd(int l, int t, int oldl, int oldt);

        void onPageTop(int l, int t, int oldl, int oldt);
    }

}
