/*
 * Binds MusicListActivity's views from a root view with ButterKnife helpers: four views are looked
 * up and cast into the activity's fields, and three clickable views are routed to the activity's
 * onClickView through debouncing listeners. The binding keeps the activity and those three views
 * so that unbind can clear the fields and detach the listeners, and unbind can run only once per
 * binding.
 */
package com.cylatec.mv.modules.mainpage.edit.music;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.cylatec.mv.R;
import com.jwenfeng.library.pulltorefresh.PullToRefreshLayout;

public class MusicListActivity_ViewBinding implements Unbinder {
  private MusicListActivity target;

  private View view7f0801d4;

  private View view7f0800f4;

  private View view7f080058;

  public MusicListActivity_ViewBinding(MusicListActivity target) {
    // Uses the window's decor view as the root, so the activity's layout must already be set; each
    // required lookup below throws when its id is absent from the root.
    this(target, target.getWindow().getDecorView());
  }

  public MusicListActivity_ViewBinding(final MusicListActivity target, View source) {
    this.target = target;

    View view;
    target.tv_current_music = Utils.findRequiredViewAsType(source, R.id.tv_current_music, "field 'tv_current_music'", TextView.class);
    target.iv_no_setmusic = Utils.findRequiredViewAsType(source, R.id.iv_no_setmusic, "field 'iv_no_setmusic'", ImageView.class);
    target.recyclerView_refresh = Utils.findRequiredViewAsType(source, R.id.recyclerView_refresh, "field 'recyclerView_refresh'", PullToRefreshLayout.class);
    // The RecyclerView is found under the platform id android.R.id.list rather than an app id.
    target.recyclerView = Utils.findRequiredViewAsType(source, android.R.id.list, "field 'recyclerView'", RecyclerView.class);
    view = Utils.findRequiredView(source, R.id.tv_custom_music, "method 'onClickView'");
    // Kept so unbind can remove this view's listener later.
    view7f0801d4 = view;
    // All three views share one onClickView handler, which must tell them apart by the view passed
    // in; the debouncing listener filters rapid repeat clicks before doClick runs.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickView(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_no_set_music, "method 'onClickView'");
    view7f0800f4 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickView(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_confirm, "method 'onClickView'");
    view7f080058 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickView(p0);
      }
    });
  }

  @Override
  public void unbind() {
    MusicListActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target first makes a second unbind throw instead of detaching listeners twice.
    this.target = null;

    target.tv_current_music = null;
    target.iv_no_setmusic = null;
    target.recyclerView_refresh = null;
    target.recyclerView = null;

    view7f0801d4.setOnClickListener(null);
    view7f0801d4 = null;
    view7f0800f4.setOnClickListener(null);
    view7f0800f4 = null;
    view7f080058.setOnClickListener(null);
    view7f080058 = null;
  }
}
