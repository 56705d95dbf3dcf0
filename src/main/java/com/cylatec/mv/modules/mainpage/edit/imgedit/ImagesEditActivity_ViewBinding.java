/*
 * Binds the image-edit layout's views to the fields of an ImagesEditActivity and attaches click
 * listeners that forward to the activity's onMultiPicsToolsClick and onSinglePicToolsClick
 * handlers. The constructor looks up each view under a root view, stores it in the activity field,
 * keeps a private reference to every clickable view and sets its listener. unbind reverses this by
 * nulling the activity fields, detaching every listener and dropping the references. It may run
 * only once; a second call throws.
 */
package com.cylatec.mv.modules.mainpage.edit.imgedit;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.cylatec.mv.R;
import com.cylatec.mv.views.imageview.cropimageview.CropImageView;

public class ImagesEditActivity_ViewBinding implements Unbinder {
    /**
     * Non-null from construction until unbind; unbind uses null here as the sign that the bindings
     * are already cleared.
     */
    private ImagesEditActivity target;

    /**
     * Each of these eleven fields holds one clickable view so that unbind can detach its listener,
     * including views that no activity field keeps.
     */
    private View view2131231223;
    private View view2131231189;
    private View view2131231216;
    private View view2131231208;
    private View view2131230949;
    private View view2131231180;
    private View view2131231218;
    private View view2131231179;
    private View view2131230933;
    private View view2131230947;
    private View view2131231184;

    public ImagesEditActivity_ViewBinding(ImagesEditActivity target) {
        // Uses the window's decor view as the search root, so every view of the activity's content
        // is reachable; the content view must already be set when this runs.
        this(target, target.getWindow().getDecorView());
    }

    public ImagesEditActivity_ViewBinding(final ImagesEditActivity target, View source) {
        this.target = target;

        View view;
        // findRequiredViewAsType throws if no view with this id exists under source or if it is
        // not a CropImageView; the quoted description names the field in that error.
        target.civ_crop_image = Utils.findRequiredViewAsType(source, R.id.civ_crop_image, "field 'civ_crop_image'", CropImageView.class);
        target.bottom_ll_multi_pics = Utils.findRequiredView(source, R.id.bottom_ll_multi_pics, "field 'bottom_ll_multi_pics'");
        view = Utils.findRequiredView(source, R.id.tv_self_adapt, "field 'tv_self_adapt' and method 'onMultiPicsToolsClick'");
        target.tv_self_adapt = view;
        view2131231223 = view;
        // DebouncingOnClickListener drops clicks that arrive in quick succession and passes the
        // rest to doClick, which forwards the clicked view to the activity.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onMultiPicsToolsClick(p0);
            }
        });
        // A click on tv_cut_pic calls both handlers, onMultiPicsToolsClick first and then
        // onSinglePicToolsClick, with the same view.
        view = Utils.findRequiredView(source, R.id.tv_cut_pic, "field 'tv_cut_pic', method 'onMultiPicsToolsClick', and method 'onSinglePicToolsClick'");
        target.tv_cut_pic = view;
        view2131231189 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onMultiPicsToolsClick(p0);
                target.onSinglePicToolsClick(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.tv_previous_pic, "field 'tv_previous_pic' and method 'onMultiPicsToolsClick'");
        // castView checks that the found view is a TextView before assigning it, while
        // tv_self_adapt and tv_cut_pic are kept as plain View.
        target.tv_previous_pic = Utils.castView(view, R.id.tv_previous_pic, "field 'tv_previous_pic'", TextView.class);
        view2131231216 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onMultiPicsToolsClick(p0);
            }
        });
        target.tv_position = Utils.findRequiredViewAsType(source, R.id.tv_position, "field 'tv_position'", TextView.class);
        view = Utils.findRequiredView(source, R.id.tv_next_pic, "field 'tv_next_pic' and method 'onMultiPicsToolsClick'");
        target.tv_next_pic = Utils.castView(view, R.id.tv_next_pic, "field 'tv_next_pic'", TextView.class);
        view2131231208 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onMultiPicsToolsClick(p0);
            }
        });
        target.bottom_ll_single_pic = Utils.findRequiredView(source, R.id.bottom_ll_single_pic, "field 'bottom_ll_single_pic'");
        target.iv_cut_pic = Utils.findRequiredView(source, R.id.iv_cut_pic, "field 'iv_cut_pic'");
        view = Utils.findRequiredView(source, R.id.iv_self_adapt, "field 'iv_self_adapt' and method 'onSinglePicToolsClick'");
        target.iv_self_adapt = view;
        view2131230949 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onSinglePicToolsClick(p0);
            }
        });
        // tv_change_pic is bound only for its click; no activity field refers to it, so
        // view2131231180 is the only reference used to unbind it.
        view = Utils.findRequiredView(source, R.id.tv_change_pic, "method 'onMultiPicsToolsClick'");
        view2131231180 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onMultiPicsToolsClick(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.tv_rotate_pic, "method 'onMultiPicsToolsClick'");
        view2131231218 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onMultiPicsToolsClick(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.tv_cancel, "method 'onSinglePicToolsClick'");
        view2131231179 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onSinglePicToolsClick(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.iv_change_pic, "method 'onSinglePicToolsClick'");
        view2131230933 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onSinglePicToolsClick(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.iv_rotate_pic, "method 'onSinglePicToolsClick'");
        view2131230947 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onSinglePicToolsClick(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.tv_confirm, "method 'onSinglePicToolsClick'");
        view2131231184 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onSinglePicToolsClick(p0);
            }
        });
    }

    @Override
    public void unbind() {
        ImagesEditActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // The target is cleared first, so any later unbind call fails at the check above.
        this.target = null;

        // Nulling the fields stops the activity from keeping references to these views after
        // unbind.
        target.civ_crop_image = null;
        target.bottom_ll_multi_pics = null;
        target.tv_self_adapt = null;
        target.tv_cut_pic = null;
        target.tv_previous_pic = null;
        target.tv_position = null;
        target.tv_next_pic = null;
        target.bottom_ll_single_pic = null;
        target.iv_cut_pic = null;
        target.iv_self_adapt = null;

        // Removing each listener stops the views from calling back into the activity, which these
        // listeners still capture.
        view2131231223.setOnClickListener(null);
        view2131231223 = null;
        view2131231189.setOnClickListener(null);
        view2131231189 = null;
        view2131231216.setOnClickListener(null);
        view2131231216 = null;
        view2131231208.setOnClickListener(null);
        view2131231208 = null;
        view2131230949.setOnClickListener(null);
        view2131230949 = null;
        view2131231180.setOnClickListener(null);
        view2131231180 = null;
        view2131231218.setOnClickListener(null);
        view2131231218 = null;
        view2131231179.setOnClickListener(null);
        view2131231179 = null;
        view2131230933.setOnClickListener(null);
        view2131230933 = null;
        view2131230947.setOnClickListener(null);
        view2131230947 = null;
        view2131231184.setOnClickListener(null);
        view2131231184 = null;
    }
}
