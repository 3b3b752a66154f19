/*
 * Extends the Ringdroid editor only to register a PasscodeProtectedLifecycleObserver once
 * super.onCreate has run.
 */
package com.cytario.prontoforms.ui;

import android.os.Bundle;

import com.ringdroid.RingdroidEditActivity;

public class AudioEditActivity extends RingdroidEditActivity {
    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getLifecycle().addObserver(new PasscodeProtectedLifecycleObserver(this));
    }
}
