/*
 * Builds the advanced settings screen from the preferences_advanced resource and connects its
 * entries to device-level actions: push registration, kiosk mode, passcode setup, form reset,
 * unregistering, sending logs and log level. Click and change listeners are attached once in
 * onCreate. updatePreferences and updateKioskPreference re-sync enabled and checked states from
 * UserSettings, RestrictionSettings and KioskManager on every resume and whenever a user setting
 * or restriction changes. The fragment also implements the Listener interfaces of three
 * confirmation dialogs, whose callbacks finish the erase-on-fail, reset and unregister choices.
 */
package com.cytario.prontoforms.ui.preferences;

import android.content.SharedPreferences;
import android.os.Bundle;

import androidx.preference.CheckBoxPreference;
import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceCategory;
import androidx.preference.PreferenceFragmentCompat;

import com.cytario.forms.manage.ApplicationManager;
import com.cytario.forms.manage.Request;
import com.cytario.prontoforms.R;
import com.cytario.prontoforms.RestrictionSettings;
import com.cytario.prontoforms.UserSettings;
import com.cytario.prontoforms.common.utils.LogUtils;
import com.cytario.prontoforms.ui.KioskManager;
import com.cytario.prontoforms.ui.PasscodeLockActivity;
import com.urbanairship.UAirship;

public class AdvancedPreferenceFragment extends PreferenceFragmentCompat implements UserSettings.SettingChangedListener, PasslockEraseDataConfirmationDialog.Listener, ResetFormsDialog.Listener, UnregisterDeviceDialog.Listener
{
    /**
     * ApplicationManager singleton used for push registration and for marking the device
     * unregistered.
     */
    private ApplicationManager manager;
    private RestrictionsPreferenceChangeListener mRestrictionsPreferenceListener;
    private KioskManager mKioskManager;
    private RestrictionSettings mRestrictionSettings;
    private PreferenceCategory mSecurityCategory;
    private CheckBoxPreference mKioskPreference;
    /**
     * True while the kiosk checkbox is detached from the security category. updateKioskPreference
     * uses it to add or remove the checkbox only when permission has changed, so it is never added
     * twice or removed when absent.
     */
    private boolean mKioskHidden;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        // PreferenceFragmentCompat.onCreate runs onCreatePreferences, so the preference hierarchy
        // exists only after this call; every findPreference below depends on that order.
        super.onCreate(savedInstanceState);
        manager = ApplicationManager.getInstance();
        mRestrictionSettings = RestrictionSettings.getInstance(getActivity());
        mKioskManager = KioskManager.getInstance(getActivity());

        CheckBoxPreference devicePushEnabled = (CheckBoxPreference) findPreference("push_enabled");

        // A CheckBoxPreference toggles itself before its click listener runs, so isChecked is the
        // new state. Checking clears the registered flag and queues a Register request. Unchecking
        // clears the named user and turns push off, but only if push is currently on.
        devicePushEnabled.setOnPreferenceClickListener((Preference pref) ->
        {
            if (((CheckBoxPreference) pref).isChecked())
            {
                manager.setDeviceRegistered(false);
                manager.processRequest(new Request.Register());
            }
            else
            {
                if (UAirship.shared().getPushManager().isPushEnabled())
                {
                    UAirship.shared().getNamedUser().setId(null);
                    UAirship.shared().getPushManager().setPushEnabled(false);
                }
            }
            return true;
        });

        // security
        mSecurityCategory = (PreferenceCategory) findPreference("security");
        mKioskPreference = (CheckBoxPreference) findPreference("kioskEnabled");
        mKioskPreference.setOnPreferenceChangeListener((Preference pref, Object newValue) ->
        {
            boolean kioskEnabled = (Boolean) newValue;
            mKioskManager.setKioskEnabled(getActivity(), kioskEnabled);
            return true;
        });
        // The checkbox reference stays in a field after removal so updateKioskPreference can put
        // it back if kiosk mode becomes permitted.
        if(!mKioskManager.isKioskPermitted())
        {
            mSecurityCategory.removePreference(mKioskPreference);
            mKioskHidden = true;
        }

        // passcode
        CheckBoxPreference passcodeEnable = (CheckBoxPreference) findPreference("passcodeenabled");
        passcodeEnable.setOnPreferenceChangeListener((Preference pref, Object newValue) ->
        {
            // 1 enables the passcode, 2 disables it
            int action = ((Boolean) newValue) ? 1 : 2;
            // Returning false leaves the checkbox unchanged here; updatePreferences sets its
            // checked state from UserSettings when the fragment resumes after
            // PasscodeLockActivity.
            PasscodeLockActivity.show(getActivity(), action);
            return false;
        });

        Preference passcodeEraseOnFail = findPreference("passcodeeraseonfail");
        // The summary is formatted with 10, the same number the erase confirmation dialog formats
        // into its message.
        passcodeEraseOnFail.setSummary(getString(R.string.PreferenceActivityLockPasscodeEraseSummary, Integer.valueOf(10)));
        passcodeEraseOnFail.setOnPreferenceChangeListener((Preference pref, Object newValue) ->
        {
            boolean isEnabled = (Boolean) newValue;
            // Only turning the option on asks for confirmation, while the checkbox is already
            // accepted as checked. A rejected dialog reaches onEraseDataRejected, which clears the
            // flag again.
            if (isEnabled)
            {
                PasslockEraseDataConfirmationDialog.newInstance().show(getActivity().getSupportFragmentManager(), PasslockEraseDataConfirmationDialog.class.getSimpleName());
            }
            return true;
        });

        Preference passcodeChange = findPreference("passcodechange");
        passcodeChange.setOnPreferenceClickListener((Preference pref) ->
        {
            // Uses action 1, the same value used for enabling, to set a new passcode.
            PasscodeLockActivity.show(getActivity(), 1);
            return true;
        });

        // reset forms
        Preference resetForms = findPreference("reset_forms");
        resetForms.setOnPreferenceClickListener((Preference pref) ->
        {
            ResetFormsDialog.newInstance().show(getActivity().getSupportFragmentManager(), ResetFormsDialog.class.getSimpleName());
            return true;
        });

        // unregister
        Preference unregister = findPreference("unregister");
        unregister.setOnPreferenceClickListener((Preference pref) ->
        {
            UnregisterDeviceDialog.newInstance().show(getActivity().getSupportFragmentManager(), UnregisterDeviceDialog.class.getSimpleName());
            return true;
        });

        // send logs
        Preference sendLogs = findPreference("send_logs");
        sendLogs.setOnPreferenceClickListener((Preference pref) ->
        {
            ApplicationManager.getInstance().processRequest(new Request.SendLogs(false));
            return true;
        });

        // log level
        String logLevel = LogUtils.getRootLevel();

        final ListPreference logLevelPref = (ListPreference) findPreference("log_level");
        // The list shows the root level currently reported by LogUtils rather than any stored list
        // value.
        logLevelPref.setValue(logLevel);
        logLevelPref.setSummary(getLogLevelDisplay(logLevel));
        logLevelPref.setOnPreferenceChangeListener((Preference pref, Object newValue) ->
        {
            // A change is accepted only when the new value is non-null and differs from the
            // current summary; on acceptance the summary becomes the display label for that level.
            if (newValue != null && !newValue.equals(pref.getSummary()))
            {
                pref.setSummary(getLogLevelDisplay(newValue.toString()));
                return true;
            }
            return false;
        });
    }

    @Override
    public void onCreatePreferences(Bundle bundle, String s)
    {
        addPreferencesFromResource(R.xml.preferences_advanced);
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Listeners are registered here and removed in onPause, so callbacks arrive only while the
        // screen is visible; a new restrictions listener is created on each resume.
        UserSettings.getInstance().registerDeviceRegisteredChangedListener(this);
        mRestrictionsPreferenceListener = new RestrictionsPreferenceChangeListener();
        mRestrictionSettings.registerOnSharedPreferenceChangeListener(mRestrictionsPreferenceListener);
        // Settings may have changed while paused, for example inside PasscodeLockActivity, so
        // states are refreshed on every resume.
        updatePreferences();
        updateKioskPreference();
    }

    @Override
    public void onPause()
    {
        // Unregistering needs the same listener instance that was registered, so the field is
        // cleared only afterwards.
        UserSettings.getInstance().unregisterDeviceRegisteredChangedListener(this);
        mRestrictionSettings.unregisterOnSharedPreferenceChangeListener(mRestrictionsPreferenceListener);
        mRestrictionsPreferenceListener = null;
        super.onPause();
    }

    @Override
    public void onUserSettingChanged()
    {
        // Called by UserSettings through the device-registered listener registered in onResume.
        updatePreferences();
    }

    private void updatePreferences()
    {
        boolean isRegistered = UserSettings.getInstance().isDeviceRegistered();
        boolean isPasscodeEnables = UserSettings.getInstance().isPasscodeEnabled();

        Preference unregister = findPreference("unregister");
        unregister.setEnabled(isRegistered);

        Preference passcodeChange = findPreference("passcodechange");
        passcodeChange.setEnabled(isPasscodeEnables);

        // Each of these three entries is enabled only while the restriction settings hold no value
        // for it, so a restricted value cannot be edited here.
        findPreference("formsendreminder").setEnabled(mRestrictionSettings.getConfirmSend() == null);
        findPreference("log_level").setEnabled(mRestrictionSettings.getLogLevel() == null);
        findPreference("confirmclear").setEnabled(mRestrictionSettings.getConfirmClear() == null);

        CheckBoxPreference passcodeEnable = (CheckBoxPreference) findPreference("passcodeenabled");
        passcodeEnable.setChecked(isPasscodeEnables);

        CheckBoxPreference passcodeEraseOnFail = (CheckBoxPreference) findPreference("passcodeeraseonfail");
        passcodeEraseOnFail.setEnabled(isPasscodeEnables);
        // Erase-on-fail appears checked only while a passcode is enabled.
        passcodeEraseOnFail.setChecked(isPasscodeEnables && UserSettings.getInstance().isPasscodeEraseOnFail());
        // The stored flag is also cleared when the passcode is off, so enabling a passcode later
        // starts with erase-on-fail off.
        if (!isPasscodeEnables && UserSettings.getInstance().isPasscodeEraseOnFail())
        {
            UserSettings.getInstance().setPasscodeEraseOnFail(false);
        }
    }

    private void updateKioskPreference()
    {
        // Matches the checkbox to the current permission. Example: not permitted in onCreate sets
        // hidden to true; if a later resume finds it permitted, the checkbox is added and hidden
        // becomes false.
        if (mKioskManager.isKioskPermitted() && mKioskHidden)
        {
            mSecurityCategory.addPreference(mKioskPreference);
            mKioskHidden = false;
        }
        else if (!mKioskManager.isKioskPermitted() && !mKioskHidden)
        {
            mSecurityCategory.removePreference(mKioskPreference);
            mKioskHidden = true;
        }

        // A forced kiosk setting in the restrictions locks the checkbox; this check runs only
        // while the checkbox is shown.
        if (!mKioskHidden)
        {
            boolean kioskEnforced = mRestrictionSettings.isForceKioskModeSet();
            mKioskPreference.setEnabled(!kioskEnforced);
        }
    }

    private String getLogLevelDisplay(String logLevel)
    {
        // Maps LogUtils level names to labels. Any other value, such as "Warn" or "Info", falls
        // through to the info label.
        if (logLevel.equals("Trace"))
        {
            return getString(R.string.PreferenceActivityLogLevelTraceOption);
        }
        if (logLevel.equals("Debug"))
        {
            return getString(R.string.PreferenceActivityLogLevelDebugOption);
        }
        return getString(R.string.PreferenceActivityLogLevelInfoOption);
    }

    @Override
    public void onEraseDataRejected()
    {
        // Reached when the erase confirmation is cancelled. Clearing the flag and refreshing
        // unticks the checkbox that was accepted as checked.
        UserSettings.getInstance().setPasscodeEraseOnFail(false);
        updatePreferences();
    }

    @Override
    public void onResetForms()
    {
        // Result code RESULT_RESET_FORMS_REQUIRED is returned to the hosting activity, which is
        // then finished.
        getActivity().setResult(ProntoFormsPreferenceFragment.RESULT_RESET_FORMS_REQUIRED);
        getActivity().finish();
    }

    @Override
    public void onUnregisterDevice()
    {
        // Only clears the registered flag through ApplicationManager.
        manager.setDeviceRegistered(false);
    }

    /**
     * Non-static so it can call updatePreferences. Any key changing in the restriction settings
     * triggers a full refresh.
     */
    private class RestrictionsPreferenceChangeListener implements SharedPreferences.OnSharedPreferenceChangeListener
    {
        @Override
        public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key)
        {
            updatePreferences();
        }
    }
}
