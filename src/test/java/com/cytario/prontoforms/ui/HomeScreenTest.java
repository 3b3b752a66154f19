/*
 * Runs the home screen's features end to end against a stub forms server, started for each test
 * with a temporary runtime folder. Each test signs in through the real login screen and waits for
 * the first sync in signInAndSync. It then drives views by their visible text with clickText and
 * first, and accepts dialogs with confirm. Sync and uploads finish off the main thread, so waitFor
 * advances the main looper's clock while it polls, and settled lets the shared AppHost follow any
 * services or activities started in the meantime. tearDown stops the server and resets the
 * process-wide singletons.
 */
package com.cytario.prontoforms.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import androidx.startup.InitializationProvider;
import androidx.viewpager.widget.ViewPager;

import com.cytario.forms.DataRecord;
import com.cytario.forms.DataRecordMetadata;
import com.cytario.forms.DataRecordWrapper;
import com.cytario.forms.manage.ApplicationManager;
import com.cytario.forms.manage.ApplicationStore;
import com.cytario.prontoforms.AppHost;
import com.cytario.prontoforms.R;
import com.cytario.prontoforms.data.EncryptedFileProvider;
import com.cytario.prontoforms.ui.form.views.BaseTextBox;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import stubserver.FormsServer;

/**
 * The home screen's jobs as bob uses them against the replacement server: the tabs of the first
 * sync, inbox decline and map, data sources and their viewer, form recovery, sent documents.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeScreenTest {

    /**
     * Holds the stub server's runtime files; JUnit deletes the folder after each test.
     */
    @Rule
    public TemporaryFolder mTemp = new TemporaryFolder();

    private FormsServer mServer;
    /**
     * Shared by the tests and the helpers, so settle and top work on the activity stack that
     * signInAndSync built.
     */
    private final AppHost mHost = new AppHost();

    @Before
    public void setUp() throws Exception {
        // Creates the androidx.startup provider so its initializers have run before the app
        // starts.
        Robolectric.setupContentProvider(InitializationProvider.class);
        // The base URL is read back from the started server, and useServer stores it as both the
        // server and the S3 endpoint preference.
        mServer = FormsServer.start(0, new File("stubs/server/data"), mTemp.newFolder("runtime"));
        AppHost.useServer(mServer.getBaseUrl());
    }

    @After
    public void tearDown() {
        mServer.stop();
        // Runs after the server stops, so the next test's stores and client start fresh.
        AppHost.endProcess();
    }

    @Test
    public void firstSyncShowsTheConfiguredTabsAndStoresTheLogo() throws Exception {
        MainActivity main = signInAndSync();
        BottomNavigationView navigation = main.findViewById(R.id.navigation);
        // The stub account's configuration is expected to enable the Sent and Search tabs and
        // leave out Outbox.
        assertNotNull(navigation.getMenu().findItem(R.id.navigation_sent));
        assertNotNull(navigation.getMenu().findItem(R.id.navigation_search));
        assertNull(navigation.getMenu().findItem(R.id.navigation_outbox));
        // The branding logo the server offers is stored.
        assertTrue(new File(main.getDir("branding_dir", 0), "branding_logo").length() > 0);
    }

    @Test
    public void dispatchedRecordIsDeclinedAndTheServerClosesIt() throws Exception {
        MainActivity main = signInAndSync();
        main.setCurrentItem(R.id.navigation_inbox);
        waitFor(() -> AppHost.texts(main).contains("Delivery to Harbour Works"));
        // The record carries coordinates, so the inbox has a Map page; it opens without a crash.
        ViewPager pager = main.findViewById(R.id.view_pager);
        // The last pager page is taken as the map page; getCount() - 1 picks it whatever the
        // number of pages.
        pager.setCurrentItem(pager.getAdapter().getCount() - 1);
        // The map view is searched from the window root, because it lives inside a page of the
        // pager.
        waitFor(() -> main.getWindow().getDecorView().findViewById(R.id.map) != null);
        pager.setCurrentItem(0);
        waitFor(() -> AppHost.texts(main).contains("Delivery to Harbour Works"));

        // Swipe option "Decline" of the row, then confirm.
        RecyclerView row = (RecyclerView) first(main.getWindow().getDecorView(),
                v -> v instanceof RecyclerView && ((RecyclerView) v).getAdapter() instanceof SwipeToOptionAdapter);
        // Scrolling the row's own horizontal list by three of its widths moves it fully over to
        // the swipe options.
        row.scrollBy(row.getWidth() * 3, 0);
        // The dialog showing now is remembered so confirm waits for a newer one.
        Dialog shown = ShadowDialog.getLatestDialog();
        // Retried inside waitFor: clickText returns false until the option's text has a clickable
        // view around it.
        waitFor(() -> clickText(row, main.getString(R.string.Decline)));
        confirm(shown);
        // Done when the manager is idle, the dispatched record is gone locally and no upload is
        // pending.
        waitFor(() -> settled() && ApplicationStore.getInstance().getDataRecordOpenHelper()
                .getDataRecordMetadataByDispatchedId("dr_dispatch_1") == null
                && ApplicationStore.getInstance().getUploads().isEmpty());
        // The next sync's list no longer offers the dispatch.
        shadowOf(main).clickMenuItem(R.id.action_sync);
        // The next sync must not bring the dispatch back as a form definition, which shows the
        // server closed it.
        waitFor(() -> settled() && ApplicationStore.getInstance().readFormDefinitionMetadata("dr_dispatch_1") == null);
    }

    @Test
    public void dataSourceViewerShowsSortsFiltersAndStartsADraft() throws Exception {
        MainActivity main = signInAndSync();
        shadowOf(main).clickMenuItem(R.id.action_data_sources);
        waitFor(() -> AppHost.texts(main).contains("Products"));
        clickText(main.findViewById(R.id.main_container), "Products");
        // Tapping the data source starts the viewer activity; settle pushes it onto the host's
        // stack so top returns it.
        mHost.settle();
        DataSourceViewerActivity viewer = (DataSourceViewerActivity) mHost.top();
        waitFor(() -> AppHost.texts(viewer).containsAll(Arrays.asList("P-100", "P-200", "P-300", "P-400")));
        // To the map and back (without Play services the map stays empty).
        shadowOf(viewer).clickMenuItem(R.id.action_map);
        waitFor(() -> viewer.getSupportFragmentManager().findFragmentById(R.id.container) instanceof DataSourceViewerMapFragment);
        // The same menu item toggles back from the map to the list.
        shadowOf(viewer).clickMenuItem(R.id.action_map);
        waitFor(() -> AppHost.texts(viewer).contains("P-400"));

        // Code twice: descending.
        clickText(viewer.findViewById(R.id.header), "Code");
        // Runs one second of the main looper's delayed work between the two header clicks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        clickText(viewer.findViewById(R.id.header), "Code");
        // Texts are collected in view-tree order, so in descending order P-400 comes before P-100.
        waitFor(() -> AppHost.texts(viewer).indexOf("P-400") < AppHost.texts(viewer).indexOf("P-100"));
        // Child 1 of the header list is taken as the name column's header cell, which holds its
        // filter box.
        ViewGroup nameHeader = (ViewGroup) ((RecyclerView) viewer.findViewById(R.id.header)).getChildAt(1);
        ((BaseTextBox) first(nameHeader, BaseTextBox.class::isInstance)).getEditText().setText("Sand");
        // The filter text keeps the P-200 row and drops the P-100 row.
        waitFor(() -> !AppHost.texts(viewer).contains("P-100") && AppHost.texts(viewer).contains("P-200"));

        // Choose the row and start a draft from it; the dialog opens it.
        RecyclerView values = viewer.findViewById(R.id.values);
        // Selects the first visible row by clicking the first checkable view inside it.
        first(values.getChildAt(0), CompoundButton.class::isInstance).performClick();
        Dialog shown = ShadowDialog.getLatestDialog();
        shadowOf(viewer).clickMenuItem(R.id.action_create_drafts);
        confirm(shown);
        // Accepting the dialog starts the form activity; settle adds it to the stack.
        mHost.settle();
        // The draft of the form that looks up products, with the row's product chosen.
        FormActivity draft = (FormActivity) mHost.top();
        // The record that the opened form edits must be stored as a draft.
        assertTrue(ApplicationStore.getInstance().getDataRecordOpenHelper().getDataRecordMetadata(draft.getDataRecordId()).isDraft());
        waitFor(() -> AppHost.texts(draft).contains("Sand, washed"));
        // The main activity has switched its bottom navigation to the drafts tab meanwhile.
        assertEquals(R.id.navigation_drafts, ((BottomNavigationView) main.findViewById(R.id.navigation)).getSelectedItemId());
    }

    @Test
    public void formLeftOpenIsOfferedBackOnTheNextStart() throws Exception {
        signInAndSync();
        ApplicationStore store = ApplicationStore.getInstance();
        // Built outside the host so the test holds the controller and can pause and stop the form
        // by hand.
        ActivityController<FormActivity> form = Robolectric.buildActivity(FormActivity.class,
                FormActivity.makeFormIterationIntent(RuntimeEnvironment.getApplication(), "iter_inspection_1", false)).setup();
        waitFor(() -> AppHost.texts(form.get()).contains("Inspector name *"));
        ((EditText) form.get().getWindow().getDecorView().findViewWithTag("q_inspector").findViewById(R.id.question_value)).setText("Ann");
        // Runs a second of delayed main-looper work after the edit, before the form goes to the
        // background.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The app goes to the background (and saves the open form); then its process ends.
        form.pause().stop();
        waitFor(() -> store.getOpenForm() != null);
        String id = store.getOpenForm().getId();
        // The open form's id has to be read before this, because the store holding it is dropped
        // here.
        AppHost.endProcess();

        // Taken before the new launch so that confirm waits for the recovery prompt this start
        // shows.
        Dialog shown = ShadowDialog.getLatestDialog();
        Activity main = new AppHost().launch(LaunchActivity.class);
        assertTrue(main instanceof MainActivity);
        confirm(shown);
        // The recovery start is read off the main activity's list of started activities, not run.
        Intent recovered = shadowOf(main).getNextStartedActivity();
        assertEquals(FormActivity.class.getName(), recovered.getComponent().getClassName());
        assertEquals(id, recovered.getStringExtra("prontoforms.intent.extra.DATA_RECORD_ID"));
    }

    @Test
    public void sentDocumentOpensInAViewer() throws Exception {
        MainActivity main = signInAndSync();
        ApplicationStore store = ApplicationStore.getInstance();
        DataRecordWrapper wrapper = store.createDataRecordWrapper(store.getFormModel("iter_inspection_1"));
        wrapper.findQuestion("q_inspector").setAnswer("Bob Field", null);
        DataRecord record = wrapper.createDataRecord(DataRecordMetadata.DataRecordFormat.UPLOAD);
        // Queued as an upload; the sync triggered next sends it.
        store.requestSaveUpload(record);
        shadowOf(main).clickMenuItem(R.id.action_sync);
        main.setCurrentItem(R.id.navigation_sent);
        String name = record.getMetadata().getName();
        // Done when the manager is idle, no upload is left and the Sent row's state shows the
        // success text.
        waitFor(() -> settled() && store.getUploads().isEmpty() && main.findViewById(R.id.stateTextView) != null
                && main.getString(R.string.SentItemStatusSuccess).contentEquals(((TextView) main.findViewById(R.id.stateTextView)).getText()));
        // A viewer app for the document.
        ComponentName viewerApp = new ComponentName("org.example.viewer", "org.example.viewer.View");
        // Registers an activity that accepts ACTION_VIEW for any MIME type, so a document view
        // intent has somewhere to resolve.
        shadowOf(main.getPackageManager()).addActivityIfNotPresent(viewerApp);
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataType("*/*");
        shadowOf(main.getPackageManager()).addIntentFilterForActivity(viewerApp, filter);

        Dialog shown = ShadowDialog.getLatestDialog();
        clickText(main.findViewById(R.id.main_container), name);
        // Waits for the list of the record's documents to open as a new dialog.
        waitFor(() -> ShadowDialog.getLatestDialog() != shown && ShadowDialog.getLatestDialog().isShowing());
        AlertDialog documents = (AlertDialog) ShadowDialog.getLatestDialog();
        // Picks the first document in the list.
        documents.getListView().performItemClick(null, 0, 0);
        waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);

        Intent view = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        // The document is served through the app's encrypted file provider, and reading it through
        // the content resolver must yield text containing the answer given above.
        assertEquals(EncryptedFileProvider.AUTHORITY, view.getData().getAuthority());
        try (InputStream in = main.getContentResolver().openInputStream(view.getData())) {
            assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).contains("Bob Field"));
        }
    }

    /** Signs bob in through the start screens and waits for the first sync to finish. */
    private MainActivity signInAndSync() throws Exception {
        // Without stored sign-in the launcher settles on the login screen.
        Activity login = mHost.launch(LaunchActivity.class);
        ((EditText) login.findViewById(R.id.customerEmailTextInput)).setText("bob.field@example.com");
        ((EditText) login.findViewById(R.id.customerPasswordTextInput)).setText("Meadow-Stone4");
        login.findViewById(R.id.login_button).performClick();
        // The login screen finishes once sign-in succeeds; settle then follows the activities it
        // started to reach the main screen.
        waitFor(login::isFinishing);
        mHost.settle();
        MainActivity main = (MainActivity) mHost.top();
        // The Sent tab label appearing while the manager is idle means the first sync has
        // configured the tabs.
        waitFor(() -> !ApplicationManager.getInstance().isRunning() && AppHost.texts(main).contains("Sent"));
        return main;
    }

    /** Lets the main looper run, its clock too, until the condition holds. */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Each round advances the looper's clock by 100 ms so delayed tasks run, then sleeps 20
        // ms. The assertion fails as soon as the condition is still false after 10 seconds.
        for (long end = System.currentTimeMillis() + 10000; !condition.getAsBoolean(); Thread.sleep(20)) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    /** Runs what the app started (a sync among them); true when nothing is left running. */
    private boolean settled() {
        // A BooleanSupplier can't throw checked exceptions, so any failure of settle is rethrown
        // as an AssertionError.
        try {
            mHost.settle();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        return !ApplicationManager.getInstance().isRunning();
    }

    /** Presses the positive button of the next dialog after the one shown before. */
    private static void confirm(Dialog shown) throws InterruptedException {
        // Compared by identity with the dialog seen before, so an older dialog that is still
        // showing isn't taken.
        waitFor(() -> ShadowDialog.getLatestDialog() != shown && ShadowDialog.getLatestDialog().isShowing());
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Handles the androidx and the framework AlertDialog; any other dialog type fails the
        // cast.
        View ok = dialog instanceof AlertDialog ? ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE)
                : ((android.app.AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE);
        ok.performClick();
        // Drains the main looper so the button's handler and anything it posts run.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Clicks the nearest clickable view around the first text view that shows the text. */
    private static boolean clickText(View root, String text) {
        List<View> found = new ArrayList<>();
        // Matches on exact text; only the first match in depth-first view order is used.
        collect(root, v -> v instanceof TextView && text.contentEquals(((TextView) v).getText()), found);
        // Climbs from the text view through its parents until one has a click listener, stopping
        // where the parent is no longer a View. Returns false when no view shows the text or
        // nothing above it is clickable.
        for (View view = found.isEmpty() ? null : found.get(0); view != null; view = (View) view.getParent()) {
            if (view.hasOnClickListeners()) {
                return view.performClick();
            }
            if (!(view.getParent() instanceof View)) {
                break;
            }
        }
        return false;
    }

    /**
     * Depth-first, the root first; null when no view matches.
     */
    private static View first(View root, Predicate<View> match) {
        List<View> found = new ArrayList<>();
        collect(root, match, found);
        return found.isEmpty() ? null : found.get(0);
    }

    /**
     * Unlike AppHost.texts, it tests the root itself and also descends into hidden views.
     */
    private static void collect(View view, Predicate<View> match, List<View> out) {
        if (match.test(view)) {
            out.add(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), match, out);
            }
        }
    }
}
