/*
 * Writes a debug log line before and after each request passed through the interceptor chain. The
 * lines show the method, the status code and the elapsed time.
 */
package com.cytario.prontoforms.utils;

import com.cytario.prontoforms.common.utils.LogUtils;

import org.slf4j.event.Level;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Logs each server call with its status and duration. Headers are not logged, since they carry
 * credentials.
 */
public class ReconcilerLoggingInterceptor implements Interceptor {

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        long start = System.nanoTime();
        // Only the encoded path is logged: no host, query or body.
        LogUtils.log(ReconcilerLoggingInterceptor.class, Level.DEBUG, "--> " + request.method() + " " + request.url().encodedPath());
        Response response = chain.proceed(request);
        // nanoTime is monotonic, and integer division truncates, so 1,999,999 ns logs as 1ms. If
        // proceed throws, no closing line is written.
        long millis = (System.nanoTime() - start) / 1000000;
        LogUtils.log(ReconcilerLoggingInterceptor.class, Level.DEBUG, "<-- " + response.code() + " " + request.url().encodedPath() + " (" + millis + "ms)");
        return response;
    }
}
