package com.cytario.prontoforms.ui;

import com.cytario.prontoforms.form.Tuple;

import java.util.List;

/**
 * Thrown when an inter-app request names no usable item; carries the offending parameters.
 */
public class InvalidParameterException extends Exception {

    private final List<? extends Tuple> mParameters;

    public InvalidParameterException(List<? extends Tuple> parameters) {
        super("Invalid parameters: " + parameters);
        mParameters = parameters;
    }

    public List<? extends Tuple> getParameters() {
        return mParameters;
    }
}
