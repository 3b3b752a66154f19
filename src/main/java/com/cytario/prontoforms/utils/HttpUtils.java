package com.cytario.prontoforms.utils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class HttpUtils {

    /**
     * Returns everything before the first ";", or the whole value when there is none, so a value
     * with no parameters gives the value itself.
     */
    private static final Pattern MIMETYPE_PATTERN = Pattern.compile(".*?(?=;|$)");
    /**
     * Only matches a quoted filename and returns it without the quotes.
     */
    private static final Pattern FILENAME_PATTERN = Pattern.compile("(?<=filename=\").*?(?=\")");

    private HttpUtils() {
    }

    public static String extractMimeType(String contentDisposition) {
        Matcher matcher = MIMETYPE_PATTERN.matcher(contentDisposition);
        if (matcher.find()) {
            return matcher.group();
        }
        return null;
    }
    public static String extractFilename(String contentDisposition) {
        Matcher matcher = FILENAME_PATTERN.matcher(contentDisposition);
        if (matcher.find()) {
            return matcher.group();
        }
        return null;
    }
}
