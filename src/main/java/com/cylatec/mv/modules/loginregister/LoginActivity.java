/*
 * Declares an activity subclass with no members of its own; all of its behavior comes from
 * BaseActivity.
 */
package com.cylatec.mv.modules.loginregister;

import com.cylatec.mv.base.BaseActivity;

public class LoginActivity extends BaseActivity {
}
