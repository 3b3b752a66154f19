/*
 * Runs reconcile requests inside a foreground service. Each start command queues its request on a
 * shared single-thread executor, and the task registers the device if needed, swaps a stored
 * password for a token and applies the server's device state and forced actions. It then uploads
 * data records, downloads form definitions and fetches the sent list. The service is also the
 * Reconciler's event listener, so upload and download steps call back here and share the index and
 * total counters used for progress text. Progress, removed items, errors, authentication and
 * completion go out as local broadcasts. Upload success callbacks are recorded by data record id
 * before uploading and are consumed when that record completes.
 */
package com.cytario.forms.manage;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.IBinder;
import android.text.TextUtils;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.microsoft.appcenter.crashes.Crashes;
import com.cytario.forms.DataRecordMetadata;
import com.cytario.forms.FormDefinitionMetadata;
import com.cytario.prontoforms.AlphaFeaturesHelper;
import com.cytario.prontoforms.Constants;
import com.cytario.prontoforms.ErrorPresenter;
import com.cytario.prontoforms.NonFatalException;
import com.cytario.prontoforms.PasswordHelper;
import com.cytario.prontoforms.PresentableError;
import com.cytario.prontoforms.RestrictionSettings;
import com.cytario.prontoforms.UserSettings;
import com.cytario.prontoforms.api.models.AuthToken;
import com.cytario.prontoforms.api.models.supportinfo.SupportInfo;
import com.cytario.prontoforms.common.utils.LogUtils;
import com.cytario.prontoforms.form.Tuple;
import com.cytario.prontoforms.ui.Intents;
import com.cytario.prontoforms.ui.NotificationManager;
import com.cytario.prontoforms.ui.interapp.XCallbackUrl;
import com.cytario.prontoforms.utils.StringUtil;

import io.gallero.sdk.R;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

import org.slf4j.event.Level;

public class ReconcileService extends Service implements ReconcileEventListener {
    public static final String ACTION_REQUEST_COMPLETED = "prontoforms.intent.action.REQUEST_COMPLETED";
    public static final String ACTION_UPDATE_PROGRESS = "prontoforms.intent.action.UPDATE_PROGRESS";
    public static final String ACTION_ITEM_REMOVED = "prontoforms.intent.action.ITEM_REMOVED";
    public static final String ACTION_REQUEST_ERROR = "prontoforms.intent.action.REQUEST_ERROR";
    public static final String ACTION_AUTHENTICATED = "prontoforms.intent.action.AUTHENTICATED";

    public static final String EXTRA_REQUEST = "prontoforms.extra.REQUEST";
    public static final String EXTRA_PROGRESS = "prontoforms.extra.PROGRESS";
    public static final String EXTRA_ITEM_REMOVED = "prontoforms.extra.ITEM_REMOVED";
    public static final String EXTRA_ERROR = "prontoforms.extra.ERROR";

    private static final String FORCE_DOWNLOAD_KEY = "FORCE_DOWNLOAD_KEY";
    private static final String RECONCILE_PREFERENCES = "RECONCILE_PREFERENCES";
    /**
     * Being static, the same queue and worker thread are shared by every instance of this service
     * created in the process.
     */
    private static BoundedExecutor BOUNDED_EXECUTOR = new BoundedExecutor(
            Executors.newSingleThreadExecutor(), 2);

    private Reconciler reconciler;
    private UserSettings mUserSettings;
    private ApplicationManager mManager;
    private ApplicationStore store;
    private NotificationManager mNotificationManager;

    /**
     * Position, starting at 1, of the next item in the current upload or download phase. It is
     * reset before each phase and advanced by the upload and form-definition callbacks to build
     * progress text.
     */
    private int index;
    /**
     * Item count of the current phase, used as the denominator of progress messages.
     */
    private int total;
    /**
     * Start id of the newest request the executor accepted. It is written and compared only while
     * holding this object's lock.
     */
    private int mLastStartId;

    /**
     * Success callback URIs keyed by data record id. They are filled before upload and removed in
     * onUploadComplete, so each URI is launched at most once.
     */
    private Map<String, Uri> mUploadCallbackUris = new HashMap<>();
    /**
     * Extra success-callback query parameters keyed by data record id. They are stored as copies
     * and removed together with the matching URI.
     */
    private Map<String, List<Tuple<String, String>>> mUploadSuccessCallbackParams = new HashMap<>();

    /**
     * Builds the start intent with the request as a parcelable extra, which onStartCommand reads
     * back under EXTRA_REQUEST.
     */
    public static Intent makeIntent(Context context, ReconcileRequest request) {
        Intent intent = new Intent(context, ReconcileService.class);
        intent.putExtra(EXTRA_REQUEST, request);
        return intent;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // The service is only started, never bound, so no binder is returned.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        mManager = ApplicationManager.getInstance();
        mUserSettings = UserSettings.getInstance();

        reconciler = new Reconciler();
        // Registering this service lets the Reconciler's upload and download events reach the
        // listener methods below, which update progress and the store.
        reconciler.registerEventListener(this);
        reconciler.setRestrictionSettings(RestrictionSettings.getInstance(this));
        store = ApplicationStore.getInstance();

        mNotificationManager = new NotificationManager(getApplicationContext());
    }

    @Override
    public synchronized int onStartCommand(Intent intent, int flags, int startId) {

        // Enters the foreground with notification id 1 and progress 0 of 0 before any work is
        // queued. broadcastProgress later updates that same notification.
        startForeground(1, mNotificationManager.buildNotification(
                getApplicationContext(),
                getString(R.string.app_name),
                0,
                0));

        // Requests run one at a time on a single background thread; the bounded executor caps how
        // many can wait or run, with 2 given as its bound. Only the task of the latest request it
        // took ends the foreground state and stops the service once its request has been handled,
        // so a request still queued keeps both.
        if (BOUNDED_EXECUTOR.submit(() -> {
            onHandleRequest((ReconcileRequest) intent.getParcelableExtra(EXTRA_REQUEST));
            synchronized (this) {
                if (startId == mLastStartId) {
                    stopForeground(true);
                    stopSelf();
                }
            }
        })) {
            // Updated only when submit returns true. A rejected request never runs, and the
            // previously accepted task keeps the right to stop the service.
            mLastStartId = startId;
        }

        // If the process is killed while work is pending, the system restarts the service and
        // redelivers the intent, so the request is retried.
        return START_REDELIVER_INTENT;
    }

    /**
     * Runs on the executor thread. Failures are stored on the request instead of being thrown.
     * Early returns inside the try still pass through the finally block, but they skip the
     * completed notification at the end, so each of them calls onRequestCompleted itself.
     */
    private void onHandleRequest(ReconcileRequest request) {
        try {
            // Paired with the decrement in the finally block, so the idling counter is balanced on
            // every exit path.
            mManager.getIdlingResource().increment();
            sendInitialProgress(request);

            LogUtils.log(ReconcileService.class, Level.INFO, "=======> Starting reconciler <========");

            if (request instanceof ReconcileRequest.Decline) {
                List<DataRecordMetadata> list = request.getDataRecordMetadataList();
                store.requestDecline(list);
                // The list is cleared after being handed to the store. The upload step below
                // therefore sees an empty list and falls back to every upload in the store.
                list.clear();
            }

            ensureDeviceRegistered();
            // Throws NotConnectedException when offline. The catch below turns that into an
            // inter-app error callback for Reconcile requests.
            ensureNetworkConnection();

            mUserSettings.incrementReconcileId();

            // A stored password is exchanged once for a token and then cleared, so later
            // reconciles authenticate with the token only.
            String password = mUserSettings.getPassword();
            if (!TextUtils.isEmpty(password)) {
                String login = mUserSettings.getUsername();
                AuthToken authToken = reconciler.getLoginToken(login, password);
                mUserSettings.setToken(authToken.getAuthToken());
                mUserSettings.clearPassword();
            }

            DeviceState deviceState = reconciler.checkDeviceState(request.isUserConfirmed());
            mUserSettings.setRequireScreenLock(deviceState.isRequireMobilePasscodeLock());


            // persist the alpha features
            AlphaFeaturesHelper alphaFeaturesHelper = new AlphaFeaturesHelper(this);
            alphaFeaturesHelper.setAlphaFeatures(deviceState.getTeamAlphaFeatures());
            String alphaFeatures = StringUtil.join(deviceState.getTeamAlphaFeatures(), ", ");
            LogUtils.log(ReconcileService.class, Level.INFO, "DeviceState - teamAlphaFeatures -> " + alphaFeatures);

            // store the password policy sent by the server
            PasswordHelper passwordHelper = new PasswordHelper(this);
            passwordHelper.savePasswordPolicy(deviceState.getPasswordPolicy());


            // An expired password ends the request as successful with a flag set. No upload,
            // download or forced action is run.
            if (deviceState.isPasswordExpired()) {
                request.setPasswordExpired(true);
                request.setSuccessful(true);
                onRequestCompleted(request);
                return;
            }

            // Stranded outbox items take priority over sending logs. Each of these clears only its
            // own action with the server and ends the request; otherwise all forced actions are
            // cleared and the remaining ones are applied below.
            if (deviceState.hasForcedState()) {
                String forcedActions = StringUtil.join(deviceState.getForcedActions(), ", ");
                LogUtils.log(ReconcileService.class, Level.INFO, "DeviceState - forcedActions -> " + forcedActions);

                // Null when the server sent no forced log level, true when it did.
                Boolean sendServerLogs = TextUtils.isEmpty(deviceState.getForcedLogLevel()) ? null : true;

                if (deviceState.isSendStrandedOutboxItemsRequired()) {
                    reconciler.clearForcedActions(sendServerLogs, "SendStrandedOutboxItems");
                    request.setSendOutboxItemsRequired(true);
                    request.setSuccessful(true);
                    onRequestCompleted(request);
                    return;

                }else if (deviceState.isSendLogsRequired()) {
                    reconciler.clearForcedActions(sendServerLogs, "SendLogs");
                    request.setSendLogs(true);
                    request.setSuccessful(true);
                    onRequestCompleted(request);
                    return;
                }else{
                    reconciler.clearForcedActions(sendServerLogs, deviceState.getForcedActions());
                }

                if (deviceState.isResetFormsRequired()) {
                    store.resetForms();
                }

                if (!TextUtils.isEmpty(deviceState.getForcedLogLevel())) {
                    String logLevel = deviceState.getForcedLogLevel();
                    LogUtils.log(ReconcileService.class, Level.INFO, "DeviceState - forcedLogLevel -> " + logLevel);
                    mUserSettings.setLogLevel(logLevel);
                }

                // Wipes the store and ends the request. processCompletedRequest then resets the
                // user settings and account details because the request is flagged and successful.
                if (deviceState.isResetDeviceRequired()) {
                    store.reset();
                    request.setForceResetRequired(true);
                    request.setSuccessful(true);
                    onRequestCompleted(request);
                    return;
                }
            }

            // Errors are logged inside and swallowed, so a failed account update does not stop the
            // reconcile.
            updateAccountDetails();


            LogUtils.log(ReconcileService.class, Level.INFO, "== Upload starting... ==");
            // Uploading while attachments are still being processed is skipped for this run and
            // reported as a non-fatal error. The download phase still runs.
            if (store.isUploadAttachmentsProcessing()) {
                LogUtils.log(ReconcileService.class, Level.INFO, "== Attachments are being processed; skipping upload ==");
                Crashes.trackError(new NonFatalException("Skipping upload because of incomplete attachments processing"));
            } else {
                // collecting data about success callbacks before uploading
                if (request instanceof ReconcileRequest.Reconcile) {
                    // The URIs must be stored before uploadDataRecords runs, because the
                    // Reconciler calls onUploadComplete during that call and the URI is looked up
                    // by record id there.
                    Uri callbackUri = ((ReconcileRequest.Reconcile) request).getSuccessCallbackUri();
                    if (callbackUri != null) {
                        ReconcileRequest.Reconcile reconcileRequest = (ReconcileRequest.Reconcile) request;
                        mUploadCallbackUris.put(reconcileRequest.getDataRecordId(), callbackUri);
                        if (reconcileRequest.getSuccessCallbackParams() != null) {
                            mUploadSuccessCallbackParams.put(reconcileRequest.getDataRecordId(), new ArrayList<>(reconcileRequest.getSuccessCallbackParams()));
                        }
                    }
                }

                List<DataRecordMetadata> list = request.getDataRecordMetadataList();
                // An empty request list means the whole outbox in the store is uploaded.
                if (list.isEmpty()) {
                    list = store.getUploads();
                }

                int size = list.size();
                LogUtils.log(ReconcileService.class, Level.INFO, "DRs to upload: " + size);

                if (!list.isEmpty()) {
                    // With three records, onUploadComplete reports 1/3, 2/3 and 3/3 because it
                    // reads index before incrementing.
                    index = 1;
                    total = list.size();
                    reconciler.uploadDataRecords(list);
                }
            }
            LogUtils.log(ReconcileService.class, Level.INFO, "== Upload ended! ==");

            // Edit and claim requests run after the upload phase, using the request's identifier.
            if (request instanceof ReconcileRequest.EditSentDataRecord) {
                reconciler.editSentDataRecord(request.getIdentifier());

            } else if (request instanceof ReconcileRequest.ClaimDataRecord) {
                reconciler.claimDataRecord(request.getIdentifier());
            }

            LogUtils.log(ReconcileService.class, Level.INFO, "== Download starting... ==");
            onDownloadingBegin();

            List<FormDefinitionMetadata> downloadList = reconciler.downloadList();
            if (!downloadList.isEmpty()) {
                // Reset to 1 so processFormDefinition numbers the downloaded definitions from 1 to
                // total.
                index = 1;
                total = downloadList.size();
                reconciler.downloadFormDefinitions(this, downloadList);
            }

            onDownloadingFinished();

            LogUtils.log(ReconcileService.class, Level.INFO, "== Download ended! ==");


            String[] tabs = mUserSettings.getNavigationItems();

            Configuration configuration = store.readConfiguration();
            // Tabs from the stored configuration replace the saved navigation items only when a
            // configuration exists and the two arrays differ.
            if (configuration != null && !Arrays.equals(configuration.getTabs(), tabs)) {
                tabs = configuration.getTabs();
                mUserSettings.setNavigationItems(tabs);
            }

            // The sent list is fetched only when a "Sent" tab is among the navigation items.
            if (StringUtil.contains(tabs, "Sent")) {
                reconciler.downloadSentList();
            }

            LogUtils.log(ReconcileService.class, Level.INFO, "=======> Reconciler did Finish <========");
            LogUtils.log(ReconcileService.class, Level.INFO, "");

            // Reached only when every step above finished without throwing or returning early.
            request.setSuccessful(true);

        } catch (Exception ex) {
            LogUtils.log(ReconcileService.class, Level.ERROR, "Problem handling reconcile service request", ex);
            request.setException(ex);

            // Only Reconcile requests that failed on connectivity notify the calling app. Other
            // failures are reported later through processCompletedRequest.
            if (request instanceof ReconcileRequest.Reconcile && ex instanceof NotConnectedException) {
                onReconcileConnectionError((ReconcileRequest.Reconcile) request);
            }
        } finally {
            mManager.getIdlingResource().decrement();

            // cancel and schedule a scheduled sync
            PeriodicReconcileManager.scheduleReconcile(true);
        }

        mNotificationManager.showReconcileCompletedNotification(getApplicationContext());
        // Also reached after a caught exception, so the failure is handled by
        // processCompletedRequest.
        onRequestCompleted(request);
    }

    /**
     * An empty record list means the caller asked to send the whole outbox. That caller is told
     * through the success URI, with pfStatus "Outbox", that the record is still queued. A
     * non-empty list means a specific record was requested, and the caller gets a generic error
     * through the error URI.
     */
    private void onReconcileConnectionError(ReconcileRequest.Reconcile request) {
        List<DataRecordMetadata> list = request.getDataRecordMetadataList();

        boolean uploadOutbox = list.isEmpty();

        Uri successCallbackUri = request.getSuccessCallbackUri();
        Uri errorCallbackUri = request.getErrorCallbackUri();

        // Gives up when the URI needed for the chosen case is absent.
        if ((uploadOutbox && successCallbackUri == null)
                || (!uploadOutbox && errorCallbackUri == null)) return;

        if (uploadOutbox) {
            list = store.getUploads();
        }

        // Only the entry whose id matches the request's data record id triggers a callback. The
        // loop stops at the first match, and nothing is launched when none matches.
        String dataRecordId = request.getDataRecordId();
        for (DataRecordMetadata metadata : list) {
            if (!dataRecordId.equals(metadata.getId())) continue;

            List<Tuple<String, String>> params = new ArrayList<>();
            String status = null;
            List<Tuple<String, String>> callbackParams = null;

            Uri.Builder builder;
            if (uploadOutbox) {
                params.add(Tuple.create("clientDataRecordID", metadata.getClientUniqueId()));
                status = "Outbox";
                params.add(Tuple.create("pfStatus", status));

                if (request.getSuccessCallbackParams() != null) {
                    callbackParams = new ArrayList<>(request.getSuccessCallbackParams());
                }
                builder = successCallbackUri.buildUpon();

            } else {
                XCallbackUrl.InterAppError interAppError = XCallbackUrl.getGenericError("Unable to send the requested outbox record. Please return to the application for more information");
                params.add(Tuple.create("errorCode", String.valueOf(interAppError.code)));
                params.add(Tuple.create("errorMessage", interAppError.message));
                if (request.getErrorCallbackParams() != null) {
                    callbackParams = new ArrayList<>(request.getErrorCallbackParams());
                }
                builder = errorCallbackUri.buildUpon();
            }
            Intents.launchUri(this, builder
                    .encodedQuery(XCallbackUrl.createCallbackQueryString(params, callbackParams, status, null))
                    .build());
            break;
        }
    }

    /**
     * For RedownloadForms, the cache and forms are cleared here, before registration and login.
     * Other request types broadcast a progress with a null message.
     */
    private void sendInitialProgress(ReconcileRequest request) {
        String message = null;

        if (request instanceof ReconcileRequest.Reconcile) {
            message = getString(com.icf.icfsightline.R.string.MainActivityReconcileProgressStartingMessage);

        } else if (request instanceof ReconcileRequest.RedownloadForms) {
            message = getString(com.icf.icfsightline.R.string.MainActivityStatusTextResettingForms);
            reconciler.clearCache();
            store.resetForms();
        }
        broadcastProgress(new Progress(message));
    }

    private void broadcastProgress(Progress progress) {
        // Saved on the manager as well as broadcast, and mirrored into the foreground
        // notification.
        mManager.saveReconcileProgress(progress);

        Intent intent = new Intent(ACTION_UPDATE_PROGRESS);
        intent.putExtra(EXTRA_PROGRESS, progress);
        LocalBroadcastManager.getInstance(this)
                .sendBroadcast(intent);

        mNotificationManager.updateNotification(getApplicationContext(), progress.getMessage(), progress.getMaxValue(), progress.getProgressValue());
    }

    private void broadcastItemRemoved(FormDefinitionMetadata data) {
        Intent intent = new Intent(ACTION_ITEM_REMOVED);
        intent.putExtra(EXTRA_ITEM_REMOVED, data);
        LocalBroadcastManager.getInstance(this)
                .sendBroadcast(intent);
    }

    private void broadcastError(PresentableError error) {
        Intent intent = new Intent(ACTION_REQUEST_ERROR);
        intent.putExtra(EXTRA_ERROR, error);
        LocalBroadcastManager.getInstance(this)
                .sendBroadcast(intent);
    }

    private void broadcastAuthenticated() {
        Intent intent = new Intent(ACTION_AUTHENTICATED);
        LocalBroadcastManager.getInstance(this)
                .sendBroadcast(intent);
    }

    /**
     * Runs the completion handling before the completion broadcast. The handling may rerun the
     * whole request on the same thread.
     */
    private void onRequestCompleted(ReconcileRequest request) {
        mUserSettings.setReconcileRequired(false);
        mManager.setLastCompletedReconcileRequest(request);
        processCompletedRequest(request);
        broadcastRequestCompleted(this, request);
    }

    /**
     * Static so it can be called with any context. It clears the saved progress, so no stale
     * progress remains after completion.
     */
    public static void broadcastRequestCompleted(Context context, ReconcileRequest request) {
        ApplicationManager.getInstance().saveReconcileProgress(null);

        Intent intent = new Intent(ACTION_REQUEST_COMPLETED);
        intent.putExtra(EXTRA_REQUEST, request);

        LocalBroadcastManager.getInstance(context)
                .sendBroadcast(intent);
    }

    private void processCompletedRequest(ReconcileRequest request) {
        // On success, a pending upgrade flag is cleared and a forced device reset clears user
        // settings and account details.
        if (request.isSuccessful()) {

            // handling upgrade / reset
            if (mUserSettings.isUpgradeRequired()) {
                mUserSettings.clearUpgrade();
            }

            if (request.isForceResetRequired()) {
                mUserSettings.reset(getApplicationContext());
                new AccountDetailsDAO().reset();
            }
        } else {
            Exception exception = request.getException();

            // check if server asks to re-register device
            if (exception != null
                    && exception instanceof ServerException
                    && "UserDeviceNotFound".equals(((ServerException) exception).getType())
                    && mUserSettings.isDeviceRegistered()) {
                // The device is marked unregistered and the request is rerun on the same thread,
                // where ensureDeviceRegistered calls register first. The guard needs the device to
                // be marked registered, and it is set to false just before the rerun.
                mUserSettings.setDeviceRegistered(false);
                onHandleRequest(request);
                return;
            }

            // Device-state and unauthorized-access failures end here without storing or
            // broadcasting an error.
            if (exception instanceof DeviceStateException
                    || ErrorPresenter.isServerError(request.getException(), "UnauthorizedAccess")) {
                return;
            }

            PresentableError error = ErrorPresenter.getError(this, exception);
            // The error is forced to be modal whenever the user is not authenticated, and it is
            // left as built otherwise.
            error.isModal |= !mUserSettings.isAuthenticated();
            mManager.setError(error);

            broadcastError(error);
        }
    }

    private void ensureDeviceRegistered() throws Exception {
        if (!mUserSettings.isDeviceRegistered()) {
            register();
        }
    }

    /**
     * Checks connectivity after the progress broadcast. Support info from the response is saved
     * unless the ignore_support_info resource flag is true.
     */
    private void register() throws Exception {
        broadcastProgress(new Progress(getString(com.icf.icfsightline.R.string.MainActivityReconcileProgressRegister)));
        ensureNetworkConnection();

        SupportInfo supportInfo = reconciler.register().getSupportInfo();
        if (supportInfo != null && !Constants.getBoolean(com.icf.icfsightline.R.bool.ignore_support_info)) {
            mUserSettings.setSupportInfo(supportInfo);
        }
    }

    private void ensureNetworkConnection() throws Exception {
        if (!mManager.isConnected()) {
            throw new NotConnectedException();
        }
    }

    private void onDownloadingBegin() {
        broadcastProgress(new Progress(getString(com.icf.icfsightline.R.string.MainActivityReconcileProgressFormDefsList)));
    }


    public void onDownloadingFinished() {
        // Tags are copied into drafts and the outbox only when the settings report that a copy is
        // needed.
        if(UserSettings.getInstance().needToCopyTags()){
            store.copyTagsForDrafts();
            store.copyTagsForOutbox();
        }
        broadcastProgress(new Progress(getString(com.icf.icfsightline.R.string.MainActivityReconcileProgressFormDefsComplete)));
    }

    private void updateAccountDetails() {
        try {
            broadcastProgress(new Progress(getString(com.icf.icfsightline.R.string.MainActivityReconcileUpdatingAccount)));
            reconciler.updateAccountDetails();
        } catch (Exception e) {
            LogUtils.log(ReconcileService.class, Level.ERROR, "Failed to update account details", e);
        }
    }

    @Override
    public void onUploadStart() {
        // Sent once before uploads start, showing 0 of the current total.
        broadcastProgress(new Progress(getString(
                com.icf.icfsightline.R.string.MainActivityReconcileProgressUploadingForm
                , 0
                , total)));

    }

    @Override
    public void onUploadStart(DataRecordMetadata metadata) {
        LogUtils.log(ReconcileService.class, Level.INFO, "----- Starting upload" + " (" + metadata.getClientUniqueId() + ")");
        if (metadata.isDispatched()) {
            LogUtils.log(ReconcileService.class, Level.INFO, "   DispatchId = " + metadata.getDispatchedId());
        }
        LogUtils.log(ReconcileService.class, Level.INFO, "   IterationId = " + metadata.getFormId());
        LogUtils.log(ReconcileService.class, Level.TRACE, metadata.toString());
    }

    @Override
    public void onUploadFailed(DataRecordMetadata metadata, Exception ex) {
        // Uploads held only in memory are deleted from the store when they fail. Others stay
        // queued for a later reconcile.
        if (metadata.isInMemory()) {
            store.deleteUpload(metadata);
        }
        broadcastError(ErrorPresenter.getError(this, ex));
        // Logs index minus one, which equals the number of uploads completed so far in this phase.
        LogUtils.log(ReconcileService.class, Level.INFO, "----- Failed upload " + (index - 1), ex);
    }

    @Override
    public void onUploadComplete(String responseResult, DataRecordMetadata metadata, String pfStatus) {
        // Reports index and then increments it. The log at the end therefore prints index minus
        // one, the position just reported.
        broadcastProgress(new Progress(getString(
                com.icf.icfsightline.R.string.MainActivityReconcileProgressUploadingForm
                , index++
                , total)));

        store.deleteUpload(metadata);
        mUserSettings.setUploadSuccessful();

        // Removing the entry means a record's callback fires once. The query carries the server
        // id, client id and status, plus any stored extra parameters for that record.
        Uri callbackUri = mUploadCallbackUris.remove(metadata.getId());
        if (callbackUri != null) {
            List<Tuple<String, String>> params = new ArrayList<>();
            params.add(Tuple.create("serverDataRecordID", responseResult));
            params.add(Tuple.create("clientDataRecordID", metadata.getClientUniqueId()));
            params.add(Tuple.create("pfStatus", pfStatus));
            String query = XCallbackUrl.createCallbackQueryString(params, mUploadSuccessCallbackParams.remove(metadata.getId()), pfStatus, responseResult);
            Intents.launchUri(this, callbackUri.buildUpon().encodedQuery(query).build());
        }

        LogUtils.log(ReconcileService.class, Level.INFO, "----- Completed upload " + (index - 1));
    }

    @Override
    public void processFormDefinition(FormDefinitionMetadata data, InputStream stream) {
        // Progress uses the current position before it is incremented. After saving, the item's id
        // is removed from the store's downloading set.
        broadcastProgress(new Progress(
                getString(com.icf.icfsightline.R.string.MainActivityReconcileProgressFormDef, index, total),
                index,
                total));
        ++index;
        store.saveItem(data, stream);
        removeDownloadingItemId(data.getId());
    }

    @Override
    public void filterDownloadList(List<FormDefinitionMetadata> entities) {
        // User authenticated from the perspective of the server
        setAuthenticated(true);

        broadcastProgress(new Progress(getString(com.icf.icfsightline.R.string.MainActivityReconcileProgressFormDefsList)));

        // A pending reset wipes the store before filtering, so every item the store drops is
        // reported through broadcastItemRemoved.
        if (mUserSettings.isResetRequired()) {
            store.reset();
        }

        store.filterDownloadList(entities, this::broadcastItemRemoved);
    }

    private void setAuthenticated(boolean authenticated) {
        // Writes the setting only on a change and broadcasts only when it turns true, so repeated
        // calls send no duplicate broadcasts.
        if (mUserSettings.isAuthenticated() != authenticated) {
            mUserSettings.setAuthenticated(authenticated);
            if (authenticated) {
                broadcastAuthenticated();
            }
        }
    }

    @Override
    public void processSentList(InputStream stream) throws IOException {
        broadcastProgress(new Progress(getString(com.icf.icfsightline.R.string.MainActivityReconcileUpdatingSentItems)));
        store.saveSentItems(stream);
    }

    @Override
    public void addDownloadingItemId(String id) {
        store.addDownloadingItemId(id);
    }

    @Override
    public void removeDownloadingItemId(String id) {
        store.removeDownloadingItemId(id);
    }

    @Override
    public void onReconcileCompleted(int dispatchedItemsCount, int formItemsCount, int dataSourceItemsCount) {
        // The counts are kept on the notification manager together with the other item counts.
        mNotificationManager.setDispatchedItemsCount(dispatchedItemsCount);
        mNotificationManager.setFormItemsCount(formItemsCount);
        mNotificationManager.setDataSourceItemsCount(dataSourceItemsCount);
    }
}
