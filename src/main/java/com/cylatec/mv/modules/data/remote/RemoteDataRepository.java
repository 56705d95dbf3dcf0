/*
 * Creates one HttpRemoteDataRepository in the constructor and hands it out through its getter; the
 * context argument is not used.
 */
package com.cylatec.mv.modules.data.remote;

import android.content.Context;

import com.cylatec.mv.modules.data.remote.http.HttpRemoteDataRepository;

public class RemoteDataRepository {

    private static final String TAG = "RemoteDataRepository";

    private HttpRemoteDataRepository mHttpRemoteDataRepository;

    public RemoteDataRepository(Context context) {
        this.mHttpRemoteDataRepository = new HttpRemoteDataRepository();

    }

    /**
     * Returns the same instance on every call.
     */
    public HttpRemoteDataRepository getmHttpRemoteDataRepository() {
        return mHttpRemoteDataRepository;
    }
}
