/*
 * Drives FormActivity under Robolectric against the sample inspection form, which setUp stores
 * before each test. It checks saving and sending, validation messages, skip rules, the page
 * drawer, repeat rows and their summary list, the idle timeout and load errors. Each test opens
 * the form through an intent and waits until its first page shows. It then acts through views,
 * menu items and the record wrapper, and drains the main looper after each step, because the form
 * loads and commits answers through queued and delayed work. The helpers type, confirm and waitFor
 * are public so other tests can reuse them.
 */
package com.cytario.prontoforms.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.cytario.forms.DataRecordMetadata;
import com.cytario.forms.FormDefinitionMetadata;
import com.cytario.forms.RepeatSectionWrapper;
import com.cytario.forms.RowWrapper;
import com.cytario.forms.manage.ApplicationStore;
import com.cytario.prontoforms.AppHost;
import com.cytario.prontoforms.R;
import com.cytario.prontoforms.UserSettings;
import com.cytario.prontoforms.ui.form.MultiSectionAdapter;
import com.cytario.prontoforms.ui.form.RepeatSectionActivity;
import com.cytario.prontoforms.ui.form.RepeatSectionSummaryAdapter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Filling a synced form: open it from the forms list, answer through the question views, save a
 * draft, reopen and send it; add a repeat row through its own screen.
 */
@RunWith(RobolectricTestRunner.class)
public class FormActivityTest {

    /**
     * Form id used both to store the definition in saveForm and to build every intent; drafts are
     * also looked up by it.
     */
    private static final String FORM = "iter_inspection_1";
    private ApplicationStore mStore;

    /**
     * Sets an authenticated user and token before each test; the store kept here is the one the
     * assertions read.
     */
    @Before
    public void setUp() throws Exception {
        UserSettings.getInstance().setUsername("ann.admin@example.com");
        UserSettings.getInstance().setToken("token-1");
        UserSettings.getInstance().setAuthenticated(true);
        mStore = ApplicationStore.getInstance();
        saveForm("", "");
    }

    /** Stores the sample inspection form, with one piece of its text replaced. */
    public static void saveForm(String from, String to) throws Exception {
        FormDefinitionMetadata item = new FormDefinitionMetadata(FORM);
        item.setType(FormDefinitionMetadata.FORMDEFINITION_TYPE);
        // The path is relative to the working directory, so the stub file is found only when tests
        // run from the directory that holds stubs.
        String json = new String(Files.readAllBytes(Paths.get("stubs/server/data/forms/inspection.json")), StandardCharsets.UTF_8);
        // String.replace swaps every occurrence of from, not only the first; try-with-resources
        // closes the stream once saveItem returns.
        try (InputStream in = new ByteArrayInputStream(json.replace(from, to).getBytes(StandardCharsets.UTF_8))) {
            ApplicationStore.getInstance().saveItem(item, in);
        }
    }

    /**
     * Runs after every test, including failed ones, so AppHost.endProcess is reached even when an
     * assertion stops a test early.
     */
    @After
    public void tearDown() {
        AppHost.endProcess();
    }

    @Test
    public void answerSaveDraftReopenAndSend() throws Exception {
        FormActivity form = open(FormActivity.makeFormIterationIntent(RuntimeEnvironment.getApplication(), FORM, false));
        assertTrue(AppHost.texts(form).contains("Inspection date *"));
        type(form, "q_inspector", "Ann Admin");
        // Saving closes the screen; waitFor polls until isFinishing is true before the drafts are
        // counted.
        shadowOf(form).clickMenuItem(R.id.action_save);
        waitFor(form::isFinishing);

        List<DataRecordMetadata> drafts = mStore.getDataRecordOpenHelper().getDraftsByForm(FORM);
        // Exactly one draft shows the save wrote one record for this form id.
        assertEquals(1, drafts.size());
        // Reopening by the draft's id, not the form id, loads the saved answers, which the
        // EditText check below confirms.
        form = open(FormActivity.makeDataRecordIntent(RuntimeEnvironment.getApplication(), drafts.get(0).getId(), false));
        assertEquals("Ann Admin", ((EditText) form.getWindow().getDecorView().findViewWithTag("q_inspector")
                .findViewById(R.id.question_value)).getText().toString());

        // The date is required: pick it in the date dialog, then send.
        form.getWindow().getDecorView().findViewWithTag("q_date").findViewById(R.id.question_button).performClick();
        // This confirm presses OK in the date dialog; the second one, after send, accepts the send
        // prompt.
        confirm();
        shadowOf(form).clickMenuItem(R.id.action_send);
        confirm();
        waitFor(form::isFinishing);
        // A completed send leaves one upload in the store and no draft for the form.
        assertEquals(1, mStore.getUploads().size());
        assertTrue(mStore.getDataRecordOpenHelper().getDraftsByForm(FORM).isEmpty());
    }

    @Test
    public void addedRepeatRowIsSavedInTheRecord() throws Exception {
        // A kept AppHost instance lets the test reach the activity started for the repeat row
        // through host.top.
        AppHost host = new AppHost();
        FormActivity form = (FormActivity) host.launch(FormActivity.class,
                FormActivity.makeFormIterationIntent(RuntimeEnvironment.getApplication(), FORM, false));
        waitFor(() -> AppHost.texts(form).contains("Inspector name *"));
        // Scroll the first page down to the repeat section's add button.
        RecyclerView page = (RecyclerView) form.getWindow().getDecorView().findViewWithTag("q_inspector").getParent();
        // The add button sits at the last adapter position; idle lets the RecyclerView bind it
        // before findViewById runs.
        page.scrollToPosition(page.getAdapter().getItemCount() - 1);
        idle();
        form.getWindow().getDecorView().findViewById(R.id.button_add_entry).performClick();
        // peekNextStartedActivityForResult only shows that a start was requested; the new activity
        // itself is taken from host.top after host.settle.
        waitFor(() -> shadowOf(form).peekNextStartedActivityForResult() != null);
        host.settle();
        RepeatSectionActivity row = (RepeatSectionActivity) host.top();
        waitFor(() -> AppHost.texts(row).contains("What did you find? *"));
        type(row, "q_finding", "Loose railing");
        shadowOf(row).clickMenuItem(R.id.action_done_row);
        // Finishing the row screen returns to the form, and settle runs again before the record is
        // read.
        waitFor(row::isFinishing);
        host.settle();

        // The record is rebuilt from the store by id, so the row must have been stored, not only
        // held by the open screen.
        List<RowWrapper> rows = ((RepeatSectionWrapper) mStore.createDataRecordWrapperById(form.getDataRecordId())
                .getPages().get(0).getSection("s_findings")).getRows();
        assertEquals(1, rows.size());
        assertEquals("Loose railing", rows.get(0).getQuestion("q_finding").getAnswer());
    }

    @Test
    public void sendWithEmptyRequiredAnswerGoesToItsPage() throws Exception {
        FormActivity form = open(FormActivity.makeFormIterationIntent(RuntimeEnvironment.getApplication(), FORM, false));
        ViewPager pager = form.findViewById(R.id.pager);
        // Starting on page 1 lets the test see the jump back to page 0, where the empty required
        // answer is.
        pager.setCurrentItem(1, false);
        idle();
        // The latest dialog is remembered so the final check can show that send opened no new
        // dialog.
        Dialog shown = ShadowDialog.getLatestDialog();
        shadowOf(form).clickMenuItem(R.id.action_send);
        idle();
        assertEquals(0, pager.getCurrentItem());
        assertTrue(AppHost.texts(form).contains(form.getString(R.string.QuestionRequiredMessage)));
        assertTrue(ShadowDialog.getLatestDialog() == shown);
    }

    @Test
    public void outOfRangeNumberShowsItsRange() throws Exception {
        FormActivity form = open(FormActivity.makeFormIterationIntent(RuntimeEnvironment.getApplication(), FORM, false));
        // question scrolls until q_workers is bound, since type finds the view by tag only among
        // views on screen.
        question(form, "q_workers");
        type(form, "q_workers", "150");
        shadowOf(form).clickMenuItem(R.id.action_send);
        idle();
        // 150 is above the field's maximum of 100, so send shows the range message instead of
        // sending.
        assertTrue(AppHost.texts(form).contains("The value must be at most 100"));
    }

    @Test
    public void pageSkipRuleSkipsPages() throws Exception {
        FormActivity form = open(FormActivity.makeFormIterationIntent(RuntimeEnvironment.getApplication(), FORM, false));
        ArrayList<View> snow = new ArrayList<>();
        // findViewsWithText matches case-insensitive substrings; the first match is taken as the
        // Snow choice of q_weather.
        question(form, "q_weather").findViewsWithText(snow, "Snow", View.FIND_VIEWS_WITH_TEXT);
        snow.get(0).performClick();
        ViewPager pager = form.findViewById(R.id.pager);
        pager.setCurrentItem(1, false);
        idle();
        // With Snow chosen the pager holds only two pages, and page 1 is the one showing Signed
        // off by.
        assertEquals(2, pager.getAdapter().getCount());
        assertTrue(AppHost.texts(form).contains("Signed off by"));
    }

    @Test
    public void drawerListsPagesAndSummaryAndMovesBetweenThem() throws Exception {
        FormActivity form = open(FormActivity.makeFormIterationIntent(RuntimeEnvironment.getApplication(), FORM, false));
        ViewPager pager = form.findViewById(R.id.pager);
        pager.setCurrentItem(1, false);
        ((DrawerLayout) form.findViewById(R.id.drawer_layout)).openDrawer(GravityCompat.START);
        idle();
        ViewGroup drawer = form.findViewById(R.id.drawer);
        List<String> shown = new ArrayList<>();
        // Collects each drawer row's android.R.id.text1 in order; rows without that view are
        // skipped.
        for (int i = 0; i < drawer.getChildCount(); i++) {
            TextView text = drawer.getChildAt(i).findViewById(android.R.id.text1);
            if (text != null) {
                shown.add(text.getText().toString());
            }
        }
        assertEquals(Arrays.asList("Site Inspection", "General *", "Evidence", "Summary"), shown);

        tap(drawer, "General *");
        assertEquals(0, pager.getCurrentItem());
        // Summary is not a pager page: tapping it starts FormSummaryActivity, checked by the
        // started intent's component.
        tap(drawer, "Summary");
        waitFor(() -> shadowOf(form).peekNextStartedActivity() != null);
        assertEquals(FormSummaryActivity.class.getName(), shadowOf(form).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void idleInMemoryFormClosesAfterItsTimeout() throws Exception {
        // Switches record storage off and sets an idle timeout of 1 in the stored definition; the
        // JSON must contain the exact text being replaced, otherwise nothing changes.
        saveForm("\"disableDataRecordStorage\": false", "\"disableDataRecordStorage\": true, \"disableDataRecordStorageIdleTimeout\": 1");
        ActivityController<FormActivity> controller = Robolectric.buildActivity(FormActivity.class,
                FormActivity.makeFormIterationIntent(RuntimeEnvironment.getApplication(), FORM, true)).setup();
        FormActivity form = controller.get();
        // Waits until the record wrapper is loaded so the pause below reaches a fully opened form.
        waitFor(() -> form.getDataRecordWrapper() != null);
        controller.pause();
        // After the pause the form must finish on its own within waitFor's ten seconds.
        waitFor(form::isFinishing);
    }

    @Test
    public void loadErrorKeepsTheScreenWhenRotated() throws Exception {
        // An id with no stored record makes loading fail and show the fragment tagged loadError.
        ActivityController<FormActivity> controller = Robolectric.buildActivity(FormActivity.class,
                FormActivity.makeDataRecordIntent(RuntimeEnvironment.getApplication(), "no_such_record", false)).setup();
        FormActivity form = controller.get();
        waitFor(() -> form.getSupportFragmentManager().findFragmentByTag("loadError") != null);
        // recreate runs the configuration-change path, as a rotation would; the screen is expected
        // to stay open, not finish.
        controller.recreate();
        assertFalse(form.isFinishing());
    }

    /**
     * Launches through a new AppHost and returns once the first page label Inspector name * is
     * shown, so callers can find that page's views at once.
     */
    private static FormActivity open(android.content.Intent intent) throws Exception {
        FormActivity form = (FormActivity) new AppHost().launch(FormActivity.class, intent);
        waitFor(() -> AppHost.texts(form).contains("Inspector name *"));
        return form;
    }

    /** Scrolls the shown page until the question's view is there. */
    private static View question(Activity activity, String questionId) {
        View root = activity.getWindow().getDecorView();
        // The page is taken as the parent of q_inspector, so the first page must be bound and
        // shown when this is called.
        RecyclerView page = (RecyclerView) root.findViewWithTag("q_inspector").getParent();
        // Scrolls position by position until the tag is found or the adapter runs out; for a view
        // at position 7 the loop scrolls 0 through 7 at most. If the view never appears, null is
        // returned.
        for (int i = 0; root.findViewWithTag(questionId) == null && i < page.getAdapter().getItemCount(); i++) {
            page.scrollToPosition(i);
            idle();
        }
        return root.findViewWithTag(questionId);
    }

    /** Taps the list item that shows the text. */
    private static void tap(ViewGroup list, String text) {
        ArrayList<View> found = new ArrayList<>();
        // Matches text as a case-insensitive substring and takes the first hit; no hit throws
        // IndexOutOfBoundsException from get(0).
        list.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        View item = found.get(0);
        // Climbs from the matched text view to the list's direct child, so the click lands on the
        // whole row rather than the inner view.
        while (item.getParent() != list) {
            item = (View) item.getParent();
        }
        item.performClick();
        idle();
    }

    /** Types into a question's text box and lets its delayed commit run. */
    public static void type(Activity activity, String questionId, String text) {
        View question = activity.getWindow().getDecorView().findViewWithTag(questionId);
        ((EditText) question.findViewById(R.id.question_value)).setText(text);
        // idleFor advances the main looper clock by one second, so tasks posted with a delay up to
        // that run; a longer delay would not.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** Presses OK in the dialog that the activity shows next. */
    public static void confirm() throws InterruptedException {
        // The dialog that is latest at the start is ignored: confirm waits for a newer one that is
        // showing, so a dialog already up when confirm is called is not pressed and the wait times
        // out unless another appears.
        Dialog shown = ShadowDialog.getLatestDialog();
        waitFor(() -> ShadowDialog.getLatestDialog() != shown && ShadowDialog.getLatestDialog().isShowing());
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The positive button is taken from either the AndroidX or the framework AlertDialog; any
        // other dialog type fails the cast.
        View ok = dialog instanceof AlertDialog ? ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE)
                : ((android.app.AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE);
        ok.performClick();
        // Drains the looper so the work queued by the OK click has run when confirm returns.
        idle();
    }

    /**
     * Runs the main-looper tasks that are due now; delayed tasks stay queued.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Polls for up to 10,000 ms of real time: each round drains the main looper, checks the
     * condition, then sleeps 20 ms so background threads can progress. After the deadline the
     * condition is checked once more, and a false result fails with timed out.
     */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            idle();
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(20);
        }
        assertTrue("timed out", condition.getAsBoolean());
    }

    @Test
    public void hidingTheLastPageShowsSendOnThePageBefore() throws Exception {
        FormActivity form = open(FormActivity.makeFormIterationIntent(RuntimeEnvironment.getApplication(), FORM, false));
        ((ViewPager) form.findViewById(R.id.pager)).setCurrentItem(1, false);
        idle();
        // Marks the third page ignored on the loaded record while page 1 is shown; idle lets the
        // pager and page react.
        form.getDataRecordWrapper().getPages().get(2).setIgnored(true);
        idle();
        RecyclerView page = (RecyclerView) form.getWindow().getDecorView().findViewWithTag("q_photo").getParent();
        // The footer is the page's last adapter position, and it must become visible once the page
        // after it is ignored.
        View footer = page.getLayoutManager().findViewByPosition(page.getAdapter().getItemCount() - 1);
        assertEquals(View.VISIBLE, footer.getVisibility());
    }

    @Test
    public void draggingARepeatRowTwoRowsDownMovesIt() throws Exception {
        FormActivity form = open(FormActivity.makeFormIterationIntent(RuntimeEnvironment.getApplication(), FORM, false));
        RepeatSectionWrapper section = findingsWithRowsABC(form);
        // Lets the page rebind so the three new rows occupy adapter positions.
        idle();
        MultiSectionAdapter adapter = (MultiSectionAdapter) ((RecyclerView) question(form, "q_inspector").getParent()).getAdapter();
        // Finds the first adapter position that is a repeat row, which holds row a.
        int first = 0;
        while (!adapter.isRepeatRow(first)) {
            first++;
        }
        // Moving from first to first + 2 turns a, b, c into b, c, a, as the section's row ids then
        // show; onItemMoved must also return true.
        assertTrue(adapter.onItemMoved(first, first + 2));
        List<String> order = new ArrayList<>();
        for (RowWrapper row : section.getRows()) {
            order.add(row.getRowId());
        }
        assertEquals(Arrays.asList("b", "c", "a"), order);
    }

    @Test
    public void removingAllRowsEmptiesTheSummaryList() throws Exception {
        FormActivity form = open(FormActivity.makeFormIterationIntent(RuntimeEnvironment.getApplication(), FORM, false));
        RepeatSectionWrapper section = findingsWithRowsABC(form);
        // The summary adapter is built by hand, with null as its second argument, and given the
        // section that holds rows a, b and c.
        RepeatSectionSummaryAdapter adapter = new RepeatSectionSummaryAdapter(form, null);
        adapter.updateSection(section);
        RecyclerView list = new RecyclerView(form);
        list.setLayoutManager(new LinearLayoutManager(form));
        list.setAdapter(adapter);
        // layOut makes the list, which is not in a window, bind its three row children before they
        // are removed.
        layOut(list);
        section.removeAllRows();
        // The adapter is told of three removals from position 0, matching the rows removeAllRows
        // dropped.
        adapter.notifyRowsRemoved(0, 3);
        layOut(list);
        // Ending animations detaches the views kept for the removal animation, so the child count
        // reflects only what remains: one child.
        list.getItemAnimator().endAnimations();
        assertEquals(1, list.getChildCount());
    }

    /**
     * Adds three rows with ids a, b and c, in that order, to s_findings on the first page of the
     * open record, and returns the section so tests can read its rows.
     */
    private static RepeatSectionWrapper findingsWithRowsABC(FormActivity form) throws Exception {
        RepeatSectionWrapper section = (RepeatSectionWrapper) form.getDataRecordWrapper().getPages().get(0).getSection("s_findings");
        for (String rowId : Arrays.asList("a", "b", "c")) {
            section.addNewRow(true, true, rowId, null);
        }
        return section;
    }

    /**
     * Measures exactly 480 by 800 and lays out at the origin, so a RecyclerView outside any window
     * still creates and positions its children.
     */
    private static void layOut(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 480, 800);
    }
}
