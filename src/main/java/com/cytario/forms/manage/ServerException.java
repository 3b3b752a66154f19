/*
 * Wraps a failure as a checked exception that carries a type string. The type is either the one
 * sent in a ServerError or a local type derived from the class of the cause. Callers test it with
 * isType, which ignores case.
 */
package com.cytario.forms.manage;

import android.text.TextUtils;

import java.io.IOException;

import org.json.JSONException;

public class ServerException extends Exception {
    private static final long serialVersionUID = -1343794961592195617L;

    public static final String UNAUTHORIZED_401 = "UnauthorizedAccess";
    public static final String DEVICE_NOT_FOUND = "UserDeviceNotFound";
    public static final String OBJECT_NOT_FOUND = "ObjectNotFound";
    public static final String DATA_RECORD_EXIST = "DataRecordExists";
    public static final String USERNAME_EXIST = "UsernameExists";
    public static final String TEAM_NAME_EXIST = "TeamNameExists";
    public static final String FORM_NOT_DEPLOYABLE = "FormDefinitionNotDeployable";
    public static final String DISPATCH_EXIST = "DispatchAlreadySubmitted";
    public static final String DEVICE_NOT_ALLOWED = "UserDeviceNotAllowed";
    public static final String FORM_NOT_FOUND = "DataRecordFormNotFound";
    public static final String REQUIRES_CONFIGURATION_405 = "ProntoTeamRequiresConfiguration";
    public static final String SERVER_UNAVAILABLE_503 = "ServerUnavailable";
    public static final String FORBIDDEN_403 = "ForbiddenAccess";
    public static final String INVALID_FORM_DEPLAY_STATE = "InvalidFormDeployState";
    public static final String PASSWORD_EXPIRED_ERROR = "UserDevicePasswordExpired";
    public static final String ACCOUNT_RECOVERY = "AccountRecovery";
    public static final String VALIDATION_FAILED = "ValidationFailed";

    public static final String NO_DATA_RECORD_OWNER = "NoDataRecordOwner";
    public static final String UNKNOWN_ERROR = "UnknownError";
    public static final String JSON_ERROR = "JSONError";
    public static final String IO_ERROR = "IOError";
    public static final String SECURITY_ERROR = "SecurityError";

    public static final String SERVER_DOWN = "ServerDown";
    /**
     * Has the same text as SERVER_UNAVAILABLE_503, so isType matches both constants for the same
     * exception.
     */
    public static final String SERVER_DOWN_ERROR = "ServerUnavailable";


    private final String mType;

    /**
     * mType is never null because both constructors assign it, so a null argument simply returns
     * false.
     */
    public boolean isType(String type)
    {
        return mType.equalsIgnoreCase(type);
    }

    public ServerException(ServerError serverError) {
        super(serverError.getMessage());
        // A null or empty server type becomes UNKNOWN_ERROR; for example, a ServerError whose type
        // is "" gives "UnknownError".
        mType = !TextUtils.isEmpty(serverError.getType()) ? serverError.getType() : UNKNOWN_ERROR;
    }

    public ServerException(Throwable throwable) {
        super(throwable);

        // A JSONException maps to JSON_ERROR, and any IOException subclass, such as a socket
        // timeout, maps to IO_ERROR. Any other cause, including null, gives UNKNOWN_ERROR.
        if (throwable instanceof JSONException) {
            mType = JSON_ERROR;
        } else if (throwable instanceof IOException) {
            mType = IO_ERROR;
        } else {
            mType = UNKNOWN_ERROR;
        }
    }

    public String getType() {
        return mType;
    }
}
