/*
 * Plain mutable holder for one set of branding values (company name, logo bitmap, dark theme flag
 * and last update time), filled through setters and read back through getters with no checks.
 */
package com.cytario.prontoforms.dao;

import android.graphics.Bitmap;

public class Branding {

    private String mCompanyName;
    private Bitmap mLogo;
    private boolean mDarkTheme;
    /**
     * Epoch milliseconds; BrandingOpenHelper stores 0 here when no update time was saved.
     */
    private long mLastUpdateDate;

    public String getCompanyName() {
        return mCompanyName;
    }

    public void setCompanyName(String companyName) {
        mCompanyName = companyName;
    }

    public Bitmap getLogo() {
        return mLogo;
    }

    public void setLogo(Bitmap logo) {
        mLogo = logo;
    }

    public boolean isDarkTheme() {
        return mDarkTheme;
    }

    public void setDarkTheme(boolean darkTheme) {
        mDarkTheme = darkTheme;
    }

    public long getLastUpdateDate() {
        return mLastUpdateDate;
    }

    public void setLastUpdateDate(long lastUpdateDate) {
        mLastUpdateDate = lastUpdateDate;
    }
}
