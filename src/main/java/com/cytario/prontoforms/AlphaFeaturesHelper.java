package com.cytario.prontoforms;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.Arrays;
import java.util.HashSet;

/**
 * Keeps the team's alpha features from the last device state, so features can be switched on by
 * the server.
 */
public class AlphaFeaturesHelper {

    private static final String ALPHA_FEATURES_KEY = "alpha_features";

    private final SharedPreferences mPreferences;

    public AlphaFeaturesHelper(Context context) {
        mPreferences = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
    }

    /**
     * A null array clears the stored features.
     */
    public void setAlphaFeatures(String[] features) {
        // A new set is stored on every call, and duplicate names in the array collapse into one
        // entry.
        mPreferences.edit().putStringSet(ALPHA_FEATURES_KEY,
                features == null ? new HashSet<>() : new HashSet<>(Arrays.asList(features))).apply();
    }

    public boolean isEnabled(String key) {
        // If nothing is stored this reads as an empty set, so any key counts as disabled.
        return mPreferences.getStringSet(ALPHA_FEATURES_KEY, new HashSet<>()).contains(key);
    }
}
