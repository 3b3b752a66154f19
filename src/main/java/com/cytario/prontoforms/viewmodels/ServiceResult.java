/*
 * Carries either a result or the exception from a service call. Success depends only on no
 * exception having been set, so a null result still counts as success.
 */
package com.cytario.prontoforms.viewmodels;

public class ServiceResult<T> {

    private T mResult;
    private Exception mException;

    public void setResult(T result) {
        mResult = result;
    }

    public T getResult() {
        return mResult;
    }

    public void setException(Exception exception) {
        mException = exception;
    }

    public Exception getException() {
        return mException;
    }

    public boolean isSuccessful() {
        return mException == null;
    }
}
