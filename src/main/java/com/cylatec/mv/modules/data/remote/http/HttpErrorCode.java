package com.cylatec.mv.modules.data.remote.http;

public class HttpErrorCode {
    public static final String success = "200";

    public static int getErrorStringByErrorCode(int errorCode) {
        return -1;
    }
}
