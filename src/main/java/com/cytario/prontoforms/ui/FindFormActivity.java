/*
 * Runs one inter-app request, started by another app, that looks up a form or a data record and
 * opens it. The activity builds a FindFormActivityInterAppExecutor, which drives the request. The
 * methods marked with @InterApp are the callbacks for that request: they start activities, swap
 * the fragment in the container, show error dialogs and return results. A FindFragment subclass
 * loads the matching items with a loader. An empty result reports a not-found error, and a single
 * match opens at once. The result of the started form activity is forwarded to the executor, and
 * then this activity finishes.
 */
package com.cytario.prontoforms.ui;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.cytario.forms.DataRecordMetadata;
import com.cytario.forms.FormDefinitionMetadata;
import com.cytario.prontoforms.ProntoFormsApplication;
import com.cytario.prontoforms.R;
import com.cytario.prontoforms.form.Tuple;
import com.cytario.prontoforms.ui.interapp.FindFormActivityInterAppExecutor;
import com.cytario.prontoforms.ui.interapp.InterApp;
import com.cytario.prontoforms.ui.interapp.InterAppExecutor;
import com.cytario.prontoforms.ui.interapp.XCallbackUrl;

import java.util.List;

public class FindFormActivity extends BaseActivity implements InterAppErrorDialog.OnCloseListener {

    public static Intent makeIntent(Context context) {
        return new Intent(context, FindFormActivity.class);
    }
    public FindFormActivityInterAppExecutor mInterAppRequestExecutor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getLifecycle().addObserver(new PasscodeProtectedLifecycleObserver(this));
        setContentView(R.layout.activity_find_form);

        setSupportActionBar(findViewById(R.id.toolbar));
        // The executor is built from this activity, so it can call the @InterApp callbacks
        // declared below.
        mInterAppRequestExecutor = FindFormActivityInterAppExecutor.Companion.createExecutor(this);
        ProntoFormsApplication application = (ProntoFormsApplication)getApplication();
        // If the application already tracks an ongoing inter-app request, it is replaced with this
        // executor's request, so the application holds the one now being handled.
        if (application.getOngoingRequest() != null) {
            application.updateInterAppRequest(mInterAppRequestExecutor.getRequest());
        }

        // The request runs only on a fresh start; after a configuration change, the restored
        // fragments and dialogs carry on instead of running the request a second time.
        if (savedInstanceState == null) {
            mInterAppRequestExecutor.execute();
        }
    }

    @Override
    public void onBackPressed() {
        // The cancel result is set before the default back handling finishes the activity, so the
        // calling app learns that the user backed out.
        mInterAppRequestExecutor.setCancelCallbackResult();
        super.onBackPressed();
    }

    private static final int LOADER_ID_FORMS = 0;

    private void launchForm(FormDefinitionMetadata formDefinitionMetadata) {
        mInterAppRequestExecutor.startFormActivityByIterationId(formDefinitionMetadata.getId(), formDefinitionMetadata.getDisableDataRecordStorage());
    }

    private void launchForm(DataRecordMetadata dataRecordMetadata) {
        mInterAppRequestExecutor.startFormActivityByDataRecordId(dataRecordMetadata.getId(), dataRecordMetadata.isInMemory());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every activity result is passed to the executor, and then the activity closes whatever
        // the result code was. This screen never stays open after a form returns.
        mInterAppRequestExecutor.onActivityResult(requestCode, resultCode, data);
        finish();
    }

    @Override
    public void onInterAppErrorDialogClosed(XCallbackUrl.InterAppError error, List<Tuple<String, String>> params) {
        // Closing the error dialog is what turns the error into the callback result for the
        // calling app.
        mInterAppRequestExecutor.setErrorCallbackResult(error, params);
    }

    public void onInterAppError(Exception e, XCallbackUrl.InterAppError interAppError, List<Tuple<String, String>> interAppErrorParameters) {
        mInterAppRequestExecutor.onError(e, interAppError, interAppErrorParameters);
    }

    /**
     * Base list fragment for the find screens. Subclasses supply the loader, the click handling
     * and the not-found exception, while this class decides when to auto-launch or report.
     */
    public static abstract class FindFragment extends FilteredListFragment implements  FilteredAdapter.OnItemClickListener {
        private static final String STATE_INTER_APP_EXECUTED = "prontoforms.inter_app_executed";
        /**
         * Set once a form has been launched or an error reported. It is saved in the instance
         * state, so a reload after recreation does not launch or report again.
         */
        private boolean mInterAppExecuted;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            if (savedInstanceState != null) {
                mInterAppExecuted = savedInstanceState.getBoolean(STATE_INTER_APP_EXECUTED);
            }
        }

        @Override
        public void onSaveInstanceState(Bundle outState) {
            super.onSaveInstanceState(outState);
            outState.putBoolean(STATE_INTER_APP_EXECUTED, mInterAppExecuted);
        }

        @Override
        public abstract Loader onCreateLoader(int id, Bundle args);

        @Override
        public void onViewCreated(View view, Bundle savedInstanceState) {
            super.onViewCreated(view, savedInstanceState);
            // Tag filtering does not apply here, so the clear-tag control is hidden.
            // getTagPreferencesKey returns null for the same screen.
            view.findViewById(R.id.clear_tag).setVisibility(View.GONE);
        }


        @Override
        protected String getTagPreferencesKey() {
            return null;
        }

        @Override
        public void onActivityCreated(Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);
            // initLoader reuses an existing loader with id 0 after a configuration change instead
            // of restarting the query; this fragment receives the callbacks.
            LoaderManager.getInstance(this).initLoader(LOADER_ID_FORMS, null, this);
        }

        @Override
        public void onItemClick(int position) {
            launchFormAtPosition(position);
        }

        @Override
        public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
            // Because && binds tighter than ||, the body runs when there is no activity, or when
            // the activity is not finishing and nothing has been launched yet.
            if (getActivity() == null || !getActivity().isFinishing() && !mInterAppExecuted) {
                getAdapter().swapCursor(data);
                if (data.getCount() == 0) {
                    // The error is posted to the main looper rather than raised inside the loader
                    // callback, so showing the error dialog happens in a later message.
                    new Handler(Looper.getMainLooper()).post(() -> {
                        mInterAppExecuted = true;
                        Exception exception = createNotFoundException();
                        ((FindFormActivity) getActivity()).onInterAppError(exception, XCallbackUrl.getFormLoadError(exception), null);
                    });
                } else if (data.getCount() == 1) {
                    // Exactly one match opens directly, without waiting for a tap. Two or more
                    // matches stay in the list for the user to pick.
                    launchFormAtPosition(0);
                }
                super.onLoadFinished(loader, data);
            }
        }

        /**
         * The base version only sets the flag that blocks later auto-launches and error reports.
         */
        protected void launchFormAtPosition(int position) {
            mInterAppExecuted = true;
        }

        void launchForm(FormDefinitionMetadata formDefinitionMetadata) {
            ((FindFormActivity) getActivity()).launchForm(formDefinitionMetadata);
        }

        void launchForm(DataRecordMetadata metadata) {
            ((FindFormActivity)getActivity()).launchForm(metadata);
        }

        protected abstract Exception createNotFoundException();
    }

    @InterApp(
        actions = { InterApp.Action.SEND, InterApp.Action.OPEN, InterApp.Action.SEARCH },
            callback = InterApp.Callback.ON_START_ACTIVITY
    )
    public void onStartActivity(int requestCode, Intent intent) {
        // The arguments are passed in the order startActivityForResult expects, which is the
        // reverse of this callback's parameters.
        startActivityForResult(intent ,requestCode );
    }


    @InterApp(
        actions = { InterApp.Action.SEND, InterApp.Action.OPEN, InterApp.Action.SEARCH },
            callback = InterApp.Callback.ON_ACTIVITY_RESULT
    )
    public void onActivityResult(int requestCode, Intent data) {
        if (requestCode == RESULT_OK) {
            setResult(RESULT_OK, data);
        }
    }

    @InterApp(
        actions = { InterApp.Action.SEND, InterApp.Action.OPEN, InterApp.Action.SEARCH },
            callback = InterApp.Callback.ON_REPLACE_FRAGMENT
    )
    public void onReplaceFragment(Fragment fragment) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.replace(R.id.container, fragment);
        transaction.commit();
    }

    @InterApp(actions = {InterApp.Action.SEND, InterApp.Action.OPEN, InterApp.Action.SEARCH },
    callback = InterApp.Callback.ON_ERROR)
    public void onError(XCallbackUrl.InterAppError error, Exception exception, List<Tuple<String, String>> interAppErrorParams) {
        // The dialog calls onInterAppErrorDialogClosed when it closes, and that is what sets the
        // error result.
        InterAppErrorDialog dialog = InterAppErrorDialog.newInstance(this, exception, error, interAppErrorParams);
        DialogUtils.show(getSupportFragmentManager(), dialog, InterAppErrorDialog.class.getName());
    }

    @InterApp(
        actions = { InterApp.Action.SEND, InterApp.Action.OPEN, InterApp.Action.SEARCH },
            callback = InterApp.Callback.ON_RESULT
    )
    public void onResult(Uri url) {
        // The result URL is returned as the data of a RESULT_OK intent, and the activity finishes
        // right away.
        setResult(RESULT_OK, new Intent().setData(url));
        finish();
    }

    @InterApp(
            callback = InterApp.Callback.ON_OPEN_DIALOG
    )
    public void onOpenDialog(InterAppExecutor.DialogData dialogData) {
        InterAppExecutor.Companion.openDialog(this ,dialogData);
    }
}
