package com.cytario.forms.manage;

import androidx.work.ExistingWorkPolicy;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import com.cytario.prontoforms.ui.ReconcileWorker;

import java.util.concurrent.TimeUnit;

/**
 * Manager for scheduling periodic reconciliation work using WorkManager.
 */
public class PeriodicReconcileManager {
    private static final String UNIQUE_WORK_NAME = "periodic_reconcile_work";
    /**
     * Measured in hours, as passed with TimeUnit.HOURS below.
     */
    private static final long REPEAT_INTERVAL = 1L; // 1 hour

    /**
     * Schedules a one-time reconciliation work request that runs after the repeat interval.
     * 
     * @param replace If true, replaces existing work with the same name. If false, keeps existing work if it exists.
     */
    public static void scheduleReconcile(boolean replace) {
        // A one-time request delayed by the interval; repetition depends on it being scheduled
        // again, and the unique name keeps at most one pending.
        OneTimeWorkRequest.Builder workBuilder = new OneTimeWorkRequest.Builder(ReconcileWorker.class);
        workBuilder.setInitialDelay(REPEAT_INTERVAL, TimeUnit.HOURS);
        OneTimeWorkRequest workRequest = workBuilder.build();
                
        // KEEP leaves an already queued run and its remaining delay untouched; REPLACE cancels it
        // and restarts the one-hour wait.
        WorkManager.getInstance()
                .enqueueUniqueWork(
                    UNIQUE_WORK_NAME,
                    replace ? ExistingWorkPolicy.REPLACE : ExistingWorkPolicy.KEEP,
                    workRequest);
    }
    
    /**
     * Cancels the scheduled reconciliation work.
     */
    public static void cancelReconcile() {
        WorkManager.getInstance().cancelUniqueWork(UNIQUE_WORK_NAME);
    }
}
