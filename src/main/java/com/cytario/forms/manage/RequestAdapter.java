/*
 * Presents request feedback inside one Activity. Progress messages appear in a single indefinite
 * Snackbar with a spinner, and errors appear either inline in the activity's status panel or in an
 * AlertDialog. The constructor looks up the panel once and wires its listeners; after that,
 * onProgress and onError each treat a null argument as the signal to clear what they show. The
 * completion, authentication and settings callbacks do nothing here.
 */
package com.cytario.forms.manage;

import android.app.Activity;
import android.view.Gravity;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.snackbar.SnackbarContentLayout;
import com.icf.icfsightline.R;
import com.cytario.prontoforms.PresentableError;
import com.cytario.prontoforms.UserSettings;
import com.cytario.prontoforms.ui.ErrorView;

public class RequestAdapter implements RequestListener {

    @NonNull
    private final Activity activity;
    @Nullable
    private final ErrorView errorView;

    @Nullable
    private AlertDialog errorDialog;

    @Nullable
    private Snackbar mSnackbar;

    public RequestAdapter(@NonNull Activity activity) {
        this.activity = activity;
        // May be null when the activity's layout has no status panel; every use below checks for
        // that.
        this.errorView = activity.findViewById(R.id.status_panel);
        initializeErrorView();
    }

    @Override
    public void onRequestComplete(Request request) {

    }

    private void initializeErrorView() {
        // Attach listeners to the error view, if the activity has one
        if (errorView != null) {
            errorView.setOnDetailsClickListener(dialog -> dialog.setOwnerActivity(activity));
            // Dismissing the inline error clears the shared error held by the ApplicationManager
            // singleton.
            errorView.setOnDismissListener(() -> ApplicationManager.getInstance().updateError(null));
        }
    }

    @Override
    public void onProgress(Progress progress)
    {
        // A null progress ends the display: the Snackbar is dismissed and dropped, so the next
        // progress builds a fresh one.
        if(progress == null) {
            if(mSnackbar != null) {
                mSnackbar.dismiss();
                mSnackbar = null;
            }
        }
        else {

            // Only the first progress builds the Snackbar. Later calls reuse it and just change
            // its text.
            if(mSnackbar == null) {
                mSnackbar = Snackbar.make(activity.findViewById(android.R.id.content), "", Snackbar.LENGTH_INDEFINITE);
                Snackbar.SnackbarLayout snackbarLayout = (Snackbar.SnackbarLayout) mSnackbar.getView();

                // add progress bar
                SnackbarContentLayout content = (SnackbarContentLayout) snackbarLayout.getChildAt(0);
                int dimension = activity.getResources().getDimensionPixelSize(R.dimen.reconcile_progress_size);
                // AppBarLayout.LayoutParams is a LinearLayout.LayoutParams, so it carries the
                // gravity that centers the square spinner vertically. Inserting at index 0 puts
                // the spinner before the message text.
                AppBarLayout.LayoutParams progressParams = new AppBarLayout.LayoutParams(dimension, dimension);
                progressParams.gravity = Gravity.CENTER_VERTICAL;

                ProgressBar progressBar = new ProgressBar(activity);
                progressBar.setLayoutParams(progressParams);
                content.addView(progressBar, 0);

                mSnackbar.show();
            }

            mSnackbar.setText(progress.getMessage());
        }
    }

    @Override
    public void onError(PresentableError presentableError) {
        if (presentableError == null) {
            if (errorView != null) {
                errorView.hide();
            }

            if(errorDialog != null && errorDialog.isShowing())
                errorDialog.dismiss();
        } else {
            // Upgrade-required takes precedence: the error then gets the upgrade dialog even when
            // it is not modal and a panel exists.
            if (UserSettings.getInstance().isUpgradeRequired()) {
                errorDialog = buildUpgradeErrorDialog(presentableError);
                errorDialog.show();
            } else if (errorView != null && !presentableError.isModal) {
                errorView.setError(presentableError);
                errorView.show();
            } else {
                errorDialog = buildErrorDialog(presentableError);
                errorDialog.show();
            }
        }
    }

    private AlertDialog buildErrorDialog(PresentableError presentableError) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        // Falls back to the generic warning title when the error has none, and shows the details
        // text in preference to the short message.
        builder.setTitle(presentableError.title == null ? activity.getString(R.string.WarningDialogTitle) : presentableError.title);
        builder.setMessage(presentableError.details == null ? presentableError.message : presentableError.details);

        // OK clears the error globally through ApplicationManager, not just in this dialog.
        builder.setPositiveButton(R.string.OK, (dialogInterface, i) -> ApplicationManager.getInstance().updateError(null));

        return builder.create();
    }

    private AlertDialog buildUpgradeErrorDialog(PresentableError presentableError) {
        String message = presentableError.details == null ? presentableError.message : presentableError.details;

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(R.string.ErrorMessageUpgradeFailedTitle);
        // The error text (details, else message) is formatted into the upgrade message string
        // resource.
        builder.setMessage(activity.getString(R.string.ErrorMessageUpgradeFailedMessage, message));

        builder.setPositiveButton(R.string.TryAgain, (dialogInterface, i) -> {
            // Try Again starts a new reconcile request rather than replaying the request that
            // failed.
            ApplicationManager.getInstance().processRequest(new ReconcileRequest.Reconcile());
            dialogInterface.dismiss();
        });
        builder.setNeutralButton(R.string.Settings, (dialogInterface, i) -> {
            ApplicationManager.getInstance().showSettings();
            dialogInterface.dismiss();
        });

        builder.setNegativeButton(R.string.Close, (dialogInterface, i) -> dialogInterface.dismiss());

        return builder.create();
    }

    @Override
    public void onAuthenticated() {
        // Do nothing
    }

    @Override
    public void onRequestSettings() {
        // Do nothing
    }
}
