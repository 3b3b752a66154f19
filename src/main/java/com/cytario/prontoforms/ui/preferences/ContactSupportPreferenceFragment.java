/*
 * Fills the contact support screen from the support info held by ApplicationManager. The web
 * address, email and phone entries are each shown with their value as the summary when present and
 * removed from servergroup when null or empty. The additional-info entry is kept only when its
 * text is longer than one character. Web, email and phone entries get an intent to browse, send
 * mail or dial, attached only when FeatureUtils.checkIntentSupported accepts it, so otherwise the
 * entry only displays the value.
 */
package com.cytario.prontoforms.ui.preferences;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.telephony.TelephonyManager;

import androidx.preference.Preference;
import androidx.preference.PreferenceCategory;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceGroup;

import com.cytario.forms.manage.ApplicationManager;
import com.cytario.prontoforms.R;
import com.cytario.prontoforms.UserSettings;
import com.cytario.prontoforms.api.models.supportinfo.SupportInfoData;
import com.cytario.prontoforms.utils.FeatureUtils;

public class ContactSupportPreferenceFragment extends PreferenceFragmentCompat
{
    /**
     * Preference keys that must match those in the preferences_contact_support resource.
     */
    private final String WEBADDRESS = "supportwebaddress";
    private final String EMAIL = "supportemail";
    private final String PHONENUMBER = "supportphonenumber";
    private final String SUPPORTINGINFO = "supportstring";

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Support data is read once at creation; later changes appear only when the fragment is
        // recreated.
        SupportInfoData data = ApplicationManager.getInstance().getSupportInfo().getData();

        PreferenceGroup preferenceGroup = (PreferenceCategory) findPreference("servergroup");
        Preference supportWebAddress = findPreference(WEBADDRESS);
        Preference supportEmail = findPreference(EMAIL);
        Preference supportPhone = findPreference(PHONENUMBER);
        WebViewPreference supportAdditional = (WebViewPreference) findPreference(SUPPORTINGINFO);

        // equalsIgnoreCase("") acts as an empty check, so both null and "" remove the entry.
        if (data.getUrl() != null && !data.getUrl().equalsIgnoreCase(""))
        {
            supportWebAddress.setSummary(data.getUrl());
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(data.getUrl()));
            if (FeatureUtils.checkIntentSupported(getActivity(), intent))
            {
                supportWebAddress.setIntent(intent);
            }
        }
        else
        {
            preferenceGroup.removePreference(supportWebAddress);
        }

        if (data.getEmail() != null && !data.getEmail().equalsIgnoreCase(""))
        {
            supportEmail.setSummary(data.getEmail());
            // Plain-text send intent whose subject is formatted with the current username and
            // whose recipient list holds the single support address.
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("text/plain");
            intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.ContactSupportEmailSubject, UserSettings.getInstance().getUsername()));
            intent.putExtra(Intent.EXTRA_EMAIL, new String[]{data.getEmail()});
            if (FeatureUtils.checkIntentSupported(getActivity(), intent))
            {
                supportEmail.setIntent(intent);
            }
        }
        else
        {
            preferenceGroup.removePreference(supportEmail);
        }

        if (data.getPhone() != null && !data.getPhone().equalsIgnoreCase(""))
        {
            supportPhone.setSummary(data.getPhone());
            // A dial intent is built only when the SIM is ready; otherwise the number is shown as
            // the summary only.
            if (isTelephonyEnabled())
            {
                Intent intent = new Intent(Intent.ACTION_DIAL);
                // The number is trimmed and URI-encoded: " 555 1234 " becomes "tel:555%201234".
                intent.setData(Uri.parse("tel:" + Uri.encode(data.getPhone().trim())));
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                if (FeatureUtils.checkIntentSupported(getActivity(), intent))
                {
                    supportPhone.setIntent(intent);
                }
            }
        }
        else
        {
            preferenceGroup.removePreference(supportPhone);
        }

        // Text must be longer than one character, so a single-character value also removes the
        // entry.
        if(data.getAdditionalInfo() != null && data.getAdditionalInfo().length() > 1)
        {
            supportAdditional.setData(data.getAdditionalInfo());
            // The additional info is handed to WebViewPreference as UTF-8 HTML.
            supportAdditional.setMimeType("text/html; charset=UTF-8");
        }
        else
        {
            preferenceGroup.removePreference(supportAdditional);
        }
    }

    @Override
    public void onCreatePreferences(Bundle bundle, String s)
    {
        addPreferencesFromResource(R.xml.preferences_contact_support);
    }

    private boolean isTelephonyEnabled()
    {
        TelephonyManager telephonyManager = (TelephonyManager) getActivity().getSystemService(Context.TELEPHONY_SERVICE);
        // False when there is no telephony service or when the SIM is in any state other than
        // READY, such as absent or locked.
        return telephonyManager != null && telephonyManager.getSimState() == TelephonyManager.SIM_STATE_READY;
    }
}
