/*
 * Compares dotted numeric version strings and builds the app's display version name and version
 * code from fixed values plus build metadata.
 */
package com.cytario.prontoforms.utils;

import android.text.TextUtils;

import com.cytario.prontoforms.BuildConfig;

import java.util.Scanner;

public class VersionUtils {

    /**
     * Compares numbers part by part, so "1.2" is less than "1.10". When one string runs out, the
     * one with more numeric parts wins: "1.2.1" vs "1.2" gives 1. Scanning stops at the first
     * non-integer part, and a null v1 always gives -1.
     */
    public static int compare(String v1, String v2) {
        if (v1 == null) {
            return -1;
        }

        Scanner s1 = new Scanner(v1).useDelimiter("\\.");
        Scanner s2 = new Scanner(v2).useDelimiter("\\.");

        while (s1.hasNextInt() && s2.hasNextInt()) {
            int vn1 = s1.nextInt();
            int vn2 = s2.nextInt();
            if (vn1 < vn2) {
                return -1;
            } else if (vn1 > vn2) {
                return 1;
            }
        }

        if (s1.hasNextInt()) {
            return 1;
        } else if (s2.hasNextInt()) {
            return -1;
        }

        return 0;
    }

    public static String getVersionName() {
        StringBuilder sb = new StringBuilder();
        sb.append("12.6.0");
        String commitRev = BuildConfig.COMMIT_REVISION;
        if (!TextUtils.isEmpty(commitRev)) {
            sb.append(" - ");
            // A longer revision is cut to its first 7 characters.
            sb.append(commitRev.length() > 7 ? commitRev.substring(0, 7) : commitRev);
        }
        return sb.toString();
    }

    public static String getVersionCode() {
        StringBuilder sb = new StringBuilder();
        // The build number, when present, is appended after a dot, for example "5299.42".
        sb.append(5299);
        Integer buildNumber = BuildConfig.BUILD_NUMBER;
        if (buildNumber != null) {
            sb.append('.');
            sb.append(buildNumber);
        }
        return sb.toString();
    }
}
