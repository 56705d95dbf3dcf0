/*
 * Round-trips a UserInfoItem through PreferenceDataRepository's private saveObj and getObj,
 * reached by reflection. It checks the raw stored string, the restored fields, and the null
 * returned for a key never written.
 */
package com.cylatec.mv.modules.data.local.preference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import com.cylatec.mv.modules.loginregister.UserInfoItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Method;

/** Objects kept in preferences as hex text of their serialized form. */
@RunWith(RobolectricTestRunner.class)
public class PreferenceDataRepositoryTest {

    @Test
    public void anObjectComesBackFromItsHexTextAndAMissingKeyGivesNull() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        PreferenceDataRepository repository = new PreferenceDataRepository(context);
        // The methods are private, so they are looked up by their exact parameter types; a changed
        // signature fails here with NoSuchMethodException.
        Method saveObj = PreferenceDataRepository.class.getDeclaredMethod("saveObj", String.class, String.class, Object.class);
        Method getObj = PreferenceDataRepository.class.getDeclaredMethod("getObj", String.class, String.class);
        saveObj.setAccessible(true);
        getObj.setAccessible(true);

        UserInfoItem user = new UserInfoItem();
        user.userid = "10001";
        user.nickname = "小明";
        user.level = "2";
        saveObj.invoke(repository, "objects", "user", user);

        // Reads the raw string straight from the same preferences file to check its format,
        // bypassing the repository.
        String stored = context.getSharedPreferences("objects", Context.MODE_PRIVATE).getString("user", "");
        // The stored value must be one or more lowercase hex digits and nothing else.
        assertEquals(true, stored.matches("[0-9a-f]+"));
        UserInfoItem back = (UserInfoItem) getObj.invoke(repository, "objects", "user");
        assertEquals("10001", back.userid);
        assertEquals("小明", back.nickname);
        assertEquals(true, back.isMemberAccount());
        // A key that was never written reads back as null rather than throwing.
        assertNull(getObj.invoke(repository, "objects", "nobody"));
    }
}
