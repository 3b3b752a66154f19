package io.gallero.chequescanner.model;

import java.util.Collections;
import java.util.Map;

/**
 * Result of a cheque recognition (missing SDK class, plain data; the native recogniser fills it):
 * the recognised cheque fields by name, empty when nothing was read.
 */
public class Result {

    public final Map<String, String> fields;

    public Result(Map<String, String> fields) {
        this.fields = fields != null ? fields : Collections.<String, String>emptyMap();
    }
}
