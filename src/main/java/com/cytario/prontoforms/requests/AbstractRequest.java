/*
 * Base for requests that the form screen starts for a question and later receives a result for.
 * The static get() looks up a factory by integer request code and builds a subclass bound to the
 * form activity and the data record. Subclasses implement onLaunch to start an activity or dialog,
 * and onResult to apply what comes back to the question's answer provider. Shared helpers expose
 * the activity, the data record and an optional array of runtime permissions. Other helpers copy
 * in-memory form settings into an intent, or stop launches for in-memory questions.
 */
package com.cytario.prontoforms.requests;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;

import com.cytario.forms.DataRecordWrapper;
import com.cytario.forms.QuestionWrapper;
import com.cytario.prontoforms.R;
import com.cytario.prontoforms.ui.form.AbstractFormActivity;

import java.util.Map;

public abstract class AbstractRequest {
    // ------------------------------------------------------------------------
    // Constants
    // ------------------------------------------------------------------------

    public static final int REQUEST_LOCATION_SETTINGS = 1;
    /**
     * These integers are the keys for the factory lookup in get(). Subclasses also pass them to
     * startActivityForResult, so a new code must not reuse any value declared here. The values are
     * grouped by hundreds: activities from 100, dialogs from 200, and other launches from 300.
     */
    public static final int REQUEST_GEO_UPDATE = 5;

    // Request Activity
    public static final int REQUEST_ACTIVITY_CAMERA = 100;
    public static final int REQUEST_ACTIVITY_FILEBROWSER = 101;
    public static final int REQUEST_ACTIVITY_CONTACT_PICKER = 102;
    public static final int REQUEST_ACTIVITY_IMAGE_PREVIEW = 103;
    public static final int REQUEST_ACTIVITY_SIGNATURE = 104;
    public static final int REQUEST_ACTIVITY_SKETCHPAD = 105;
    public static final int REQUEST_ACTIVITY_BARCODE = 106;
    public static final int REQUEST_ACTIVITY_RECORD_AUDIO = 110;
    public static final int REQUEST_ACTIVITY_REPEAT_SECTION = 111;
    public static final int REQUEST_ACTIVITY_REPEAT_SUMMARY = 112;
    public static final int REQUEST_ACTIVITY_SKETCHPAD_MAP = 113;
    public static final int REQUEST_ACTIVITY_GEO_MAP = 114;
    public static final int REQUEST_ACTIVITY_DOCUMENT_PICKER = 115;
    public static final int REQUEST_ACTIVITY_IMAGE_PICKER = 116;
    public static final int REQUEST_ACTIVITY_EDIT_AUDIO = 117;
    public static final int REQUEST_ACTIVITY_INTERNAL_CAMERA = 118;
    public static final int REQUEST_ACTIVITY_INTERNAL_BARCODE = 119;

    // Request Dialog
    public static final int REQUEST_DIALOG_LAUNCH_CAMERA = 200;
    public static final int REQUEST_DIALOG_LAUNCH_SKETCHPAD = 201;
    public static final int REQUEST_DIALOG_REMOVE = 202;
    public static final int REQUEST_DIALOG_OVERWRITE = 203;
    public static final int REQUEST_DIALOG_DROPDOWN = 204;
    public static final int REQUEST_DIALOG_DATE_PICKER = 205;
    public static final int REQUEST_DIALOG_TIME_PICKER = 206;
    public static final int REQUEST_DIALOG_MULTI_SELECT = 207;
    public static final int REQUEST_DIALOG_CONTACT_PICKER = 209;
    public static final int REQUEST_DIALOG_RESOURCE_PICKER = 210;
    public static final int REQUEST_LOOKUP = 212;
    public static final int REQUEST_LOOKUP_MULTISELECT = 213;

    // Request Others
    public static final int REQUEST_EMAIL_LAUNCH = 300;
    public static final int REQUEST_HELP_LAUNCH = 301;
    public static final int REQUEST_PHONE_LAUNCH = 302;
    public static final int REQUEST_URL_LAUNCH = 303;

    public static final int REQUEST_DIALOG_ADD_REPEAT_ROWS = 304;
    public static final int REQUEST_GALLERO_SCAN_DOCUMENT = 305;

    // ------------------------------------------------------------------------
    // Members
    // ------------------------------------------------------------------------

    private AbstractFormActivity mActivity;
    private DataRecordWrapper mDataRecordWrapper;
    /**
     * This stays null when the two-argument constructor is used. getPermissions returns it
     * unchanged, so a null result means the request declared no permissions.
     */
    private String[] mPermissions;

    // ------------------------------------------------------------------------
    // Constructors
    // ------------------------------------------------------------------------

    /**
     * Creates the request registered for the given request code,
     * or returns null if no factory is registered for it.
     */
    public static AbstractRequest get(AbstractFormActivity activity, DataRecordWrapper dataRecordWrapper, int requestCode) {
        // An unregistered code gives null rather than an exception, so callers must check the
        // result. The factories shown in this package build a new object on every call, so a
        // request instance is not shared between launches.
        Map<Integer, RequestFactory> factories = RequestFactories.FACTORIES;
        // The key is checked first because Map.get returns null for a missing key, and calling
        // newInstance on that null would throw.
        if (factories.containsKey(requestCode)) {
            return factories.get(requestCode).newInstance(activity, dataRecordWrapper);
        } else {
            return null;
        }
    }

    /**
     * Requests built through this constructor need no runtime permissions.
     */
    public AbstractRequest(AbstractFormActivity activity, DataRecordWrapper dataRecordWrapper) {
        this(activity, dataRecordWrapper, null);
    }

    public AbstractRequest(AbstractFormActivity activity, DataRecordWrapper dataRecordWrapper, String[] permissions) {
        mActivity = activity;
        mDataRecordWrapper = dataRecordWrapper;
        mPermissions = permissions;
    }

    // ------------------------------------------------------------------------
    // Abstract methods
    // ------------------------------------------------------------------------

    public abstract void onLaunch(QuestionWrapper question, Bundle bundle);

    /**
     * resultCode comes from the finished activity or dialog. The subclasses shown test it against
     * RESULT_OK themselves before they read the intent.
     */
    public abstract void onResult(QuestionWrapper question, int resultCode, Intent intent);

    // ------------------------------------------------------------------------
    // Protected
    // ------------------------------------------------------------------------

    protected AbstractFormActivity getActivity() {
        return mActivity;
    }

    protected DataRecordWrapper getDataRecordWrapper() {
        return mDataRecordWrapper;
    }

    // ------------------------------------------------------------------------
    // Public
    // ------------------------------------------------------------------------

    public String[] getPermissions() {
        // The array itself is returned, not a copy.
        return mPermissions;
    }

    // ------------------------------------------------------------------------
    // Package
    // ------------------------------------------------------------------------

    void addInMemoryExtras(Intent intent) {
        // Propagate to the launched activity.
        intent.putExtra("prontoforms.intent.extra.FORM_IN_MEMORY", getActivity().isFormInMemory());
        // The timeout is sent alongside the in-memory flag so the launched screen sees both
        // settings. They only take effect if this runs before the intent is started.
        intent.putExtra("prontoforms.intent.extra.IN_MEMORY_FORM_TIMEOUT", getActivity().getInMemoryFormTimeout());
    }

    /**
     * For a question held in memory, this shows a dialog whose OK button only dismisses it, and
     * returns false. The caller must then abandon the launch. The method is package-private so a
     * subclass in this package can replace the wording, as the camera request does.
     */
    boolean ensureQuestionNotInMemory(QuestionWrapper question) {
        if (question.isInMemory()) {
            new AlertDialog.Builder(getActivity())
                    .setTitle(R.string.ErrorMessageInMemoryQuestionNotSupportedTitle)
                    .setMessage(R.string.ErrorMessageInMemoryQuestionNotSupportedMessage)
                    .setPositiveButton(R.string.OK, null)
                    .show();
            return false;
        }
        return true;
    }

    // ------------------------------------------------------------------------
    // Inner interfaces
    // ------------------------------------------------------------------------

    public interface RequestFactory {
        /**
         * Each subclass supplies one of these as a lambda from its static createFactory. This
         * keeps the subclass constructors private.
         */
        AbstractRequest newInstance(AbstractFormActivity activity, DataRecordWrapper dataRecordWrapper);
    }
}
