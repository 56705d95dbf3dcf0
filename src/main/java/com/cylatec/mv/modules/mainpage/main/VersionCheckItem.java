/*
 * Server reply for a version check: APK URL, version name, update flag and force flag.
 */
package com.cylatec.mv.modules.mainpage.main;

import java.io.Serializable;

public class VersionCheckItem implements Serializable {
    public String android;
    public String version;
    public boolean update;
    public int is_force;
}
