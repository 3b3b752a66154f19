/*
 * Keeps one process-wide instance that runs one Request at a time on a RequestHandlerTask and
 * hands reconcile requests to ReconcileService, while passing errors and reconcile progress to at
 * most one RequestListener. When no listener is registered, the current error, the reconcile
 * progress and the last finished request stay in fields. They are replayed when a listener
 * registers or when checkPendingResults or checkPendingError runs. The task reports back through
 * requestComplete, which frees the slot for new requests, reacts to success or failure, and then
 * notifies the listener or stores the result. initialize must run before getInstance returns
 * anything but null.
 */
package com.cytario.forms.manage;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.widget.Toast;

import androidx.test.espresso.idling.CountingIdlingResource;

import com.microsoft.appcenter.crashes.Crashes;
import com.cytario.forms.DataRecordMetadata;
import com.cytario.forms.User;
import com.cytario.prontoforms.ErrorPresenter;
import com.cytario.prontoforms.NonFatalException;
import com.cytario.prontoforms.PresentableError;
import com.cytario.prontoforms.RestrictionSettings;
import com.cytario.prontoforms.UserSettings;
import com.cytario.prontoforms.api.models.supportinfo.SupportInfo;
import com.cytario.prontoforms.common.utils.LogUtils;
import com.cytario.prontoforms.ui.ChangePasswordActivity;
import com.cytario.prontoforms.utils.NotificationUtils;

import org.slf4j.event.Level;

/**
 * Coordinates request handling, error and progress reporting to the registered listener, and the
 * `Reconcile` synchronization process.
 */
public final class ApplicationManager {

    private final Context mApplicationContext;

    /**
     * Set only by initialize, so getInstance returns null until that has been called.
     */
    private static ApplicationManager instance;

    /**
     * Each call builds a new manager, and its constructor immediately submits an Initialize
     * request.
     */
    public static void initialize(Context applicationContext) {
        instance = new ApplicationManager(applicationContext);
    }
    public static ApplicationManager getInstance() {
        return instance;
    }


    private final ApplicationStore store;
    private final UserSettings userSettings;

    /**
     * Non-null while a task exists; isRunning and processRequest use it to allow only one Request
     * at a time.
     */
    private RequestHandlerTask currentTask;
    private Reconciler reconciler;
    private RequestListener listener;
    /**
     * Result held for a listener that has not registered yet; checkPendingResults delivers it once
     * and clears it.
     */
    private Request lastCompletedRequest;
    /**
     * Reconcile result waiting to be broadcast by checkPendingResults; requestComplete and the
     * broadcast both clear it.
     */
    private ReconcileRequest mLastCompletedReconcileRequest;
    private PresentableError error;
    private Progress progress;

    /**
     * Runs in this order: settings and store, log level listener, reconciler, then the Initialize
     * request, which goes through processRequest.
     */
    public ApplicationManager(Context applicationContext) {
        //NOTE: Never put any activity or specific application context into this
        // singleton as it is a global resource and will prevent the memory from
        // being released when the application restarts.
        mApplicationContext = applicationContext.getApplicationContext();
        store = ApplicationStore.getInstance();
        userSettings = UserSettings.getInstance();
        // Keeps the root log level matched to later changes of the setting; the current level is
        // set at the end of the constructor.
        userSettings.registerLogLevelChangedListener(
                () -> LogUtils.setRootLevel(userSettings.getLogLevel())
        );
        reconciler = new Reconciler();
        reconciler.setRestrictionSettings(
                RestrictionSettings.getInstance(applicationContext)
        );
        processRequest(new Request.Initialize());
        LogUtils.setRootLevel(userSettings.getLogLevel());
        mIdlingResource = new CountingIdlingResource("GLOBAL_IDLING_RESOURCE");
    }

    public boolean isRunning() {
        return (currentTask != null) && currentTask.isRunning();
    }

    /**
     * Returns false when there is no active network; otherwise logs the network type and subtype
     * and reports whether that network is connected.
     */
    public boolean isConnected() {
        ConnectivityManager connectivityManager =
                (ConnectivityManager) mApplicationContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();

        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();

        if (activeNetworkInfo == null) {
            return false;
        }
        Level logLevel = Level.INFO;
        String networkType =networkInfo.getTypeName();
        String networkSubtype =networkInfo.getSubtypeName();
        LogUtils.log(ApplicationManager.class, logLevel, "Network Connection Detected: " + networkType + "  Subtype:" + networkSubtype);
        return activeNetworkInfo.isConnected();
    }

    public User getUser() {
        return new User(userSettings.getUsername(), userSettings.getToken());
    }

    /**
     * Tries stored support info first, then the info held in user settings, and falls back to a
     * new SupportInfo, so the result is never null.
     */
    public SupportInfo getSupportInfo() {
        SupportInfo supportInfo = store.readSupportInfo();
        if (supportInfo != null) {
            Level logLevel = Level.INFO;
            LogUtils.log(ApplicationManager.class, logLevel, "Using items list contact info: " + supportInfo.getIdentifier());
            return supportInfo;
        }
        supportInfo = userSettings.getSupportInfo();
        if (supportInfo != null) {
            Level logLevel = Level.INFO;
            LogUtils.log(ApplicationManager.class, logLevel, "Using register contact info: " + supportInfo.getIdentifier());
            return supportInfo;
        }
        LogUtils.log(ApplicationManager.class, Level.INFO, "Using local contact info.");
        return new SupportInfo();
    }


    /**
     * A null request, or any request made while a task is running, is dropped without being
     * queued. Discard requests leave the shown error in place; every other request clears it
     * first.
     */
    public void processRequest(Request request) {
        if (!isRunning() && (request != null)) {
            if (!(request instanceof Request.Discard)) {
                updateError(null);
            }
            currentTask = new RequestHandlerTask(this, store, reconciler);
            currentTask.execute(request);
        }
    }

    /**
     * Reconcile requests skip the isRunning check and always go to ReconcileService. startService
     * throws IllegalStateException when the app may not start background services; on Android O
     * and later the service is then started as a foreground service, and on older versions the
     * failure is logged and reported as non-fatal.
     */
    public void processRequest(ReconcileRequest request) {
        updateError(null);

        Intent intent = ReconcileService.makeIntent(mApplicationContext, request);

        try {
            mApplicationContext.startService(intent);
        } catch (IllegalStateException ex) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                mApplicationContext.startForegroundService(intent);
            } else {
                LogUtils.log(ApplicationManager.class, Level.ERROR, "Application is in a state where the service can not be started", ex);
                Crashes.trackError(new NonFatalException("Application is in a state where the service can not be started", ex));
            }
        }
    }

    public void requestComplete(Request request) {
        // The task has finished its work, so a request made from here on (such as a retry) runs.
        currentTask = null;
        // Success and failure handling runs before the listener is told, so a retry from
        // onRequestFailure starts while currentTask is already null.
        if (request.isSuccessful()) {
            onRequestSuccessful(request);
        } else {
            onRequestFailure(request);
        }

        // Clear out progress and last completed reconcile
        setReconcileProgress(null);
        mLastCompletedReconcileRequest = null;

        if (listener == null) {
            // No connected activity, hold on to the last result until its reconnected
            lastCompletedRequest = request instanceof Request.Initialize ? null : request;
        } else {
            listener.onRequestComplete(request);
            lastCompletedRequest = null;
        }
    }

    /**
     * Writes the setting only when it differs from the stored value.
     */
    public void setDeviceRegistered(boolean registered) {
        if (userSettings.isDeviceRegistered() != registered) {
            userSettings.setDeviceRegistered(registered);
        }
    }

    /**
     * A reconcile starts only when the flag changes from false to true; setting true again while
     * it is already true does nothing.
     */
    public void setReconcileRequired(boolean required) {
        if (userSettings.isReconcileRequired() != required) {
            userSettings.setReconcileRequired(required);
            if (required) {
                handleReconcileRequired();
            }
        }
    }

    /**
     * Replaces any earlier listener without notifying it, then replays the stored error and
     * progress so the new listener shows the current state.
     */
    public void registerRequestListener(RequestListener requestListener) {
        listener = requestListener;
        updateError(error);
        setReconcileProgress(progress);
    }

    /**
     * Only the currently registered listener can unregister. It is told to clear its progress and
     * error first; the fields keep their values, so a later registration replays them.
     */
    public void unregisterRequestListener(RequestListener requestListener) {
        if (listener == requestListener) {
            requestListener.onProgress(null);
            requestListener.onError(null);
            listener = null;
        }
    }

    /**
     * Drops any held Request result, so only this reconcile result is left pending for
     * checkPendingResults.
     */
    public void setLastCompletedReconcileRequest(ReconcileRequest lastReconcileRequest) {
        lastCompletedRequest = null;
        mLastCompletedReconcileRequest = lastReconcileRequest;
    }

    public boolean isLastRequestPasswordExpired() {
        return mLastCompletedReconcileRequest != null &&
                mLastCompletedReconcileRequest.isPasswordExpired();
    }

    /**
     * With a listener it delivers the held request result, starts a reconcile if one is required,
     * and clears notifications. The reconcile result is broadcast whether or not a listener
     * exists, then cleared so it is sent only once.
     */
    public void checkPendingResults() {
        if (listener != null) {
            if (lastCompletedRequest != null) {
                listener.onRequestComplete(lastCompletedRequest);
                lastCompletedRequest = null;
            }
            handleReconcileRequired();
            NotificationUtils.clearNotifications(getContext());
        }
        if (mLastCompletedReconcileRequest != null) {
            ReconcileService.broadcastRequestCompleted(mApplicationContext, mLastCompletedReconcileRequest);

            mLastCompletedReconcileRequest = null;
        }
    }

    /**
     * The error is stored even with no listener, so registration replays it. When the user is not
     * authenticated the error is marked modal; the flag is set on the object itself, so it stays
     * modal when replayed later.
     */
    public void updateError(final PresentableError error) {
        this.error = error;
        if (listener != null) {
            if (error != null) {
                error.isModal = error.isModal || !userSettings.isAuthenticated();
            }
            listener.onError(error);
        }
    }

    public Context getContext() {
        return mApplicationContext;
    }

    /**
     * Stores the error without telling the listener; checkPendingError or a new registration
     * delivers it.
     */
    public void setError(final PresentableError error) {
        this.error = error;
    }

    /**
     * A null exception is ignored, so the current error is not cleared; otherwise ErrorPresenter
     * turns it into a presentable error.
     */
    @SuppressWarnings("WeakerAccess")
    public void setExceptionError(Exception e) {
        if (e != null) {
            updateError(ErrorPresenter.getError(mApplicationContext, e));
        }
    }

    /**
     * Unlike updateError, this delivers the error once and then forgets it.
     */
    public void checkPendingError() {
        if ( error != null && listener != null ) {
            listener.onError(error);
            error = null;
        }
    }

    /**
     * Sends null and then the saved progress, so the listener gets a reset followed by the current
     * value; with nothing saved, only the null is sent.
     */
    public void updateReconcileProgress() {
        Progress copy = progress;

        setReconcileProgress(null);
        if (copy!= null) {
            setReconcileProgress(copy);
        }
    }

    /**
     * Saves without notifying; a non-null value makes isReconcileInProgress return true.
     */
    public void saveReconcileProgress(Progress progress) {
        this.progress = progress;
    }

    public boolean isReconcileInProgress() {
        return progress != null;
    }

    public void setReconcileProgress(Progress progress) {
        saveReconcileProgress(progress);
        if ( listener != null ) {
            listener.onProgress(progress);
        }
    }

    public void showSettings() {
        if (listener != null) {
            listener.onRequestSettings();
        }
    }

    public DataRecordMetadata getOpenForm() {
        return store.getOpenForm();
    }

    /**
     * Automatic reconciles are marked as not user-initiated and are skipped while an upgrade is
     * required.
     */
    private void handleReconcileRequired() {
        if (userSettings.isReconcileRequired() && !userSettings.isUpgradeRequired()) {
            ReconcileRequest reconcile = new ReconcileRequest.Reconcile();
            reconcile.setUserInitiated(false);
            processRequest(reconcile);
        }
    }

    /**
     * After Initialize, a reconcile starts only when both an upgrade is required and the user is
     * authenticated. A successful Reset clears user settings and account details.
     */
    private void onRequestSuccessful(Request request) {
        if (request instanceof Request.Initialize) {
            if (userSettings.isUpgradeRequired()) {
                if (userSettings.isAuthenticated()) {
                    processRequest(new ReconcileRequest.Reconcile());
                }
            }
        } else if (request instanceof Request.ForgotPassword) {
            Toast.makeText(getContext(), ((Request.ForgotPassword) request).getMessage(), Toast.LENGTH_LONG).show();
        } else if (request instanceof Request.Reset) {
            userSettings.reset(mApplicationContext);
            new AccountDetailsDAO().reset();
        }
    }

    /**
     * A UserDeviceNotFound error while the device counts as registered marks it unregistered and
     * resubmits the same request; if that retry fails the same way, the flag is now false, so it
     * does not loop. An expired password opens the change password screen with
     * FLAG_ACTIVITY_NEW_TASK, which Android needs when starting an activity from the application
     * context.
     */
    private void onRequestFailure(Request request) {
        Exception e = request.getException();
        if (e != null && e instanceof ServerException) {
            if ("UserDeviceNotFound".equals(((ServerException) e).getType())
                && userSettings.isDeviceRegistered()) {
                userSettings.setDeviceRegistered(false);
                processRequest(request); // Just reregister this device and take another pass at the request.
                return;
            }

            if (ErrorPresenter.isServerError(request.getException(), "UserDevicePasswordExpired")) {
                Intent changePasswordIntent = ChangePasswordActivity.makeExpiredIntent(getContext());
                changePasswordIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                getContext().startActivity(changePasswordIntent);
                return;
            }
        }

        // DeviceStateException and UnauthorizedAccess failures show no error. A null exception
        // also shows none, because setExceptionError ignores null.
        if (!(e instanceof DeviceStateException) && !ErrorPresenter.isServerError(request.getException(), "UnauthorizedAccess")) {
            setExceptionError(e);
        }
    }

    public CountingIdlingResource getIdlingResource() {
        return mIdlingResource;
    }

    //We only instantiate this once, as a singleton, so it's safe to
    //create it here and pass it all over the app.
    private CountingIdlingResource mIdlingResource;
}
