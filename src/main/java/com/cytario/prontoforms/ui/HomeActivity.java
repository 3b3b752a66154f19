package com.cytario.prontoforms.ui;

import android.content.Intent;
import android.os.Bundle;

import com.cytario.forms.DataRecordMetadata;
import com.cytario.prontoforms.UserSettings;
import com.cytario.prontoforms.ui.interapp.InterAppExecutorKt;

/**
 * The root after sign-in (also opened by notifications): it checks that the user is still signed
 * in and hands over to the tabbed MainActivity, passing an inter-app request on and its result
 * back.
 */
public class HomeActivity extends BaseActivity {

    private static final int REQUEST_MAIN = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            return;
        }
        if (!UserSettings.getInstance().isAuthenticated()) {
            startActivity(LaunchActivity.newClearTaskIntent(this));
            finish();
            return;
        }
        Intent intent = new Intent(getIntent());
        intent.setClass(this, MainActivity.class);
        intent.setFlags(0);
        if (InterAppExecutorKt.ACTION_INTER_APP.equals(getIntent().getAction())) {
            startActivityForResult(intent, REQUEST_MAIN);
        } else {
            startActivity(intent);
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_MAIN) {
            setResult(resultCode, data);
            finish();
        }
    }

    public void startEmailRequest(DataRecordMetadata metadata, boolean userInitiated) {
        MainActivity.startEmail(metadata, true, userInitiated);
    }
}
