/*
 * Connects WordsInputActivity to its layout. The constructor looks up each view by id and stores
 * four of them in the activity's fields. It attaches a TextWatcher whose onTextChanged calls
 * onInputContentChanged, and gives five views a debounced click listener that hands the clicked
 * view to onClickView, which switches on its id. The private View fields keep the views that
 * received listeners so that unbind can detach them. unbind works once: it clears the activity's
 * view fields and every listener, and a second call throws IllegalStateException.
 */
package com.cylatec.mv.modules.mainpage.edit.words;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.cylatec.mv.R;

public class WordsInputActivity_ViewBinding implements Unbinder {
  private WordsInputActivity target;

  private View view7f08023b;

  private TextWatcher view7f08023bTextWatcher;

  private View view7f080230;

  private View view7f080267;

  private View view7f080179;

  private View view7f080177;

  private View view7f080176;

  public WordsInputActivity_ViewBinding(WordsInputActivity target) {
    // With no root given, the window's decor view is searched, so every id must be inside the
    // activity's content.
    this(target, target.getWindow().getDecorView());
  }

  public WordsInputActivity_ViewBinding(final WordsInputActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredView fails with the given description if the layout lacks the id, so a missing
    // view shows up at bind time rather than as a later null field.
    view = Utils.findRequiredView(source, R.id.et_input_content, "field 'et_input_content' and method 'onInputContentChanged'");
    target.et_input_content = Utils.castView(view, R.id.et_input_content, "field 'et_input_content'", EditText.class);
    view7f08023b = view;
    // Only onTextChanged forwards to the activity. The other two callbacks are empty, so the
    // counter updates once per change.
    view7f08023bTextWatcher = new TextWatcher() {
      @Override
      public void onTextChanged(CharSequence p0, int p1, int p2, int p3) {
        target.onInputContentChanged();
      }

      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }

      @Override
      public void afterTextChanged(Editable s) {
      }
    };
    ((TextView) view).addTextChangedListener(view7f08023bTextWatcher);
    view = Utils.findRequiredView(source, R.id.iv_delete, "field 'iv_delete' and method 'onClickView'");
    target.iv_delete = Utils.castView(view, R.id.iv_delete, "field 'iv_delete'", ImageView.class);
    view7f080230 = view;
    // DebouncingOnClickListener drops a click that arrives before it has re-enabled itself, so a
    // fast double tap on complete does not run onClickView twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickView(p0);
      }
    });
    // These two views are only looked up: they get no listener, so no View field is kept for them.
    target.tv_input_count = Utils.findRequiredViewAsType(source, R.id.tv_input_count, "field 'tv_input_count'", TextView.class);
    target.tv_default_words = Utils.findRequiredViewAsType(source, R.id.tv_default_words, "field 'tv_default_words'", TextView.class);
    // The cancel, complete, clear and default-input views are not fields of the activity. They are
    // kept here only so that unbind can remove their listeners.
    view = Utils.findRequiredView(source, R.id.tv_cancel, "method 'onClickView'");
    view7f080267 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickView(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_complete, "method 'onClickView'");
    view7f080179 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickView(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_click_clear, "method 'onClickView'");
    view7f080177 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickView(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_click_default_input, "method 'onClickView'");
    view7f080176 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickView(p0);
      }
    });
  }

  @Override
  public void unbind() {
    WordsInputActivity target = this.target;
    // target doubles as the bound flag: it is nulled before anything else, so a repeated unbind
    // throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.et_input_content = null;
    target.iv_delete = null;
    target.tv_input_count = null;
    target.tv_default_words = null;

    ((TextView) view7f08023b).removeTextChangedListener(view7f08023bTextWatcher);
    view7f08023bTextWatcher = null;
    view7f08023b = null;
    view7f080230.setOnClickListener(null);
    view7f080230 = null;
    view7f080267.setOnClickListener(null);
    view7f080267 = null;
    view7f080179.setOnClickListener(null);
    view7f080179 = null;
    view7f080177.setOnClickListener(null);
    view7f080177 = null;
    view7f080176.setOnClickListener(null);
    view7f080176 = null;
  }
}
