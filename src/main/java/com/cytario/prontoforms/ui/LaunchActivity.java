package com.cytario.prontoforms.ui;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.cytario.prontoforms.AppStartService;
import com.cytario.prontoforms.ProntoFormsApplication;
import com.cytario.prontoforms.UserSettings;
import com.cytario.prontoforms.form.Tuple;
import com.cytario.prontoforms.ui.interapp.InterApp;
import com.cytario.prontoforms.ui.interapp.InterAppExecutor;
import com.cytario.prontoforms.ui.interapp.InterAppExecutorKt;
import com.cytario.prontoforms.ui.interapp.InterAppRequest;
import com.cytario.prontoforms.ui.interapp.InterAppUriValidatorKt;
import com.cytario.prontoforms.ui.interapp.LaunchActivityInterAppExecutor;
import com.cytario.prontoforms.ui.interapp.XCallbackUrl;

import java.util.List;

/**
 * The launcher and router: app start migration, then sign-in when signed out, then the home
 * screen. It also receives x-callback-url requests from other apps (VIEW) and hands them to the
 * application's dispatcher, which restarts this activity with the inter-app action.
 */
public class LaunchActivity extends BaseActivity {

    static final String EXTRA_DATA_ERASED = "prontoforms.intent.extra.EXTRA_DATA_ERASED";
    private static final int REQUEST_UPGRADE = 1;
    private static final int REQUEST_LOGIN = 2;

    private LaunchActivityInterAppExecutor mInterAppExecutor;

    /**
     * Starts the app fresh, clearing its task.
     */
    public static Intent newClearTaskIntent(Context context) {
        return new Intent(context, LaunchActivity.class)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (Intent.ACTION_VIEW.equals(getIntent().getAction()) && getIntent().getData() != null) {
            onExternalRequest(getIntent().getData());
            return;
        }
        if (InterAppExecutorKt.ACTION_INTER_APP.equals(getIntent().getAction())) {
            mInterAppExecutor = LaunchActivityInterAppExecutor.Companion.createExecutor(this);
        }
        if (savedInstanceState == null) {
            route();
        }
    }

    private void onExternalRequest(Uri uri) {
        InterAppRequest request = InterAppExecutor.Companion.createRequest(this);
        if (!InterAppUriValidatorKt.validateCallbackURIs(uri)) {
            finish();
            return;
        }
        XCallbackUrl.InterAppError error = InterAppUriValidatorKt.validateUriParams(uri);
        if (error != null) {
            new InterAppExecutor(request).onInvalidUriParams(error);
        } else {
            ((ProntoFormsApplication) getApplication()).onNewInterAppRequest(request);
        }
        finish();
    }

    private void route() {
        UserSettings userSettings = UserSettings.getInstance();
        if (!AppStartService.isCompleted()) {
            startActivityForResult(new Intent(this, UpgradeActivity.class), REQUEST_UPGRADE);
        } else if (!userSettings.isAuthenticated()) {
            Intent login = new Intent(this, LoginActivity.class)
                    .putExtra(EXTRA_DATA_ERASED, getIntent().getBooleanExtra(EXTRA_DATA_ERASED, false));
            startActivityForResult(login, REQUEST_LOGIN);
        } else if (mInterAppExecutor != null) {
            mInterAppExecutor.execute();
        } else {
            startActivity(new Intent(this, HomeActivity.class));
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_UPGRADE || requestCode == REQUEST_LOGIN) {
            if (resultCode == RESULT_OK) {
                route();
            } else {
                if (mInterAppExecutor != null) {
                    mInterAppExecutor.setCancelCallbackResult();
                }
                finish();
            }
        } else if (mInterAppExecutor != null) {
            mInterAppExecutor.onActivityResult(requestCode, resultCode, data);
        }
    }

    @InterApp(actions = {InterApp.Action.SEARCH, InterApp.Action.OPEN, InterApp.Action.LIST,
            InterApp.Action.SEND, InterApp.Action.LAUNCH}, callback = InterApp.Callback.ON_START_ACTIVITY)
    public void onStartActivity(int requestCode, Intent intent) {
        if ((intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0) {
            startActivity(intent);
        } else {
            startActivityForResult(intent, requestCode);
        }
    }

    @InterApp(actions = {InterApp.Action.SEARCH, InterApp.Action.OPEN, InterApp.Action.LIST,
            InterApp.Action.SEND, InterApp.Action.LAUNCH}, callback = InterApp.Callback.ON_ACTIVITY_RESULT)
    public void onInterAppActivityResult(int resultCode, Intent data) {
        finish();
    }

    @InterApp(actions = {InterApp.Action.SEARCH, InterApp.Action.OPEN, InterApp.Action.LIST,
            InterApp.Action.SEND, InterApp.Action.LAUNCH}, callback = InterApp.Callback.ON_RESULT)
    public void onInterAppResult(Uri uri) {
        if (uri != null) {
            Intents.launchUri(this, uri);
        }
        finish();
    }

    @InterApp(actions = {InterApp.Action.SEARCH, InterApp.Action.OPEN, InterApp.Action.LIST,
            InterApp.Action.SEND, InterApp.Action.LAUNCH}, callback = InterApp.Callback.ON_ERROR)
    public void onInterAppError(XCallbackUrl.InterAppError error, Exception exception, List<Tuple<String, String>> params) {
        if (mInterAppExecutor != null) {
            mInterAppExecutor.setErrorCallbackResult(error, params);
        }
        finish();
    }
}
