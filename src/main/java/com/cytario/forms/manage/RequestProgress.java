/*
 * Mutable public holder for a request's current state, an optional exception and a count of
 * current out of total, e.g. 3 of 10.
 */
package com.cytario.forms.manage;

public class RequestProgress {
    public enum RequestState {
        DownloadList,
        DownloadComplete,
        DownloadFormFiles,
        DownloadFilesFiltering,
        Upload,
        UploadFailed,
        Register,
        UpdateAccountDetails,
        UpdateSentItems,
        PasswordChanged,
        ForgotPasswordSuccess
    }

    public RequestState state;
    public Exception exception;
    public int current;
    public int total;
}
