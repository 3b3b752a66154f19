/*
 * Encodes and decodes URL text as UTF-8, pulls key/value pairs out of "&"-separated parameter
 * strings, checks URL syntax and reads every value of one key from an Android Uri query. Encode
 * and decode fall back to the input text if the charset is refused. The query reader walks the raw
 * encoded query and decodes each matched value with decode.
 */
package com.cytario.prontoforms.utils;

import android.net.Uri;
import android.text.TextUtils;

import com.cytario.prontoforms.common.utils.LogUtils;

import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.event.Level;

public class URLUtils {

    public static final String UTF8 = "utf-8";

    /**
     * Uses form encoding, so a space becomes "+" rather than "%20".
     */
    public static String encode(String text) {
        String encoded = "";
        try {
            encoded = URLEncoder.encode(text, UTF8);
        } catch (UnsupportedEncodingException e) {
            LogUtils.log(URLUtils.class, Level.TRACE, "Failed to encode value: " + text, e);
            encoded = text;     // fall back to the unencoded value
        }
        return encoded;
    }

    public static String decode(String text) {
        String decoded = "";
        try {
            decoded = URLDecoder.decode(text, UTF8);
        } catch (UnsupportedEncodingException e) {
            LogUtils.log(URLUtils.class, Level.TRACE, "Failed to decode value: " + text, e);
            decoded = text;     // fall back to the undecoded value
        }
        return decoded;
    }

    /**
     * Values are returned still encoded. Only the text between the first and second "=" is kept,
     * so "a=b=c" maps a to b. Pairs with an empty key or value are dropped, and a repeated key
     * keeps its last value.
     */
    public static Map<String, String> parseParameters(String encodedParameters) {
        HashMap<String, String> parsed = new HashMap<>();

        if(encodedParameters == null) {
            return parsed;
        }

        String[] params = encodedParameters.split("&");

            // every valid param will have 2 elements (key/value)
        for(String pair : params) {
            String[] kv = pair.split("=");
            if(kv.length > 1) {
                String k = kv[0];
                String v = kv[1];
                if(!TextUtils.isEmpty(k) && !TextUtils.isEmpty(v)) {
                    parsed.put(k, v);
                }
            }
        }

        return parsed;
    }

    public static boolean isValidUrl(String source) {
        try {
            URL url = new URL(source);
        } catch(MalformedURLException e) {
            return false;
        }
        return true;
    }

    /**
     * Compares the encoded form of key with each raw key in the query, so keys needing escapes
     * still match.
     */
    public static List<String> getQueryParameters(final Uri uri,
                    final String key) {
        final String query = uri.getEncodedQuery();
        if (query == null) {
            return Collections.emptyList();
        }

        final String encodedKey = Uri.encode(key, null);
        final List<String> values = new ArrayList<>();

        int start = 0;
        do {
            int next = query.indexOf('&', start);
            final int end = (next == -1) ? query.length() : next;

            int separator = query.indexOf('=', start);
            // An "=" found after the next "&" belongs to a later parameter, so this parameter is
            // treated as having no value.
            if (separator > end || separator == -1) {
                separator = end;
            }

            final int matchLength = separator - start;
            if (matchLength == encodedKey.length() &&
                query.regionMatches(start, encodedKey, 0, encodedKey.length())) {
                if (separator == end) {
                    // A bare key such as "k" in "k&x=1" contributes an empty string rather than
                    // being skipped.
                    values.add("");     // implied null
                } else {
                    final int startIndex = separator + 1;
                    values.add(decode(query.substring(startIndex, end)));
                }
            }

            // Move start to the next parameter.
            if (next != -1) {
                start = next + 1;
            } else {
                break;
            }
        } while (true);

        // Values appear in query order, and repeated keys give several entries.
        return Collections.unmodifiableList(values);
    }
}
