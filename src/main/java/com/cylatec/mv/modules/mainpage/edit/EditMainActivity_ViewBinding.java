/*
 * Binds the views of an EditMainActivity layout to that activity's fields, attaches its click
 * handlers, and later undoes both. The constructor looks up each view by id under a source view.
 * It stores the view on the target, and for clickable views it also keeps a private reference so
 * that unbind can detach the listener. unbind clears every field it set and removes every listener
 * it attached. It may run only once: a second call throws IllegalStateException.
 */
package com.cylatec.mv.modules.mainpage.edit;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.cylatec.mv.R;
import com.cylatec.mv.views.titlebar.CustomTitleBar;
import com.cylatec.mv.views.viewpage.CustomViewPager;

public class EditMainActivity_ViewBinding implements Unbinder {
    /**
     * The activity whose fields are filled in. It is set to null in unbind, and a null value means
     * the bindings are already cleared.
     */
    private EditMainActivity target;
    /**
     * The seven view fields below hold the seven views that get click listeners. They exist only
     * so that unbind can reach those views again and remove the listeners.
     */
    private View view7f0801f9;
    private View view7f0801fa;
    private View view7f0800e6;
    private View view7f08018f;
    private View view7f080193;
    private View view7f080194;
    private View view7f080190;

    /**
     * Searches the activity's whole window through its decor view, so the layout must already be
     * set on the activity. Otherwise each required lookup fails.
     */
    public EditMainActivity_ViewBinding(EditMainActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    public EditMainActivity_ViewBinding(final EditMainActivity target, View source) {
        this.target = target;

        View view;
        // findRequiredViewAsType fails when the id is absent from source or the view is not the
        // given class. The quoted string names the field in that error.
        target.title_bar = Utils.findRequiredViewAsType(source, R.id.title_bar, "field 'title_bar'", CustomTitleBar.class);
        target.mDrawerLayout = Utils.findRequiredViewAsType(source, R.id.id_drawerLayout, "field 'mDrawerLayout'", DrawerLayout.class);
        target.mSlideViewPager = Utils.findRequiredViewAsType(source, R.id.mSlideViewPager, "field 'mSlideViewPager'", CustomViewPager.class);
        // The left and right views both call onSlideLeftRightClick with the clicked view. The
        // handler has to tell them apart by that argument.
        view = Utils.findRequiredView(source, R.id.tv_slide_view_left, "field 'tv_slide_view_left' and method 'onSlideLeftRightClick'");
        target.tv_slide_view_left = view;
        view7f0801f9 = view;
        // DebouncingOnClickListener drops rapid repeat clicks before forwarding to doClick.
        view.setOnClickListener(new DebouncingOnClickListener() {
            public void doClick(View view) {
                target.onSlideLeftRightClick(view);
            }
        });
        view = Utils.findRequiredView(source, R.id.tv_slide_view_right, "field 'tv_slide_view_right' and method 'onSlideLeftRightClick'");
        target.tv_slide_view_right = view;
        view7f0801fa = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            public void doClick(View view) {
                target.onSlideLeftRightClick(view);
            }
        });
        target.right_slide_layout = Utils.findRequiredView(source, R.id.right_slide_layout, "field 'right_slide_layout'");
        // The id comes from the platform's android.R, not the app's R, so the layout must use the
        // framework list id for this RecyclerView.
        target.recyclerView = Utils.findRequiredViewAsType(source, android.R.id.list, "field 'recyclerView'", RecyclerView.class);
        target.mViewPager = Utils.findRequiredViewAsType(source, R.id.mViewPager, "field 'mViewPager'", CustomViewPager.class);
        // The view is first fetched as a plain View to attach the listener. castView then checks
        // that it is an ImageView before the typed field is set.
        view = Utils.findRequiredView(source, R.id.iv_show_slidemenu, "field 'iv_show_slidemenu' and method 'onClickShowSlide'");
        target.iv_show_slidemenu = Utils.castView(view, R.id.iv_show_slidemenu, "field 'iv_show_slidemenu'", ImageView.class);
        view7f0800e6 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            public void doClick(View view) {
                // This handler takes no arguments, unlike the other click bindings.
                target.onClickShowSlide();
            }
        });
        // All four tabs share onViewsClick, so the activity must branch on the clicked view to
        // tell which tab was pressed.
        view = Utils.findRequiredView(source, R.id.tab_example, "field 'tab_example' and method 'onViewsClick'");
        target.tab_example = Utils.castView(view, R.id.tab_example, "field 'tab_example'", TextView.class);
        view7f08018f = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            public void doClick(View view) {
                target.onViewsClick(view);
            }
        });
        view = Utils.findRequiredView(source, R.id.tab_music, "field 'tab_music' and method 'onViewsClick'");
        target.tab_music = Utils.castView(view, R.id.tab_music, "field 'tab_music'", TextView.class);
        view7f080193 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            public void doClick(View view) {
                target.onViewsClick(view);
            }
        });
        view = Utils.findRequiredView(source, R.id.tab_save, "field 'tab_save' and method 'onViewsClick'");
        target.tab_save = Utils.castView(view, R.id.tab_save, "field 'tab_save'", TextView.class);
        view7f080194 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            public void doClick(View view) {
                target.onViewsClick(view);
            }
        });
        view = Utils.findRequiredView(source, R.id.tab_export, "field 'tab_export' and method 'onViewsClick'");
        target.tab_export = Utils.castView(view, R.id.tab_export, "field 'tab_export'", TextView.class);
        view7f080190 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            public void doClick(View view) {
                target.onViewsClick(view);
            }
        });
    }

    /**
     * Nulls every bound field on the activity and detaches every listener, so neither the activity
     * nor this object keeps references to the views.
     */
    public void unbind() {
        EditMainActivity target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        } else {
            // target is cleared first, so any later call finds it null and throws instead of
            // running twice.
            this.target = null;
            target.title_bar = null;
            target.mDrawerLayout = null;
            target.mSlideViewPager = null;
            target.tv_slide_view_left = null;
            target.tv_slide_view_right = null;
            target.right_slide_layout = null;
            target.recyclerView = null;
            target.mViewPager = null;
            target.iv_show_slidemenu = null;
            target.tab_example = null;
            target.tab_music = null;
            target.tab_save = null;
            target.tab_export = null;
            // Removing the listener matters because each anonymous listener holds the activity.
            // Then the reference is dropped.
            this.view7f0801f9.setOnClickListener(null);
            this.view7f0801f9 = null;
            this.view7f0801fa.setOnClickListener(null);
            this.view7f0801fa = null;
            this.view7f0800e6.setOnClickListener(null);
            this.view7f0800e6 = null;
            this.view7f08018f.setOnClickListener(null);
            this.view7f08018f = null;
            this.view7f080193.setOnClickListener(null);
            this.view7f080193 = null;
            this.view7f080194.setOnClickListener(null);
            this.view7f080194 = null;
            this.view7f080190.setOnClickListener(null);
            this.view7f080190 = null;
        }
    }
}
