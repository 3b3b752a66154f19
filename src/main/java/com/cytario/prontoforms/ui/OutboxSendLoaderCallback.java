/*
 * Turns an inter-app send URI that asks for an outbox record into a reconcile request for that
 * record. The constructor builds a loader from the URI's query parameters and throws
 * InvalidParameterException when they don't fit. The loader reads the record from ApplicationStore
 * in the background. When a record arrives, onLoadFinished builds a ReconcileRequest.Reconcile
 * carrying the success and error callback URIs taken from the same URI. If the record's form has
 * app-to-app settings, it adds x-success and x-error response parameters. It then hands the
 * request to ApplicationManager.
 */
package com.cytario.prontoforms.ui;

import android.content.Context;
import android.net.Uri;

import androidx.fragment.app.FragmentActivity;
import androidx.loader.content.Loader;

import com.cytario.forms.DataRecord;
import com.cytario.forms.DataRecordWrapper;
import com.cytario.forms.manage.ApplicationManager;
import com.cytario.forms.manage.ApplicationStore;
import com.cytario.forms.manage.ReconcileRequest;
import com.cytario.prontoforms.api.models.formdefinitions.FormModel;
import com.cytario.prontoforms.common.utils.LangUtils;
import com.cytario.prontoforms.common.utils.LogUtils;
import com.cytario.prontoforms.form.Tuple;
import com.cytario.prontoforms.ui.interapp.XCallbackUrl;

import java.util.Collections;
import java.util.List;
import java.util.Objects;

import org.slf4j.event.Level;

public final class OutboxSendLoaderCallback extends SendLoaderCallback<DataRecord> {

    public OutboxSendLoaderCallback(FragmentActivity activity, Uri url) throws InvalidParameterException {
        super(activity, url);
        // createLoader reads mUri and mActivity, so it must run after super; a URI it rejects
        // makes the constructor throw, so no callback exists without a loader.
        mLoader = createLoader();
    }

    /**
     * Accepts only type "outbox" together with a non-empty clientDataRecordID. Example:
     * "?type=form" throws with the single pair ("type", "form"). "?type=outbox" with a missing or
     * empty id throws with a null parameter list, because invalidParamaters is only set on the
     * else branch.
     */
    private Loader<DataRecord> createLoader() throws InvalidParameterException {
        final String sendType = mUri.getQueryParameter("type");

        List<Tuple<String, String>> invalidParamaters = null;
        if (Objects.equals("outbox", sendType)) {
            final String clientDataRecordId = mUri.getQueryParameter("clientDataRecordID");
            if (!LangUtils.isEmpty(clientDataRecordId)) {
                return new DataRecordClientIdFormLoader(mActivity, clientDataRecordId);
            }
        } else {
            invalidParamaters = Collections.singletonList(Tuple.create("type", sendType));
        }

        throw new InvalidParameterException(invalidParamaters);
    }

    @Override
    public void onLoadFinished(Loader<DataRecord> loader, DataRecord data) {
        super.onLoadFinished(loader, data);

        // A null result means loading failed or no outbox record matched the id; no reconcile
        // request is sent then.
        if (data == null) {
            return;
        }

        final Uri successUri = XCallbackUrl.getSuccessCallbackUri(mUri);
        final Uri errorUri = XCallbackUrl.getErrorCallbackUri(mUri);

        // The request is built and processed even when neither callback URI is present; only the
        // callback parameters depend on the checks below.
        final ReconcileRequest.Reconcile reconcileRequest = new ReconcileRequest.Reconcile(data.getId(), successUri, errorUri);
        reconcileRequest.addDataRecordMetadata(data.getMetadata());

        // Response parameters are built only when there is a callback to receive them, and only
        // for forms that have app-to-app settings.
        if (successUri != null || errorUri != null) {
            try {
                FormModel form = ApplicationStore.getInstance().getFormModel(data.getFormId());
                if (form != null && form.getAppToApp() != null) {
                    String assigneeId = ApplicationStore.getInstance().getAccountDetails().getUserId();
                    DataRecordWrapper dataRecord = new DataRecordWrapper(form, data, assigneeId);

                    if (successUri != null) {
                        reconcileRequest.setSuccessCallbackParams(XCallbackUrl.getResponseParameters(mActivity, dataRecord, data.getMetadata().getStatus(), "x-success"));
                    }

                    if (errorUri != null) {
                        reconcileRequest.setErrorCallbackParams(XCallbackUrl.getResponseParameters(mActivity, dataRecord, data.getMetadata().getStatus(), "x-error"));
                    }
                }
            } catch (Exception e) {
                // Any failure while building the parameters is only logged; the request still goes
                // to ApplicationManager, just without callback parameters.
                LogUtils.log(OutboxSendLoaderCallback.class, Level.INFO, "Failed to generate AppToApp parameters", e);
            }
        }

        ApplicationManager.getInstance().processRequest(reconcileRequest);
    }

    /**
     * Loader implementation that gets a {@link DataRecord} instance from ClientDataRecordId
     */
    static class DataRecordClientIdFormLoader extends AbstractAsyncTaskLoader<DataRecord> {

        final private String mClientDataRecordId;

        DataRecordClientIdFormLoader(Context context, String mClientDataRecordId) {
            super(context);
            this.mClientDataRecordId = mClientDataRecordId;
        }

        @Override
        public DataRecord loadInBackground() {
            DataRecord dataRecord = null;

            try {
                // A failure leaves the result null and keeps the exception in mException, so
                // onLoadFinished receives null and returns early.
                dataRecord = ApplicationStore.getInstance().getOutboxDataRecordByClientId(mClientDataRecordId);
            } catch (Exception e) {
                LogUtils.log(DataRecordClientIdFormLoader.class, Level.ERROR, "Failed to load outbox metadata", e);
                mException = e;
            }

            return dataRecord;
        }
    }
}
