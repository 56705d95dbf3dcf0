/*
 * Stand-in for the JPush Android SDK (a push service, not served here): an alias call's outcome.
 */
package cn.jpush.android.api;

import java.util.Set;

public interface TagAliasCallback {
    void gotResult(int responseCode, String alias, Set<String> tags);
}
