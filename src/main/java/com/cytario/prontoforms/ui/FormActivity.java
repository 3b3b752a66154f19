/*
 * Shows one form record for filling in. onCreate wires the toolbar, page drawer, ViewPager,
 * PageNavigator and FormSaveViewModel, then starts a loader that onCreateLoader picks from the
 * launch intent: an inter-app URI naming a form iteration, form, dispatched record or client
 * record, a plain form iteration id, or a stored record id. When the record arrives,
 * onLoadFinished hands it to the view model, pager, navigator and drawer; page moves from the
 * navigator or drawer refresh the drawer, geo stamps and autosave. Menu actions and dialog
 * callbacks end in the view model's save, upload, transfer or discard, whose LiveData delivers a
 * Request to onFormCompleted, which reports to any pending inter-app request and closes the
 * screen.
 */
package com.cytario.prontoforms.ui;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.lifecycle.ViewModelProviders;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.cytario.forms.DataRecordWrapper;
import com.cytario.forms.FormListener;
import com.cytario.forms.PageWrapper;
import com.cytario.forms.manage.ApplicationManager;
import com.cytario.forms.manage.ReconcileRequest;
import com.cytario.forms.manage.Request;
import com.cytario.prontoforms.GeoManager;
import com.cytario.prontoforms.PresentableError;
import com.cytario.prontoforms.ProntoFormsApplication;
import com.cytario.prontoforms.R;
import com.cytario.prontoforms.UserSettings;
import com.cytario.prontoforms.common.extensions.ActivityExtensionsKt;
import com.cytario.prontoforms.form.Tuple;
import com.cytario.prontoforms.ui.form.AbstractFormActivity;
import com.cytario.prontoforms.ui.form.OnChangePageListener;
import com.cytario.prontoforms.ui.form.OnSendClickListener;
import com.cytario.prontoforms.ui.interapp.InterApp;
import com.cytario.prontoforms.ui.interapp.InterAppExecutor;
import com.cytario.prontoforms.ui.interapp.InterAppExecutorKt;
import com.cytario.prontoforms.ui.interapp.InterAppRequestDispatcher;
import com.cytario.prontoforms.ui.interapp.XCallbackUrl;
import com.cytario.prontoforms.viewmodels.FormSaveViewModel;

import java.util.ArrayList;
import java.util.List;

/**
 * The form-filling screen: loads a new form iteration or a stored record (or the item an inter-app
 * request names), pages through it, and saves it as a draft, sends it or discards it.
 */
public class FormActivity extends AbstractFormActivity implements OnChangePageListener, OnSendClickListener,
        PageNavigator.PageNavigatorListener, InterAppRequestDispatcher.ActivityRegistry,
        FormExitWarningDialog.Listener, FormDiscardDialog.OnDiscardFormListener,
        FormSendDialog.OnSendConfirmListener, FormTransferDialog.OnTransferConfirmListener,
        ErrorDialogFragment.OnCloseListener, FormListener, FormDrawerAdapter.OnItemClickListener,
        FormSendPromptDialog.OnSendFormPromptDismissedListener {

    private static final String EXTRA_FORM_ITERATION_ID = "prontoforms.intent.extra.FORM_ITERATION_ID";
    private static final String EXTRA_DATA_RECORD_ID = "prontoforms.intent.extra.DATA_RECORD_ID";
    /**
     * The only loader this activity starts, for the form record.
     */
    private static final int LOADER_ID_FORM = 0;

    private PageFragmentAdapter mPageAdapter;
    private PageNavigator mPageNavigator;
    /**
     * Obtained through ViewModelProviders, so the same instance survives configuration changes;
     * its form LiveData signals that a save, upload, transfer or discard finished.
     */
    private FormSaveViewModel mFormSaveViewModel;
    private DrawerLayout mDrawerLayout;
    private FormDrawerAdapter mDrawerAdapter;

    public static Intent makeFormIterationIntent(Context context, String formIterationId, boolean inMemory) {
        return new Intent(context, FormActivity.class)
                .putExtra(EXTRA_FORM_ITERATION_ID, formIterationId)
                .putExtra(ActivityExtensionsKt.EXTRA_FORM_IN_MEMORY, inMemory);
    }

    /**
     * The record id extra is also what getDataRecordId returns until the record has loaded.
     */
    public static Intent makeDataRecordIntent(Context context, String dataRecordId) {
        return new Intent(context, FormActivity.class).putExtra(EXTRA_DATA_RECORD_ID, dataRecordId);
    }

    public static Intent makeDataRecordIntent(Context context, String dataRecordId, boolean inMemory) {
        return makeDataRecordIntent(context, dataRecordId).putExtra(ActivityExtensionsKt.EXTRA_FORM_IN_MEMORY, inMemory);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_form);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        mDrawerLayout = findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, mDrawerLayout, toolbar, R.string.open, R.string.Close);
        mDrawerLayout.addDrawerListener(toggle);
        // Aligns the toolbar's drawer icon with the drawer's current open or closed state.
        toggle.syncState();
        mDrawerAdapter = new FormDrawerAdapter();
        mDrawerAdapter.setItemClickListener(this);
        ((RecyclerView) findViewById(R.id.drawer)).setAdapter(mDrawerAdapter);

        ViewPager pager = findViewById(R.id.pager);
        mPageAdapter = new PageFragmentAdapter(getSupportFragmentManager());
        pager.setAdapter(mPageAdapter);
        // The navigator drives the pager; page changes reach this activity only through its
        // listener, added in onResume.
        mPageNavigator = new PageNavigator(pager);

        mFormSaveViewModel = ViewModelProviders.of(this).get(FormSaveViewModel.class);
        // Observing with this activity as owner ties delivery to its lifecycle, so onFormCompleted
        // runs only while the activity is active.
        mFormSaveViewModel.getFormLiveData().observe(this, this::onFormCompleted);

        ProntoFormsApplication application = (ProntoFormsApplication) getApplication();
        // Paired with unregisterFormActivity and stopListening in onDestroy.
        application.registerFormActivity(this);
        GeoManager.getInstance().startListening();
        // Only when an inter-app request is pending and this screen was opened with a URI is that
        // request replaced with one created for this activity.
        if (application.getOngoingRequest() != null && getIntent().getData() != null) {
            application.updateInterAppRequest(InterAppExecutor.Companion.createRequest(this));
        }
        // initLoader reuses a loader that already exists after recreation, so the record is not
        // loaded again on rotation.
        LoaderManager.getInstance(this).initLoader(LOADER_ID_FORM, null, this);
    }

    @Override
    protected void onDestroy() {
        ((ProntoFormsApplication) getApplication()).unregisterFormActivity();
        GeoManager.getInstance().stopListening();
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Page callbacks are received only while resumed; onPause removes the listener again.
        mPageNavigator.addPageNavigatorListener(this);
    }

    @Override
    protected void onPause() {
        mPageNavigator.removePageNavigatorListener(this);
        super.onPause();
    }

    @Override
    public Loader onCreateLoader(int id, Bundle args) {
        Uri uri = getIntent().getData();
        String formIterationId = getIntent().getStringExtra(EXTRA_FORM_ITERATION_ID);
        // A form chosen in find form carries its id as an extra besides the request's address.
        if (uri != null && formIterationId == null && !getIntent().hasExtra(EXTRA_DATA_RECORD_ID)) {
            // The dispatch data is extracted once and passed to whichever loader is chosen below.
            Uri dispatchData = XCallbackUrl.extractDispatchDataUri(uri);
            // Precedence is formIterationID, then formID, then dataRecordID, and otherwise
            // clientDataRecordID; a URI with both formID and dataRecordID loads by formID.
            if (uri.getQueryParameter("formIterationID") != null) {
                return FormLoader.createByFormIterationId(this, uri.getQueryParameter("formIterationID"), dispatchData);
            } else if (uri.getQueryParameter("formID") != null) {
                return FormLoader.createByFormId(this, uri.getQueryParameter("formID"), dispatchData);
            } else if (uri.getQueryParameter("dataRecordID") != null) {
                return new DataRecordDispatchedIdFormLoader(this, uri.getQueryParameter("dataRecordID"), dispatchData);
            }
            return new DataRecordClientIdFormLoader(this, uri.getQueryParameter("clientDataRecordID"), dispatchData);
        }
        if (formIterationId != null) {
            return FormLoader.createByFormIterationId(this, formIterationId, null);
        }
        // Fallback for launches by record id; the extra is null if the intent carried neither id.
        return new DataRecordFormLoader(this, getIntent().getStringExtra(EXTRA_DATA_RECORD_ID));
    }

    @Override
    public void onLoadFinished(Loader<DataRecordWrapper> loader, DataRecordWrapper data) {
        super.onLoadFinished(loader, data);
        // Null data means the load failed: the loader's exception is shown, or an
        // IllegalStateException if it has none, and closing that dialog finishes the activity
        // through onErrorDialogClosed. The state-loss variant allows showing it after state was
        // saved.
        if (data == null) {
            Exception exception = ((AbstractAsyncTaskLoader<?>) loader).getException();
            DialogUtils.showAllowingStateLoss(getSupportFragmentManager(),
                    ErrorDialogFragment.newInstance(this, exception != null ? exception : new IllegalStateException()), "loadError");
            return;
        }
        setTitle(data.getName());
        getIntent().putExtra(ActivityExtensionsKt.EXTRA_IN_MEMORY_FORM_TIMEOUT, data.getInMemoryFormTimeout());
        mFormSaveViewModel.setDataRecordWrapper(data);
        mPageAdapter.setPages(data.getVisiblePages());
        mPageNavigator.setPagesContainer(data);
        mDrawerAdapter.setFormName(data.getName());
        // Without an index page the drawer lists only pages already viewed.
        mDrawerAdapter.setViewedPagesOnly(!data.hasIndexPage());
        mDrawerAdapter.setSummaryEnabled(data.getSummaryPageEnabled());
        mDrawerAdapter.setPages(data.getVisiblePages());
        updateDrawer();
        // Reruns onCreateOptionsMenu, which hides every action until the record is loaded.
        invalidateOptionsMenu();
    }

    private void updateDrawer() {
        // The current page can be null, in which case no drawer row is marked current.
        PageWrapper page = mDataRecordWrapper.getCurrentPage();
        mDrawerAdapter.setCurrentPageId(page != null ? page.getId() : null);
        mDrawerAdapter.notifyDataSetChanged();
    }

    @Override
    public String getDataRecordId() {
        // Before the record loads this falls back to the extra, which is null for launches by form
        // iteration id or by URI alone.
        return mDataRecordWrapper != null ? mDataRecordWrapper.getDataRecordMetadata().getId()
                : getIntent().getStringExtra(EXTRA_DATA_RECORD_ID);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.form, menu);
        boolean loaded = mDataRecordWrapper != null;
        menu.findItem(R.id.action_send).setVisible(loaded);
        // Save and Transfer have extra conditions: Save is hidden for in-memory forms, and
        // canTransferToAnyone is evaluated only once loaded because of the short-circuit.
        menu.findItem(R.id.action_save).setVisible(loaded && !isFormInMemory());
        menu.findItem(R.id.action_transfer).setVisible(loaded && mDataRecordWrapper.canTransferToAnyone());
        menu.findItem(R.id.action_discard).setVisible(loaded);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.action_send) {
            onSendClick();
        } else if (id == R.id.action_save) {
            // With the send reminder on and a form that passes validate, Save first shows a
            // prompt; dismissing it saves through onSendFormPromptDismissed.
            if (UserSettings.getInstance().isFormSendReminderEnabled() && mDataRecordWrapper.validate()) {
                DialogUtils.show(getSupportFragmentManager(), FormSendPromptDialog.newInstance(), "sendPromptDialog");
            } else {
                mFormSaveViewModel.save();
            }
        } else if (id == R.id.action_transfer) {
            DialogUtils.show(getSupportFragmentManager(), FormTransferDialog.Companion.newInstance(), "transferDialog");
        } else if (id == R.id.action_discard) {
            DialogUtils.show(getSupportFragmentManager(), FormDiscardDialog.newInstance(), "discardDialog");
        } else {
            return super.onOptionsItemSelected(item);
        }
        return true;
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open drawer; before the record loads it simply leaves; in-memory
        // forms offer only discard; stored forms show the exit warning, whose choices reach
        // onExitSaveDraft or onExitDiscardDraft.
        if (mDrawerLayout.isDrawerOpen(GravityCompat.START)) {
            mDrawerLayout.closeDrawer(GravityCompat.START);
        } else if (mDataRecordWrapper == null) {
            super.onBackPressed();
        } else if (isFormInMemory()) {
            DialogUtils.show(getSupportFragmentManager(), FormDiscardDialog.newInstance(), "discardDialog");
        } else {
            DialogUtils.show(getSupportFragmentManager(), FormExitWarningDialog.newInstance(), "exitDialog");
        }
    }

    @Override
    public void onNextPage() {
        mPageNavigator.showNextPage();
    }

    @Override
    public void onPreviousPage() {
        mPageNavigator.showPreviousPage();
    }

    @Override
    public void onPageSelected(PageWrapper page, boolean forward) {
        didSelectPage();
        updateDrawer();
        // Each page change refreshes the drawer's current row and the geo stamp questions, then
        // autosaves unless the form lives only in memory.
        updateGeoStamps(mDataRecordWrapper.getGeoStampQuestions());
        if (!isFormInMemory()) {
            mAutoSaveManager.saveForm(this);
        }
    }

    @Override
    public void onPageUnselected(PageWrapper page) {
    }

    @Override
    public void onSendClick() {
        // The send dialog appears only for a loaded record that passes validateAndNotify;
        // confirming it uploads through onSendConfirm.
        if (mDataRecordWrapper != null && mDataRecordWrapper.validateAndNotify()) {
            DialogUtils.show(getSupportFragmentManager(), FormSendDialog.newInstance(), "sendDialog");
        }
    }

    @Override
    public void onSendConfirm() {
        mFormSaveViewModel.upload();
    }

    @Override
    public void onSendFormPromptDismissed() {
        mFormSaveViewModel.save();
    }

    @Override
    public void onPageClick(PageWrapper page) {
        mDrawerLayout.closeDrawer(GravityCompat.START);
        mPageNavigator.setCurrentPage(page, false);
    }

    @Override
    public void onSummaryClick() {
        mDrawerLayout.closeDrawer(GravityCompat.START);
        // The summary screen is started from the save callback, once the autosave has run.
        mAutoSaveManager.saveForm(this, () -> startActivity(FormSummaryActivity.newInstance(this, getDataRecordId(), false)));
    }

    @Override
    protected void registerFormListeners() {
        // The form listener is set after the base registration and cleared before the base
        // unregistration, mirroring each other; both skip a record that has not loaded yet.
        super.registerFormListeners();
        if (mDataRecordWrapper != null) {
            mDataRecordWrapper.setFormListener(this);
        }
    }

    @Override
    protected void unregisterFormListeners() {
        if (mDataRecordWrapper != null) {
            mDataRecordWrapper.setFormListener(null);
        }
        super.unregisterFormListeners();
    }

    @Override
    public void onPageListChanged() {
        mPageAdapter.notifyDataSetChanged();
        updateDrawer();
    }

    @Override
    public void onErrorChanged() {
        mDrawerAdapter.notifyDataSetChanged();
    }

    @Override
    public void onFormValidationError(PageWrapper page) {
        // Moves the pager to the page holding the validation error.
        mPageNavigator.setCurrentPage(page, false);
    }

    @Override
    public void onFormError(PresentableError error) {
    }

    @Override
    public void onTransferConfirm() {
        mFormSaveViewModel.transfer();
    }

    @Override
    public void onExitSaveDraft() {
        mFormSaveViewModel.save();
    }

    @Override
    public void onExitDiscardDraft() {
        mFormSaveViewModel.discard();
    }

    @Override
    public void onDiscardForm() {
        mFormSaveViewModel.discard();
    }

    @Override
    public void onErrorDialogClosed() {
        finish();
    }

    private void onFormCompleted(Request request) {
        ProntoFormsApplication application = (ProntoFormsApplication) getApplication();
        // Report the form's outcome to the app whose request opened it, and so complete that request.
        if (application.getOngoingRequest() != null && getIntent().getData() != null) {
            InterAppExecutor executor = new InterAppExecutor(application.getOngoingRequest());
            // A discard answers the requesting app with its cancel callback; any other outcome
            // answers with success, carrying the client record id and status OUTBOX for an upload
            // or transfer, SAVED otherwise.
            if (request instanceof Request.Discard) {
                executor.setCancelCallbackResult();
            } else {
                List<Tuple<String, String>> params = new ArrayList<>();
                params.add(Tuple.create(XCallbackUrl.CALLBACK_CLIENT_DATA_RECORD_ID, mDataRecordWrapper.getDataRecordMetadata().getClientUniqueId()));
                params.add(Tuple.create(XCallbackUrl.CALLBACK_STATUS, request instanceof Request.Upload || request instanceof Request.Transfer
                        ? XCallbackUrl.XSuccessPfStatus.OUTBOX : XCallbackUrl.XSuccessPfStatus.SAVED));
                executor.setSuccessCallbackResult(XCallbackUrl.createCallbackQueryString(params, XCallbackUrl.getResponseParameters(
                        this, mDataRecordWrapper, request.getDataRecordStatus(), XCallbackUrl.CallbackType.SUCCESS), null, null));
            }
        }
        // The application is told whether the form was discarded or saved.
        if (request instanceof Request.Discard) {
            application.onFormDiscarded();
        } else {
            application.onFormSaved();
        }
        // Uploads and transfers also start a reconcile request.
        if (request instanceof Request.Upload || request instanceof Request.Transfer) {
            ApplicationManager.getInstance().processRequest(new ReconcileRequest.Reconcile());
        }
        // RESULT_OK is returned for every outcome, discard included.
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public Context getContext() {
        return this;
    }

    @Override
    public void reorderToFront() {
        // REORDER_TO_FRONT brings an existing instance of this activity forward instead of
        // creating another.
        startActivity(new Intent(this, FormActivity.class).addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT));
    }

    /**
     * Called for the listed inter-app actions when a request asks for the open form to be saved.
     */
    @InterApp(actions = {InterApp.Action.SEARCH, InterApp.Action.OPEN, InterApp.Action.LIST,
            InterApp.Action.SEND, InterApp.Action.LAUNCH}, callback = InterApp.Callback.ON_SAVE_FORM)
    public void onSaveForm() {
        mFormSaveViewModel.save();
    }

    @InterApp(actions = {InterApp.Action.SEARCH, InterApp.Action.OPEN, InterApp.Action.LIST,
            InterApp.Action.SEND, InterApp.Action.LAUNCH}, callback = InterApp.Callback.ON_RESULT)
    public void onInterAppResult(Uri uri) {
        // A null URI is ignored, so nothing is launched.
        if (uri != null) {
            Intents.launchUri(this, uri);
        }
    }

    @InterApp(actions = {InterApp.Action.SEARCH, InterApp.Action.OPEN, InterApp.Action.LIST,
            InterApp.Action.SEND, InterApp.Action.LAUNCH}, callback = InterApp.Callback.ON_DISCARD_FORM)
    public void onInterAppDiscardForm() {
        mFormSaveViewModel.discard();
    }
}
