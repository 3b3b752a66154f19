/*
 * A FormLoadException subtype whose only constructor passes null upward.
 */
package com.cytario.forms;

public class FormIncompleteException extends FormLoadException
{

    public FormIncompleteException()
    {
        super(null);
    }
}
