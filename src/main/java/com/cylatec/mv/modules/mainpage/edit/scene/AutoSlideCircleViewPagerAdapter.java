/*
 * Pager adapter that shows one image per URL, each page captioned with its scene number, and that
 * can advance the pager on a timer. The constructor uses reflection to replace the ViewPager's
 * private scroller with FixedSpeedScroller, so page changes animate over 1000 ms, and it registers
 * a page-change listener. Auto-slide runs through autoSlideHandler: startAutoSlide queues a
 * delayed MSG_UPDATE_IMAGE, handling it moves the pager one page forward, and when the pager
 * settles the listener queues the next one. The cycle repeats until stopAutoSlide removes the
 * pending message. When isCircle is set, getCount repeats the list and instantiateItem maps
 * positions back with a modulo.
 */
package com.cylatec.mv.modules.mainpage.edit.scene;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Interpolator;
import android.widget.ImageView;
import android.widget.Scroller;
import android.widget.TextView;

import androidx.interpolator.view.animation.LinearOutSlowInInterpolator;
import androidx.viewpager.widget.ViewPager;
import androidx.viewpager.widget.PagerAdapter;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.cylatec.mv.R;
import com.cylatec.mv.utils.LogUtils;
import com.cylatec.mv.views.viewpage.CustomViewPager;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class AutoSlideCircleViewPagerAdapter extends PagerAdapter {

    private final static String TAG = "AutoSlideAdapter";
    /**
     * Codes for autoSlideHandler: it advances a page on UPDATE_IMAGE, queues the next advance
     * after MSG_DELAY on BREAK_SILENT, and treats KEEP_SILENT and any other code as a no-op.
     */
    protected static final int MSG_UPDATE_IMAGE = 1;
    protected static final int MSG_KEEP_SILENT = 2;
    protected static final int MSG_BREAK_SILENT = 3;
    protected static final int MSG_PAGE_CHANGED = 4;
    protected static final int MSG_UPDATE_LOCATION = 5;

    // 轮播间隔时间
    protected static final long MSG_DELAY = 6000;
    private boolean isCircle = false;
    private boolean isAutoSlide = false;
    /**
     * Repeat count in circle mode: 5 URLs give getCount 5000 pages.
     */
    private final int mLooperCountFactor = 1000;
    private List<String> listViews = new ArrayList<>();
    private Context myContext;
    private CustomViewPager myViewPage;
    private OnItemChoosedChangeListener onItemChoosedChangeListener;

    public AutoSlideCircleViewPagerAdapter(Context context, CustomViewPager viewPager, List<String> listViews) {
        super();
        this.listViews = listViews;
        myContext = context;
        myViewPage = viewPager;
        LogUtils.d(TAG, "AutoSlideCircleViewPagerAdapter");
        Class clazz = null;
        try {
            // The field is looked up on androidx ViewPager itself because mScroller is private to
            // that class. If it cannot be found or set, the exception is only logged, and the
            // pager keeps its default scroller and speed.
            clazz = Class.forName("androidx.viewpager.widget.ViewPager");

            // 替换 ViewPager 的 mScroller，固定翻页动画时长
            Field fiels = clazz.getDeclaredField("mScroller");

            FixedSpeedScroller mScroller =
                    new FixedSpeedScroller(context,
                            new LinearOutSlowInInterpolator());
            // Sets 1000 ms per page change; FixedSpeedScroller ignores any duration the pager asks
            // for.
            mScroller.setmDuration(1000);
            fiels.setAccessible(true);
            fiels.set(viewPager,mScroller);
        } catch (Exception ex) {
            ex.printStackTrace();
            LogUtils.d(TAG, "AutoSlideCircleViewPagerAdapter, ex=" + ex);
        }
        // This listener keeps the auto-slide chain going by queuing the next advance each time a
        // scroll settles.
        viewPager.addOnPageChangeListener(myPageChangeListener);
    }

    public interface OnItemChoosedChangeListener {
        void onItemSelected(int position);
    }

    public void setOnItemChoosedChangeListener(OnItemChoosedChangeListener onItemChoosedChangeListener) {
        this.onItemChoosedChangeListener = onItemChoosedChangeListener;
    }

    public void updateListAndNotify(List<String> listViews) {
        this.listViews = listViews;
        notifyDataSetChanged();
    }

    /**
     * Stores the flag and then tries to start; startAutoSlide queues a timer only when the flag is
     * true.
     */
    public void setAutoSlide(boolean isAutoSlide) {
        this.isAutoSlide = isAutoSlide;
        startAutoSlide();
    }

    /**
     * 是否真正启动了自动滑动
     */
    private boolean hasAutoSlide;

    /**
     * hasAutoSlide guards against queuing a second timer. It is set only when a timer is queued, so
     * a call while isAutoSlide is false leaves a later setAutoSlide(true) free to start.
     */
    public void startAutoSlide() {
        LogUtils.d(TAG, "startAutoSlide, hasAutoSlide=" + this.hasAutoSlide);
        if (this.hasAutoSlide) {
            return;
        }
        if (isAutoSlide) {
            // The first advance comes MSG_DELAY, 6000 ms, after starting.
            autoSlideHandler.sendEmptyMessageDelayed(MSG_UPDATE_IMAGE, MSG_DELAY);
            this.hasAutoSlide = true;
        }
    }

    public void stopAutoSlide() {
        LogUtils.d(TAG, "stopAutoSlide");
        if (autoSlideHandler.hasMessages(MSG_UPDATE_IMAGE)) {
            autoSlideHandler.removeMessages(MSG_UPDATE_IMAGE);
        }
        // Cleared so that the next startAutoSlide can queue a new timer.
        this.hasAutoSlide = false;
    }

    private int getRealCount() {
        // A null list counts as empty.
        return listViews == null ? 0 : listViews.size();
    }

    @Override
    public int getCount() {
        return this.isCircle ? getRealCount() * mLooperCountFactor : getRealCount();
    }

    @Override
    public boolean isViewFromObject(View arg0, Object arg1) {
        // Each page is keyed by its own View, because instantiateItem returns the view it added.
        return arg0 == arg1;
    }

    @Override
    public void destroyItem(View container, int position, Object object) {
        ((ViewPager) container).removeView((View) object);
    }

    @Override
    public void finishUpdate(View arg0) {
    }

    @Override
    public Object instantiateItem(View container, int position) {
        // Maps the pager position to a list index: in circle mode with 5 URLs, position 4003 shows
        // item 3.
        View v = getView(position % listViews.size());
        try {
            ((ViewPager) container).addView(v, 0);
        } catch (Exception e) {
            // If the add fails, the error is logged and the unattached view is still returned.
            Log.e(TAG, "exception：" + e.getMessage());
        }
        return v;
    }

    /**
     * The no-argument Handler binds to the looper of the thread that creates the adapter, so all
     * timer messages run on that thread.
     */
    private Handler autoSlideHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Log.d(TAG, "receive message = " + msg.what);

            // Messages still queued after auto-slide was turned off or stopped are discarded here.
            if (!isAutoSlide) {
                return;
            }
            if (!hasAutoSlide) {
                return;
            }
            // Drops any other queued advance before acting, so a drag or a settle does not leave
            // two advances pending.
            if (autoSlideHandler.hasMessages(MSG_UPDATE_IMAGE)) {
                Log.d(TAG, "Home Page Handler removeMessages = " + msg.what);
                autoSlideHandler.removeMessages(MSG_UPDATE_IMAGE);
            }

            switch (msg.what) {
                case MSG_UPDATE_IMAGE:
                    // Moves one page forward with the fixed animation. The next advance is queued
                    // by the page-change listener once this scroll settles, not here.
                    myViewPage.setCurrentItem(myViewPage.getCurrentItem() + 1, true);
                    break;
                case MSG_KEEP_SILENT:
                    break;
                case MSG_BREAK_SILENT:
                    autoSlideHandler.sendEmptyMessageDelayed(MSG_UPDATE_IMAGE,
                            MSG_DELAY);
                    break;
                default:
                    break;
            }
        }
    };

    public class FixedSpeedScroller extends Scroller {

        /**
         * Length in ms applied to every scroll started through this scroller.
         */
        public int mDuration = 1000;

        public FixedSpeedScroller(Context context) {
            super(context);
        }

        public FixedSpeedScroller(Context context, Interpolator interpolator) {
            super(context, interpolator);
        }

        public FixedSpeedScroller(Context context, Interpolator interpolator, boolean flywheel) {
            super(context, interpolator, flywheel);
        }

        @Override
        public void startScroll(int startX, int startY, int dx, int dy) {
            // Sends the four-argument form through the override below.
            startScroll(startX, startY, dx, dy, mDuration);
        }

        @Override
        public void startScroll(int startX, int startY, int dx, int dy, int duration) {
            // The requested duration is discarded, so every scroll ViewPager starts with this
            // scroller, including settling after a swipe, lasts mDuration.
            super.startScroll(startX, startY, dx, dy, mDuration);
        }

        public int getmDuration() {
            return mDuration;
        }

        public void setmDuration(int mDuration) {
            this.mDuration = mDuration;
        }
    }

    ViewPager.OnPageChangeListener myPageChangeListener = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }

        @Override
        public void onPageSelected(int posotion) {
            Log.d(TAG, "onPageSelected, postion=" + posotion);
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            Log.d(TAG, "onPageScrollStateChanged, state= " + state);

            if (!isAutoSlide) {
                return;
            }

            // 1 and 0 are ViewPager's dragging and idle states; state 2, settling, is ignored.
            switch (state) {
                case 1:// 手势拖动中
                    // When this message is handled, the pending advance is removed, so no
                    // auto-slide fires while the user is dragging.
                    autoSlideHandler.sendEmptyMessage(MSG_KEEP_SILENT);
                    break;
                case 0:// 滑动结束，即切换完毕或者加载完毕
                    // Every settle, whether from a swipe or an automatic advance, queues the next
                    // advance 6000 ms later. The handler drops it if auto-slide has since been
                    // stopped.
                    autoSlideHandler.sendEmptyMessageDelayed(MSG_UPDATE_IMAGE,
                            MSG_DELAY);
                    break;
            }
        }
    };

    public View getView(int id_) {

        View view_base = LayoutInflater.from(myContext).inflate(R.layout.layout_item_slide_image, null);
        ImageView item_iv = (ImageView) view_base.findViewById(R.id.icon);
        TextView tv_number = (TextView) view_base.findViewById(R.id.tv_number);
        // Captured so that a click reports the list index, not the pager position.
        final int position = id_;
        String imageUrl = listViews.get(id_);

        Glide.with(myContext)
                .load(imageUrl)
                .priority(Priority.IMMEDIATE)
                .placeholder(R.drawable.default_image_placeholder)
                .centerCrop()
                .into(item_iv);
        // The caption counts from 1: index 2 of 5 URLs reads 场景3/5.
        tv_number.setText(String.format("场景%d/%d",position + 1,listViews.size()));


        view_base.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                if (onItemChoosedChangeListener != null){
                    onItemChoosedChangeListener.onItemSelected(position);
                }
            }
        });
        return view_base;
    }
}
