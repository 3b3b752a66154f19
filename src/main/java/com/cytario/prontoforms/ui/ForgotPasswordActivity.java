/*
 * Screen where the user enters an email address to ask for a password reset. The address is
 * checked locally and then sent as a ForgotPassword request through the shared ApplicationManager.
 * Request results and the local request broadcasts are received only between onResume and onPause;
 * results that arrive meanwhile are pulled in onPostResume. A successful reset request closes the
 * screen. Reconcile broadcasts can show a portal reminder dialog, which may be followed by a
 * prompt dialog.
 */
package com.cytario.prontoforms.ui;

import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.cytario.forms.manage.ApplicationManager;
import com.cytario.forms.manage.ReconcileRequest;
import com.cytario.forms.manage.Request;
import com.cytario.forms.manage.RequestAdapter;
import com.cytario.prontoforms.R;
import com.cytario.prontoforms.RestrictionSettings;
import com.cytario.prontoforms.UserSettings;
import com.cytario.prontoforms.utils.ValidationUtils;

public class ForgotPasswordActivity extends BaseActivity implements ReconcileVerifiedDialog.ReconcileListener,
        PortalReminderDialog.onPortalReminderListener {

    private static final String PORTAL_REMINDER_DIALOG_TAG = "PORTAL_REMINDER_DIALOG_TAG";
    private static final String PORTAL_REMINDER_PROMPT_DIALOG_TAG = "PORTAL_REMINDER_PROMPT_DIALOG_TAG";

    private RequestAdapter mFormsManagerRequestAdapter;
    private BroadcastReceiver mReconcileReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forgot_password);

        final String supportEmail = getString(R.string.support_email);
        final String supportPhoneNumber = getString(R.string.support_phone_number);

        TextView helpText = findViewById(R.id.help_text);
        helpText.setText(getString(R.string.ForgotPasswordActivityInfoText, supportEmail, supportPhoneNumber));
        // When copying is restricted, the help text cannot be selected, so the support contact
        // details cannot be copied out.
        if (!RestrictionSettings.getInstance(this).canCopy()) {
            helpText.setTextIsSelectable(false);
        }

        mFormsManagerRequestAdapter = new RequestAdapter(this) {
            @Override
            public void onRequestComplete(Request request) {
                // Only a ForgotPassword request with no exception that reports success closes the
                // screen; every other completed request is ignored here.
                if (request instanceof Request.ForgotPassword && request.getException() == null
                        && request.isSuccessful()) {
                    // getCallingActivity is non-null only when this screen was started for a
                    // result, so RESULT_OK is set just for such callers.
                    if (getCallingActivity() != null) {
                        setResult(RESULT_OK);
                    }
                    finish();
                }
            }
        };

        mReconcileReceiver = new ReconcileRequestReceiver(this, mFormsManagerRequestAdapter){
            @Override
            public void showPortalReminderDialog() {
                // The state-loss variant lets the dialog be shown even if the broadcast arrives
                // after the activity state was saved.
                DialogUtils.showAllowingStateLoss(
                        getSupportFragmentManager(),
                        PortalReminderDialog.newInstance(),
                        PORTAL_REMINDER_DIALOG_TAG
                );
            }

            // A successful reconcile needs no action on this screen.
            @Override
            public void onRequestSuccessful(ReconcileRequest request) {
            }
        };

        Button mSendButton = findViewById(R.id.send_button);
        mSendButton.setOnClickListener(view -> forgotPassword());
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The listener is added here and removed in onPause, so request results reach this screen
        // only while it is in the foreground.
        ApplicationManager.getInstance().registerRequestListener(mFormsManagerRequestAdapter);

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("prontoforms.intent.action.UPDATE_PROGRESS");
        intentFilter.addAction("prontoforms.intent.action.REQUEST_COMPLETED");
        intentFilter.addAction("prontoforms.intent.action.REQUEST_ERROR");

        // The three actions registered below are the progress, completion and error broadcasts
        // that ReconcileRequestReceiver handles.
        LocalBroadcastManager.getInstance(this).registerReceiver(mReconcileReceiver, intentFilter);
    }

    @Override
    public void onPostResume() {
        super.onPostResume();
        // Results and errors that came in while the listener was unregistered are delivered now
        // that it is registered again.
        ApplicationManager.getInstance().checkPendingResults();
        ApplicationManager.getInstance().checkPendingError();
    }

    @Override
    protected void onPause() {
        // Both registrations made in onResume are undone before super.onPause, so no callback
        // reaches a paused activity.
        LocalBroadcastManager.getInstance(this)
                .unregisterReceiver(mReconcileReceiver);

        ApplicationManager.getInstance().unregisterRequestListener(mFormsManagerRequestAdapter);
        super.onPause();
    }

    private void forgotPassword() {
        EditText emailField = findViewById(R.id.email);
        String email = emailField.getText().toString();

        // Empty input is rejected first; otherwise the address must pass ValidationUtils.isEmail.
        // On failure the field shows an error and takes focus, and nothing is sent.
        if (TextUtils.isEmpty(email) || !ValidationUtils.isEmail(email)) {
            emailField.setError(getString(R.string.ForgotPasswordActivityEmailIncorrect));
            emailField.requestFocus();
        } else {
            ViewUtils.hideKeyboard(emailField);
            Request request = new Request.ForgotPassword();
            // The address travels to the request as its additional info.
            request.setAdditionalInfo(email);
            ApplicationManager.getInstance().processRequest(request);
        }
    }

    @Override
    public void onStartReconcile(boolean isUserRequest) {
        ReconcileRequest reconcileRequest = new ReconcileRequest.Reconcile();
        // Starting a reconcile from the dialog always counts as user-confirmed; only the
        // user-initiated flag comes from the caller.
        reconcileRequest.setUserConfirmed(true);
        reconcileRequest.setUserInitiated(isUserRequest);
        ApplicationManager.getInstance().processRequest(reconcileRequest);
    }

    @Override
    public void onPortalReminderDismissed() {
        // The follow-up prompt appears only after the first upload was confirmed. It replaces the
        // reminder dialog found by its tag.
        if (UserSettings.getInstance().isFirstUploadConfirmed()) {
            DialogUtils.replace(
                    getSupportFragmentManager(),
                    PortalReminderPromptDialog.newInstance(),
                    PORTAL_REMINDER_DIALOG_TAG,
                    PORTAL_REMINDER_PROMPT_DIALOG_TAG
            );
        }
    }
}
