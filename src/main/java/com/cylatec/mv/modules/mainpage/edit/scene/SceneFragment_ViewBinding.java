/*
 * Fills SceneFragment's recyclerView with the view whose id is android.R.id.list, and clears the
 * field again on unbind.
 */
package com.cylatec.mv.modules.mainpage.edit.scene;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class SceneFragment_ViewBinding implements Unbinder {
  private SceneFragment target;

  public SceneFragment_ViewBinding(SceneFragment target, View source) {
    this.target = target;

    // findRequiredViewAsType throws when no view has that id or the view found is not a
    // RecyclerView.
    target.recyclerView = Utils.findRequiredViewAsType(source, android.R.id.list, "field 'recyclerView'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    SceneFragment target = this.target;
    // A second unbind throws, because target is set to null just below.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.recyclerView = null;
  }
}
