/*
 * Runs a storage upgrade on a background thread when the service is started. If the saved storage
 * version is below the current one, it broadcasts a progress message, upgrades the database
 * passwords, renames the attachment backups and then saves the new version. Whatever the outcome,
 * it sets a static completion flag, broadcasts ACTION_COMPLETE and stops itself, so a screen can
 * either poll isCompleted or listen for the broadcast.
 */
package com.cytario.prontoforms;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.cytario.forms.manage.AttachmentStore;
import com.cytario.forms.manage.EncryptionManager;
import com.cytario.prontoforms.common.utils.LogUtils;

import org.slf4j.event.Level;

/**
 * Brings stored data up to the current storage version after an app upgrade: database keys and
 * attachment backup folders. Reports progress and completion as local broadcasts.
 */
public class AppStartService extends Service {

    public static final String ACTION_UPDATE = "com.cytario.prontoforms.AppStartService.UPDATE";
    public static final String ACTION_COMPLETE = "com.cytario.prontoforms.AppStartService.COMPLETE";
    public static final String EXTRA_MESSAGE = "com.cytario.prontoforms.AppStartService.MESSAGE_EXTRA";

    /**
     * Raising this number makes the upgrade run again on devices whose saved version is lower.
     */
    private static final int STORAGE_VERSION = 5;

    /**
     * Volatile because the upgrade thread writes it and other threads read it; nothing here ever
     * sets it back to false.
     */
    private static volatile boolean sCompleted;
    private Thread mThread;

    public static boolean isCompleted() {
        return sCompleted;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Repeated start commands reuse the thread already started, so the upgrade runs at most
        // once per service instance.
        if (mThread == null) {
            mThread = new Thread(this::upgrade, "AppStart");
            mThread.start();
        }
        return START_NOT_STICKY;
    }

    private void upgrade() {
        try {
            UserSettings settings = UserSettings.getInstance();
            if (settings.getStorageVersion() < STORAGE_VERSION) {
                broadcastMessage(getString(R.string.AppStartUpgradingData));
                EncryptionManager.getInstance().updateLegacyDbPasswords();
                AttachmentStore.getInstance().renameLegacyBackups();
                // Saved only after both steps return; if either throws, the version stays old and
                // the upgrade is tried again on a later start.
                settings.saveStorageVersion(STORAGE_VERSION);
                LogUtils.log(AppStartService.class, Level.INFO, "Storage upgraded to version " + STORAGE_VERSION);
            }
        } catch (Exception e) {
            LogUtils.log(AppStartService.class, Level.ERROR, "Storage upgrade failed", e);
        } finally {
            // Completion is signalled even after a failure, so screens waiting for it are not
            // blocked.
            sCompleted = true;
            LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent(ACTION_COMPLETE));
            stopSelf();
        }
    }

    private void broadcastMessage(String message) {
        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent(ACTION_UPDATE).putExtra(EXTRA_MESSAGE, message));
    }
}
