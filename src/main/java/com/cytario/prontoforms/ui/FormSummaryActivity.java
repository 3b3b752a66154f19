/*
 * Shows a read-only summary of a data record by rendering a bundled HTML page in a WebView, and
 * offers to print it. A loader fetches the form definition, record, files and state for the record
 * id in the intent. When the loader delivers, the web view fades in and loads the page; when the
 * page finishes, the data goes to the page's displaySummary JavaScript function. The print item
 * appears only after the summary has rendered and only when sharing and copying are allowed. A
 * print job pending at recreation restarts after the next render, and a load failure shows an
 * error dialog that closes the activity.
 */
package com.cytario.prontoforms.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintJob;
import android.print.PrintJobInfo;
import android.print.PrintManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.widget.Toolbar;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.cytario.prontoforms.R;
import com.cytario.prontoforms.RestrictionSettings;
import com.cytario.prontoforms.common.extensions.ActivityExtensionsKt;
import com.cytario.prontoforms.common.utils.LangUtils;

public class FormSummaryActivity extends BaseActivity
        implements ErrorDialogFragment.OnCloseListener {

    private static final String EXTRA_DATA_RECORD_ID = "prontoforms.intent.extra.DATA_RECORD_ID";
    private static final String EXTRA_IS_OUTBOX_ITEM = "prontoforms.intent.extra.IS_OUTBOX_ITEM";

    private static final String STATE_PRINTING = "prontoforms.printing";

    public static final int LOADER_FORM_SUMMARY = LangUtils.getUniqueNumber();
    private WebView mWebView;
    private FormSummaryAsyncTaskLoader.Data mFormSummaryData;
    private PrintJob mPrintJob;
    /**
     * Set only in the JavaScript callback; it gates the print menu item.
     */
    private boolean mSummaryGenerated;
    /**
     * Set from saved state and used up by the next render, which starts a print job and clears the
     * flag.
     */
    private boolean mRestartPrinting;

    public static Intent newInstance(Context context, String dataRecordId, boolean isOutboxItem) {
        final Intent intent = new Intent(context, FormSummaryActivity.class);
        intent.putExtra(EXTRA_DATA_RECORD_ID, dataRecordId);
        intent.putExtra(EXTRA_IS_OUTBOX_ITEM, isOutboxItem);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getLifecycle().addObserver(new PasscodeProtectedLifecycleObserver(this));

        setContentView(R.layout.activity_form_summary);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        mWebView = (WebView) findViewById(R.id.webview);
        // JavaScript must be on because the page draws the summary through displaySummary.
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setLoadWithOverviewMode(true);
        mWebView.getSettings().setUseWideViewPort(true);
        mWebView.getSettings().setSupportZoom(true);
        mWebView.getSettings().setDisplayZoomControls(false);
        mWebView.getSettings().setBuiltInZoomControls(true);
        mWebView.getSettings().setAllowFileAccess(true);
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);

                // mFormSummaryData is assigned in onLoadFinished before loadUrl, so it is set by
                // the time the page finishes.
                String formDefinition = mFormSummaryData.formDefinition;
                String dataRecord = mFormSummaryData.dataRecord;
                String files = mFormSummaryData.files;
                String formState = mFormSummaryData.formState;

                // Builds a JavaScript object literal. The first three values are escaped into
                // string literals and parsed by JSON.parse inside the page, while formState is
                // placed between quotes as it is. Example: a record {"a":"x\"y"} becomes
                // JSON.parse("{\"a\":\"x\\\"y\"}").
                String jsonString = "{" +
                        "formDefinition : JSON.parse(\"" + jsEscape(formDefinition) + "\")" +
                        ",dataRecord : JSON.parse(\"" + jsEscape(dataRecord) + "\")" +
                        ",files : JSON.parse(\"" + jsEscape(files) + "\")" +
                        ",formState : \"" + formState + "\"" +
                        "}";

                // Rendering finishes asynchronously, and the summary is ready to print only when
                // this callback runs. That is why the menu is refreshed here and any pending print
                // restarts here.
                view.evaluateJavascript("displaySummary(" + jsonString + ")", result -> {
                    mSummaryGenerated = true;
                    invalidateOptionsMenu();
                    if (mRestartPrinting) {
                        mRestartPrinting = false;
                        createWebPrintJob(view);
                    }
                });
            }

            private String jsEscape(String value) {
                // Backslashes must be doubled before quotes are escaped; otherwise the backslashes
                // added in front of quotes would be doubled too.
                value = value.replaceAll("\\\\", "\\\\\\\\");
                value = value.replaceAll("\"", "\\\\\"");
                return value;
            }
        });
        // The view stays hidden until data arrives; crossFade in onLoadFinished reveals it and
        // swaps out the progress view.
        mWebView.setVisibility(View.GONE);

        // If copying is disabled, disable long click.
        if (!RestrictionSettings.getInstance(this).canCopy()) {
            // Consuming every long click keeps the web view from starting text selection.
            mWebView.setOnLongClickListener(v -> true);
            mWebView.setLongClickable(false);
            mWebView.setHapticFeedbackEnabled(false);
        }

        // The intent extras become the loader args, carrying the record id and the outbox flag
        // read in onCreateLoader.
        final Bundle args = getIntent().getExtras();

        // initLoader reuses an existing loader with this id after recreation, so a recreated
        // activity gets the cached result instead of loading again.
        LoaderManager.getInstance(this).initLoader(LOADER_FORM_SUMMARY, args, new LoaderManager.LoaderCallbacks<FormSummaryAsyncTaskLoader.Data>() {
            @Override
            public Loader<FormSummaryAsyncTaskLoader.Data> onCreateLoader(int id, Bundle args) {
                String dataRecordId = args.getString(EXTRA_DATA_RECORD_ID);
                boolean isOutboxItem = args.getBoolean(EXTRA_IS_OUTBOX_ITEM);
                return new FormSummaryAsyncTaskLoader(FormSummaryActivity.this, dataRecordId, isOutboxItem);
            }

            @Override
            public void onLoadFinished(Loader<FormSummaryAsyncTaskLoader.Data> loader, FormSummaryAsyncTaskLoader.Data data) {
                if (data == null) {
                    // The loader reports failure as a null result and keeps the exception on
                    // itself.
                    final Exception exception = ((AbstractAsyncTaskLoader) loader).getException();
                    // The dialog is posted rather than shown directly, because fragment
                    // transactions are not allowed inside onLoadFinished.
                    new Handler(Looper.getMainLooper()).post(() -> ErrorDialogFragment.newInstance(FormSummaryActivity.this, exception)
                            .show(getSupportFragmentManager(), "formLoadErrorDialog"));
                    return;
                }

                mFormSummaryData = data;
                ViewUtils.crossFade(mWebView, findViewById(R.id.progress));
                // onPageFinished then hands the loaded data to the page.
                mWebView.loadUrl("file:///android_asset/form_summary/summary.html");
                invalidateOptionsMenu();
            }

            @Override
            public void onLoaderReset(Loader<FormSummaryAsyncTaskLoader.Data> loader) {
            }
        });
    }

    @Override
    protected void onResume() {
        // The in-memory form timeout is stopped while the activity is in front; onPause starts it
        // again with the activity's timeout.
        if (ActivityExtensionsKt.isInMemory(this)) {
            FormTimeoutHelper.getInstance().stop();
        }
        super.onResume();
    }

    @Override
    protected void onPause() {
        if (ActivityExtensionsKt.isInMemory(this)) {
            FormTimeoutHelper.getInstance().start(this, ActivityExtensionsKt.getInMemoryTimeout(this));
        }
        super.onPause();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only a job still in the created state, or one still waiting to be restarted, is saved,
        // so a recreated activity restarts the print dialog instead of losing it.
        outState.putBoolean(STATE_PRINTING, mRestartPrinting
                || (mPrintJob != null && mPrintJob.getInfo().getState() == PrintJobInfo.STATE_CREATED));
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        // Restart the printing process once the summary is rendered again after recreation
        if (savedInstanceState.getBoolean(STATE_PRINTING)) {
            mRestartPrinting = true;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.form_summary, menu);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // This re-runs through invalidateOptionsMenu after the data loads and again after the
        // summary renders.
        menu.findItem(R.id.action_print).setVisible(isSharingEnabled());
        return true;
    }

    private boolean isSharingEnabled() {
        // we can only start enabling print buttons after the form summary data has been received because only then we
        // know whether the user is allowed to print or not.
        return mFormSummaryData != null
                && mFormSummaryData.sharingEnabled
                && RestrictionSettings.getInstance(this).canCopy()
                && mSummaryGenerated;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case R.id.action_print:
                // The item is visible only once the summary has rendered, so the web view already
                // holds the finished summary here.
                createWebPrintJob(mWebView);

                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Create a print job from the web view
     *
     * @param view The web view
     */
    private void createWebPrintJob(WebView view) {

        // Get a PrintManager instance
        PrintManager printManager = (PrintManager) getSystemService(Context.PRINT_SERVICE);

        // Get a print adapter instance
        PrintDocumentAdapter printAdapter = view.createPrintDocumentAdapter();

        // Create a print job with name and adapter instance
        mPrintJob = printManager.print(getString(R.string.app_name) + " Document", printAdapter,
                new PrintAttributes.Builder().build());
    }

    /**
     * Closing the load-error dialog ends the activity, since there is no summary to show.
     */
    @Override
    public void onErrorDialogClosed() {
        finish();
    }
}
