package com.cytario.prontoforms.ui;

import android.os.Bundle;
import android.view.WindowManager;

import com.cytario.prontoforms.common.extensions.ActivityExtensionsKt;

/**
 * Common base for the app's activities: applies the branding theme, listens for restriction changes
 * and secures the window while the activity is in the background.
 */
public abstract class BaseActivity extends LifecycleObservableActivity implements RestrictionActivityDelegate.OnRestrictionsChangedListener {
    private RestrictionActivityDelegate mRestrictionDelegate;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme must be set before super.onCreate so it applies when the views are inflated.
        BrandingViewUpdateUtil.setTheme(this);

        super.onCreate(savedInstanceState);
        mRestrictionDelegate = RestrictionActivityDelegate.create(this);
        mRestrictionDelegate.registerOnRestrictionsChangedListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        makeWindowSecure(false); // allow screenshots when in foreground
    }

    @Override
    protected void onPause() {
        // hide the window contents while in the background
        makeWindowSecure(true);
        super.onPause();
    }

    // The secure flag is kept while the app is in memory
    private void makeWindowSecure(boolean secure) {
        if (secure) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
        } else if(!ActivityExtensionsKt.isInMemory(this)) {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_SECURE);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The restriction delegate follows the activity's start and stop.
        mRestrictionDelegate.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
        mRestrictionDelegate.onStop();
    }

    @Override
    public void onRestrictionsChanged() {
        // override in the derived class if needed
    }
}
