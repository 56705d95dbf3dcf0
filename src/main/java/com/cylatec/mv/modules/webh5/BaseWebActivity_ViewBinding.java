/*
 * Connects a BaseWebActivity to the views of its layout. The constructor looks up each required
 * view by id, casts it to the field's type and stores it on the activity, and makes the no-network
 * text call clickToReloadWebUrl when tapped. unbind reverses this by clearing every field and the
 * click listener, and it may run only once.
 */
package com.cylatec.mv.modules.webh5;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.cylatec.mv.R;
import com.cylatec.mv.views.titlebar.CustomTitleBar;

public class BaseWebActivity_ViewBinding implements Unbinder {
  private BaseWebActivity target;

  private View view7f0801ea;

  /**
   * With no view given, the views are searched in the activity's whole window, starting from its
   * decor view.
   */
  public BaseWebActivity_ViewBinding(BaseWebActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public BaseWebActivity_ViewBinding(final BaseWebActivity target, View source) {
    this.target = target;

    View view;
    // A missing id or a view of the wrong type throws, and the quoted text names the field in that
    // error.
    target.webViewTitleBar = Utils.findRequiredViewAsType(source, R.id.title_bar, "field 'webViewTitleBar'", CustomTitleBar.class);
    target.mProgressBar = Utils.findRequiredViewAsType(source, R.id.webprogressbar, "field 'mProgressBar'", ProgressBar.class);
    target.mWebViewLayout = Utils.findRequiredView(source, R.id.web_ll, "field 'mWebViewLayout'");
    target.mWebviewParent = Utils.findRequiredViewAsType(source, R.id.webviewParent, "field 'mWebviewParent'", ViewGroup.class);
    target.mNoNetWorkLayout = Utils.findRequiredView(source, R.id.no_network_ll, "field 'mNoNetWorkLayout'");
    view = Utils.findRequiredView(source, R.id.tv_no_network, "field 'mNonetWorkTextView' and method 'clickToReloadWebUrl'");
    target.mNonetWorkTextView = Utils.castView(view, R.id.tv_no_network, "field 'mNonetWorkTextView'", TextView.class);
    // Kept so unbind can detach the listener from the same view.
    view7f0801ea = view;
    // The debouncing listener ignores a click that comes too soon after the previous one, so a
    // fast double tap starts one reload.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickToReloadWebUrl();
      }
    });
  }

  @Override
  public void unbind() {
    BaseWebActivity target = this.target;
    // target is null after the first unbind, so a second call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.webViewTitleBar = null;
    target.mProgressBar = null;
    target.mWebViewLayout = null;
    target.mWebviewParent = null;
    target.mNoNetWorkLayout = null;
    target.mNonetWorkTextView = null;

    view7f0801ea.setOnClickListener(null);
    view7f0801ea = null;
  }
}
