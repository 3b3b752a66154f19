/*
 * Shows the advanced settings fragment under a toolbar with an up button. The fragment is added
 * once, under a fixed tag. The activity implements the three dialog listener interfaces and
 * forwards each callback to the fragment, found again by that tag at call time.
 */
package com.cytario.prontoforms.ui.preferences;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.widget.Toolbar;

import com.cytario.prontoforms.R;
import com.cytario.prontoforms.ui.ScreenLockProtectedActivity;

/**
 * Hosts the advanced settings. Its dialogs report to the activity, which hands them to the
 * fragment.
 */
public class AdvancedPreferenceActivity extends ScreenLockProtectedActivity implements
        PasslockEraseDataConfirmationDialog.Listener, ResetFormsDialog.Listener, UnregisterDeviceDialog.Listener {

    /**
     * The tag is the only way getFragment finds the fragment, so it must match the one used when
     * adding it.
     */
    private static final String FRAGMENT_TAG = AdvancedPreferenceFragment.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_preference);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // After recreation the fragment manager restores the fragment, so it is added only on a
        // fresh start; otherwise two copies would stack.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.container_fragment, new AdvancedPreferenceFragment(), FRAGMENT_TAG)
                    .commit();
        }
    }

    private AdvancedPreferenceFragment getFragment() {
        return (AdvancedPreferenceFragment) getSupportFragmentManager().findFragmentByTag(FRAGMENT_TAG);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // The toolbar's up arrow acts like the back button.
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onEraseDataRejected() {
        // The fragment is looked up on each call rather than stored, so the forwarding still
        // reaches the restored instance after recreation.
        getFragment().onEraseDataRejected();
    }

    @Override
    public void onResetForms() {
        getFragment().onResetForms();
    }

    @Override
    public void onUnregisterDevice() {
        getFragment().onUnregisterDevice();
    }
}
