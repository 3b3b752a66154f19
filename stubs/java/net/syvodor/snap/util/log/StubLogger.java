package net.syvodor.snap.util.log;

/** The SDK's silent logger (missing SDK class): logs nothing. */
public class StubLogger implements Logger {

    @Override
    public void logMethod() {
    }

    @Override
    public void d(String tag, String message) {
    }

    @Override
    public void i(String tag, String message) {
    }

    @Override
    public void logException(Throwable throwable) {
    }
}
