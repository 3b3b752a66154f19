/*
 * Writes the open form's data record to the application store as a draft in the background and
 * reports back on the main thread. Every save, replace and delete goes through one static
 * single-thread executor shared by all instances, so they run one at a time in submission order.
 * Callbacks are posted to the main looper. lastSaveTime, seeded by the constructor, lets saveForm
 * skip forms that have not changed since the previous save.
 */
package com.cytario.prontoforms;

import android.os.Handler;
import android.os.Looper;

import com.cytario.forms.DataRecord;
import com.cytario.forms.DataRecordMetadata;
import com.cytario.forms.DataRecordWrapper;
import com.cytario.forms.manage.ApplicationStore;
import com.cytario.prontoforms.ui.form.AbstractFormActivity;

import java.util.Date;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class FormAutoSaveManager {
    private Date lastSaveTime;
    private final Handler mHandler;

    private static final Executor EXECUTOR = Executors.newSingleThreadExecutor();

    public FormAutoSaveManager(Date lastSaveTime) {
        this.lastSaveTime = lastSaveTime;
        mHandler = new Handler(Looper.getMainLooper());
    }

    public Date getLastSaveTime() {
        return lastSaveTime;
    }

    public void saveForm(AbstractFormActivity form){
        saveForm(form, null);
    }

    public void saveForm(AbstractFormActivity form, Runnable callback){
        final DataRecordWrapper formData = form.getDataRecordWrapper();
        // When the form has no data record wrapper nothing is saved and the callback is never run.
        if(formData != null){
            Date lastModified = formData.getLastModified();

            // Only save when the form changed since the last save
            if(lastSaveTime == null || lastModified.getTime() > lastSaveTime.getTime()){
                // lastSaveTime advances here on the calling thread, before the background write
                // runs. Example: a last save at 10:00:00 and a change at 10:00:05 saves; equal
                // times skip the write but still run the callback.
                lastSaveTime = lastModified;
                saveDataRecord(form.getDataRecordCreator(DataRecordMetadata.DataRecordFormat.OPEN), callback);
            } else {
                runCallback(callback);
            }
        }
    }

    private void saveDataRecord(DataRecordCreator creator, Runnable callback) {
        // The creator runs on the executor thread; a null record skips the store call but still
        // triggers the callback.
        EXECUTOR.execute(() -> {
            final DataRecord dataRecord = creator.create();

            if(dataRecord != null){
                ApplicationStore.getInstance().saveDraft(dataRecord);
            }

            runCallback(callback);
        });
    }

    public void replaceDataRecord(final AbstractFormActivity form, Runnable callback){
        final DataRecordCreator creator = form.getDataRecordCreator(DataRecordMetadata.DataRecordFormat.OPEN);

        // Unlike saveForm, replacing neither checks nor updates lastSaveTime.
        EXECUTOR.execute(() -> {
            final DataRecord dataRecord = creator.create();

            if(dataRecord != null){
                ApplicationStore.getInstance().replaceDraft(dataRecord);
            }

            runCallback(callback);
        });
    }

    public void deleteOpenDataRecord(final DataRecordMetadata metadata, Runnable callback){
        EXECUTOR.execute(() -> {
            ApplicationStore.getInstance().deleteOpenDataRecord(metadata);

            runCallback(callback);
        });
    }

    private void runCallback(Runnable callback) {
        if(callback != null){
            mHandler.post(callback);
        }
    }

    public interface DataRecordCreator {
        DataRecord create();
    }
}
