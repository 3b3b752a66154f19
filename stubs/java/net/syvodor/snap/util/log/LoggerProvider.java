package net.syvodor.snap.util.log;

/** Holds the SDK-wide logger (missing SDK class); silent until GalleroSDKInitializer sets one. */
public final class LoggerProvider {

    private static volatile Logger sLogger = new StubLogger();

    private LoggerProvider() {
    }

    public static Logger getLogger() {
        return sLogger;
    }

    public static void setLogger(Logger logger) {
        sLogger = logger;
    }
}
