/*
 * Loads a form definition in the background and wraps it for data entry, prefilled from a URI. The
 * static factories choose one of two private subclasses, which find the form either by iteration
 * id or by form id. loadInBackground calls the subclass's loadFormModel, builds a
 * DataRecordWrapper through the application store and loads the URI data into it. Any failure is
 * logged and kept in mException, and the result is null, so a caller must check for null and then
 * read the exception.
 */
package com.cytario.prontoforms.ui;

import android.content.Context;
import android.net.Uri;

import com.cytario.forms.DataRecordWrapper;
import com.cytario.forms.FormLoadException;
import com.cytario.forms.manage.ApplicationStore;
import com.cytario.prontoforms.FormNotFoundException;
import com.cytario.prontoforms.api.models.formdefinitions.FormModel;
import com.cytario.prontoforms.common.utils.LogUtils;

import org.slf4j.event.Level;

public abstract class FormLoader extends AbstractAsyncTaskLoader<DataRecordWrapper> {

    private Uri mData;

    public static FormLoader createByFormIterationId(Context context, String formIterationId, Uri data) {
        return new IterationIdFormLoader(context, formIterationId, data);
    }

    public static FormLoader createByFormId(Context context, String formId, Uri data) {
        return new IdFormLoader(context, formId, data);
    }

    protected FormLoader(Context context, Uri data) {
        super(context);
        mData = data;
    }

    @Override
    public DataRecordWrapper loadInBackground() {
        try {
            final FormModel model = loadFormModel();
            DataRecordWrapper dataRecordWrapper = ApplicationStore.getInstance().createDataRecordWrapper(model);
            // The URI data can only be loaded once the wrapper exists. A failure here also falls
            // into the catch below, and the partly filled wrapper is dropped.
            dataRecordWrapper.loadUriData(mData);
            return dataRecordWrapper;
        } catch (Exception e) {
            LogUtils.log(this.getClass(), Level.ERROR, "Failed to load form", e);
            // Keeping the exception on the loader lets a caller that receives null find out why.
            mException = e;
            return null;
        }
    }

    protected abstract FormModel loadFormModel() throws FormLoadException;

    private static class IdFormLoader extends FormLoader {

        private String mFormId;

        protected IdFormLoader(Context context, String formId, Uri data) {
            super(context, data);
            mFormId = formId;
        }

        @Override
        public FormModel loadFormModel() throws FormLoadException {
            final FormModel formModel = ApplicationStore.getInstance().getFormModelByFormId(mFormId);
            // A form whose initiation method is "Dispatch" is reported as not found, exactly like
            // a missing form, so this path cannot open dispatched forms.
            if (formModel == null || "Dispatch".equals(formModel.getInitiationMethod())) {
                throw FormNotFoundException.createById(mFormId);
            }
            return formModel;
        }
    }

    private static class IterationIdFormLoader extends FormLoader {

        private String mFormIterationId;

        protected IterationIdFormLoader(Context context, String formIterationId, Uri data) {
            super(context, data);
            mFormIterationId = formIterationId;
        }

        @Override
        public FormModel loadFormModel() throws FormLoadException {
            final FormModel formModel = ApplicationStore.getInstance().getFormModel(mFormIterationId);
            // Same "Dispatch" rule as the form-id loader, keyed by iteration id instead.
            if (formModel == null || "Dispatch".equals(formModel.getInitiationMethod())) {
                throw FormNotFoundException.createById(mFormIterationId);
            }
            return formModel;
        }
    }
}
