/*
 * Fetches the edit item for one fixed video code and passes it to MainActivity when the server
 * answers with code "200"; other codes are ignored.
 */
package com.cylatec.mv.modules.mainpage.main;

import com.cylatec.mv.modules.data.DataRepository;
import com.cylatec.mv.modules.data.beans.NewBaseResponseBean;
import com.cylatec.mv.modules.data.remote.http.CustomSubscriber;
import com.cylatec.mv.modules.mainpage.edit.EditItem;
import com.cylatec.mv.utils.CylaTecUtils;

import java.util.HashMap;

public class MainPresenter {
    private MainActivity mView;

    public MainPresenter(MainActivity mView) {
        this.mView = mView;
    }

    /**
     * Adds the fixed videoCode to the common request parameters; errors fall through to
     * CustomSubscriber's default handling and the pull-refresh hook does nothing.
     */
    public void getEditItem() {
        HashMap<String, String> paramsMap = CylaTecUtils.createBaseHashMapForHttp();
        paramsMap.put("videoCode", "A101193b3n5");
        DataRepository.getInstance().getmRemoteDataRepository().getmHttpRemoteDataRepository().getEditItem(mView.myActivity, new CustomSubscriber<NewBaseResponseBean<EditItem>>() {
            @Override
            public void onCustomNext(NewBaseResponseBean<EditItem> tabListItem) {
                if (tabListItem.code.equals("200")) {
                    mView.updateEditListInUI(tabListItem.data);
                }
            }

            @Override
            public void stopPullRefreshHandler() {
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
            }
        }, paramsMap);
    }

}
