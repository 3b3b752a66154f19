/*
 * Screen for changing the account password, opened either as an expired-password prompt or as a
 * plain change request through the two static intent builders. The change menu item hides the
 * keyboard, checks that both fields are filled and hands the old and new passwords to
 * ChangePasswordViewModel. The view model's auth token result is observed: success shows a toast
 * and finishes, failure shows an error dialog. A link opens ForgotPasswordActivity, and an OK
 * result from it also finishes this screen.
 */
package com.cytario.prontoforms.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.lifecycle.ViewModelProviders;

import com.cytario.prontoforms.ErrorPresenter;
import com.cytario.prontoforms.PresentableError;
import com.cytario.prontoforms.PasswordHelper;
import com.cytario.prontoforms.R;
import com.cytario.prontoforms.api.models.AuthToken;
import com.cytario.prontoforms.viewmodels.ChangePasswordViewModel;
import com.cytario.prontoforms.viewmodels.ServiceResult;
import com.cytario.prontoforms.widget.PasswordToggleHelper;

public class ChangePasswordActivity extends BaseActivity {

    /**
     * Request code for ForgotPasswordActivity, matched in onActivityResult.
     */
    private static final int FORGOT_PASSWORD_REQUEST_CODE = 1;
    public static final String TITLE_KEY = "prontoforms.intent.extra.TITLE";
    public static final String EXPIRED_TEXT_KEY = "prontoforms.intent.extra.EXPIRED_TEXT";
    /**
     * Fragment tag for the error dialog shown after a failed change.
     */
    private static final String ERROR_DIALOG_TAG = "ERROR_DIALOG_TAG";

    private EditText mOldPasswordText;
    private EditText mPasswordText;
    private ChangePasswordViewModel mChangePasswordViewModel;
    private PasswordHelper mPasswordHelper;

    /**
     * Builds the prompt for an expired password: a dedicated title plus an explanation that names
     * the app through its app_name string.
     */
    public static Intent makeExpiredIntent(Context context) {
        final String title = context.getString(R.string.ChangePasswordActivityExpiredTitle);
        final String expiredText =
                context.getString(R.string.ChangePasswordActivityExpiredText, context.getString(R.string.app_name));
        return makeIntent(context, title, expiredText);
    }

    public static Intent makeChangeIntent(Context context) {
        final String title = context.getString(R.string.PreferenceActivityChangePasswordScreenTitle);
        // Null expired text keeps the expired message hidden, because onCreate shows it only for
        // text that is not empty.
        return makeIntent(context, title, null);
    }

    private static Intent makeIntent(Context context, String title, String expiredText) {
        final Intent intent = new Intent(context, ChangePasswordActivity.class);
        intent.putExtra(TITLE_KEY, title);
        intent.putExtra(EXPIRED_TEXT_KEY, expiredText);
        return intent;
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getLifecycle().addObserver(new PasscodeProtectedLifecycleObserver(this));

        setContentView(R.layout.activity_change_password);

        setSupportActionBar((Toolbar)findViewById(R.id.toolbar));

        final ActionBar actionBar = getSupportActionBar();
        // Relies on the toolbar set just above. The up button shows a clear icon and acts as
        // cancel through onBackPressed.
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeAsUpIndicator(R.drawable.ic_clear_white_24dp);
        actionBar.setTitle(getIntent().getStringExtra(TITLE_KEY));

        mPasswordHelper = new PasswordHelper(this);

        // The policy text from PasswordHelper is shown only when it is not empty. The same string
        // is reused as the error for an empty new password.
        final String  passwordPolicy = mPasswordHelper.constructString();
        if (!TextUtils.isEmpty(passwordPolicy)) {
            final TextView passwordText = findViewById(R.id.password_policy_text);
            passwordText.setText(passwordPolicy);
            passwordText.setVisibility(View.VISIBLE);
        }

        final String expiredText = getIntent().getStringExtra(EXPIRED_TEXT_KEY);
        if (!TextUtils.isEmpty(expiredText)) {
            final TextView expiredTextView = findViewById(R.id.password_expired_text);
            expiredTextView.setText(expiredText);
            expiredTextView.setVisibility(View.VISIBLE);
        }

        final ChangePasswordActivity me = this;
        mChangePasswordViewModel = ViewModelProviders.of(me).get(ChangePasswordViewModel.class);

        // Every auth token result, success or failure, goes to processDeviceTokenResult while the
        // activity is at least started.
        mChangePasswordViewModel.getAuthToken().observe(
                me,
                (result) -> {
                    me.processDeviceTokenResult(result);
                });

        mOldPasswordText = findViewById(R.id.current_password);
        // Each password field gets its own show and hide toggle button.
        PasswordToggleHelper.setupWithEditText(findViewById(R.id.show_current_password_button), mOldPasswordText);

        mPasswordText = findViewById(R.id.new_password);
        PasswordToggleHelper.setupWithEditText(findViewById(R.id.show_password_button), mPasswordText);

        final View lostPasswordTxtView = findViewById(R.id.lostPasswordTxtView);
        lostPasswordTxtView.setOnClickListener(
                (view) -> {
                    final Intent intent = new Intent(me, ForgotPasswordActivity.class);
                    startActivityForResult(intent, FORGOT_PASSWORD_REQUEST_CODE);
                });
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        getMenuInflater().inflate(R.menu.change_password, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        switch (item.getItemId()) {
            case R.id.change:
                changePassword();
                return true;

            case android.R.id.home:
                onBackPressed();
                return true;

            default:
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Hides the keyboard of whichever view has focus, then sends the request only when validate
     * passes. The result arrives later through the auth token observer.
     */
    private void changePassword() {
        ViewUtils.hideKeyboard(getCurrentFocus());

        if (validate()) {
            final String oldPassword = mOldPasswordText.getText().toString();
            final String newPassword = mPasswordText.getText().toString();

            mChangePasswordViewModel.changePassword(oldPassword, newPassword);
        }
    }

    /**
     * Only emptiness is checked here, old password first. The first empty field gets the error,
     * the focus and the keyboard, and no later field is checked.
     */
    private boolean validate() {
        final String oldPassword = mOldPasswordText.getText().toString();
        final String newPassword = mPasswordText.getText().toString();

        if (TextUtils.isEmpty(oldPassword)) {
            mOldPasswordText.setError(getString(R.string.ChangePasswordActivityPasswordEmpty));
            mOldPasswordText.requestFocus();
            ViewUtils.showKeyboard(mOldPasswordText);
            return false;
        }

        if (TextUtils.isEmpty(newPassword)) {
            mPasswordText.setError(mPasswordHelper.constructString());
            mPasswordText.requestFocus();
            ViewUtils.showKeyboard(mPasswordText);
            return false;
        }

        return true;
    }

    /**
     * On failure ErrorPresenter turns the result's exception into a presentable error for the
     * dialog, and the screen stays open.
     */
    private void processDeviceTokenResult(final ServiceResult<AuthToken> result) {
        if (result.isSuccessful()) {
            Toast.makeText(this, R.string.MainActivityStatusPasswordChanged, Toast.LENGTH_SHORT).show();
            finish();
        } else {
            final PresentableError errorString = ErrorPresenter.getError(this, result.getException());
            final ErrorDialogFragment errorDialogFragment = ErrorDialogFragment.newInstance(errorString);
            errorDialogFragment.show(getSupportFragmentManager(), ERROR_DIALOG_TAG);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        // Only RESULT_OK from the forgot-password screen finishes this one; a cancel or any other
        // code leaves it open.
        switch (requestCode) {
            case FORGOT_PASSWORD_REQUEST_CODE:
                switch(resultCode) {
                    case Activity.RESULT_OK:
                        finish();
                }
                break;
        }
    }
}
