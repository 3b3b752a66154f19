/*
 * Turns an inter-app URI into the loader that opens a form for sending. The query parameter type
 * picks the source: forms by formIterationID and then formID, drafts by clientDataRecordID, and
 * inbox by dataRecordID and then clientDataRecordID. Each loader also gets the dispatch-data URI
 * taken from the same URI. The loader is built in the constructor, so an unusable URI makes
 * construction fail with InvalidParameterException.
 */
package com.cytario.prontoforms.ui;

import android.net.Uri;
import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;
import androidx.loader.content.Loader;

import com.cytario.forms.DataRecordWrapper;
import com.cytario.prontoforms.common.utils.LangUtils;
import com.cytario.prontoforms.form.Tuple;
import com.cytario.prontoforms.ui.interapp.XCallbackUrl;

import java.util.Collections;
import java.util.List;
import java.util.Objects;

public class FormSendLoaderCallback extends SendLoaderCallback<DataRecordWrapper> {
    public FormSendLoaderCallback(FragmentActivity activity, Uri uri) throws InvalidParameterException {
        super(activity, uri);
        // The superclass constructor sets mUri and mActivity, so createLoader must run after
        // super.
        mLoader = createLoader();
    }

    private Loader<DataRecordWrapper> createLoader() throws InvalidParameterException {

        // This stays null when the type is known but no id parameter matched, so the exception
        // then carries no parameter list. Only an unknown type records the offending value.
        List<Tuple> invalidParameters = null;
        final String type = mUri.getQueryParameter("type");

        if (Objects.equals("forms", type)) {
            final Uri dispatchDataUri = XCallbackUrl.extractDispatchDataUri(mUri);

            final String formIterationId = mUri.getQueryParameter("formIterationID");
            if (!LangUtils.isEmpty(formIterationId)) {
                return FormLoader.createByFormIterationId(mActivity, formIterationId, dispatchDataUri);
            }

            // Example: type=forms with only formID=abc skips the empty iteration id and returns
            // the form-id loader for abc.
            final String formId = mUri.getQueryParameter("formID");
            if (!LangUtils.isEmpty(formId)) {
                return FormLoader.createByFormId(mActivity, formId, dispatchDataUri);
            }

        } else if (Objects.equals("drafts", type)) {

            final String clientDataRecordId = mUri.getQueryParameter("clientDataRecordID");
            if (!LangUtils.isEmpty(clientDataRecordId)) {
                final Uri dispatchDataUri = XCallbackUrl.extractDispatchDataUri(mUri);
                return new DataRecordClientIdFormLoader(mActivity, clientDataRecordId, dispatchDataUri);
            }

        } else if (Objects.equals("inbox", type)) {

            // The dispatched record id is tried before the client id, so when both are present the
            // dispatched record wins.
            final String dataRecordId = mUri.getQueryParameter("dataRecordID");
            if (!TextUtils.isEmpty(dataRecordId)) {
                final Uri dispatchDataUri = XCallbackUrl.extractDispatchDataUri(mUri);
                return new DataRecordDispatchedIdFormLoader(mActivity, dataRecordId, dispatchDataUri);
            }

            final String clientDataRecordId = mUri.getQueryParameter("clientDataRecordID");
            if (!LangUtils.isEmpty(clientDataRecordId)) {
                final Uri dispatchDataUri = XCallbackUrl.extractDispatchDataUri(mUri);
                return new DataRecordClientIdFormLoader(mActivity, clientDataRecordId, dispatchDataUri);
            }
        } else {
            // Example: type=reports records the tuple (type, reports). A missing type gives (type,
            // null), because Objects.equals matches none of the three names.
            invalidParameters = Collections.singletonList(Tuple.create("type", type));
        }

        throw new InvalidParameterException(invalidParameters);
    }
}
