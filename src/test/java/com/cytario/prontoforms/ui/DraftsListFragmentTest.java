/*
 * Seeds a signed-in user, one stored form definition and one saved draft straight through the
 * app's stores. It then starts the app through AppHost and checks that the drafts tab lists the
 * draft by name, and that it shows the empty-list text once a delete request is processed. The
 * list fills asynchronously, so every check goes through waitFor, which other tests also import
 * statically.
 */
package com.cytario.prontoforms.ui;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.cytario.forms.DataRecord;
import com.cytario.forms.DataRecordMetadata;
import com.cytario.forms.FormDefinitionMetadata;
import com.cytario.forms.manage.ApplicationManager;
import com.cytario.forms.manage.ApplicationStore;
import com.cytario.forms.manage.Request;
import com.cytario.prontoforms.AppHost;
import com.cytario.prontoforms.R;
import com.cytario.prontoforms.UserSettings;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.FileInputStream;
import java.io.InputStream;
import java.util.function.BooleanSupplier;

/**
 * Drafts: a draft saved from a synced form shows in the drafts tab, and deleting it removes it.
 */
@RunWith(RobolectricTestRunner.class)
public class DraftsListFragmentTest {

    /**
     * Runs after each test so the stores opened here don't carry this test's Application and files
     * into the next one.
     */
    @After
    public void endProcess() {
        AppHost.endProcess();
    }

    @Test
    public void savedDraftIsListedAndDeleteRemovesIt() throws Exception {
        // With a username, a token and the authenticated flag all set, the launcher is expected to
        // route to the home tabs instead of sign-in.
        UserSettings.getInstance().setUsername("ann.admin@example.com");
        UserSettings.getInstance().setToken("token-1");
        UserSettings.getInstance().setAuthenticated(true);
        ApplicationStore store = ApplicationStore.getInstance();
        FormDefinitionMetadata item = new FormDefinitionMetadata("iter_inspection_1");
        item.setType(FormDefinitionMetadata.FORMDEFINITION_TYPE);
        // The form definition is read from the stub server's data directory by a relative path,
        // which resolves against the working directory.
        try (InputStream in = new FileInputStream("stubs/server/data/forms/inspection.json")) {
            store.saveItem(item, in);
        }
        DataRecord draft = store.createDataRecordWrapper(store.getFormModel("iter_inspection_1"))
                .createDataRecord(DataRecordMetadata.DataRecordFormat.DRAFT);
        store.saveDraft(draft);
        // The draft's generated name is captured before launch; it is the text its list row is
        // expected to show.
        String name = draft.getMetadata().getName();

        MainActivity main = (MainActivity) new AppHost().launch(LaunchActivity.class);
        main.setCurrentItem(R.id.navigation_drafts);
        waitFor(() -> AppHost.texts(main).contains(name));
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.main_container) instanceof DraftsListFragment);

        ApplicationManager manager = ApplicationManager.getInstance();
        // Waits for the manager to go idle before the delete request is submitted.
        waitFor(() -> !manager.isRunning());
        Request delete = new Request.Delete();
        delete.addDataRecordMetadata(draft.getMetadata());
        manager.processRequest(delete);
        // The draft was the only record, so after the delete the empty-list text appears; the
        // name's absence is then checked as well.
        waitFor(() -> AppHost.texts(main).contains(main.getString(R.string.DraftsEmptyListText)));
        assertFalse(AppHost.texts(main).contains(name));
    }

    /**
     * Polls for up to 10 seconds. Each round drains the main looper's due tasks without moving its
     * clock, then tests the condition and sleeps 20 ms so background threads can post results.
     * After the deadline it checks once more, so a condition met at the last moment still passes.
     */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(20);
        }
        assertTrue("timed out", condition.getAsBoolean());
    }
}
