/*
 * Data holder for an identifier, a level and a list of tab names, exposed only through getters.
 */
package com.cytario.forms.manage;

public class Configuration {

    private String identifier;
    private String level;
    private String[] tabs;

    public String getIdentifier() {
        return identifier;
    }

    public String getLevel() {
        return level;
    }

    public String[] getTabs() {
        return tabs;
    }
}
