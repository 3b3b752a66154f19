/*
 * Runs as a WorkManager job that starts a background, non-user-initiated reconcile each time it
 * runs.
 */
package com.cytario.prontoforms.ui;

import android.content.Context;

import androidx.work.ListenableWorker;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.cytario.forms.manage.ApplicationManager;
import com.cytario.forms.manage.ReconcileRequest;
import com.cytario.prontoforms.common.utils.LogUtils;

import org.slf4j.event.Level;

public class ReconcileWorker extends Worker {

    public ReconcileWorker(Context context, WorkerParameters params) {
        super(context, params);
    }

    @Override
    public ListenableWorker.Result doWork() {

        // Process the data - use manager to do so
        LogUtils.log(ReconcileWorker.class, Level.INFO, "Periodic reconcile is started");

        ReconcileRequest reconcile = new ReconcileRequest.Reconcile();
        reconcile.setUserInitiated(false);

        // Success is returned once the request has been handed to ApplicationManager, so
        // WorkManager sees success unless processRequest throws.
        ApplicationManager.getInstance().processRequest(reconcile);

        return ListenableWorker.Result.success();
    }
}
