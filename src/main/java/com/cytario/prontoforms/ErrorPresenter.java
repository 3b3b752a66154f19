/*
 * Maps an exception to a PresentableError that holds a short message and optional details, plus a
 * title and modal flag for some server errors, using localized strings from the Context. getError
 * tests the exception type from most to least specific: form and draft load failures, no
 * connection, username mismatch, then server errors split first by cause and then by type name,
 * with a generic fallback. Within the load branches, details come from whichever identifier the
 * exception carries, and the first non-null one wins. isServerError is a separate type check for
 * callers that branch on one server error type.
 */
package com.cytario.prontoforms;

import android.content.Context;
import android.text.TextUtils;

import com.cytario.forms.FormIncompleteException;
import com.cytario.forms.FormLoadException;
import com.cytario.forms.manage.InvalidUsernameException;
import com.cytario.forms.manage.NotConnectedException;
import com.cytario.forms.manage.ServerException;
import com.cytario.prontoforms.common.utils.LangUtils;
import com.cytario.prontoforms.data.DraftLoadException;
import com.cytario.prontoforms.utils.StringUtil;

import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

public class ErrorPresenter {
    /**
     * Draft failures are only reached inside the FormLoadException check, so the draft test must
     * stay nested there; any exception outside the known families falls to the generic branch at
     * the end.
     */
    public static PresentableError getError(Context context, Exception e){
        final PresentableError error = new PresentableError();

        if(e instanceof FormLoadException){
            if(e instanceof DraftLoadException){
                // The general draft message is set first and replaced below when the draft was
                // dispatched.
                error.message = context.getString(R.string.ErrorMessageShortUnableToLoadDraft);

                if(e instanceof DataRecordNotFoundException){
                    DataRecordNotFoundException dnfEx = (DataRecordNotFoundException)e;

                    // The flag is boxed, so the null check keeps a missing value from unboxing
                    // into a NullPointerException; a null flag counts as not dispatched.
                    if(dnfEx.getDispatched() != null && dnfEx.getDispatched()){
                        error.message = context.getString(R.string.ErrorMessageShortUnableToLoadDispatchedForm);
                    }

                    // Details follow a fixed priority: record id, then dispatched id, then client
                    // id, then name with tags, then name alone, then tags alone; if none is set,
                    // details stay unset.
                    if(dnfEx.getDataRecordId() != null) {
                        error.details = context.getString(R.string.ErrorMessageDataRecordWithIdNotFound, dnfEx.getDataRecordId());
                    } else if(dnfEx.getDispatchedDataRecordId() != null){
                        error.details = context.getString(R.string.ErrorMessageDataRecordWithDispatchedIdNotFound, dnfEx.getDispatchedDataRecordId());
                    } else if(dnfEx.getClientDataRecordId() != null){
                        error.details = context.getString(R.string.ErrorMessageDataRecordWithClientIdNotFound, dnfEx.getClientDataRecordId());
                    } else if(dnfEx.getName() != null &&
                            dnfEx.getTags() != null &&
                            !dnfEx.getTags().isEmpty()){

                        // Each tag is wrapped in single quotes and the results are joined with a
                        // comma and space, so tags a and b become 'a', 'b'.
                        String tagString = StringUtil.join(dnfEx.getTags(), ", ", tag -> "'" + tag + "'");

                        error.details = context.getString(R.string.ErrorMessageDataRecordWithNameAndTagNotFound,
                                dnfEx.getName(), tagString);
                    } else if(dnfEx.getName() != null) {
                        error.details = context.getString(R.string.ErrorMessageDataRecordWithNameNotFound, dnfEx.getName());
                    } else if(dnfEx.getTags() != null &&
                            !dnfEx.getTags().isEmpty()){
                        String tagString = StringUtil.join(dnfEx.getTags(), ", ", tag -> "'" + tag + "'");
                        error.details = context.getString(R.string.ErrorMessageDataRecordWithTagNotFound, tagString);
                    }
                } else {
                    // For other draft failures the exception's own message is preferred as
                    // details, with a generic draft message when it is empty.
                    if(((DraftLoadException)e).isDispatched()){
                        error.message = context.getString(R.string.ErrorMessageShortUnableToLoadDispatchedForm);
                    }

                    if(!LangUtils.isEmpty(e.getMessage())) {
                        error.details = e.getMessage();
                    } else {
                        error.details = context.getString(R.string.ErrorMessageUnableToShowFormDraftError);
                    }
                }
            } else {
                // Every non-draft load failure shares this short message; only the details depend
                // on the subtype.
                error.message = context.getString(R.string.ErrorMessageShortUnableToShowForm);

                if(e instanceof FormIncompleteException){
                    error.details = context.getString(R.string.ErrorMessageFormIncomplete);
                }

                // A missing form is reported by id, else by name, else by the quoted tag list, in
                // the same order as the data record branch.
                if(e instanceof FormNotFoundException){
                    FormNotFoundException fnfEx = (FormNotFoundException)e;
                    if(fnfEx.getId() != null){
                        error.details = context.getString(R.string.ErrorMessageFormWithIdNotFound, fnfEx.getId());
                    } else if(fnfEx.getName() != null){
                        error.details = context.getString(R.string.ErrorMessageFormWithNameNotFound, fnfEx.getName());
                    } else if(fnfEx.getTags() != null &&
                            !fnfEx.getTags().isEmpty()){

                        String tagString = StringUtil.join(fnfEx.getTags(), ", ", tag -> "'" + tag + "'");

                        error.details = context.getString(R.string.ErrorMessageFormWithTagNotFound, tagString);
                    }
                } else {
                    // Other load failures start with the failing question's label, then add a
                    // second line from the cause or from the message.
                    final String questionLabel = ((FormLoadException)e).getQuestionLabel();
                    if(! LangUtils.isEmpty(questionLabel)){
                        error.details = context.getString(R.string.ErrorMessageFormLoadExceptionQuestionLabel, questionLabel);
                    }

                    if(e.getCause() instanceof QuestionNotFoundException){
                        QuestionNotFoundException cause = (QuestionNotFoundException)e.getCause();
                        // The id is preferred when present, so a cause with both an id and a label
                        // is reported by id, with the lowercased Id string naming how it was
                        // looked up.
                        final String soughtBy = context.getString(cause.getQuestionId() != null
                                ? R.string.Id
                                : R.string.Label).toLowerCase();
                        final String questionNotFoundMessage = context.getString(R.string.ErrorMessageQuestionNotFound,
                                soughtBy,
                                cause.getQuestionId() != null
                                        ? cause.getQuestionId()
                                        : cause.getQuestionLabel());

                        // Appending on a new line keeps the label line set above; without a label
                        // the question-not-found text stands alone.
                        error.details = !LangUtils.isEmpty(error.details)
                                ? error.details + "\n" + questionNotFoundMessage
                                : questionNotFoundMessage;
                    } else if(! TextUtils.isEmpty(e.getMessage())){
                        // Reached only when the cause is not a missing question and the message is
                        // non-empty, since TextUtils.isEmpty treats null and zero length alike;
                        // the message joins any label line on a new line.
                        error.details = LangUtils.isEmpty(error.details)
                                ? e.getMessage()
                                : error.details + "\n" + e.getMessage();
                    }
                }
            }
        } else if(e instanceof NotConnectedException) {
            error.message = context.getString(R.string.ErrorMessageShortNotConnectedToInternet);
            error.details = context.getString(R.string.ErrorMessageNotConnectedToInternet);
        } else if(e instanceof InvalidUsernameException) {
            error.message = context.getString(R.string.ErrorUsernameDoesNotMatch);
        } else if(e instanceof ServerException) {
            ServerException serverEx = (ServerException)e;
            // Cause checks come before type checks, so an unknown or malformed host and a socket
            // timeout map to fixed messages whatever type name the exception carries.
            if(serverEx.getCause() instanceof UnknownHostException ||
                    serverEx.getCause() instanceof MalformedURLException){

                error.message = context.getString(R.string.ErrorMessageGeneric);
                error.details = context.getString(R.string.ErrorMessageInvalidHost);
            } else if(serverEx.getCause() instanceof SocketTimeoutException){
                error.message = context.getString(R.string.ErrorMessageConnectTimeout);
                error.details = context.getString(R.string.ErrorMessageConnectTimeoutDetails);
            } else if(serverEx.isType("JSONError")) {
                error.message = context.getString(R.string.ErrorMessageGeneric);
                error.details = context.getString(R.string.ErrorMessageServerJSONError);
            } else if(serverEx.isType("IOError")){
                error.message = context.getString(R.string.ErrorMessageGeneric);
                error.details = context.getString(R.string.ErrorMessageServerIOError);
            } else if(serverEx.isType("UnauthorizedAccess")){
                error.message = context.getString(R.string.ErrorMessageGeneric);
                error.details = context.getString(R.string.ErrorMessageAuthFailure);
            } else if(serverEx.isType("ForbiddenAccess")){
                error.message = context.getString(R.string.ErrorMessageGeneric);
                error.details = context.getString(R.string.ErrorMessageAuthDenied);
            } else if(serverEx.isType("ProntoTeamRequiresConfiguration")){
                // This type shows as a modal with its own title and uses the server's message as
                // the main text, leaving details unset.
                error.isModal = true;
                error.message = e.getMessage();
                error.title = context.getString(R.string.ErrorMessageRequiresConfigurationTitle);
            } else if(serverEx.isType("ServerUnavailable")){
                error.message = context.getString(R.string.ErrorMessageGeneric);
                // Server-supplied text wins over the built-in down message; this case is also
                // modal.
                error.details = !TextUtils.isEmpty(e.getMessage())
                        ? e.getMessage()
                        : context.getString(R.string.ErrorMessageServerDown);
                error.isModal = true;
            } else if(serverEx.isType("UnknownError")) {
                error.message = context.getString(R.string.ErrorMessageGeneric);
                error.details = !TextUtils.isEmpty(e.getMessage())
                        ? e.getMessage()
                        : context.getString(R.string.ErrorMessageServerUnkownError);
            } else {
                // Any other type name shows the raw message as details; a null message leaves
                // details unset.
                error.message = context.getString(R.string.ErrorMessageGeneric);
                if (e.getMessage() != null) {
                    error.details = e.getMessage();
                }
            }
        } else {
            error.message = context.getString(R.string.ErrorMessageGeneric);
            // The exception's localized message is inserted into the details format string.
            error.details = context.getString(R.string.ErrorMessageExceptionDetails, e.getLocalizedMessage());
        }

        return error;
    }

    /**
     * Returns false for anything that is not a ServerException, null included since instanceof is
     * false for null; otherwise it defers to the exception's own type match.
     */
    public static boolean isServerError(Exception e, String errorType){
        if(!(e instanceof ServerException)) return false;

        ServerException serverException = (ServerException)e;

        return serverException.isType(errorType);
    }
}
