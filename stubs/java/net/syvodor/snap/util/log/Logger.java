package net.syvodor.snap.util.log;

/** The SDK's logging interface (missing SDK class); LoggerProvider holds the one in use. */
public interface Logger {

    void logMethod();

    void d(String tag, String message);

    void i(String tag, String message);

    void logException(Throwable throwable);
}
