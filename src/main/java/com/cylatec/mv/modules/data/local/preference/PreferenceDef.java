/*
 * Holds the preference file names and the keys that PreferenceDataRepository reads and writes.
 */
package com.cylatec.mv.modules.data.local.preference;

public class PreferenceDef {

    public static final String SP_NAME_USER_COOKIE = "sp_cookie_user";

    public static final String SP_JPUSH = "sp_jpush";

    public static final String CLOUD_FIRST_IN = "cloud_first_in";

    public static final String CLOUD_TOKEN = "cloud_token";

    /**
     * These strings are the names stored on disk; changing one, such as this "cloud_username" key,
     * hides values saved under the old name.
     */
    public static final String CLOUD_ACCOUNT = "cloud_username";

    public static final String CLOUD_PASSWORD = "cloud_password";

    public static final String CLOUD_UID = "cloud_uid";

    public static final String CLOUD_LOGIN_STATUS = "cloud_login_status";

    public static final String JPUSH_REGISTER_FLAG = "JPUSH_REGISTER_FLAG";
}
