/*
 * Connects a web page shown through a WebTimeOutContract.View to the host activity. The
 * constructor takes the activity from the view and builds a WatchH5JsPresenter around the same
 * view. checkLogin sends the user to LoginActivity when the stored cloud login status is false.
 * H5JSEvent turns a prefixed string of key=value pairs into named string fields.
 */
package com.cylatec.mv.modules.webh5.jshandler;

import android.content.Intent;
import android.view.View;

import com.cylatec.mv.base.BaseActivity;
import com.cylatec.mv.modules.data.DataRepository;
import com.cylatec.mv.modules.loginregister.LoginActivity;
import com.cylatec.mv.modules.webh5.WebTimeOutContract;
import com.cylatec.mv.utils.StringUtils;

public class WatchH5JsHandler {

    private WebTimeOutContract.View mView;
    private WatchH5JsPresenter mPresenter;

    private BaseActivity myActivity;

    public WatchH5JsHandler(WebTimeOutContract.View mView) {
        this.mView = mView;
        myActivity = mView.getBaseActivity();
        mPresenter = new WatchH5JsPresenter(mView);
    }


    public void overrideUrlLoading(View view, String url){
        if(StringUtils.isNull(url))
            return;
    }

    /**
     * Returns true after starting LoginActivity, meaning the caller should stop. Returns false,
     * launching nothing, when the stored status says the user is logged in.
     */
    private boolean checkLogin() {
        if (!DataRepository.getInstance().getmLocalDataRepository().getmPreferenceDataRepository().getCloutLoginStatus()) {
            Intent intent = new Intent(myActivity, LoginActivity.class);
            myActivity.startActivity(intent);
            return true;
        }
        return false;
    }


    /**
     * Every field starts as an empty string, so a key missing from the input reads as "" rather
     * than null. Being an inner class, it needs a WatchH5JsHandler instance to be created.
     */
    public class H5JSEvent{

        public String uid = "";
        public String id = "";
        public String pid = "";
        public String cid = "";
        public String fid = "";
        public String flag = "";
        public String tag = "";
        public String url = "";
        public String text = "";
        public String type = "";
        public String shopid = "";
        public String cname = "";
        public String nid = "";
        public String title = "";
        public String sid = "";

        public H5JSEvent(String jsStr){
            String[] pair;
            try {
                // Drops the text up to and including the first ':', so "cmd:id=5;url=a" becomes
                // "id=5;url=a". With no ':' the substring start passes the end and the exception
                // is swallowed, so all fields stay empty, as they also do for null input.
                jsStr = jsStr.substring(jsStr.split(":")[0].length()+1, jsStr.length());
                // A ';' inside a value also splits it, cutting that value short.
                String[] tmArr = jsStr.split(";");
                for(String str : tmArr){
                    // Split at the first '=' only, so a value such as a URL keeps its own '='.
                    pair = str.split("=", 2);
                    if (pair.length < 2)
                        continue;
                    // Keys match by prefix in this order and the first hit wins, so "idx=3" sets
                    // id. A repeated key overwrites its earlier value.
                    if(pair[0].startsWith("id")){
                        id = pair[1];
                    }else if(pair[0].startsWith("pid")){
                        pid = pair[1];
                    }else if(pair[0].startsWith("cid")){
                        cid = pair[1];
                    }else if(pair[0].startsWith("fid")){
                        fid = pair[1];
                    }else if(pair[0].startsWith("flag")){
                        flag = pair[1];
                    }else if(pair[0].startsWith("tag")){
                        tag = pair[1];
                    }else if(pair[0].startsWith("url")){
                        url = pair[1];
                    }else if(pair[0].startsWith("uid")){
                        uid = pair[1];
                    }else if(pair[0].startsWith("text")){
                        text = pair[1];
                    }else if(pair[0].startsWith("type")){
                        type = pair[1];
                    }else if(pair[0].startsWith("shopid")){
                        shopid = pair[1];
                    }else if(pair[0].startsWith("cname")){
                        cname = pair[1];
                    }else if(pair[0].startsWith("nid")){
                        nid = pair[1];
                    }else if(pair[0].startsWith("title")){
                        title = pair[1];
                    }else if(pair[0].startsWith("sid")){
                        sid = pair[1];
                    }
                }
            }catch (Exception e){
            }
        }
    }

}
