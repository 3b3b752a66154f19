/*
 * Holds the two string fields of an error reply; the type can be replaced after construction
 * through its setter, while the message stays as constructed.
 */
package com.cytario.forms.manage;

/**
 * Error body of a failed server call: {"type": "...", "message": "..."}.
 */
public class ServerError {

    private String type;
    private String message;

    public ServerError(String type, String message) {
        this.type = type;
        this.message = message;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getMessage() {
        return message;
    }
}
