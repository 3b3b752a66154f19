/*
 * Builds and reads x-callback-url links exchanged with other apps. Constants name the incoming
 * actions and parameters, the x-cancel, x-error and x-success callback parameters, and the error
 * codes and messages sent back. Incoming URIs are inspected by getCallbackUri, hasCallback,
 * needReconcile and extractDispatchDataUri, which separate control parameters from extra data.
 * Outgoing results are assembled by createCallbackQueryString, and then the get*CallbackResult
 * methods or getErrorCallback put that query onto a URI. InterAppError pairs a numeric code with a
 * message and can be written to a Parcel.
 */
package com.cytario.prontoforms.ui.interapp;

import android.content.Context;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import com.cytario.forms.DataRecordNameResolver;
import com.cytario.forms.DataRecordWrapper;
import com.cytario.forms.manage.NotConnectedException;
import com.cytario.prontoforms.Constants;
import com.cytario.prontoforms.DataRecordNotFoundException;
import com.cytario.prontoforms.FormNotFoundException;
import com.cytario.prontoforms.R;
import com.cytario.prontoforms.api.models.datarecords.DataRecordStatus;
import com.cytario.prontoforms.api.models.formdefinitions.AppToApp;
import com.cytario.prontoforms.api.models.formdefinitions.AppToAppCallback;
import com.cytario.prontoforms.api.models.formdefinitions.ResponseParameter;
import com.cytario.prontoforms.common.utils.LangUtils;
import com.cytario.prontoforms.form.Tuple;
import com.cytario.prontoforms.utils.StringUtil;
import com.cytario.prontoforms.utils.URLUtils;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

public class XCallbackUrl {

    /**
     * Caps the character length of the additional-parameter part of a callback query; the default
     * parameters are never cut.
     */
    private static final int CALLBACK_QUERY_MAX_LENGTH = 1000;

    // actions:
    public static final String ACTION_LAUNCH = "launch";
    public static final String ACTION_LIST = "list";
    public static final String ACTION_OPEN = "open";
    public static final String ACTION_SEND = "send";
    public static final String ACTION_SEARCH = "search";

    // params:
    public static final String PARAM_LIST_TYPE = "type";
    public static final String PARAM_FORM_NAME = "formName";
    public static final String PARAM_NAME = "name";
    public static final String PARAM_FORM_ID = "formID";
    public static final String PARAM_DATA_RECORD_ID = "dataRecordID";
    public static final String PARAM_CLIENT_DATA_RECORD_ID = "clientDataRecordID";
    public static final String PARAM_SEARCH_TEXT = "searchText";
    public static final String PARAM_FORM_ITERATION_ID = "formIterationID";
    public static final String PARAM_TAG = "tag";

    // callbacks:
    @Retention(RetentionPolicy.SOURCE)
    public @interface CallbackType {
        /**
         * Names of the query parameters that carry the callback URIs; the annotation also marks
         * String arguments expected to hold one of them.
         */
        String CANCEL = "x-cancel";
        String ERROR = "x-error";
        String SUCCESS = "x-success";
    }

    // outgoing callback parameter names
    public static final String CALLBACK_SERVER_DATA_RECORD_ID = "serverDataRecordID";
    public static final String CALLBACK_CLIENT_DATA_RECORD_ID = "clientDataRecordID";
    /**
     * Parameter added to a success callback to report the record's state, using the
     * XSuccessPfStatus values.
     */
    public static final String CALLBACK_STATUS = "pfStatus";

    @Retention(RetentionPolicy.SOURCE)
    public @interface XSuccessPfStatus {
        String SAVED = "Saved";
        String SENT = "Sent";
        String OUTBOX = "Outbox";
    }


    // error callback parameter names
    public static final String CALLBACK_ERROR_CODE = "errorCode";
    public static final String CALLBACK_ERROR_MESSAGE = "errorMessage";

    @Retention(RetentionPolicy.SOURCE)
    public @interface XGenericErrorReason {
        String PASSCODE_FAIL = "Passcode failed";
        String OUTBOX_SEND = "Unable to send the requested outbox record. Please return to the application for more information";
    }

    /**
     * For these actions getCallbackUri returns null and hasCallback returns false, whatever the
     * URI's query holds.
     */
    private static final List<String> ACTIONS_WITHOUT_CALLBACK = Arrays.asList(ACTION_LAUNCH, ACTION_LIST);

    /**
     * Codes sent in the errorCode parameter; the message templates below that contain %s are
     * filled with String.format.
     */
    private static final int ERROR_CODE_GENERIC = 9000;
    private static final int ERROR_CODE_LIST_NOT_FOUND = 2001;
    private static final int ERROR_CODE_FORM_LOAD_ERROR = 1012;
    private static final int ERROR_CODE_ITEM_NOT_FOUND = 1010;
    private static final int ERROR_CODE_TAG_NOT_FOUND = 1011;
    private static final int ERROR_CODE_INVALID_PARAMETERS = 3001;
    private static final String ERROR_MESSAGE_GENERIC = "Error completing request.";
    private static final String ERROR_MESSAGE_LIST_NOT_FOUND = "%s list not found";
    private static final String ERROR_MESSAGE_LIST_NOT_SPECIFIED = "List type not specified";
    private static final String ERROR_MESSAGE_FORM_LOAD_ERROR = "Error loading form. %s";
    private static final String ERROR_MESSAGE_TAG_NOT_FOUND = "Tag not found";
    private static final String ERROR_MESSAGE_ITEM_NOT_FOUND = "%s not found";
    private static final String ERROR_MESSAGE_INVALID_PARAMETERS = "Parameters invalid. %s";

    public static final String LIST_TYPE_FORMS = "forms";
    public static final String LIST_TYPE_DRAFTS = "drafts";
    public static final String LIST_TYPE_INBOX = "inbox";
    public static final String LIST_TYPE_SENT = "sent";
    public static final String LIST_TYPE_OUTBOX = "outbox";
    /**
     * isValidListType accepts exactly these five strings, compared case-sensitively.
     */
    private static final List<String> VALID_LIST_TYPES = Arrays.asList(LIST_TYPE_FORMS, LIST_TYPE_DRAFTS,
            LIST_TYPE_INBOX, LIST_TYPE_SENT, LIST_TYPE_OUTBOX);

    /**
     * Code and message pair returned through an error callback; both fields are final once
     * constructed.
     */
    public static class InterAppError implements Parcelable {
        public final int code;
        public final String message;

        InterAppError(int code, String message) {
            this.code = code;
            this.message = message;
        }

        /**
         * Reads fields in the same order writeToParcel writes them: code first, then message.
         */
        InterAppError(Parcel in) {
            this.code = in.readInt();
            this.message = in.readString();
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel parcel, int i) {
            parcel.writeInt(code);
            parcel.writeString(message);
        }

        public static final Creator<InterAppError> CREATOR = new Creator<InterAppError>() {
            @Override
            public InterAppError createFromParcel(Parcel parcel) {
                return new InterAppError(parcel);
            }

            @Override
            public InterAppError[] newArray(int i) {
                return new InterAppError[i];
            }
        };
    }

    /**
     * Not public, but still listed in KNOWN_PARAMS, so it is never passed through as record data;
     * needReconcile reads it.
     */
    private static final String PARAM_RECONCILE = "reconcile";

    /**
     * extractDispatchDataUri drops these control parameters; every other query parameter is kept
     * as data.
     */
    public static final HashSet<String> KNOWN_PARAMS = new HashSet<>(Arrays.asList(CallbackType.CANCEL,
            CallbackType.SUCCESS, CallbackType.ERROR, PARAM_LIST_TYPE, PARAM_RECONCILE,
            PARAM_FORM_NAME, PARAM_NAME, PARAM_FORM_ID, PARAM_FORM_ITERATION_ID, PARAM_DATA_RECORD_ID,
            PARAM_CLIENT_DATA_RECORD_ID, PARAM_SEARCH_TEXT));

    /**
     * Smaller known-parameter set: the three callbacks plus list type and client data record ID.
     */
    public static final HashSet<String> OUTBOX_KNOWN_PARAMS = new HashSet<>(Arrays.asList(CallbackType.CANCEL,
            CallbackType.SUCCESS, CallbackType.ERROR, PARAM_LIST_TYPE, PARAM_CLIENT_DATA_RECORD_ID));

    /**
     * Smaller known-parameter set: the three callbacks plus search text.
     */
    public static final HashSet<String> SEARCH_KNOWN_PARAMS = new HashSet<>(Arrays.asList(CallbackType.CANCEL,
            CallbackType.SUCCESS, CallbackType.ERROR, PARAM_SEARCH_TEXT));

    /**
     * Replaces the whole query of originalUri with errorCode, errorMessage and then any extra
     * error parameters. Placeholders in the extras are resolved with null form and record names.
     * Example: code 1010 with message "Form not found" puts errorCode=1010 first, then the encoded
     * message, then the extras.
     */
    public static Uri getErrorCallback(Uri originalUri, XCallbackUrl.InterAppError error, List<Tuple<String, String>> errorCallbackParameters) {
        List<Tuple<String, String>> responseParameters = new ArrayList<>();
        responseParameters.add(Tuple.create(CALLBACK_ERROR_CODE, String.valueOf(error.code)));
        responseParameters.add(Tuple.create(CALLBACK_ERROR_MESSAGE, error.message));
        String callbackQuery = createCallbackQueryString(responseParameters, errorCallbackParameters,
                null, null);
        Uri.Builder builder = originalUri.buildUpon();
        builder.encodedQuery(callbackQuery);
        return  builder.build();
    }

    /**
     * Returns null when the request has no x-cancel parameter or its action never has callbacks;
     * otherwise returns the callback URI with its query replaced by callbackQuery.
     */
    public static Uri getCancelCallbackResult(Uri originalUri, String callbackQuery) {
        Uri cancelCallback = XCallbackUrl.getCancelCallbackUri(originalUri);
        if (cancelCallback != null) {
            cancelCallback = (cancelCallback.buildUpon().encodedQuery(callbackQuery).build());
        }
        return cancelCallback;
    }

    /**
     * Same as the cancel variant, but reads the x-success parameter.
     */
    public static Uri getSuccessCallbackResult(Uri originalUri, String callbackQuery) {
        Uri successCallback = XCallbackUrl.getSuccessCallbackUri(originalUri);
        if (successCallback != null) {
            successCallback = (successCallback.buildUpon().encodedQuery(callbackQuery).build());
        }
        return successCallback;
    }

    /**
     * Copies every parameter not in KNOWN_PARAMS onto an empty URI and keeps repeated values.
     * Example: ?formID=7&x-success=a&city=Oslo&city=Rome yields ?city=Oslo&city=Rome.
     */
    public static Uri extractDispatchDataUri(Uri uri) {
        Uri.Builder builder = Uri.EMPTY.buildUpon();
        for (String param : uri.getQueryParameterNames()) {
            if (!KNOWN_PARAMS.contains(param)) {
                List<String> values = URLUtils.getQueryParameters(uri, param);
                for (String value : values) {
                    builder.appendQueryParameter(param, value);
                }
            }
        }
        return builder.build();
    }

    /**
     * Counts an empty callback value as no callback, whereas getCallbackUri still parses an empty
     * string. The URI itself must be non-null.
     */
    public static boolean hasCallback(Uri uri, String callbackType) {
        if (ACTIONS_WITHOUT_CALLBACK.contains(uri.getLastPathSegment())) {
            return false;
        }
        return !LangUtils.isEmpty(uri.getQueryParameter(callbackType));
    }

    public static Uri getCancelCallbackUri(Uri uri) {
        return getCallbackUri(uri, CallbackType.CANCEL);
    }

    public static Uri getSuccessCallbackUri(Uri uri) {
        return getCallbackUri(uri, CallbackType.SUCCESS);
    }

    /**
     * Evaluates each response parameter configured for this callback type on the form's app-to-app
     * settings against the record and mode, keeping configured order. Returns an empty list when
     * the form has no app-to-app setup or that callback defines no parameters.
     */
    public static List<Tuple<String, String>> getResponseParameters(Context context,
                                                                    DataRecordWrapper record,
                                                                    DataRecordStatus recordMode,
                                                                    @CallbackType String callbackType) {

        List<Tuple<String, String>> responseParameters = new ArrayList<>();

        AppToApp appToApp = record.getFormModel().getAppToApp();
        List<ResponseParameter> params = getResponseParametersByCallbackType(appToApp, callbackType);
        if (params != null) {
            for (ResponseParameter param : params) {
                String value = DataRecordNameResolver.resolveExpression(context, record, recordMode, param.getDrel(), true);
                responseParameters.add(Tuple.create(param.getName(), value));
            }
        }

        return responseParameters;
    }

    private static List<ResponseParameter> getResponseParametersByCallbackType(AppToApp appToApp,
                                                                               @CallbackType String callbackType) {

        if (appToApp == null) {
            return null;
        }

        AppToAppCallback callback;

        // Any string other than the three callback names throws, because the annotation is not
        // enforced at run time.
        switch (callbackType) {
            case CallbackType.CANCEL:
                callback = appToApp.getCancel();
                break;
            case CallbackType.ERROR:
                callback = appToApp.getError();
                break;
            case CallbackType.SUCCESS:
                callback = appToApp.getSuccess();
                break;
            default:
                throw new IllegalArgumentException("Invalid callback type: " + callbackType);
        }

        return (callback != null) ? callback.getResponseParameters() : null;
    }

    /**
     * Returns default parameters first, then the additional ones after an ampersand, with
     * placeholders in the additional values replaced using formName and dataRecordName.
     */
    public static String createCallbackQueryString(List<Tuple<String, String>> defaultParameters,
                                                    List<Tuple<String, String>> additionalParams,
                                                    String dataRecordName,
                                                    String formName) {
        String callbackParametersString;
        String additionalParametersString;
        Uri.Builder builder = Uri.EMPTY.buildUpon();

        if(defaultParameters != null) {
            for(Tuple<String, String> parameter : defaultParameters) {
                // appendQueryParameter encodes the already URLUtils-encoded value again, and
                // getQuery decodes once, so the result keeps exactly one level of encoding, ready
                // for encodedQuery.
                builder.appendQueryParameter(parameter.first, URLUtils.encode(parameter.second));
            }
        }

        callbackParametersString = builder.build().getQuery();

        if(additionalParams != null && additionalParams.size() > 0) {
            Uri.Builder additionalParamsBuilder = Uri.EMPTY.buildUpon();
            for(Tuple<String, String> additionalParam : additionalParams) {
                String value = DataRecordNameResolver.replacePlaceholders(additionalParam.second, formName, dataRecordName);
                additionalParamsBuilder.appendQueryParameter(additionalParam.first, URLUtils.encode(value));
            }

            additionalParametersString = additionalParamsBuilder.build().getQuery();
            // Only the additional part is capped, by characters: a 1200-character additional
            // string keeps its first 1000, wherever that boundary falls.
            additionalParametersString = additionalParametersString.substring(0, Math.min(additionalParametersString.length(), CALLBACK_QUERY_MAX_LENGTH));
            callbackParametersString = callbackParametersString + "&" + additionalParametersString;
        }

        return callbackParametersString;
    }

    public static Uri getErrorCallbackUri(Uri uri) {
        return getCallbackUri(uri, CallbackType.ERROR);
    }

    /**
     * Returns the parsed callback parameter, or null when the URI is null, its last path segment
     * is an action without callbacks, or the parameter is absent.
     */
    private static Uri getCallbackUri(Uri uri, String type) {
        if (uri != null) {
            boolean isWithoutCallbackUri = uri.getLastPathSegment() != null && ACTIONS_WITHOUT_CALLBACK.contains(uri.getLastPathSegment());
            if (!isWithoutCallbackUri) {
                String callbackString = uri.getQueryParameter(type);
                if (callbackString != null) {
                    return Uri.parse(callbackString);
                }
            }
        }

        return null;
    }

    public static boolean needReconcile(Uri uri) {
        // Only the exact value "1" turns reconciliation on; values such as "true" or "yes" do not.
        return "1".equals(uri.getQueryParameter(PARAM_RECONCILE));
    }

    /**
     * An empty list type gets the fixed "List type not specified" message. Otherwise, for example,
     * "calendar" yields code 2001 with "calendar list not found".
     */
    public static InterAppError getListNotFoundError(String listType) {
        if (LangUtils.isEmpty(listType)) {
            return new InterAppError(ERROR_CODE_LIST_NOT_FOUND, ERROR_MESSAGE_LIST_NOT_SPECIFIED);
        } else {
            return new InterAppError(ERROR_CODE_LIST_NOT_FOUND, String.format(ERROR_MESSAGE_LIST_NOT_FOUND, listType));
        }
    }

    public static boolean isValidListType(String listType) {
        return VALID_LIST_TYPES.contains(listType);
    }

    /**
     * An ID or name on the exception wins over tags. The tag error 1011 is returned only when both
     * are null and tags are present; every other case gives 1010 "Form not found".
     */
    private static InterAppError getFormNotFoundError(FormNotFoundException ex) {
        String item = "Form";

        if (ex.getId() != null || ex.getName() != null) {
            return new InterAppError(ERROR_CODE_ITEM_NOT_FOUND, String.format(ERROR_MESSAGE_ITEM_NOT_FOUND, item));
        }

        if (ex.getTags() != null && !ex.getTags().isEmpty()) {
            return new InterAppError(ERROR_CODE_TAG_NOT_FOUND, ERROR_MESSAGE_TAG_NOT_FOUND);
        }

        return new InterAppError(ERROR_CODE_ITEM_NOT_FOUND, String.format(ERROR_MESSAGE_ITEM_NOT_FOUND, item));
    }

    /**
     * Checks the data record ID, then the dispatched ID, then the client ID, then tags, and
     * reports the first one set. For example, only a client ID yields 1010 "Draft not found"; with
     * nothing set, the result falls back to "Data record not found".
     */
    private static InterAppError getDataRecordNotFoundError(DataRecordNotFoundException ex) {
        String item;

        if (ex.getDataRecordId() != null) {
            item = "Data record";
            return new InterAppError(ERROR_CODE_ITEM_NOT_FOUND, String.format(ERROR_MESSAGE_ITEM_NOT_FOUND, item));
        }

        if (ex.getDispatchedDataRecordId() != null) {
            item = "Dispatched data record";
            return new InterAppError(ERROR_CODE_ITEM_NOT_FOUND, String.format(ERROR_MESSAGE_ITEM_NOT_FOUND, item));
        }

        if (ex.getClientDataRecordId() != null) {
            item = "Draft";
            return new InterAppError(ERROR_CODE_ITEM_NOT_FOUND, String.format(ERROR_MESSAGE_ITEM_NOT_FOUND, item));
        }

        if (ex.getTags() != null && !ex.getTags().isEmpty()) {
            return new InterAppError(ERROR_CODE_TAG_NOT_FOUND, ERROR_MESSAGE_TAG_NOT_FOUND);
        }

        item = "Data record";
        return new InterAppError(ERROR_CODE_ITEM_NOT_FOUND, String.format(ERROR_MESSAGE_ITEM_NOT_FOUND, item));
    }

    /**
     * Not-found exceptions map to item or tag errors. A NotConnectedException gives code 1012 with
     * the localized not-connected text, and any other exception gives 1012 with its own message.
     */
    public static InterAppError getFormLoadError(Exception e) {
        InterAppError error;
        if (e instanceof FormNotFoundException) {
            error = getFormNotFoundError((FormNotFoundException) e);
        } else if (e instanceof DataRecordNotFoundException) {
            error = getDataRecordNotFoundError((DataRecordNotFoundException) e);
        } else if (e instanceof NotConnectedException) {
            String errorText = Constants.getString(R.string.ErrorMessageShortNotConnectedToInternet);
            error = getFormLoadErrorDetails(errorText);
        } else {
            String errorText = e.getMessage();
            error = getFormLoadErrorDetails(errorText);
        }

        return error;
    }

    private static InterAppError getFormLoadErrorDetails(String details) {
        return new InterAppError(ERROR_CODE_FORM_LOAD_ERROR,
                String.format(ERROR_MESSAGE_FORM_LOAD_ERROR, details));
    }

    /**
     * Lists each parameter as name=value joined by commas. Example: (formID, x) and (tag, y) give
     * code 3001 with "Parameters invalid. formID=x, tag=y".
     */
    public static InterAppError getInvalidParamsError(List<Tuple<String, String>> params) {
        String paramsString = StringUtil.join(params, ", ", item -> item.first + "=" + item.second);

        return new InterAppError(ERROR_CODE_INVALID_PARAMETERS,
                String.format(ERROR_MESSAGE_INVALID_PARAMETERS, paramsString));
    }

    /**
     * A null errorMsg leaves only the generic text; otherwise the message is appended after a
     * space. Example: "Timeout" gives code 9000 with "Error completing request. Timeout".
     */
    public static InterAppError getGenericError(String errorMsg) {
        String error = ERROR_MESSAGE_GENERIC + (errorMsg != null ? " " + errorMsg : "");
        return new InterAppError(ERROR_CODE_GENERIC, error);
    }

}
