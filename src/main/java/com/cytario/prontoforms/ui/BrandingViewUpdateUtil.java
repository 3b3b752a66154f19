/*
 * Picks the activity theme from the stored branding and the primary_alternate colour, and has to
 * run before the activity inflates its views for the theme to take effect.
 */
package com.cytario.prontoforms.ui;

import android.app.Activity;
import android.graphics.Color;

import androidx.annotation.NonNull;
import androidx.core.content.res.ResourcesCompat;

import com.cytario.forms.manage.ApplicationStore;
import com.cytario.prontoforms.R;
import com.cytario.prontoforms.dao.Branding;

public final class BrandingViewUpdateUtil {

    public static void setTheme(@NonNull Activity activity) {
        ApplicationStore store = ApplicationStore.getInstance();
        Branding branding = store.getBrandingOpenHelper().getBranding();
        int primaryAlternateColor = ResourcesCompat.getColor(activity.getResources(),  R.color.primary_alternate, null);

        // Light branding always gets the light legacy theme. Dark branding, or no branding at all,
        // changes the theme only when primary_alternate is exactly white; otherwise the current
        // theme stays.
        if (branding != null) {
            if (!branding.isDarkTheme()) {
                activity.setTheme(R.style.ProntoForms_Light_Legacy);
            } else if (primaryAlternateColor == Color.WHITE) {
                activity.setTheme(R.style.ProntoForms_Dark_Alternate);
            }
        } else if (primaryAlternateColor == Color.WHITE) {
            activity.setTheme(R.style.ProntoForms_Light_Alternate);
        }
    }
}
