/*
 * Example-list screen: onCreate runs the base activity's setup, inflates the example-list layout,
 * then calls initTitleView, which hands the title text to TitlebarUtils, and initViews, in that
 * order.
 */
package com.cylatec.mv.modules.mainpage.edit.examples;

import android.os.Bundle;

import com.cylatec.mv.R;
import com.cylatec.mv.base.BaseActivity;
import com.cylatec.mv.views.titlebar.TitlebarUtils;

public class ExampleListActivity extends BaseActivity{

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_examples_list);
        initTitleView();
        initViews();
    }

    /**
     * 初始化标题栏，设置标题
     */
    private void initTitleView() {
        TitlebarUtils.initTitleBar(myActivity, "案例");
    }

    private void initViews() {

    }
}
