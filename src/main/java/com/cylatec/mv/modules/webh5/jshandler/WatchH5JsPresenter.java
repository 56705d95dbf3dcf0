/*
 * Stores the view handed over by WatchH5JsHandler and does nothing else with it.
 */
package com.cylatec.mv.modules.webh5.jshandler;

import com.cylatec.mv.modules.webh5.WebTimeOutContract;

public class WatchH5JsPresenter {

    private WebTimeOutContract.View mView;

    public WatchH5JsPresenter(WebTimeOutContract.View mView) {
        this.mView = mView;
    }

}
