/*
 * Holds one PreferenceDataRepository, created with the given context and returned by its getter.
 */
package com.cylatec.mv.modules.data.local;

import android.content.Context;

import com.cylatec.mv.modules.data.local.preference.PreferenceDataRepository;

/**
 * The data kept on the device.
 */
public class LocalDataRepository {

    private final PreferenceDataRepository mPreferenceDataRepository;

    public LocalDataRepository(Context context) {
        mPreferenceDataRepository = new PreferenceDataRepository(context);
    }

    public PreferenceDataRepository getmPreferenceDataRepository() {
        return mPreferenceDataRepository;
    }
}
