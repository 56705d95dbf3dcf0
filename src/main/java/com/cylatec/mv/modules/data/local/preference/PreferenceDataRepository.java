/*
 * Wraps Android SharedPreferences as a key-value store grouped by file name ("table"). The runtime
 * type of a value, or of a default, picks the matching typed putter or getter. The public
 * accessors at the bottom pair fixed file names and keys from PreferenceDef with put and get, so a
 * getter returns its default until the matching setter has run. Every write goes through commit,
 * which stores to disk before returning. It can also store a Java-serialized object as a string,
 * and clear a whole file or a single key.
 */
package com.cylatec.mv.modules.data.local.preference;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.cylatec.mv.utils.StringUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.StreamCorruptedException;
import java.util.Map;
import java.util.Set;

public class PreferenceDataRepository {

    /**
     * Used only to open preference files; the repository keeps no other state, so each call looks
     * up the named file again.
     */
    private Context mContext;

    public PreferenceDataRepository(Context context) {
        this.mContext = context;
    }

    /**
     * SharedPreferences基本类型操作
     *
     * @param table    表名
     */
    private void put(String table, Map<String, Object> map) {
        // Every map entry goes into one editor with one commit, so all entries are saved together;
        // the file is opened with MODE_PRIVATE.
        SharedPreferences sp = mContext.getSharedPreferences(table, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        for (Map.Entry<String, Object> entry : map.entrySet()) {
            String key = entry.getKey();
            Object object = entry.getValue();
            if (object instanceof String) {
                editor.putString(key, (String) object);
            } else if (object instanceof Integer) {
                editor.putInt(key, (Integer) object);
            } else if (object instanceof Boolean) {
                editor.putBoolean(key, (Boolean) object);
            } else if (object instanceof Float) {
                editor.putFloat(key, (Float) object);
            } else if (object instanceof Long) {
                editor.putLong(key, (Long) object);
            } else {
                // Any other type, including a Set, is stored as its toString text, so reading it
                // back needs a String default.
                editor.putString(key, object.toString());
            }
        }
        editor.commit();
    }

    /**
     * 以多进程模式写入
     *
     * @param table 表名
     * @param key   键
     * @param value 值
     */
    public void put(String table, String key, Object value) {
        // Opened with MODE_MULTI_PROCESS but under the same file name that get reads with
        // MODE_PRIVATE, so both work on the same stored values.
        SharedPreferences sp = mContext.getSharedPreferences(table, Context.MODE_MULTI_PROCESS);
        SharedPreferences.Editor editor = sp.edit();
        if (value instanceof String) {
            editor.putString(key, (String) value);
        } else if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Float) {
            editor.putFloat(key, (Float) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else if (value instanceof Set) {
            // A Set is stored as a string set, which get returns only when its default is also a
            // Set.
            editor.putStringSet(key, (Set<String>) value);
        } else {
            // Other types fall back to toString; a Double 1.5 is stored as the string "1.5" and
            // must be read back with a String default.
            editor.putString(key, value.toString());
        }

        editor.commit();
    }


    /**
     * SharedPreferences基本类型操作
     *
     * @param table   表名
     * @param key     key
     * @param default_object 默认值
     */
    public Object get(String table, String key, Object default_object) {
        // The default's runtime type picks the getter: get(t, k, 5) calls getInt and returns 5
        // when k is absent. A default of an unlisted type, such as a Double or null, makes this
        // return null. If k holds a value of another type, SharedPreferences throws
        // ClassCastException.
        SharedPreferences sp = mContext.getSharedPreferences(table, Context.MODE_PRIVATE);
        if (default_object instanceof String) {
            return sp.getString(key, (String) default_object);
        } else if (default_object instanceof Integer) {
            return sp.getInt(key, (Integer) default_object);
        } else if (default_object instanceof Boolean) {
            return sp.getBoolean(key, (Boolean) default_object);
        } else if (default_object instanceof Float) {
            return sp.getFloat(key, (Float) default_object);
        } else if (default_object instanceof Long) {
            return sp.getLong(key, (Long) default_object);
        } else if (default_object instanceof Set) {
            return sp.getStringSet(key, (Set<String>) default_object);
        }
        return null;
    }


    /**
     * 存储实体类对象
     *
     * @param key 键
     * @param obj 实体类对象
     */
    private boolean saveObj(String table, String key, Object obj) {
        // Serializes obj with Java object serialization and stores the bytes as hex text under
        // key. obj and everything it references must be Serializable, otherwise writeObject throws
        // an IOException and this returns false.
        SharedPreferences sp = mContext.getSharedPreferences(table, Context.MODE_PRIVATE);
        boolean isSuccess = false;
        try {
            SharedPreferences.Editor editor = sp.edit();
            //创建字节输出流
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            //创建字节对象输出流
            ObjectOutputStream oos = new ObjectOutputStream(baos);
            //然后通过writeObject方法将对象写入
            oos.writeObject(obj);
            //将字节数组转换为String
            String objectVal = StringUtils.bytesToHexString(baos.toByteArray());
            //将序列化的数据转为16进制保存
            editor.putString(key, objectVal);
            editor.commit();
            isSuccess = true;
        } catch (IOException e) {
            isSuccess = false;
            e.printStackTrace();
        }
        return isSuccess;
    }

    /**
     * 获取保存的Object对象
     */
    private Object getObj(String table, String key) {
        // Returns null when the key is absent, when its string is empty, or when decoding fails
        // with one of the caught exceptions, so a null result does not say which case happened.
        SharedPreferences sp = mContext.getSharedPreferences(table, Context.MODE_PRIVATE);
        Object obj = null;
        try {
            if (sp.contains(key)) {
                String objectValString = sp.getString(key, "");
                if (TextUtils.isEmpty(objectValString)) {
                    return null;
                }
                // StringUtils.stringToBytes turns the stored text back into bytes for
                // ObjectInputStream; if the stored object's class cannot be loaded,
                // ClassNotFoundException leads to null.
                byte[] buffer = StringUtils.stringToBytes(objectValString);
                ByteArrayInputStream bais = new ByteArrayInputStream(buffer);
                ObjectInputStream ois = new ObjectInputStream(bais);
                obj = ois.readObject();
            }
        } catch (StreamCorruptedException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        return obj;
    }


    /**
     * 是否包含关键字key
     *
     * @param table 表名
     * @param key   key
     */
    private boolean contains(String table, String key) {
        SharedPreferences sp = mContext.getSharedPreferences(table, Context.MODE_PRIVATE);
        return sp.contains(key);
    }


    /**
     * 清空当前表中的所有数据
     *
     * @param table 表名
     */
    private void clear(String table) {
        // Removes every key in the named file, not only the keys this class defines.
        SharedPreferences sp = mContext.getSharedPreferences(table, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.clear();
        editor.commit();
    }

    /**
     * 清除当前表中某key-value的数据
     *
     * @param table 表名
     */
    private void clear(String table, String key) {
        SharedPreferences sp = mContext.getSharedPreferences(table, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.remove(key);
        editor.commit();
    }

    /**
     * 清除用户数据
     */
    public void clearAllSP() {

        // Only the user cookie file is cleared; the flag kept in the separate SP_JPUSH file
        // survives.
        clear(PreferenceDef.SP_NAME_USER_COOKIE);
    }

    /**
     * 清除指定sp中的所有数据
     *
     * @param spName
     *            清除指定sp名
     */
    public void clearSPByName(String spName) {
        clear(spName);
    }

    public boolean getIsFirst() {
        // The cast unboxes the Boolean that get returns; with the true default, a file lacking the
        // key reports true until setIsFirst(false) runs.
        return (boolean) get(PreferenceDef.SP_NAME_USER_COOKIE, PreferenceDef.CLOUD_FIRST_IN, true);
    }

    public void setIsFirst(boolean isFirst) {
        put(PreferenceDef.SP_NAME_USER_COOKIE, PreferenceDef.CLOUD_FIRST_IN, isFirst);
    }

    public boolean getCloutLoginStatus() {
        return (boolean) get(PreferenceDef.SP_NAME_USER_COOKIE, PreferenceDef.CLOUD_LOGIN_STATUS, false);
    }

    public void setCloudLoginStatus(boolean loginStatus) {
        put(PreferenceDef.SP_NAME_USER_COOKIE, PreferenceDef.CLOUD_LOGIN_STATUS, loginStatus);
    }

    public String getCloudToken() {
        // Returns "" rather than null when no token is saved, so callers test for empty text.
        return (String) get(PreferenceDef.SP_NAME_USER_COOKIE, PreferenceDef.CLOUD_TOKEN, "");
    }

    public void setCloudToken(String token) {
        put(PreferenceDef.SP_NAME_USER_COOKIE, PreferenceDef.CLOUD_TOKEN, token);
    }

    public String getUID() {
        return (String) get(PreferenceDef.SP_NAME_USER_COOKIE, PreferenceDef.CLOUD_UID, "");
    }

    public void setUID(String uid) {
        put(PreferenceDef.SP_NAME_USER_COOKIE, PreferenceDef.CLOUD_UID, uid);
    }

    public void setAccount(String account) {
        put(PreferenceDef.SP_NAME_USER_COOKIE, PreferenceDef.CLOUD_ACCOUNT, account);
    }

    public String getAccount() {
        return (String) get(PreferenceDef.SP_NAME_USER_COOKIE, PreferenceDef.CLOUD_ACCOUNT, "");
    }

    public void setPassword(String password) {
        // Kept in the cookie file, so clearAllSP wipes it together with the token, UID and
        // account.
        put(PreferenceDef.SP_NAME_USER_COOKIE, PreferenceDef.CLOUD_PASSWORD, password);
    }

    public String getPassword() {
        return (String) get(PreferenceDef.SP_NAME_USER_COOKIE, PreferenceDef.CLOUD_PASSWORD, "");
    }

    public void setPushRegistered(boolean registered) {
        put(PreferenceDef.SP_JPUSH, PreferenceDef.JPUSH_REGISTER_FLAG, registered);
    }

    public boolean getPushRegistered() {
        return (boolean) get(PreferenceDef.SP_JPUSH, PreferenceDef.JPUSH_REGISTER_FLAG, false);
    }

}
