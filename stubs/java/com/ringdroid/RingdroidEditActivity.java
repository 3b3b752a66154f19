package com.ringdroid;

import android.os.Bundle;

import androidx.activity.ComponentActivity;

/**
 * Stands in for Ringdroid's audio editor screen (an app, not a published library): there is no
 * editor, so it finishes at once with RESULT_CANCELED and the caller keeps the recording as it is.
 */
public class RingdroidEditActivity extends ComponentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_CANCELED);
        finish();
    }
}
