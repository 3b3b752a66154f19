/*
 * Hosts the settings screen: it shows the preference fragment and acts as the listener for dialogs
 * that need an activity, either forwarding the result to the fragment or starting work through
 * ApplicationManager. A RequestAdapter and a ReconcileRequestReceiver are built once in onCreate
 * and exist for the whole activity. They are only hooked up between onResume and onPause: the
 * adapter to ApplicationManager's request listeners, and the receiver to local broadcasts about
 * progress, completion and errors. So request outcomes reach this screen only while it is in the
 * foreground.
 */
package com.cytario.prontoforms.ui.preferences;

import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.cytario.forms.manage.ApplicationManager;
import com.cytario.forms.manage.ReconcileRequest;
import com.cytario.forms.manage.Request;
import com.cytario.forms.manage.RequestAdapter;
import com.cytario.prontoforms.R;
import com.cytario.prontoforms.UserSettings;
import com.cytario.prontoforms.ui.ChangePasswordActivity;
import com.cytario.prontoforms.ui.DialogUtils;
import com.cytario.prontoforms.ui.PortalReminderDialog;
import com.cytario.prontoforms.ui.PortalReminderPromptDialog;
import com.cytario.prontoforms.ui.ReconcileRequestReceiver;
import com.cytario.prontoforms.ui.ReconcileVerifiedDialog;
import com.cytario.prontoforms.ui.ScreenLockProtectedActivity;

public class ProntoFormsPreferenceActivity extends ScreenLockProtectedActivity implements CustomPhotoQualityDialog.Listener, ReconcileVerifiedDialog.ReconcileListener, PortalReminderDialog.onPortalReminderListener, ResetDialog.Listener {

    private static final String PORTAL_REMINDER_DIALOG_TAG = "PORTAL_REMINDER_DIALOG_TAG";
    private static final String PORTAL_REMINDER_PROMPT_DIALOG_TAG = "PORTAL_REMINDER_PROMPT_DIALOG_TAG";

    private RequestAdapter mRequestAdapter;
    private BroadcastReceiver mReconcileReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_preference);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // After recreation the FragmentManager restores the fragment under the same tag, so adding
        // it again would create a second copy; the tag lookups in the dialog callbacks below
        // depend on this single instance.
        if (savedInstanceState == null) {
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.add(R.id.container_fragment, new ProntoFormsPreferenceFragment(), ProntoFormsPreferenceFragment.class.getSimpleName());
            ft.commit();
        }

        // Passed to both ApplicationManager and the reconcile receiver, so both listening paths
        // feed one handler.
        mRequestAdapter = new RequestAdapter(this) {
            @Override
            public void onRequestComplete(Request request) {
                // Only a successful login-token request that carries no additional info shows the
                // error dialog; failed requests and requests with info are ignored here.
                if (request instanceof Request.LoginToken && request.isSuccessful() && request.getAdditionalInfo() == null) {
                    LoginTokenErrorDialog.newInstance().show(getSupportFragmentManager(), LoginTokenErrorDialog.class.getSimpleName());
                }
            }
        };

        // Handles only what this screen adds on top of ReconcileRequestReceiver: an
        // expired-password redirect and the portal reminder dialog.
        mReconcileReceiver = new ReconcileRequestReceiver(this, mRequestAdapter) {
            @Override
            public void onRequestSuccessful(ReconcileRequest request) {
                // Other request types, and reconciles whose password has not expired, start
                // nothing.
                if (request instanceof ReconcileRequest.Reconcile && request.isPasswordExpired()) {
                    startActivity(ChangePasswordActivity.makeExpiredIntent(ProntoFormsPreferenceActivity.this));
                }
            }

            @Override
            public void showPortalReminderDialog() {
                // The dialog is tagged so onPortalReminderDismissed can find and replace it later.
                DialogUtils.showAllowingStateLoss(getSupportFragmentManager(), PortalReminderDialog.newInstance(), PORTAL_REMINDER_DIALOG_TAG);
            }
        };
    }

    @Override
    public void onResume() {
        super.onResume();
        ApplicationManager applicationManager = ApplicationManager.getInstance();
        applicationManager.registerRequestListener(mRequestAdapter);
        IntentFilter filter = new IntentFilter();
        filter.addAction("prontoforms.intent.action.UPDATE_PROGRESS");
        filter.addAction("prontoforms.intent.action.REQUEST_COMPLETED");
        filter.addAction("prontoforms.intent.action.REQUEST_ERROR");
        LocalBroadcastManager.getInstance(this).registerReceiver(mReconcileReceiver, filter);
        // These pending checks run only after the listener and receiver are registered, so
        // anything they report arrives while both are in place.
        applicationManager.checkPendingResults();
        applicationManager.checkPendingError();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Undoes both registrations from onResume, so no request callbacks or broadcasts reach the
        // screen while it is paused.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mReconcileReceiver);
        ApplicationManager.getInstance().unregisterRequestListener(mRequestAdapter);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Looks up the fragment by the tag it was added with in onCreate and passes the quality on, so
     * the fragment's summary logic handles values chosen in the custom dialog.
     */
    @Override
    public void onPhotoQualityChanged(String saveQuality) {
        ((ProntoFormsPreferenceFragment) getSupportFragmentManager().findFragmentByTag(
                ProntoFormsPreferenceFragment.class.getSimpleName())).onPhotoQualityChanged(saveQuality);
    }

    /**
     * Passes the reset confirmation to the fragment, which sets the activity result and finishes.
     */
    @Override
    public void onReset() {
        ((ProntoFormsPreferenceFragment) getSupportFragmentManager().findFragmentByTag(
                ProntoFormsPreferenceFragment.class.getSimpleName())).onReset();
    }

    @Override
    public void onStartReconcile(boolean confirm) {
        // Builds a reconcile request marked as user-confirmed and hands it to ApplicationManager
        // to run.
        ReconcileRequest request = new ReconcileRequest.Reconcile();
        request.setUserConfirmed(true);
        ApplicationManager.getInstance().processRequest(request);
    }

    @Override
    public void onPortalReminderDismissed() {
        UserSettings userSettings = UserSettings.getInstance();
        // The follow-up prompt appears only once the first upload is confirmed; in that case it
        // replaces the reminder dialog found by its tag, and otherwise dismissing the reminder
        // ends the flow.
        if (userSettings.isFirstUploadConfirmed()) {
            FragmentManager fm = getSupportFragmentManager();
            DialogFragment fragment = PortalReminderPromptDialog.newInstance();
            DialogUtils.replace(fm, fragment, PORTAL_REMINDER_DIALOG_TAG, PORTAL_REMINDER_PROMPT_DIALOG_TAG);
        }
    }
}
