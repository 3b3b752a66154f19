/*
 * Passes reconcile broadcasts on to a RequestAdapter and to the hosting FragmentActivity.
 * onReceive matches the intent action and routes progress, completion, error and authentication
 * events, and it ignores any other action. On completion it shows dialogs for device-state or
 * authorization failures. It may then show a portal reminder, queue a send-logs request, and
 * either email the next pending upload or start another reconcile. Completion and error both end
 * by asking the activity to enforce its screen lock, and subclasses supply the success handling
 * and the portal reminder.
 */
package com.cytario.prontoforms.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import androidx.fragment.app.FragmentActivity;

import com.cytario.forms.DataRecordMetadata;
import com.cytario.forms.manage.ApplicationManager;
import com.cytario.forms.manage.ApplicationStore;
import com.cytario.forms.manage.DeviceState;
import com.cytario.forms.manage.DeviceStateException;
import com.cytario.forms.manage.Progress;
import com.cytario.forms.manage.ReconcileRequest;
import com.cytario.forms.manage.Request;
import com.cytario.forms.manage.RequestAdapter;
import com.cytario.prontoforms.ErrorPresenter;
import com.cytario.prontoforms.PresentableError;
import com.cytario.prontoforms.R;
import com.cytario.prontoforms.UserSettings;

import java.util.List;

public abstract class ReconcileRequestReceiver extends BroadcastReceiver {

    private RequestAdapter mRequestAdapter;
    private FragmentActivity mActivity;

    public ReconcileRequestReceiver(FragmentActivity activity, RequestAdapter requestAdapter) {
        mActivity = activity;
        mRequestAdapter = requestAdapter;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String intentAction = intent.getAction();
        if ("prontoforms.intent.action.UPDATE_PROGRESS".equals(intentAction)) {
            onProgress(intent);
        } else if ("prontoforms.intent.action.REQUEST_COMPLETED".equals(intentAction)) {
            onRequestCompleted(intent);
        } else if ("prontoforms.intent.action.REQUEST_ERROR".equals(intentAction)) {
            onError(intent);
        } else if ("prontoforms.intent.action.AUTHENTICATED".equals(intentAction)) {
            onAuthenticated();
        }
    }

    public void onProgress(Intent intent) {
        Progress progress = intent.getParcelableExtra("prontoforms.extra.PROGRESS");
        mRequestAdapter.onProgress(progress);
    }

    public void onRequestCompleted(Intent intent) {
        // Runs before the outcome is examined, so the stored request is cleared and null progress
        // is passed to the adapter for success and failure alike.
        ApplicationManager.getInstance().setLastCompletedReconcileRequest(null);
        mRequestAdapter.onProgress(null);
        ReconcileRequest request = intent.getParcelableExtra("prontoforms.extra.REQUEST");
        if (request.isSuccessful()) {
            onRequestSuccessful(request);
        } else if (request.getException() instanceof DeviceStateException) {
            // Device-state failures pick one of three dialogs: a never-used device, or a past
            // device that is allowed to reactivate, gets a yes/no offer to reconcile that carries
            // whether the user started the request; any other state gets a plain error.
            DeviceState state = ((DeviceStateException) request.getException())
                    .getDeviceState();
            if (state.isNeverUsed()) {
                ReconcileVerifiedDialog dialog = ReconcileVerifiedDialog.newInstance(
                        R.string.DeviceStateNewDeviceMessage, request.isUserInitiated());
                DialogUtils.show(mActivity.getSupportFragmentManager(), dialog, "reconcileverified");
            } else if (state.isPast() && state.isDeviceAllowedReactivate()) {
                ReconcileVerifiedDialog dialog = ReconcileVerifiedDialog.newInstance(
                        R.string.DeviceStateReactivateMessage, request.isUserInitiated());
                DialogUtils.show(mActivity.getSupportFragmentManager(), dialog, "reconcileverified");
            } else {
                BasicDialog dialog = BasicDialog.newInstance(R.string.DeviceStateErrorMessage);
                DialogUtils.show(mActivity.getSupportFragmentManager(), dialog, "stateerror");
            }
        } else if (ErrorPresenter.isServerError(request.getException(), "UnauthorizedAccess")) {
            DialogUtils.show(mActivity.getSupportFragmentManager(),
                    NotAuthorizedDialog.newInstance(), "not_authorized");
        }

        // The flag is cleared only after the reminder is shown, so the reminder appears once per
        // recorded successful upload; with the reminder setting off, the flag stays set.
        if (UserSettings.getInstance().isUploadSuccessful() && UserSettings.getInstance().getPortalReminder()) {
            showPortalReminderDialog();
            UserSettings.getInstance().clearUploadSuccessful();
        }

        // These follow-up steps run after failures as well as successes, because they depend only
        // on the request's own flags.
        if (request.isSendLogsRequested()) {
            Request sendLogsRequest = new Request.SendLogs(true);
            sendLogsRequest.setUserInitiated(request.isUserInitiated());
            ApplicationManager.getInstance().processRequest(sendLogsRequest);
        }

        if (request.isSendOutboxItemsRequired()) {
            //Check for next email to send
            List<DataRecordMetadata> uploads = ApplicationStore.getInstance().getUploads();
            // Pending uploads are handled one at a time, starting with the first in the list, and
            // a new reconcile starts only when none remain. Hosts other than MainActivity and
            // HomeActivity send nothing.
            if(!uploads.isEmpty()) {
                if (mActivity instanceof MainActivity) {
                    DataRecordMetadata dataRecordMetadata = uploads.get(0);
                    ((MainActivity) mActivity).startEmailRequest(dataRecordMetadata, true,
                            request.isUserInitiated());
                } else if (mActivity instanceof HomeActivity) {
                    ((HomeActivity) mActivity).startEmailRequest(uploads.get(0),
                            request.isUserInitiated());
                }
            } else {
                reconcile(request.isUserInitiated());
            }
        }

        enforceScreenLock();
    }

    /**
     * Starts a fresh reconcile that keeps the user-initiated flag of the request that just
     * completed.
     */
    private void reconcile(boolean userInitiated) {
        ReconcileRequest reconcileRequest = new ReconcileRequest.Reconcile();
        reconcileRequest.setUserInitiated(userInitiated);
        ApplicationManager.getInstance().processRequest(reconcileRequest);
    }

    public abstract void onRequestSuccessful(ReconcileRequest request);

    public abstract void showPortalReminderDialog();

    public void onError(Intent intent) {
        // The extra is cast to PresentableError, so the sender must put one under this key.
        mRequestAdapter.onError((PresentableError) intent.getParcelableExtra("prontoforms.extra.ERROR"));
        enforceScreenLock();
    }

    public void onAuthenticated() {
        mRequestAdapter.onAuthenticated();
    }

    /**
     * Does nothing unless the activity implements ScreenLockProtectedActivity.
     */
    void enforceScreenLock() {
        if (mActivity instanceof ScreenLockProtectedActivity) {
            ((ScreenLockProtectedActivity) mActivity).enforceScreenLock();
        }
    }
}
