/*
 * Shows a screen with a tab group and two buttons. onCreate builds a MainPresenter bound to this
 * activity, sets up title and tabs, then asks the presenter for an edit item, which
 * updateEditListInUI stores. One button opens EditMainActivity with a fixed video code, and the
 * other opens MainH5Activity. Back must be pressed twice within 2000 ms to exit.
 */
package com.cylatec.mv.modules.mainpage.main;

import android.content.Intent;
import android.os.Bundle;
import android.widget.RadioGroup;

import butterknife.BindView;
import butterknife.OnClick;

import com.cylatec.mv.R;
import com.cylatec.mv.base.BaseActivity;
import com.cylatec.mv.base.BaseApplication;
import com.cylatec.mv.modules.mainpage.edit.EditItem;
import com.cylatec.mv.modules.mainpage.edit.EditMainActivity;
import com.cylatec.mv.views.titlebar.TitlebarUtils;
import com.cylatec.mv.views.viewpage.CustomViewPager;

public class MainActivity extends BaseActivity {

    private MainPresenter mPresenter;
    @BindView(R.id.view_pager)
    CustomViewPager view_pager;
    @BindView(R.id.radio_group)
    RadioGroup radio_group;

    private EditItem editItem;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        mPresenter = new MainPresenter(this);

        initTitleView();
        initViews();
        mPresenter.getEditItem();
    }


    private void initTitleView() {
        TitlebarUtils.initTitleBarWithNoBack(myActivity, "示例视频");
    }

    private void initViews() {
        radio_group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.tab_home:
                        break;

                }
            }
        });
        // check fires the listener set just above, so the listener must be registered first for
        // the initial tab to pass through it.
        radio_group.check(R.id.tab_home);
    }

    public void updateEditListInUI(EditItem editItem) {
        this.editItem = editItem;
    }

    /**
     * Starts at 0, so the first press is always more than 2000 ms later and only shows the toast.
     */
    private long exitTime = 0;

    @Override
    public void onBackPressed() {
        // Example: a press at t shows the toast and sets exitTime to t. A press at t+1500 exits,
        // while a press at t+2500 shows the toast again and restarts the window.
        if ((System.currentTimeMillis() - exitTime) > 2000) {
            exitTime = System.currentTimeMillis();
            showToast("再按一次退出程序");
        } else {
            BaseApplication.getApplication().finishAllActivityAndExitApp();
        }
    }


    @OnClick(R.id.btn_edit_mv)
    public void onClickTest(){
        Intent intent = new Intent();
        intent.putExtra("KEY_EDIT_VIDEO_CODE", "A101193b3n5");
        startActivityByExtra(intent, EditMainActivity.class, 5);
    }

    @OnClick(R.id.btn_h5)
    public void onClickH5(){
        myActivity.startActivityByExtra(null, MainH5Activity.class);
    }
}
