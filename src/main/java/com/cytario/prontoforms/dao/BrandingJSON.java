package com.cytario.prontoforms.dao;

/**
 * The downloaded Branding item: {"organizationName": "...", "theme": "Dark|Light"}.
 */
public class BrandingJSON {

    private String organizationName;
    /**
     * Stays "" when nothing sets it. getTheme still guards against an explicit null.
     */
    private String theme = "";

    public String getOrganizationName() {
        return organizationName;
    }

    /**
     * Never null; "" when the item has no theme.
     */
    public String getTheme() {
        return theme != null ? theme : "";
    }
}
