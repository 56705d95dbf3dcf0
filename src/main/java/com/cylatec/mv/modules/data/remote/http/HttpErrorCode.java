package com.cylatec.mv.modules.data.remote.http;

import com.cylatec.mv.R;

public class HttpErrorCode {
    public static final String success = "200";

    /**
     * The message shown for a response code when the server sends none.
     */
    public static int getErrorStringByErrorCode(int errorCode) {
        switch (errorCode) {
            case 4:
            case 301:
                return R.string.http_error_login_expired;
            case 500:
                return R.string.http_error_server;
            default:
                return R.string.http_error_request;
        }
    }
}
