package com.cylatec.mv.utils;

import com.google.gson.Gson;

import java.util.HashMap;

import okhttp3.MediaType;
import okhttp3.RequestBody;

/**
 * Request helpers for the video cloud API; the token is added by HttpRequestEncryptInterceptor.
 */
public class CylaTecUtils {
    /** The parameters every request carries. */
    public static HashMap<String, String> createBaseHashMapForHttp() {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("platform", "android");
        // The app's versionName, or "" when it cannot be read.
        map.put("version", CommonUtils.getVersionName());
        return map;
    }

    public static RequestBody hashMap2JsonBody(HashMap<String, String> map) {
        // Gson writes the map as one flat JSON object of strings, e.g. {"platform":"android",...}.
        return RequestBody.create(MediaType.parse("application/json;charset=UTF-8"), new Gson().toJson(map));
    }
}
