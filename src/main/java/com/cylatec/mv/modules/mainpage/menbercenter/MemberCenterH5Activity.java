/*
 * Opens the member-center web page inside the shared web-view activity, with an empty title key
 * and a title bar that has no back button.
 */
package com.cylatec.mv.modules.mainpage.menbercenter;

import android.os.Bundle;

import com.cylatec.mv.modules.webh5.BaseWebActivity;
import com.cylatec.mv.views.titlebar.TitlebarUtils;

/**
 * 会员中心的H5界面
 */
public class MemberCenterH5Activity extends BaseWebActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public void initDataAndTitleBar() {
        web_key = "";
        // The page address and the empty title key are set here, and the title bar is built from
        // that key, so changing the key changes the title shown.
        mWeb_url = "https://v.app.example/mobile/#/HomeMine/MemberCenter/HomeMineVipNew?backPage=editor";
        TitlebarUtils.initTitleBarWithNoBack(this, web_key);
    }
}
