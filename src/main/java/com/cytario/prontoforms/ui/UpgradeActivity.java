/*
 * Shows progress messages from AppStartService while it runs, and closes with RESULT_OK once the
 * service reports completion. Completion arrives either as a COMPLETE local broadcast or through
 * the static isCompleted check on resume. If EncryptionManager is not initialised, the screen
 * shows an error, never starts the service and does not finish itself on resume. The current
 * message is kept across recreation in saved state, under the same key the service uses for its
 * message extra.
 */
package com.cytario.prontoforms.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.cytario.forms.manage.EncryptionManager;
import com.cytario.prontoforms.AppStartService;
import com.cytario.prontoforms.R;

public class UpgradeActivity extends Activity {
    private TextView mMessageText;

    private boolean mFatalError;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_upgrade);
        mMessageText = findViewById(R.id.message_label);
        // The assignment inside the condition stores the fatal flag; the branch then runs for the
        // non-fatal case. A fresh start has no saved bundle, so the label starts with null text.
        if (!(mFatalError = !EncryptionManager.getInstance().isInitialized())) {
            final String message = savedInstanceState == null ? null : savedInstanceState.getString("com.cytario.prontoforms.AppStartService.MESSAGE_EXTRA");
            mMessageText.setText(message);
        } else {
            mMessageText.setText(R.string.upgrade_error);
        }
        // The service is started only on first creation, not when the activity is rebuilt from
        // saved state, so recreating the screen does not start it a second time.
        if (!mFatalError && savedInstanceState == null) {
            startService(new Intent(this, AppStartService.class));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The receiver is live only between onResume and onPause, so broadcasts sent while paused
        // are missed. The isCompleted check then catches a completion that happened while nobody
        // was listening.
        LocalBroadcastManager.getInstance(this).registerReceiver(mReceiver, mIntentFilter);
        if (!mFatalError) {
            if (AppStartService.isCompleted()) {
                setResult(RESULT_OK);
                finish();
            }
        }
    }

    @Override
    public void onSaveInstanceState(final Bundle outState) {
        outState.putString("com.cytario.prontoforms.AppStartService.MESSAGE_EXTRA", mMessageText.getText().toString());
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onPause() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mReceiver);
        super.onPause();
    }

    /**
     * Only the two actions added to mIntentFilter reach this method. UPDATE replaces the label
     * text with the extra, which may be null.
     */
    private void processBroadcast(Intent intent) {
        if (TextUtils.equals(intent.getAction(), "com.cytario.prontoforms.AppStartService.UPDATE")) {
            final String text = intent.getStringExtra("com.cytario.prontoforms.AppStartService.MESSAGE_EXTRA");
            mMessageText.setText(text);
        } else if (TextUtils.equals(intent.getAction(), "com.cytario.prontoforms.AppStartService.COMPLETE")) {
            setResult(RESULT_OK);
            finish();
        }
    }

    /**
     * These field initialisers run during construction, before onCreate, so the filter and the
     * receiver already exist when onResume registers them.
     */
    private final IntentFilter mIntentFilter = new IntentFilter() {{
        addAction("com.cytario.prontoforms.AppStartService.COMPLETE");
        addAction("com.cytario.prontoforms.AppStartService.UPDATE");
    }};

    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            processBroadcast(intent);
        }
    };
}
