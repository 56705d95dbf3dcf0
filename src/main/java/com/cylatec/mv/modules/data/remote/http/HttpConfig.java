/*
 * Holds the base address string for the cloud HTTP service.
 */
package com.cylatec.mv.modules.data.remote.http;

public class HttpConfig {
    public static final String LOVE_WATCH_CLOUD_BASE_URL = "https://v.videocloud.example/";
}
