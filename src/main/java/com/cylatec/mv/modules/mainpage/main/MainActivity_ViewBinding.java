/*
 * Connects MainActivity to its layout. The view pager and radio group are assigned to the
 * activity's fields, and the two buttons get debounced click listeners that call onClickTest and
 * onClickH5. unbind may run only once: it clears those fields and listeners, and a second call
 * throws IllegalStateException.
 */
package com.cylatec.mv.modules.mainpage.main;

import android.view.View;
import android.widget.RadioGroup;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.cylatec.mv.R;
import com.cylatec.mv.views.viewpage.CustomViewPager;

public class MainActivity_ViewBinding implements Unbinder {
  private MainActivity target;

  /**
   * Kept only so that unbind can remove the edit button's listener; the next field does the same
   * for the H5 button.
   */
  private View view7f080231;

  private View view7f080233;

  public MainActivity_ViewBinding(MainActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public MainActivity_ViewBinding(final MainActivity target, View source) {
    this.target = target;

    View view;
    target.view_pager = Utils.findRequiredViewAsType(source, R.id.view_pager, "field 'view_pager'", CustomViewPager.class);
    target.radio_group = Utils.findRequiredViewAsType(source, R.id.radio_group, "field 'radio_group'", RadioGroup.class);
    view = Utils.findRequiredView(source, R.id.btn_edit_mv, "method 'onClickTest'");
    view7f080231 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickTest();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_h5, "method 'onClickH5'");
    view7f080233 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickH5();
      }
    });
  }

  @Override
  public void unbind() {
    MainActivity target = this.target;
    // target serves as the bound flag, so it is cleared first and checked on every call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.view_pager = null;
    target.radio_group = null;

    view7f080231.setOnClickListener(null);
    view7f080231 = null;
    view7f080233.setOnClickListener(null);
    view7f080233 = null;
  }
}
