/*
 * Shows the home tab by inflating a layout that holds a web view; it adds nothing of its own to
 * the view lifecycle beyond the base fragment.
 */
package com.cylatec.mv.modules.mainpage.tabhome;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cylatec.mv.R;
import com.cylatec.mv.base.BaseFragment;

/**
 * Tab，首页
 * 包含一个webview
 */
public class TabHomeFragment extends BaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Passing null as the parent means the root view's layout parameters from the XML are not
        // applied to a container at inflation time.
        fragmentView = inflater.inflate(R.layout.fragment_webview_layout, null);

        return fragmentView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

}
