/*
 * Drives the app's sign-in, reconcile and account screens end to end against a FormsServer. A
 * fresh server is started for each test on a temporary copy of its data folder, so a test may
 * edit, delete or re-stamp server files freely. setUp points AppHost at the server and registers a
 * local broadcast receiver that sorts ReconcileService results into completed requests and errors.
 * Robolectric does not run started services by itself: runStartedSync takes the next
 * started-service intent, runs ReconcileService with it and waits for its completion broadcast.
 * Every action that starts a sync must therefore be followed by runStartedSync. await drives the
 * main looper until a condition holds or 30 seconds pass.
 */
package com.cytario.forms.manage;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.DialogInterface;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProvider;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.startup.InitializationProvider;

import com.cytario.forms.DataRecord;
import com.cytario.forms.DataRecordMetadata;
import com.cytario.forms.DataRecordWrapper;
import com.cytario.forms.DataSourceRow;
import com.cytario.prontoforms.AppHost;
import com.cytario.prontoforms.DataSourceQueryParams;
import com.cytario.prontoforms.R;
import com.cytario.prontoforms.UserSettings;
import com.cytario.prontoforms.data.SentItemTable;
import com.cytario.prontoforms.ui.FormActivity;
import com.cytario.prontoforms.ui.FormActivityTest;
import com.cytario.prontoforms.viewmodels.LoginViewModel;
import com.cytario.prontoforms.ui.ChangePasswordActivity;
import com.cytario.prontoforms.ui.DataSourceHeader;
import com.cytario.prontoforms.ui.LoginActivity;
import com.cytario.prontoforms.ui.preferences.AccountPreferenceActivity;
import com.cytario.prontoforms.ui.preferences.AccountPreferenceFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.FileTime;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.stream.Stream;

import stubserver.FormsServer;

/**
 * The server jobs as the app runs them against the replacement server (stubs/server): sign-in,
 * reconcile (downloads into the stores), upload of the outbox, the 401 path, registering again
 * after a server restart, account edits and password changes.
 */
@RunWith(RobolectricTestRunner.class)
public class SyncTest {

    /**
     * Credentials that the copied server data accepts. Most tests sign in with the first account,
     * and its dispatch folder is the one rewritten; the second account signs in for the
     * account-contact edit.
     */
    private static final String BOB = "bob.field@example.com";
    private static final String BOB_PASSWORD = "Meadow-Stone4";
    private static final String ANN = "ann.admin@example.com";
    private static final String ANN_PASSWORD = "Harbour-Light7";

    /**
     * Gives each test fresh data and runtime folders, which JUnit deletes afterwards.
     */
    @Rule
    public TemporaryFolder mTemp = new TemporaryFolder();

    private Application mApp;
    private File mData;
    private File mRuntime;
    private FormsServer mServer;
    /**
     * Requests carried by completion broadcasts; runStartedSync clears this list before each run
     * and returns its first entry.
     */
    private final List<ReconcileRequest> mCompleted = new ArrayList<>();
    /**
     * Every other broadcast the filter admits, which means the ACTION_REQUEST_ERROR intents; tests
     * clear this list before the sync whose errors they check.
     */
    private final List<Intent> mErrors = new ArrayList<>();
    private BroadcastReceiver mReceiver;

    @Before
    public void setUp() throws Exception {
        mApp = RuntimeEnvironment.getApplication();
        // Android creates the manifest's providers as the app starts (WorkManager's among them,
        // which the reconcile schedules its next run with); Robolectric leaves that out.
        Robolectric.setupContentProvider(InitializationProvider.class);
        // A copy of the data folder, so a test may change what the server offers.
        Path source = new File("stubs/server/data").toPath();
        mData = mTemp.newFolder("data");
        // Files.walk returns each directory before its contents, so createDirectories has run for
        // a folder before any file is copied into it. The cast lets the stream's iterator feed a
        // for-each loop.
        try (Stream<Path> files = Files.walk(source)) {
            for (Path file : (Iterable<Path>) files::iterator) {
                Path target = mData.toPath().resolve(source.relativize(file).toString());
                if (Files.isDirectory(file)) {
                    Files.createDirectories(target);
                } else {
                    Files.copy(file, target);
                    // Each copy keeps the source file's modification time, so rewrite later starts
                    // from the original stamp and adds its offset to it.
                    Files.setLastModifiedTime(target, Files.getLastModifiedTime(file));
                }
            }
        }
        // The server writes what it receives under this folder; the outbox test looks there for
        // the uploaded record.
        mRuntime = mTemp.newFolder("runtime");
        // Port 0 lets the server pick a free port. The restart test starts the new server on
        // getPort, so the base URL handed to AppHost stays valid.
        mServer = FormsServer.start(0, mData, mRuntime);
        AppHost.useServer(mServer.getBaseUrl());
        mReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (ReconcileService.ACTION_REQUEST_COMPLETED.equals(intent.getAction())) {
                    mCompleted.add(intent.getParcelableExtra(ReconcileService.EXTRA_REQUEST));
                } else {
                    mErrors.add(intent);
                }
            }
        };
        // The filter admits exactly the two ReconcileService actions that the receiver sorts.
        IntentFilter filter = new IntentFilter(ReconcileService.ACTION_REQUEST_COMPLETED);
        filter.addAction(ReconcileService.ACTION_REQUEST_ERROR);
        LocalBroadcastManager.getInstance(mApp).registerReceiver(mReceiver, filter);
    }

    @After
    public void tearDown() {
        // Stopping the server frees its port. Removing the receiver from the process-wide
        // LocalBroadcastManager keeps later tests from feeding these lists.
        mServer.stop();
        LocalBroadcastManager.getInstance(mApp).unregisterReceiver(mReceiver);
        AppHost.endProcess();
    }

    @Test
    public void signInStoresTokenOnlyWithTheRightPassword() throws Exception {
        Activity login = new AppHost().launch(LoginActivity.class);
        LoginViewModel model = new ViewModelProvider((FragmentActivity) login).get(LoginViewModel.class);

        // A wrong password comes back as a ServerException of type UnauthorizedAccess. No token is
        // stored, and the sign-in screen stays open.
        signIn(login, BOB, "wrong-password");
        Exception error = model.getLoginData().getValue().getException();
        assertEquals("UnauthorizedAccess", ((ServerException) error).getType());
        assertNull(UserSettings.getInstance().getToken());
        assertFalse(login.isFinishing());

        signIn(login, BOB, BOB_PASSWORD);
        assertTrue(model.getLoginData().getValue().getResult().getDeviceState().isActive());
        assertNotNull(UserSettings.getInstance().getToken());
        assertTrue(UserSettings.getInstance().isDeviceRegistered());
        assertTrue(UserSettings.getInstance().isAuthenticated());
        assertTrue(login.isFinishing());
        // Signing in starts the first reconcile, confirmed by the user.
        ReconcileRequest started = shadowOf(mApp).getNextStartedService().getParcelableExtra(ReconcileService.EXTRA_REQUEST);
        // getNextStartedService consumes the started intent without running it; only its request
        // is inspected.
        assertTrue(started instanceof ReconcileRequest.Reconcile && started.isUserConfirmed());
    }

    @Test
    public void reconcileStoresItemsAndRedownloadsOnlyChangedOnes() throws Exception {
        signInAndSync();
        ApplicationStore store = ApplicationStore.getInstance();
        // The copied data offers two forms, and ids 1 to 6 of ds_products match four stored rows.
        assertEquals(2, store.getFormDefinitionCount());
        assertEquals("Site Inspection", store.getFormModel("iter_inspection_1").getName());
        assertEquals(4, productRows().size());
        DataRecordWrapper inbox = store.createDataRecordWrapperByDispatchedId("dr_dispatch_1");
        assertEquals("Harbour Works Ltd.", inbox.findQuestion("q_customer").getAnswer());
        assertEquals("Northwind Services", store.getBrandingOpenHelper().getBranding().getCompanyName());
        assertArrayEquals(new String[]{"Forms", "Inbox", "Drafts", "Outbox", "Sent", "Search"},
                UserSettings.getInstance().getNavigationItems());
        assertEquals("Bob", store.getAccountDetails().getUserFirstName());

        // On the server: one form removed, one changed in place at the same time stamp, and the
        // data source changed with a new time stamp.
        assertTrue(new File(mData, "forms/inspection.json").delete());
        // rewrite with 0 ms keeps the file's time stamp, while 60000 moves the data source's stamp
        // one minute later.
        rewrite("forms/delivery.json", "\"Delivery Note\"", "\"Renamed Delivery\"", 0);
        rewrite("sources/ds_products.json", "\"data\": [", "\"data\": [[\"P-500\", \"Kerb stone\", \"piece\"],", 60000);
        assertTrue(sync().isSuccessful());

        // The form deleted on the server is dropped from the store, leaving one definition.
        assertNull(store.getFormModel("iter_inspection_1"));
        assertEquals(1, store.getFormDefinitionCount());
        // The delivery form keeps its old name because its stamp is unchanged and it is not
        // downloaded again. The data source with the later stamp is downloaded again, so the added
        // P-500 row makes five.
        assertEquals("Delivery Note", store.getFormModel("iter_delivery_1").getName());
        assertEquals(5, productRows().size());
    }

    @Test
    public void dispatchWithAnUnansweredQuestionReachesTheInbox() throws Exception {
        // Removes the answers array holding 12.5 from the dispatched record, so one question
        // arrives unanswered. The match includes the file's line breaks and indentation, and
        // rewrite fails the test if they differ.
        rewrite("dispatch/" + BOB + "/dr_dispatch_1.json", "\"answers\": [\n        12.5\n       ],\n", "", 0);
        signInAndSync();
        DataRecordWrapper inbox = ApplicationStore.getInstance().createDataRecordWrapperByDispatchedId("dr_dispatch_1");
        assertEquals("Harbour Works Ltd.", inbox.findQuestion("q_customer").getAnswer());
    }

    @Test
    public void lookupPositionFollowsTheSortedColumn() throws Exception {
        signInAndSync();
        // Sorting by column Cname ascending puts row 1 third. The position column counts from
        // zero, so it reads 2.
        DataSourceQueryParams byName = new DataSourceQueryParams("ds_products");
        byName.setSortedColumn(new DataSourceHeader("Cname"));
        byName.setSortedOrder("ASC");
        // Row 1, "Gravel, 20 mm", comes after "Concrete block" and "Drain pipe, 4 in".
        try (Cursor position = ApplicationStore.getInstance().getDataSourceOpenHelper("ds_products")
                .queryLookupRowPosition(null, byName, "1")) {
            assertTrue(position.moveToFirst());
            assertEquals(2, position.getInt(position.getColumnIndex("position")));
        }
    }

    @Test
    public void outboxRecordIsUploadedOnTheNextSync() throws Exception {
        signInAndSync();
        ApplicationStore store = ApplicationStore.getInstance();
        DataRecordWrapper wrapper = store.createDataRecordWrapper(store.getFormModel("iter_inspection_1"));
        wrapper.findQuestion("q_inspector").setAnswer("Bob Field", null);
        DataRecord record = wrapper.createDataRecord(DataRecordMetadata.DataRecordFormat.UPLOAD);
        // requestSaveUpload queues the record in the outbox, so one upload is pending before the
        // sync.
        store.requestSaveUpload(record);
        assertEquals(1, store.getUploads().size());

        assertTrue(sync().isSuccessful());

        assertTrue(store.getUploads().isEmpty());
        // After the sync the outbox is empty and the sent table holds exactly one row, carrying
        // the record's client id and the form's iteration id.
        try (Cursor sent = store.getItemDatabaseHelper().openReadable().query(SentItemTable.TABLENAME,
                new String[]{SentItemTable.COLUMN_CLIENT_ID, SentItemTable.COLUMN_ITERATION_ID}, null, null, null, null, null)) {
            assertTrue(sent.moveToFirst());
            assertEquals(record.getClientUniqueId(), sent.getString(0));
            assertEquals("iter_inspection_1", sent.getString(1));
            assertEquals(1, sent.getCount());
        }
        // The record went through the S3 client into the server's object store.
        try (Stream<Path> files = Files.walk(mRuntime.toPath())) {
            // findFirst().get() throws if no data-record.json exists anywhere under the runtime
            // folder, which fails the test.
            Path uploaded = files.filter(f -> f.endsWith("data-record.json")).findFirst().get();
            assertTrue(new String(Files.readAllBytes(uploaded), StandardCharsets.UTF_8).contains("Bob Field"));
        }
    }

    @Test
    public void transferredDraftLeavesDraftsOnceOnTheServer() throws Exception {
        signInAndSync();
        ApplicationStore store = ApplicationStore.getInstance();
        DataRecord draft = store.createDataRecordWrapper(store.getFormModel("iter_inspection_1"))
                .createDataRecord(DataRecordMetadata.DataRecordFormat.DRAFT);
        // The draft is saved before the form opens it by its metadata id; await then waits until
        // the activity has loaded the record.
        store.saveDraft(draft);
        FormActivity form = (FormActivity) new AppHost().launch(FormActivity.class,
                FormActivity.makeDataRecordIntent(mApp, draft.getMetadata().getId(), false));
        await(() -> form.getDataRecordWrapper() != null);

        // Transfer asks for confirmation. After confirm the activity finishes and starts a
        // reconcile, which runStartedSync then runs.
        shadowOf(form).clickMenuItem(R.id.action_transfer);
        FormActivityTest.confirm();
        await(form::isFinishing);
        assertTrue(runStartedSync().isSuccessful());

        // Once that sync succeeds, no draft of the form remains locally.
        assertTrue(store.getDataRecordOpenHelper().getDraftsByForm("iter_inspection_1").isEmpty());
    }

    @Test
    public void refusedTokenEndsSyncAsNotAuthorizedWithoutErrorReport() throws Exception {
        signInAndSync();
        // A token the server does not know makes the next sync fail. mErrors is cleared so that
        // only this sync's broadcasts count.
        UserSettings.getInstance().setToken("revoked");
        mErrors.clear();

        ReconcileRequest request = sync();

        assertFalse(request.isSuccessful());
        assertEquals("UnauthorizedAccess", ((ServerException) request.getException()).getType());
        // No error is broadcast: the screens show the sign-in-again dialog for this type instead.
        assertTrue(mErrors.isEmpty());
        // The refused sync leaves both stored form definitions in place.
        assertEquals(2, ApplicationStore.getInstance().getFormDefinitionCount());
    }

    @Test
    public void afterServerRestartTheDeviceRegistersAgainAndSignInWorks() throws Exception {
        signInAndSync();
        // The restarted server has forgotten the device and its tokens.
        mServer.stop();
        // The new server reuses the same port and folders, so AppHost's base URL still reaches it.
        mServer = FormsServer.start(mServer.getPort(), mData, mRuntime);

        // The old token is now refused, yet the client still counts the device as registered.
        // Signing in again must still succeed and close the screen.
        assertEquals("UnauthorizedAccess", ((ServerException) sync().getException()).getType());
        assertTrue(UserSettings.getInstance().isDeviceRegistered());

        Activity login = new AppHost().launch(LoginActivity.class);
        signIn(login, BOB, BOB_PASSWORD);
        assertTrue(login.isFinishing());
    }

    @Test
    public void adminEditsTheAccountContact() throws Exception {
        // Signing in starts a reconcile, which runs to success before the account screen is
        // opened.
        signIn(new AppHost().launch(LoginActivity.class), ANN, ANN_PASSWORD);
        assertTrue(runStartedSync().isSuccessful());
        FragmentActivity account = (FragmentActivity) new AppHost().launch(AccountPreferenceActivity.class);
        Preference contact = ((PreferenceFragmentCompat) account.getSupportFragmentManager()
                .findFragmentById(R.id.container_fragment)).findPreference(AccountPreferenceFragment.CONTACT_NAME);

        // Clicking the contact preference shows an edit dialog. Entering the name and pressing the
        // positive button sends the change, and the test then waits until the preference summary
        // shows the new name.
        contact.performClick();
        AlertDialog edit = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) edit.findViewById(R.id.input)).setText("Ann Harbour");
        edit.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        await(() -> "Ann Harbour".equals(String.valueOf(contact.getSummary())));
    }

    @Test
    public void passwordAgainstThePolicyIsRefusedWithTheServersMessage() throws Exception {
        signInAndSync();
        FragmentActivity change = (FragmentActivity) new AppHost().launch(ChangePasswordActivity.class,
                ChangePasswordActivity.makeChangeIntent(mApp));
        ((EditText) change.findViewById(R.id.current_password)).setText(BOB_PASSWORD);
        ((EditText) change.findViewById(R.id.new_password)).setText("harbourrise");

        // The new password has no digit, so the server refuses it. The error dialog's message ends
        // with the server's own text, and the screen stays open.
        shadowOf(change).clickMenuItem(R.id.change);

        await(() -> change.getSupportFragmentManager().findFragmentByTag("ERROR_DIALOG_TAG") != null);
        DialogFragment error = (DialogFragment) change.getSupportFragmentManager().findFragmentByTag("ERROR_DIALOG_TAG");
        TextView shown = error.getDialog().findViewById(android.R.id.message);
        assertTrue(shown.getText().toString(), shown.getText().toString().endsWith("Include at least 1 digit."));
        assertFalse(change.isFinishing());
    }

    /** Types the credentials into the sign-in screen, taps Sign in and waits for the answer. */
    private void signIn(Activity login, String email, String password) throws Exception {
        // ViewModelProvider returns the ViewModel scoped to that activity, so this is the same
        // instance the screen updates.
        LoginViewModel model = new ViewModelProvider((FragmentActivity) login).get(LoginViewModel.class);
        // The wait compares by reference against the value from before the click. It therefore
        // ends on any new result, even one equal to the last, and also when the earlier value was
        // null.
        Object before = model.getLoginData().getValue();
        ((EditText) login.findViewById(R.id.customerEmailTextInput)).setText(email);
        ((EditText) login.findViewById(R.id.customerPasswordTextInput)).setText(password);
        login.findViewById(R.id.login_button).performClick();
        await(() -> model.getLoginData().getValue() != before);
    }

    private void signInAndSync() throws Exception {
        signIn(new AppHost().launch(LoginActivity.class), BOB, BOB_PASSWORD);
        ReconcileRequest first = runStartedSync();
        assertTrue(String.valueOf(first.getException()), first.isSuccessful());
    }

    private ReconcileRequest sync() throws Exception {
        // processRequest starts ReconcileService through the app; runStartedSync then runs that
        // started intent.
        ApplicationManager.getInstance().processRequest(new ReconcileRequest.Reconcile());
        return runStartedSync();
    }

    /** Runs the ReconcileService the app started and returns its finished request. */
    private ReconcileRequest runStartedSync() throws Exception {
        // Takes the oldest started-service intent not yet consumed and asserts that it targets
        // ReconcileService.
        Intent intent = shadowOf(mApp).getNextStartedService();
        assertEquals(ReconcileService.class.getName(), intent.getComponent().getClassName());
        // Clearing first keeps an earlier run's completion from being returned.
        mCompleted.clear();
        // Creates the service and delivers the intent as start id 1 with no flags.
        Robolectric.buildService(ReconcileService.class, intent).create().startCommand(0, 1);
        await(() -> !mCompleted.isEmpty());
        return mCompleted.get(0);
    }

    /**
     * Looks up rows by ids 1 to 6. Ids with no row add nothing to the list, which is how the count
     * goes from 4 to 5 when one row is added.
     */
    private List<DataSourceRow> productRows() {
        return ApplicationStore.getInstance().getDataSourceOpenHelper("ds_products")
                .queryLookupRows(new String[]{"1", "2", "3", "4", "5", "6"});
    }

    /**
     * Asserts that from is present, then replaces every occurrence of it with to in a copied
     * server file. The modification time is set to the old one plus later milliseconds, so 0 keeps
     * the stamp and 60000 adds a minute.
     */
    private void rewrite(String name, String from, String to, long later) throws Exception {
        Path file = new File(mData, name).toPath();
        FileTime time = Files.getLastModifiedTime(file);
        String text = new String(Files.readAllBytes(file), StandardCharsets.UTF_8);
        assertTrue(text.contains(from));
        Files.write(file, text.replace(from, to).getBytes(StandardCharsets.UTF_8));
        Files.setLastModifiedTime(file, FileTime.fromMillis(time.toMillis() + later));
    }

    /**
     * Polls until done holds and fails after 30 seconds. Each turn runs the main looper's pending
     * tasks, where LiveData updates and broadcasts arrive, then sleeps 10 ms so background threads
     * can progress.
     */
    private static void await(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 30000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    @Test
    public void outboxRecordOfAFormNoLongerOnTheServerLeavesTheOutbox() throws Exception {
        signInAndSync();
        ApplicationStore store = ApplicationStore.getInstance();
        store.requestSaveUpload(store.createDataRecordWrapper(store.getFormModel("iter_inspection_1"))
                .createDataRecord(DataRecordMetadata.DataRecordFormat.UPLOAD));
        // The form of the queued record is deleted on the server before the sync.
        assertTrue(new File(mData, "forms/inspection.json").delete());
        mErrors.clear();

        assertTrue(sync().isSuccessful());

        // The server's DataRecordFormNotFound answer reports the record as complete, not failed.
        assertTrue(store.getUploads().isEmpty());
        // No error broadcast is sent either.
        assertTrue(mErrors.isEmpty());
    }

    @Test
    public void queuedRequestKeepsTheServiceUntilItIsHandled() throws Exception {
        // Removes the active network before the service handles its requests.
        shadowOf((ConnectivityManager) mApp.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        // The service is created but not started. The test calls onStartCommand itself, sending
        // two requests with start ids 1 and 2.
        ReconcileService service = Robolectric.buildService(ReconcileService.class).create().get();
        // The second request resets the forms first, which waits while this test holds the store.
        synchronized (ReflectionHelpers.getField(ApplicationStore.getInstance(), "mItemLock")) {
            service.onStartCommand(ReconcileService.makeIntent(mApp, new ReconcileRequest.Reconcile()), 0, 1);
            service.onStartCommand(ReconcileService.makeIntent(mApp, new ReconcileRequest.RedownloadForms()), 0, 2);
            // While the lock is held, the first request completes and the manager is still busy
            // with the second. The service must neither have stopped itself nor left the
            // foreground.
            await(() -> mCompleted.size() == 1 && !ApplicationManager.getInstance().getIdlingResource().isIdleNow());
            assertFalse(shadowOf(service).isStoppedBySelf());
            assertFalse(shadowOf(service).isForegroundStopped());
        }
        // Leaving the synchronized block lets the second request finish, and only then does the
        // service stop itself.
        await(() -> mCompleted.size() == 2);
        assertTrue(shadowOf(service).isStoppedBySelf());
    }
}
