/*
 * Holds a user's account fields as plain strings and derives membership from the level string
 * alone.
 */
package com.cylatec.mv.modules.loginregister;

import android.text.TextUtils;

import java.io.Serializable;

public class UserInfoItem implements Serializable {

    public String userid;
    public String tel;
    public String headimg;
    public String nickname;
    public String level;
    public String amount;
    public String createTime;
    public String endTime;

    public boolean isMemberAccount() {


        // A null or empty level means non-member; otherwise only the exact strings "2", "4" or "5"
        // match, so "3" or " 2" returns false.
        if (TextUtils.isEmpty(level)) {
            return false;
        }

        // 等级为 2、4、5 的账号视为会员
        return "2".equalsIgnoreCase(level) ||
                "4".equalsIgnoreCase(level) ||
                "5".equalsIgnoreCase(level);
    }
}
