package com.cytario.forms;

/**
 * The signed-in user's name and auth token, as sent in the device authorization header.
 */
public class User {

    public final String username;
    public final String token;

    /**
     * The constructor does no checks; null values are stored as given.
     */
    public User(String username, String token) {
        this.username = username;
        this.token = token;
    }
}
