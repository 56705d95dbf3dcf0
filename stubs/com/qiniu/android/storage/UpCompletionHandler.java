/*
 * Stand-in for the Qiniu upload SDK (its server cannot be had here): called once an upload ends.
 */
package com.qiniu.android.storage;

import com.qiniu.android.http.ResponseInfo;

import org.json.JSONObject;

public interface UpCompletionHandler {
    void complete(String key, ResponseInfo info, JSONObject response);
}
