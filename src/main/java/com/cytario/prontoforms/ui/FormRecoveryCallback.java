/*
 * Looks for a form left open and asks the user whether to recover or discard it. The loader
 * delivers the record's metadata. A snapshot version above zero is first reset by
 * ResetDataRecordTask, whose callback shows the dialog; otherwise the dialog shows at once.
 * Recover opens FormActivity on the record and Discard sends a discard request to the application
 * manager. Both destroy loader 0 so it does not deliver again.
 */
package com.cytario.prontoforms.ui;

import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.cytario.forms.DataRecordMetadata;
import com.cytario.forms.manage.ApplicationManager;
import com.cytario.forms.manage.Request;
import com.cytario.prontoforms.R;
import com.cytario.prontoforms.common.utils.LogUtils;

import org.slf4j.event.Level;

public class FormRecoveryCallback implements LoaderManager.LoaderCallbacks<DataRecordMetadata>, ResetDataRecordTask.OnDataRecordResetCallback {

    private FragmentActivity mActivity;
    private AlertDialog mRecoveryDialog;

    public FormRecoveryCallback(FragmentActivity activity) {
        mActivity = activity;
    }

    @Override
    public Loader<DataRecordMetadata> onCreateLoader(int id, Bundle args) {
        return new LostFormLoader(mActivity);
    }

    @Override
    public void onLoadFinished(Loader<DataRecordMetadata> loader, DataRecordMetadata data) {

        // A null result means there is nothing to recover, and no dialog appears.
        if (data == null) {
            return;
        }

        // Example: a record with snapshot version 2 goes through ResetDataRecordTask and reaches
        // showDialog through onDataRecordReset, while version 0 shows the dialog directly.
        if (data.getSnapshotVersion() > 0) {
            new ResetDataRecordTask(this).execute(data);
        } else {
            showDialog(data);
        }
    }

    private void showDialog(final DataRecordMetadata data) {

        // Only one dialog is kept at a time, so repeated deliveries don't stack dialogs. The
        // button handlers capture the data passed when the dialog was built, and later calls reuse
        // that dialog.
        if (mRecoveryDialog == null) {
            // The dialog is not cancelable, so the user must choose Recover or Discard.
            mRecoveryDialog = new AlertDialog.Builder(mActivity, R.style.ThemeOverlay_AppCompat_Dialog_Alert_WithNegativeDestructiveButton)
                    .setTitle(R.string.WarningDialogTitle)
                    .setMessage(R.string.OpenFormDialogMessage)
                    .setPositiveButton(R.string.RecoverText, (dialog, which) -> {
                        LoaderManager.getInstance(mActivity).destroyLoader(0);
                        onRecoverForm(data);
                        dialog.dismiss();
                        // Clearing the field lets a later delivery build a fresh dialog.
                        mRecoveryDialog = null;
                    })
                    .setNegativeButton(R.string.DiscardText, (dialog, which) -> {
                        onDiscardForm(data);
                        dialog.dismiss();
                        mRecoveryDialog = null;
                    })
                    .setCancelable(false)
                    .create();
        }

        // This guard stops a second delivery from calling show on a dialog already on screen.
        if (!mRecoveryDialog.isShowing()) {
            mRecoveryDialog.show();
        }
    }

    @Override
    public void onLoaderReset(Loader<DataRecordMetadata> loader) {
    }

    @Override
    public void onDataRecordReset(DataRecordMetadata data) {
        showDialog(data);
    }

    public void onRecoverForm(DataRecordMetadata data) {
        LogUtils.log(FormRecoveryCallback.class, Level.TRACE, "Recovering open form in " + mActivity.getTitle());
        mActivity.startActivity(FormActivity.makeDataRecordIntent(mActivity, data.getId()));
        LoaderManager.getInstance(mActivity).destroyLoader(0);
    }

    public void onDiscardForm(DataRecordMetadata dataRecord) {
        LogUtils.log(FormRecoveryCallback.class, Level.TRACE, "Discarding open form in " + mActivity.getTitle());
        final Request.Discard request = new Request.Discard(dataRecord);
        ApplicationManager.getInstance().processRequest(request);
        LoaderManager.getInstance(mActivity).destroyLoader(0);
    }
}
