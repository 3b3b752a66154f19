/*
 * Hosts the account preferences screen: on first creation it adds an AccountPreferenceFragment to
 * the container, and after recreation it looks up the restored one. While resumed it listens for
 * request completions and reconcile broadcasts, and uses them to refresh the fragment's summaries,
 * open the change-password screen when a reconcile reports an expired password, or show the portal
 * reminder dialog. Listeners are registered in onResume and removed in onPause, so callbacks reach
 * the fragment only while the activity is in the foreground. The activity is also the callback
 * target for the reconcile-verified and portal reminder dialogs.
 */
package com.cytario.prontoforms.ui.preferences;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.cytario.forms.manage.ApplicationManager;
import com.cytario.forms.manage.ReconcileRequest;
import com.cytario.forms.manage.Request;
import com.cytario.forms.manage.RequestAdapter;
import com.cytario.prontoforms.R;
import com.cytario.prontoforms.UserSettings;
import com.cytario.prontoforms.ui.BaseActivity;
import com.cytario.prontoforms.ui.ChangePasswordActivity;
import com.cytario.prontoforms.ui.DialogUtils;
import com.cytario.prontoforms.ui.PasscodeProtectedLifecycleObserver;
import com.cytario.prontoforms.ui.PortalReminderDialog;
import com.cytario.prontoforms.ui.PortalReminderPromptDialog;
import com.cytario.prontoforms.ui.ReconcileRequestReceiver;
import com.cytario.prontoforms.ui.ReconcileVerifiedDialog;

public class AccountPreferenceActivity extends BaseActivity implements ReconcileVerifiedDialog.ReconcileListener, PortalReminderDialog.onPortalReminderListener {

    private static final String PORTAL_REMINDER_DIALOG_TAG = "PORTAL_REMINDER_DIALOG_TAG";
    private static final String PORTAL_REMINDER_PROMPT_DIALOG_TAG = "PORTAL_REMINDER_PROMPT_DIALOG_TAG";
    private AccountPreferenceFragment mAccountPreferenceFragment;
    private RequestAdapter mRequestAdapter;
    private BroadcastReceiver mReconcileReceiver;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Ties passcode protection to this activity's lifecycle events.
        getLifecycle().addObserver(new PasscodeProtectedLifecycleObserver(this));
        setContentView(R.layout.activity_preference);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // A null bundle means a fresh start, so the fragment must be added here; after recreation
        // the fragment manager restores it, and adding it again would stack a duplicate.
        if (savedInstanceState == null) {
            mAccountPreferenceFragment = new AccountPreferenceFragment();
            FragmentManager manager = getSupportFragmentManager();
            FragmentTransaction transaction = manager.beginTransaction();
            transaction.add(R.id.container_fragment, mAccountPreferenceFragment);
            transaction.commit();
        }
        else {
            // The field has to be re-read from the container, or the request callbacks below would
            // call methods on a null field after recreation.
            mAccountPreferenceFragment = (AccountPreferenceFragment) getSupportFragmentManager().findFragmentById(R.id.container_fragment);
        }
        //Respond to request completion
        mRequestAdapter = new RequestAdapter(this) {
            @Override
            public void onRequestComplete(Request request) {
                // Requests that carry an exception are ignored. An account-detail update passes
                // its updated user info so only the changed summary is rewritten, and any other
                // successful request refreshes every summary.
                if (request.getException() == null) {
                    if (request instanceof Request.UpdateAccountDetails) {
                        mAccountPreferenceFragment.updateChangedSummary(request.getUpdatedUserInfo());
                    }
                    else {
                        mAccountPreferenceFragment.updateSummaries();
                    }
                }
            }
        };

        mReconcileReceiver = new ReconcileRequestReceiver(this, mRequestAdapter) {
            @Override
            public void onRequestSuccessful(ReconcileRequest request) {
                // Only full reconcile requests are checked for an expired password; other
                // reconcile request types do nothing on success.
                if (request instanceof ReconcileRequest.Reconcile) {
                    //Show change password activity if password expired
                    if (request.isPasswordExpired()) {
                        Intent changePasswordIntent = ChangePasswordActivity.makeExpiredIntent(AccountPreferenceActivity.this);
                        startActivity(changePasswordIntent);
                    }
                }
            }

            @Override
            public void showPortalReminderDialog() {
                // The tag given here is what onPortalReminderDismissed uses to find and replace
                // this dialog.
                DialogUtils.showAllowingStateLoss(getSupportFragmentManager(), PortalReminderDialog.newInstance(), PORTAL_REMINDER_DIALOG_TAG);
            }
        };

    }

    @Override
    protected void onResume() {
        super.onResume();

        ApplicationManager manager = ApplicationManager.getInstance();

        // Paired with the unregister call in onPause, so the adapter only receives completions
        // while the screen is resumed.
        manager.registerRequestListener(mRequestAdapter);

        IntentFilter filter = new IntentFilter();
        filter.addAction("prontoforms.intent.action.UPDATE_PROGRESS");
        filter.addAction("prontoforms.intent.action.REQUEST_COMPLETED");
        filter.addAction("prontoforms.intent.action.REQUEST_ERROR");

        // The receiver hears these three actions only through the local broadcast manager, and
        // only between onResume and onPause.
        LocalBroadcastManager.getInstance(this).registerReceiver(mReconcileReceiver, filter);

        // These checks run only after both listeners are registered, so whatever they report has a
        // listener to reach.
        manager.checkPendingResults();
        manager.checkPendingError();
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Mirrors the registrations in onResume, so no broadcast or request callback reaches the
        // fragment while the activity is paused.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mReconcileReceiver);
        ApplicationManager manager = ApplicationManager.getInstance();
        manager.unregisterRequestListener(mRequestAdapter);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Override the default behaviour for the home button
        if (id == android.R.id.home) {
            // Makes the toolbar's up arrow behave the same as the back button.
            onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onStartReconcile(boolean userInitiated) {
        ReconcileRequest.Reconcile reconcile = new ReconcileRequest.Reconcile();
        // This is the reconcile-verified dialog's callback, so the request is marked as confirmed
        // by the user and also records whether the user started it.
        reconcile.setUserConfirmed(true);
        reconcile.setUserInitiated(userInitiated);
        ApplicationManager.getInstance().processRequest(reconcile);
    }

    @Override
    public void onPortalReminderDismissed() {
        // If the first upload is not confirmed, dismissing the reminder just closes it and no
        // prompt follows.
        if (UserSettings.getInstance().isFirstUploadConfirmed()) {
            //Replace the reminder dialog with the prompt dialog
            DialogUtils.replace(getSupportFragmentManager(), PortalReminderPromptDialog.newInstance(), PORTAL_REMINDER_DIALOG_TAG, PORTAL_REMINDER_PROMPT_DIALOG_TAG);
        }
    }
}
