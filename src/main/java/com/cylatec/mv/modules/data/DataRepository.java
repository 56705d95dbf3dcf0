/*
 * Lazily builds one shared holder for the local and remote repositories, both made with the
 * application context. getInstance is synchronized, so concurrent first calls still create only
 * one.
 */
package com.cylatec.mv.modules.data;

import com.cylatec.mv.base.BaseApplication;
import com.cylatec.mv.modules.data.local.LocalDataRepository;
import com.cylatec.mv.modules.data.remote.RemoteDataRepository;

/**
 * The one entry to the app's data: the local stores and the remote API.
 */
public class DataRepository {

    private static DataRepository instance;

    private final LocalDataRepository mLocalDataRepository;
    private final RemoteDataRepository mRemoteDataRepository;

    private DataRepository() {
        // Needs BaseApplication.onCreate to have run, since getContext reads the application it
        // stored.
        mLocalDataRepository = new LocalDataRepository(BaseApplication.getContext());
        mRemoteDataRepository = new RemoteDataRepository(BaseApplication.getContext());
    }

    public static synchronized DataRepository getInstance() {
        if (instance == null) {
            instance = new DataRepository();
        }
        return instance;
    }

    public LocalDataRepository getmLocalDataRepository() {
        return mLocalDataRepository;
    }

    public RemoteDataRepository getmRemoteDataRepository() {
        return mRemoteDataRepository;
    }
}
