/*
 * Connects the splash activity's view fields to views in its layout and routes clicks on the skip
 * label to onClickSkip. unbind reverses this by clearing each field and the click listener.
 */
package com.cylatec.mv.modules.mainpage.splash;

import android.view.View;
import android.widget.RadioGroup;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.cylatec.mv.R;
import com.cylatec.mv.views.viewpage.CustomViewPager;

public class SplashActivity_ViewBinding implements Unbinder {
  private SplashActivity target;

  private View timerTextviewView;

  /**
   * Searches the window's decor view, so every required id must be present in the content set
   * before binding.
   */
  public SplashActivity_ViewBinding(SplashActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public SplashActivity_ViewBinding(final SplashActivity target, View source) {
    this.target = target;

    target.splash_ll = Utils.findRequiredView(source, R.id.splash_ll, "field 'splash_ll'");
    target.slide_ll = Utils.findRequiredView(source, R.id.slide_ll, "field 'slide_ll'");
    View view;
    // The skip label is both a field and a click target, so its view is kept in timerTextviewView,
    // letting unbind remove the listener later.
    view = Utils.findRequiredView(source, R.id.timer_textview, "field 'timer_textview' and method 'onClickSkip'");
    target.timer_textview = Utils.castView(view, R.id.timer_textview, "field 'timer_textview'", TextView.class);
    timerTextviewView = view;
    // The debouncing listener drops rapid repeat clicks, so a double tap does not start the main
    // screen twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickSkip();
      }
    });
    target.radio_group = Utils.findRequiredViewAsType(source, R.id.radio_group, "field 'radio_group'", RadioGroup.class);
    target.myViewPager = Utils.findRequiredViewAsType(source, R.id.mViewPager, "field 'myViewPager'", CustomViewPager.class);
  }

  @Override
  public void unbind() {
    SplashActivity target = this.target;
    // A second unbind call throws here, because the target reference is cleared on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.splash_ll = null;
    target.slide_ll = null;
    target.timer_textview = null;
    target.radio_group = null;
    target.myViewPager = null;

    timerTextviewView.setOnClickListener(null);
    timerTextviewView = null;
  }
}
