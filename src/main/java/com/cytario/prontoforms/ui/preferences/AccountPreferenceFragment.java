/*
 * Shows the signed-in account's team, user and contact details as a preference screen and lets the
 * user edit some of them. onCreate sends an account-details request through ApplicationManager,
 * caches the editable Preference objects and routes their clicks to onPreferenceClick.
 * updateSummaries fills every summary from the first row of the local account-details table plus
 * item counts from the stores. A confirmed dialog sends an UpdateAccountDetails request carrying a
 * key and a new value, and updateChangedSummary writes such a value back into the matching
 * summary. The cached Preference fields and mItemsCountStore are set only in onCreate, so both
 * update methods must run after it.
 */
package com.cytario.prontoforms.ui.preferences;

import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;

import com.cytario.forms.AccountDetails;
import com.cytario.forms.manage.ApplicationManager;
import com.cytario.forms.manage.ApplicationStore;
import com.cytario.forms.manage.ItemsCountStore;
import com.cytario.forms.manage.Request;
import com.cytario.prontoforms.Constants;
import com.cytario.prontoforms.R;
import com.cytario.prontoforms.UpdatedUserInfo;
import com.cytario.prontoforms.common.utils.IOUtils;
import com.cytario.prontoforms.common.utils.LangUtils;
import com.cytario.prontoforms.data.AccountDetailsTable;
import com.cytario.prontoforms.ui.TextWatcherAdapter;
import com.cytario.prontoforms.utils.ValidationUtils;

import java.util.Locale;
import java.util.TimeZone;

public class AccountPreferenceFragment extends PreferenceFragmentCompat implements Preference.OnPreferenceClickListener {

    /**
     * Preference keys; each must match a key in preferences_account, and updateChangedSummary and
     * onPreferenceClick select their branch by comparing against these strings.
     */
    public static final String TEAM_NAME = "accountteamname";
    public static final String TEAM_ID = "accountteamid";
    public static final String TEAM_TIER = "accounttier";
    public static final String TEAM_STATE = "accountstate";
    public static final String TEAM_EMAIL = "accountemail";
    public static final String TEAM_LOCALE = "accountteamlocale";
    public static final String TEAM_TIME_ZONE = "accountteamtimezone";
    public static final String TEAM_API_CALLS = "accountapicalls";
    public static final String TEAM_DRS = "accountdrs";

    public static final String USER_ID = "accountuserid";
    public static final String USERNAME = "accountusername";
    public static final String USER_LOCALE = "accountuserlocale";
    public static final String USER_TIME_ZONE = "accountusertimezone";
    public static final String USER_EMAIL = "useremail";
    public static final String USER_ROLE = "accountuserrole";
    public static final String USER_VERIFIED = "accountuserverified";
    public static final String USER_FIRST_NAME = "accountuserfirstname";
    public static final String USER_LAST_NAME = "accountlastname";
    public static final String USER_DISPLAY_NAME = "accountuserdisplayname";
    public static final String USER_DRS = "accountuserdrs";

    /**
     * These three summaries show counts taken from the stores, not columns of the account table,
     * and no dialog edits them.
     */
    private static final String USER_FORM_DEF = "accountuserformdef";
    private static final String USER_DATA_SOURCE = "accountuserdatasource";
    private static final String USER_DISPATCH_DRS = "accountuserdispatchdrs";

    public static final String CONTACT_NAME = "accountcontactname";
    public static final String CONTACT_EMAIL = "accountcontactemail";
    public static final String CONTACT_PHONE = "accountcontactphone";

    private static final String LAST_UPDATED = "accountlastupdate";

    /**
     * Keys reset to the unknown text by updateSummariesToUnkown. Every entry must exist in the
     * inflated XML, because findPreference would return null and setSummary would then throw. The
     * first name, last name and display name keys are not in this array.
     */
    private static final String[] ACCOUNT_KEYS = new String[] {
        TEAM_ID, TEAM_NAME, TEAM_TIER, TEAM_STATE, TEAM_EMAIL, TEAM_API_CALLS,
        TEAM_DRS, USER_ID, USERNAME, USER_EMAIL, USER_ROLE, USER_VERIFIED,
        USER_TIME_ZONE, USER_LOCALE, USER_DRS,

        USER_FORM_DEF, USER_DATA_SOURCE, USER_DISPATCH_DRS,

        CONTACT_NAME, CONTACT_EMAIL, CONTACT_PHONE, TEAM_TIME_ZONE, TEAM_LOCALE
    };

    /**
     * Assigned only in updateSummariesToUnkown; updateSummaries and showEditTextDialog load the
     * same string themselves instead of reading this field.
     */
    private String mUnknown;
    /**
     * Created at the end of onCreate; updateSummaries reads the inbox count from it, so calling
     * that method earlier would fail on null.
     */
    private ItemsCountStore mItemsCountStore;

    private Preference mUserEmail;
    private Preference mUserLocale;
    private Preference mUserTimeZone;
    private Preference mProblemContact;
    private Preference mTeamLocale;
    private Preference mTeamTimeZone;
    private Preference mContactName;
    private Preference mContactEmail;
    private Preference mContactPhone;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only hands a request to ApplicationManager; nothing here reads a result, and the
        // summaries are filled separately by updateSummaries from the local table.
        updateAccountDetails();

        // findPreference works here because super.onCreate in PreferenceFragmentCompat has already
        // called onCreatePreferences, which inflated the XML. Moving these lookups above
        // super.onCreate would leave every field null.
        mProblemContact = findPreference(TEAM_EMAIL);
        mTeamLocale = findPreference(TEAM_LOCALE);
        mTeamTimeZone = findPreference(TEAM_TIME_ZONE);
        mUserEmail = findPreference(USER_EMAIL);
        mUserLocale = findPreference(USER_LOCALE);
        mUserTimeZone = findPreference(USER_TIME_ZONE);

        mContactName = findPreference(CONTACT_NAME);
        mContactEmail = findPreference(CONTACT_EMAIL);
        mContactPhone = findPreference(CONTACT_PHONE);

        // All nine cached preferences share one listener; onPreferenceClick tells them apart by
        // key and decides whether a dialog opens.
        mUserEmail.setOnPreferenceClickListener(this);
        mUserLocale.setOnPreferenceClickListener(this);
        mUserTimeZone.setOnPreferenceClickListener(this);
        mProblemContact.setOnPreferenceClickListener(this);
        mTeamLocale.setOnPreferenceClickListener(this);
        mTeamTimeZone.setOnPreferenceClickListener(this);

        mContactName.setOnPreferenceClickListener(this);
        mContactEmail.setOnPreferenceClickListener(this);
        mContactPhone.setOnPreferenceClickListener(this);
        mItemsCountStore = new ItemsCountStore(getActivity());
    }

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        // Every key used in this fragment resolves against this resource.
        addPreferencesFromResource(R.xml.preferences_account);
    }

    private void updateAccountDetails() {
        Request.AccountDetails request = new Request.AccountDetails();
        ApplicationManager.getInstance().processRequest(request);
    }

    /**
     * Puts the placeholder on every key in ACCOUNT_KEYS and also keeps the placeholder in
     * mUnknown.
     */
    private void updateSummariesToUnkown() {
        mUnknown = getString(R.string.PreferenceActivityUnknownSummary);

        for (String key : ACCOUNT_KEYS) {
            findPreference(key).setSummary(mUnknown);
        }
    }

    /**
     * Each table field gets one of three summaries: the unknown text when the table has no row,
     * the unavailable text when the row holds an empty value, and the value itself otherwise. For
     * example, an empty table shows unknown everywhere, while a row whose team name is empty shows
     * unavailable for that field only. Each getter is called twice, once for the empty check and
     * once for the summary.
     */
    public void updateSummaries() {

        final String unknown = getString(R.string.PreferenceActivityUnknownSummary);
        final String unavailable = getString(R.string.PreferenceActivityUnavailableSummary);
        final AccountDetailsTable table = ApplicationStore.getInstance().getItemDatabaseHelper()
            .getAccountDetailsTable();

        final Cursor cursor = table.query();
        // moveToFirst returns false when the query yields no rows; only the first row is read even
        // if there are more.
        final boolean unknownParams = !cursor.moveToFirst();

        findPreference(TEAM_ID).setSummary(
            (unknownParams)
                ? unknown
                : (TextUtils.isEmpty(table.getTeamId(cursor)))
                    ? unavailable
                    : table.getTeamId(cursor));

        findPreference(TEAM_NAME).setSummary(
            (unknownParams)
                ? unknown
                : (TextUtils.isEmpty(table.getTeamName(cursor)))
                    ? unavailable
                    : table.getTeamName(cursor));

        findPreference(TEAM_TIER).setSummary(
            (unknownParams)
                ? unknown
                : (TextUtils.isEmpty(table.getTeamTier(cursor)))
                    ? unavailable
                    : table.getTeamTier(cursor));

        findPreference(TEAM_STATE).setSummary(
            (unknownParams)
                ? unknown
                : (TextUtils.isEmpty(table.getTeamState(cursor)))
                    ? unavailable
                    : table.getTeamState(cursor));

        mProblemContact.setSummary(
            (unknownParams)
                ? unknown
                : (TextUtils.isEmpty(table.getTeamEmail(cursor)))
                    ? unavailable
                    : table.getTeamEmail(cursor));

        mTeamLocale.setSummary(
            (unknownParams)
                ? unknown
                : (TextUtils.isEmpty(table.getTeamLocale(cursor)))
                    ? unavailable
                    : table.getTeamLocale(cursor));

        mTeamTimeZone.setSummary(
            (unknownParams)
                ? unknown
                : (TextUtils.isEmpty(table.getTeamTimeZone(cursor)))
                    ? unavailable
                    : table.getTeamTimeZone(cursor));

        findPreference(TEAM_API_CALLS).setSummary(
            (unknownParams)
                ? unknown
                : (TextUtils.isEmpty(table.getTeamApiCalls(cursor)))
                    ? unavailable
                    : table.getTeamApiCalls(cursor));

        findPreference(TEAM_DRS).setSummary(
            (unknownParams)
                ? unknown
                : (TextUtils.isEmpty(table.getTeamDrs(cursor)))
                    ? unavailable
                    : table.getTeamDrs(cursor));

        findPreference(USER_ID).setSummary(
            (unknownParams)
                ? unknown
                : (TextUtils.isEmpty(table.getUserId(cursor)))
                    ? unavailable
                    : table.getUserId(cursor));

        findPreference(USERNAME).setSummary(
            (unknownParams)
                ? unknown
                : (TextUtils.isEmpty(table.getUsername(cursor)))
                    ? unavailable
                    : table.getUsername(cursor));

        mUserLocale.setSummary(
            (unknownParams)
                ? unknown
                : (TextUtils.isEmpty(table.getUserLocale(cursor)))
                    ? unavailable
                    : table.getUserLocale(cursor));

        mUserTimeZone.setSummary(
            (unknownParams)
                ? unknown
                : (TextUtils.isEmpty(table.getUserTimeZone(cursor)))
                    ? unavailable
                    : table.getUserTimeZone(cursor));

        mUserEmail.setSummary(
            (unknownParams)
                ? unknown
                : TextUtils.isEmpty(table.getUserEmail(cursor))
                    ? unavailable
                    : table.getUserEmail(cursor));

        findPreference(USER_ROLE).setSummary(
            unknownParams
                ? unknown
                : TextUtils.isEmpty(table.getUserRole(cursor))
                    ? unavailable
                    : table.getUserRole(cursor));

        // A boolean has no empty state, so this summary is unknown when there is no row and
        // otherwise always Yes or No.
        findPreference(USER_VERIFIED)
            .setSummary(
                unknownParams
                 ? unknown
                 : toString(table.getUserVerified(cursor)));

        findPreference(USER_DRS).setSummary(
            (unknownParams)
                ? unknown
                : (TextUtils.isEmpty(table.getUserDrs(cursor)))
                    ? unavailable
                    : table.getUserDrs(cursor));

        mContactName.setSummary(
            (unknownParams)
                ? unknown
                : (TextUtils.isEmpty(table.getContactName(cursor)))
                    ? unavailable
                    : table.getContactName(cursor));

        mContactEmail.setSummary(
            (unknownParams)
                ? unknown
                : (TextUtils.isEmpty(table.getContactEmail(cursor)))
                    ? unavailable
                    : table.getContactEmail(cursor));

        mContactPhone.setSummary(
            unknownParams
                ? unknown
                : (TextUtils.isEmpty(table.getContactPhone(cursor)))
                    ? unavailable
                    : table.getContactPhone(cursor));

        // Closed after the last read from the cursor; the count summaries below do not use it and
        // are set even when the table is empty.
        IOUtils.closeQuietly(cursor);

        // A count of 3 is boxed to an Integer and turned into its summary text by
        // LangUtils.parseString.
        findPreference(USER_FORM_DEF).setSummary(
            LangUtils.parseString(Integer.valueOf(ApplicationStore.getInstance().getFormDefinitionCount())));

        findPreference(USER_DATA_SOURCE).setSummary(
            LangUtils.parseString(Integer.valueOf(ApplicationStore.getInstance().getDataSourceCount())));

        findPreference(USER_DISPATCH_DRS).setSummary(
            LangUtils.parseString(Integer.valueOf(mItemsCountStore.getCount(ItemsCountStore.ItemType.INBOX))));
    }

    private String toString(boolean value) {
        // Maps true to the Yes string resource and false to the No one.
        return Constants.getString(value ? R.string.Yes : R.string.No);
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        // Team and contact fields open a dialog only when this account's user role is admin; the
        // user's own email, locale and time zone open for every user.
        final AccountDetails details = ApplicationStore.getInstance().getAccountDetails();
        String key = preference.getKey();
        if (key.equals(TEAM_EMAIL)) {
            // For a non-admin nothing opens, but the method still returns true, so the click
            // counts as handled.
            if (details.isUserRoleAdmin()) {
                showEmailDialog(preference);
            }

        } else if (key.equals(TEAM_LOCALE)) {
            if (details.isUserRoleAdmin()) {
                showLocaleDialog(preference);
            }

        } else if (key.equals(TEAM_TIME_ZONE)) {
            if (details.isUserRoleAdmin()) {
                showTimeZoneDialog(preference);
            }

        } else if (key.equals(USER_EMAIL)) {
            showEmailDialog(preference);

        } else if (key.equals(USER_LOCALE)) {
            showLocaleDialog(preference);

        } else if (key.equals(USER_TIME_ZONE)) {
            showTimeZoneDialog(preference);

        } else if (key.equals(CONTACT_NAME)) {
            if (details.isUserRoleAdmin()) {
                showEditTextDialog(preference);
            }

        } else if (key.equals(CONTACT_EMAIL)) {
            if (details.isUserRoleAdmin()) {
                showEmailDialog(preference);
            }

        } else if (key.equals(CONTACT_PHONE)) {
            if (details.isUserRoleAdmin()) {
                showEditTextDialog(preference);
            }

        } else {
            // Unrecognised keys return false so the preference falls back to its default click
            // handling.
            return false;
        }

        return true;
    }

    /**
     * The value is a String for the text, email and time-zone dialogs and a Locale for the locale
     * dialog. updateChangedSummary later casts by key with the same split, so a value of another
     * type for a key would fail there with a ClassCastException.
     */
    private void updateAccountUserDetails(String key, Object value) {
        Request request = new Request.UpdateAccountDetails();
        UpdatedUserInfo changed = new UpdatedUserInfo();
        changed.setKey(key);
        changed.setUpdatedInfo(value);
        request.setUpdatedUserInfo(changed);
        ApplicationManager.getInstance().processRequest(request);
    }

    /**
     * Locale keys go through getLocaleName; all other handled keys expect a String. Keys not
     * listed here are ignored.
     */
    public void updateChangedSummary(UpdatedUserInfo updated) {
        String key = updated.getKey();
        if (key.equals(TEAM_EMAIL)) {
            mProblemContact.setSummary((String) updated.getUpdatedInfo());
        } else if (key.equals(USER_EMAIL)) {
            mUserEmail.setSummary((String) updated.getUpdatedInfo());
        } else if (key.equals(CONTACT_EMAIL)) {
            mContactEmail.setSummary((String) updated.getUpdatedInfo());
        } else if (key.equals(CONTACT_NAME)) {
            mContactName.setSummary((String) updated.getUpdatedInfo());
        } else if (key.equals(CONTACT_PHONE)) {
            mContactPhone.setSummary((String) updated.getUpdatedInfo());
        } else if (key.equals(TEAM_LOCALE)) {
            Locale teamLocale = (Locale) updated.getUpdatedInfo();
            mTeamLocale.setSummary(getLocaleName(teamLocale));
        } else if (key.equals(USER_LOCALE)) {
            Locale userLocale = (Locale) updated.getUpdatedInfo();
            mUserLocale.setSummary(getLocaleName(userLocale));
        } else if (key.equals(TEAM_TIME_ZONE)) {
            mTeamTimeZone.setSummary((String) updated.getUpdatedInfo());
        } else if (key.equals(USER_TIME_ZONE)) {
            mUserTimeZone.setSummary((String) updated.getUpdatedInfo());
        }
    }

    /**
     * Builds a code rather than a display name: language "en" and country "US" give "en_US",
     * language "fr" with no country gives "fr", a country alone gives that country, and neither
     * gives an empty string.
     */
    private String getLocaleName(Locale locale) {
        return !TextUtils.isEmpty(locale.getLanguage()) && !TextUtils.isEmpty(locale.getCountry())
            ? locale.getLanguage() + '_' + locale.getCountry() :
            !TextUtils.isEmpty(locale.getLanguage()) ? locale.getLanguage() :
                !TextUtils.isEmpty(locale.getCountry()) ? locale.getCountry() : "";
    }

    /**
     * Holds the input of the most recent edit-text dialog; the OK handler reads it when clicked,
     * not when the dialog was built.
     */
    private TextView mTextView;

    private void showEditTextDialog(final Preference preference) {

        View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_input_text, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setView(view);
        builder.create().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        mTextView = ((TextView)view.findViewById(R.id.input));
        // The input is prefilled with the current summary, unless that is the "unknown" or
        // "unavailable" placeholder text because no real value was loaded.
        final CharSequence summary = preference.getSummary();
        // An empty summary passes both checks and is set, which leaves the input empty.
        if (!TextUtils.equals(summary, getString(R.string.PreferenceActivityUnknownSummary))
            && !TextUtils.equals(summary, getString(R.string.PreferenceActivityUnavailableSummary))) {
            mTextView.setText(summary);
        }
        // The text is sent unchecked, empty text included, and the dialog closes on OK.
        builder.setPositiveButton(R.string.OK, (dialog, which) -> {
            final String text = mTextView.getText().toString();
            updateAccountUserDetails(preference.getKey(), text);
        });
        builder.setNegativeButton(R.string.Cancel, null);
        builder.show();
    }

    private void showEmailDialog(final Preference preference) {

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_text_input_layout, null);
        builder.setView(view);
        final TextView textView = (TextView)view.findViewById(R.id.text);
        // Unlike the edit-text dialog, the summary is copied in even when it is the unknown or
        // unavailable placeholder.
        textView.setText(preference.getSummary());
        final TextView errorView = (TextView)view.findViewById(R.id.error_text);
        builder.setNegativeButton(R.string.Cancel, null);
        // A null listener is set first so the button exists. The real listener is attached after
        // show because getButton returns null before the dialog is shown. A listener set this way
        // does not dismiss automatically, so an invalid address keeps the dialog open.
        builder.setPositiveButton(R.string.OK, null);

        final AlertDialog dialog = builder.create();
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        dialog.show();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final String text = textView.getText().toString();
                final String key = preference.getKey();
                // Only non-empty text that ValidationUtils accepts as an email is sent; otherwise
                // the error line is shown and the dialog stays open.
                if (!TextUtils.isEmpty(text) && ValidationUtils.isEmail(text)) {
                    updateAccountUserDetails(key, text);
                    dialog.dismiss();
                } else {
                    errorView.setText(getString(R.string.ForgotPasswordActivityEmailIncorrect));
                }
            }
        });
        // Any edit clears a previously shown error so it does not linger while the user corrects
        // the address.
        textView.addTextChangedListener(new TextWatcherAdapter() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                errorView.setText(null);
            }
        });
    }

    private void showTimeZoneDialog(final Preference preference) {
        // The same array backs both the list and the click handler, so which indexes straight into
        // it and the chosen ID string is sent as is.
        final String[] timeZones = TimeZone.getAvailableIDs();
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setItems(timeZones, (dialog, which) -> {
            final String key = preference.getKey();
            final String timeZone = timeZones[which];
            updateAccountUserDetails(key, timeZone);
        });
        builder.setNegativeButton(R.string.Cancel, null);
        builder.show();
    }

    private void showLocaleDialog(final Preference preference) {

        // Names are built in step with locales, so index i of one matches index i of the other. A
        // locale whose display language is English and display country is United States shows as
        // "English (United States)", one without a country as just "English". The names follow the
        // device's default locale.
        final Locale[] locales = Locale.getAvailableLocales();
        String[] localeNames = new String[locales.length];
        for (int i = 0; i < locales.length; i++) {
            localeNames[i] = locales[i].getDisplayLanguage() + (
                TextUtils.isEmpty(locales[i].getDisplayCountry()) ? "" : " (" + locales[i].getDisplayCountry() + ")");
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setItems(localeNames, (dialog, which) -> {
            final String key = preference.getKey();
            // The Locale object itself is sent, not its display name, and updateChangedSummary
            // expects that type for the locale keys.
            final Locale locale = locales[which];
            updateAccountUserDetails(key, locale);
        });
        builder.setNegativeButton(R.string.Cancel, null);
        builder.show();
    }

}
