/*
 * Presents the sign-in screen and routes the user to a reconcile once a login or single sign-on
 * succeeds. Email and password go to LoginViewModel, whose LiveData results come back to
 * processLoginResult and processRegisterResult. A successful login reconciles only if
 * isDeviceStateValid accepts the returned device state; otherwise it shows a device dialog, and
 * the activity hears that dialog's confirmation through onStartReconcile. Single sign-on goes
 * through SSOActivity, after registering the device first when needed. A successful SSO result
 * also calls onStartReconcile. Either way the activity finishes with RESULT_OK once the reconcile
 * is queued or the user is already authenticated.
 */
package com.cytario.prontoforms.ui;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.view.ViewCompat;
import androidx.lifecycle.ViewModelProviders;

import com.cytario.forms.manage.ApplicationManager;
import com.cytario.forms.manage.DeviceState;
import com.cytario.forms.manage.ReconcileRequest;
import com.cytario.prontoforms.Constants;
import com.cytario.prontoforms.ErrorPresenter;
import com.cytario.prontoforms.R;
import com.cytario.prontoforms.UserSettings;
import com.cytario.prontoforms.utils.VersionUtils;
import com.cytario.prontoforms.viewmodels.LoginViewModel;
import com.cytario.prontoforms.viewmodels.ServiceResult;
import com.cytario.prontoforms.widget.PasswordToggleHelper;
import com.urbanairship.UAirship;

public class LoginActivity extends BaseActivity implements View.OnClickListener,
        View.OnLongClickListener, TextView.OnEditorActionListener,
        ReconcileVerifiedDialog.ReconcileListener, ServerPreferencesDialogFragment.OnServerSettingsChangedListener {
    /**
     * Request code for SSOActivity, matched in onActivityResult to tell an SSO result from any
     * other.
     */
    private static final int REQUEST_SSO_TOKEN = 1000;
    /**
     * Fragment manager tags for the dialogs this screen shows, one per dialog kind.
     */
    private static final String ERROR_DIALOG_TAG = "ERROR_DIALOG_TAG";
    private static final String NEW_DEVICE_DIALOG_TAG = "NEW_DEVICE_DIALOG_TAG";
    private static final String STATE_ERROR_DIALOG_TAG = "STATE_ERROR_DIALOG_TAG";
    private static final String ALLOW_REACTIVATE_DIALOG_TAG = "ALLOW_REACTIVATE_DIALOG_TAG";
    private static final String SERVER_SETTING_DIALOG_TAG = "SERVER_SETTING_DIALOG_TAG";

    private EditText mEmailText;
    private EditText mPasswordText;
    private UserSettings mUserSettings;
    private LoginViewModel mLoginViewModel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        // The caller sets this extra to ask for the data-erased notice, which is shown before the
        // rest of the screen is set up.
        if (getIntent().getBooleanExtra("prontoforms.intent.extra.EXTRA_DATA_ERASED", false)) {
            showEraseDialog();
        }

        View header = findViewById(R.id.header);
        // Both backgrounds are cast to ColorDrawable, so the layout must give the header and root
        // plain colour backgrounds. Elevation is added only when the two colours differ, so a
        // header matching the background stays flat.
        ColorDrawable headerColor = (ColorDrawable) header.getBackground();
        ColorDrawable rootColor = (ColorDrawable) findViewById(R.id.root).getBackground();
        if (headerColor.getColor() != rootColor.getColor()) {
            ViewCompat.setElevation(header, getResources().getDimension(R.dimen.elevation_app_bar));
        }

        // The observers are bound to this activity's lifecycle, so login and registration results
        // are delivered only while the screen is active.
        mLoginViewModel = ViewModelProviders.of(this).get(LoginViewModel.class);
        mLoginViewModel.getLoginData().observe(this, this::processLoginResult);
        mLoginViewModel.getRegistrationData().observe(this, this::processRegisterResult);

        mUserSettings = UserSettings.getInstance();

        findViewById(R.id.logo).setOnLongClickListener(this);
        mEmailText = findViewById(R.id.customerEmailTextInput);
        mEmailText.setOnEditorActionListener(this);
        mEmailText.addTextChangedListener(new TextWatcherAdapter() {
            @Override
            public void afterTextChanged(Editable s) {
                // The typed name is saved to settings only while neither password nor SAML
                // authentication is in place, so an authenticated user's stored name is never
                // overwritten from this field.
                if (!mUserSettings.isAuthenticated() && !mUserSettings.isSAMLAuthenticated()) {
                    mUserSettings.setUsername(s.toString());
                }
            }
        });
        mPasswordText = findViewById(R.id.customerPasswordTextInput);
        mPasswordText.setOnEditorActionListener(this);
        final View toggleView = findViewById(R.id.show_password_button);
        PasswordToggleHelper.setupWithEditText(toggleView, mPasswordText);
        findViewById(R.id.lostPasswordTxtView).setOnClickListener(this);
        findViewById(R.id.login_button).setOnClickListener(this);
        View ssoButton = findViewById(R.id.single_sign_on_text);
        ssoButton.setOnClickListener(this);
        // The SSO link is shown or hidden purely by the saml_login_enabled configuration flag.
        ssoButton.setVisibility(Constants.getBoolean(R.bool.saml_login_enabled) ? View.VISIBLE : View.GONE);

        // An already authenticated user is re-entering the password only, so the email field is
        // locked and focus moves to the password.
        if (mUserSettings.isAuthenticated()) {
            mEmailText.setEnabled(false);
            mPasswordText.requestFocus();
        }

        TextView versionText = findViewById(R.id.version_text);
        versionText.setText(getString(R.string.version, VersionUtils.getVersionName(), VersionUtils.getVersionCode()));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Restores the stored name and puts the cursor after its last character. setText fires the
        // watcher, which writes the same value back to settings.
        mEmailText.setText(mUserSettings.getUsername());
        mEmailText.setSelection(mEmailText.getText().toString().length());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.login_button:
                startLoginTask();
                break;
            case R.id.lostPasswordTxtView:
                startForgotPasswordActivity();
                break;
            // A registered device goes straight to SSO. An unregistered one is registered first,
            // and processRegisterResult opens SSO once registration succeeds.
            case R.id.single_sign_on_text:
                if (mUserSettings.isDeviceRegistered()) {
                    startSSOActivity();
                } else {
                    startRegisterTask();
                }
                break;
        }
    }

    @Override
    public boolean onLongClick(View v) {
        // The server settings dialog opens only on a long press of the logo, when
        // preferences_access_enabled is set and the user is not authenticated. True is returned in
        // every case, so the long press is always consumed.
        if (v.getId() == R.id.logo
                && Constants.getBoolean(R.bool.preferences_access_enabled)
                && !mUserSettings.isAuthenticated()) {
            ServerPreferencesDialogFragment dialog = ServerPreferencesDialogFragment.newInstance();
            dialog.show(getSupportFragmentManager(), SERVER_SETTING_DIALOG_TAG);
        }
        return true;
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // The email field's IME action moves focus to the password field. The password field's
        // action submits the login. Any other view returns false so default handling applies.
        switch (v.getId()) {
            case R.id.customerEmailTextInput:
                mPasswordText.requestFocus();
                ViewUtils.showKeyboard(mPasswordText);
                return true;
            case R.id.customerPasswordTextInput:
                startLoginTask();
                return true;
        }
        return false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful SSO result starts a reconcile; a cancelled SSO leaves the user on this
        // screen.
        if (requestCode == REQUEST_SSO_TOKEN && resultCode == RESULT_OK) {
            onStartReconcile(true);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onStartReconcile(boolean userInitiated) {
        // An already authenticated user just finishes with RESULT_OK. Otherwise the user is marked
        // authenticated, push is enabled, the manager's stored error is cleared, and a
        // user-confirmed reconcile is queued before finishing.
        if (mUserSettings.isAuthenticated()) {
            setResult(RESULT_OK);
            finish();
        } else {
            mUserSettings.setAuthenticated(true);
            UAirship.shared().getPushManager().setPushEnabled(true);

            ReconcileRequest reconcileRequest = new ReconcileRequest.Reconcile();
            reconcileRequest.setUserConfirmed(true);
            reconcileRequest.setUserInitiated(userInitiated);

            ApplicationManager manager = ApplicationManager.getInstance();
            manager.setError(null);
            manager.processRequest(reconcileRequest);
            setResult(RESULT_OK);
            finish();
        }
    }

    private void startForgotPasswordActivity() {
        Intent intent = new Intent(getBaseContext(), ForgotPasswordActivity.class);
        startActivity(intent);
    }

    private void startSSOActivity() {
        Intent intent = new Intent(getBaseContext(), SSOActivity.class);
        startActivityForResult(intent, REQUEST_SSO_TOKEN);
    }

    private void startLoginTask() {
        View v = this.findViewById(android.R.id.content).findFocus();
        ViewUtils.hideKeyboard(v);

        String username = mEmailText.getText().toString();
        String password = mPasswordText.getText().toString();
        // Returns at once; the outcome arrives later through processLoginResult.
        mLoginViewModel.login(username, password);
    }

    private void startRegisterTask() {
        View v = this.findViewById(android.R.id.content).findFocus();
        ViewUtils.hideKeyboard(v);
        mLoginViewModel.register();
    }

    /**
     * On success a reconcile starts only if the device state passes; otherwise isDeviceStateValid
     * has already shown the matching dialog. On failure, an error dialog shows the message that
     * ErrorPresenter derives from the exception.
     */
    private void processLoginResult(ServiceResult<LoginViewModel.LoginResult> result) {
        if (result.isSuccessful()) {
            if (isDeviceStateValid(result.getResult().getDeviceState())) {
                onStartReconcile(true);
            }
        } else {
            ErrorDialogFragment dialog = ErrorDialogFragment.newInstance(ErrorPresenter.getError(this, result.getException()));
            dialog.show(getSupportFragmentManager(), ERROR_DIALOG_TAG);
        }
    }

    private void processRegisterResult(ServiceResult result) {
        if (result.isSuccessful()) {
            startSSOActivity();
        } else {
            ErrorDialogFragment dialog = ErrorDialogFragment.newInstance(ErrorPresenter.getError(this, result.getException()));
            dialog.show(getSupportFragmentManager(), ERROR_DIALOG_TAG);
        }
    }


    /**
     * Returns true only when no dialog is needed. A null state returns false without a dialog. A
     * never-used, disallowed device shows the new-device dialog. A past, disallowed device shows
     * the reactivate dialog if reactivation is allowed, or otherwise the error dialog. Example: a
     * past device that is disallowed but allows reactivation shows the reactivate dialog and
     * returns false.
     */
    private boolean isDeviceStateValid(DeviceState deviceState) {
        if (deviceState == null) {
            return false;
        }

        if (deviceState.isNeverUsed() && !deviceState.isDeviceAllowed()) {
            ReconcileVerifiedDialog newDeviceDialog = ReconcileVerifiedDialog.newInstance(R.string.DeviceStateNewDeviceMessage, true);
            DialogUtils.show(getSupportFragmentManager(), newDeviceDialog, NEW_DEVICE_DIALOG_TAG);
        } else if (deviceState.isPast() && !deviceState.isDeviceAllowed()) {
            if (deviceState.isDeviceAllowedReactivate()) {
                ReconcileVerifiedDialog allowReactivateDialog = ReconcileVerifiedDialog.newInstance(R.string.DeviceStateReactivateMessage, true);
                DialogUtils.show(getSupportFragmentManager(), allowReactivateDialog, ALLOW_REACTIVATE_DIALOG_TAG);
            } else {
                BasicDialog dialog = BasicDialog.newInstance(R.string.DeviceStateErrorMessage);
                DialogUtils.show(getSupportFragmentManager(), dialog, STATE_ERROR_DIALOG_TAG);
            }
        } else {
            return true;
        }

        return false;
    }

    @Override
    public void onServerSettingsChanged() {
        // Any server settings change makes the kiosk manager re-evaluate kiosk mode for this
        // activity.
        KioskManager.getInstance(this).updateKioskMode(this);
    }

    /**
     * Informational only: the OK button has no listener and just closes the dialog.
     */
    private void showEraseDialog() {
        AlertDialog.Builder eraseDialog = new AlertDialog.Builder(this)
                .setMessage(R.string.MainActivityEraseMessage)
                .setPositiveButton(android.R.string.ok, null);
        eraseDialog.show();
    }
}
