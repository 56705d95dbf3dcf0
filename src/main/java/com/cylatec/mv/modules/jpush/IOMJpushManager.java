/*
 * Binds the signed-in user's id to this device as its JPush alias and removes the alias on logout.
 * A successful binding is saved as a push-registered flag in the preference repository. Both
 * static accessors lazily create and return the same shared instance. Both methods lock on that
 * instance while they make their JPush call.
 */
package com.cylatec.mv.modules.jpush;

import android.content.Context;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.cylatec.mv.base.BaseActivity;
import com.cylatec.mv.modules.data.DataRepository;
import com.cylatec.mv.utils.LogUtils;

import java.util.Set;

public class IOMJpushManager {
    private final String TAG = "IOMJpushReceiver";

    private static IOMJpushManager INSTANCE;

    private IOMJpushManager() {
        // do nothing
    }

    public static IOMJpushManager getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new IOMJpushManager();
        }
        return INSTANCE;
    }

    public static IOMJpushManager getInstanceAndInit() {
        if (INSTANCE == null) {
            INSTANCE = new IOMJpushManager();
        }
        return INSTANCE;
    }

    /**
     * The result arrives in gotResult; the listener, if any, is told true only for result code 0
     * and false for every other code.
     */
    public void registerAlias(final BaseActivity mContext, String uid, final OnRegisterAliasListener onRegisterAliasListener) {
        synchronized (this) {
            JPushInterface.setAlias(mContext, uid, new TagAliasCallback() {
                @Override
                public void gotResult(int i, String s, Set<String> set) {
                    LogUtils.d("IOMJpushReceiver", "gotResult=" + i + ",s=" + s + ",set=" + set);
                    if (i == 0) {
                        // The flag is set only on success; a failed binding leaves the saved state
                        // unchanged.
                        DataRepository.getInstance().getmLocalDataRepository().getmPreferenceDataRepository().setPushRegistered(true);   //保存状态为已注册
                        if (onRegisterAliasListener != null) {
                            onRegisterAliasListener.onResult(true);
                        }
                    } else if (onRegisterAliasListener != null) {
                        onRegisterAliasListener.onResult(false);
                    }
                }
            });
        }
    }

    public void unregisterAlias(Context context) {
        synchronized (this) {
            //退出登录时解绑
            try {
                LogUtils.d("IOMJpushReceiver", "deleteAlias");
                // Passes 0 as the sequence number; any exception is logged and not passed on, so
                // logout goes on regardless.
                JPushInterface.deleteAlias(context, 0);
            } catch (Exception e) {
                LogUtils.d("IOMJpushReceiver", "unregisterAlias, ex = " + e);
            }
        }
    }

    public interface OnRegisterAliasListener {
        void onResult(boolean registered);
    }
}
