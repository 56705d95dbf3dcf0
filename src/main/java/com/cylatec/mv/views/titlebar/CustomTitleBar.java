/*
 * Builds the bar in code as a FrameLayout holding two TextViews: a single-line title centred in
 * the bar, and a back label at the start edge that fills the bar's height. The back label starts
 * hidden. setOnBackClickListener both wires it up and shows or hides it, so a bar with no listener
 * shows only the title.
 */
package com.cylatec.mv.views.titlebar;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.cylatec.mv.R;

/**
 * The screens' title bar: a centred title and, when a screen has one, a back button on the left.
 */
public class CustomTitleBar extends FrameLayout {

    private final TextView titleView;
    private final TextView backView;

    public CustomTitleBar(Context context) {
        this(context, null);
    }

    public CustomTitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(getResources().getColor(R.color.colorPrimary));
        titleView = new TextView(context);
        titleView.setTextColor(Color.WHITE);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
        // One line keeps a long title from making the bar taller.
        titleView.setSingleLine(true);
        addView(titleView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        backView = new TextView(context);
        backView.setText("返回");
        backView.setTextColor(Color.WHITE);
        backView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        backView.setGravity(Gravity.CENTER);
        // This is 12 dp in pixels, for example 36 px at density 3. It pads both sides of the
        // label, which makes the tap area wider.
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, getResources().getDisplayMetrics());
        backView.setPadding(padding, 0, padding, 0);
        // Hidden until a listener is set.
        backView.setVisibility(View.GONE);
        // MATCH_PARENT height makes the whole height of the bar tappable.
        addView(backView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, Gravity.START));
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    /** Shows the back button with this action, or hides it for null. */
    public void setOnBackClickListener(View.OnClickListener listener) {
        backView.setOnClickListener(listener);
        // A null listener hides the label and also clears any earlier action.
        backView.setVisibility(listener == null ? View.GONE : View.VISIBLE);
    }
}
