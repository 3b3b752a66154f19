/*
 * Builds the main settings list from an XML resource and wires each entry to a summary, a listener
 * or an intent. Audio, photo and compression choices are written through UserSettings, and their
 * summaries are updated from the chosen values. The hosting activity relays the custom photo
 * dialog and the reset dialog back here, and the fragment ends the screen with a result code.
 * While resumed it listens to RestrictionSettings and disables any preference that a restriction
 * fixes. Ten taps on the version entry offer a deliberate crash.
 */
package com.cytario.prontoforms.ui.preferences;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.appcompat.app.AlertDialog;
import androidx.preference.EditTextPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;

import com.cytario.forms.manage.ApplicationManager;
import com.cytario.prontoforms.NonFatalException;
import com.cytario.prontoforms.R;
import com.cytario.prontoforms.RestrictionSettings;
import com.cytario.prontoforms.UserSettings;
import com.cytario.prontoforms.ui.ChangePasswordActivity;
import com.cytario.prontoforms.utils.FeatureUtils;
import com.cytario.prontoforms.utils.VersionUtils;

public class ProntoFormsPreferenceFragment extends PreferenceFragmentCompat implements CustomPhotoQualityDialog.Listener, ResetDialog.Listener {

    /**
     * Request code for the advanced screen, plus the result codes this screen can pass back to the
     * activity that opened it.
     */
    public static final int ADVANCED_PREFERENCE_ACTIVITY_REQUEST = 2;
    public static final int RESULT_RESET_FORMS_REQUIRED = 4;
    public static final int RESULT_RESET_ALL_REQUIRED = 5;
    public static final int RESULT_RESTART_MAIN_ACTIVITY = 7;
    private ApplicationManager manager;
    private RestrictionsPreferenceChangeListener mRestrictionsPreferenceListener;
    private VersionClickListener mVersionClickListener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // super.onCreate inflates the preferences through onCreatePreferences, so every
        // findPreference call below already finds its entry.
        super.onCreate(savedInstanceState);
        manager = ApplicationManager.getInstance();

        EditTextPreference username = (EditTextPreference) findPreference("username");
        String name = username.getText();
        // An empty or missing username leaves the summary from the XML unchanged.
        if (!TextUtils.isEmpty(name)) {
            username.setSummary(name);
        }

        Preference audioPref = findPreference("audio_quality");
        // Stores the new audio value in UserSettings and updates the summary; returning true lets
        // the preference save the value as well.
        audioPref.setOnPreferenceChangeListener((preference1, newValue) -> {
            String audioSaveQuality = newValue.toString();
            UserSettings.getInstance().setAudioSaveQuality(
                    audioSaveQuality);
            updateAudioQualityPreferenceSummary(audioSaveQuality);
            return true;
        });

        // Sets the initial summary from the stored value, since the change listener only runs on
        // later edits.
        updateAudioQualityPreferenceSummary(UserSettings.getInstance().getAudioSaveQuality());

        Preference photoPref = findPreference("photo_quality");
        photoPref.setOnPreferenceChangeListener((preference1, newValue) -> {
            // Choosing custom opens a size dialog instead of saving, and the result comes back
            // through the activity to onPhotoQualityChanged.
            if (getString(R.string.preferences_photo_quality_value_custom).equals(newValue.toString())) {
                CustomPhotoQualityDialog.newInstance().show(getActivity().getSupportFragmentManager(),
                        CustomPhotoQualityDialog.class.getSimpleName());
                //Return false so we don't update the summary
                return false;
            } else {
                String photoSaveQuality = newValue.toString();
                onPhotoQualityChanged(photoSaveQuality);
                // A preset quality clears any stored custom size by setting it to -1.
                UserSettings.getInstance().setPhotoMaxCustomSize(-1);
                return true;
            }
        });

        //Make sure we show the custom size value in the summary
        onPhotoQualityChanged(UserSettings.getInstance().getPhotoSaveQuality());

        Preference photoCompPref = findPreference("photo_compression");
        // Shows the stored compression followed by the percentage symbol, for example 80 becomes
        // "80" plus that symbol; the listener repeats this for each new value.
        photoCompPref.setSummary(UserSettings.getInstance().getPhotoCompression() + getString(R.string.PercentageSymbol));
        photoCompPref.setOnPreferenceChangeListener((preference, newValue) -> {
            preference.setSummary(
                    newValue + getString(R.string.PercentageSymbol));
            return true;
        });

        Preference advancedPref = findPreference("advancedCategory");
        advancedPref.setOnPreferenceClickListener(preference -> {
            // Clears the manager's error state before the advanced screen opens.
            manager.updateError(null);

            Intent intent = new Intent(getActivity(), AdvancedPreferenceActivity.class);
            // Started for a result so onActivityResult can pass a reset or restart request on to
            // the caller.
            startActivityForResult(intent, ADVANCED_PREFERENCE_ACTIVITY_REQUEST);
            return true;
        });

        Preference versionPreference = findPreference("version_screen");
        // Fills the version name and code into the version string resource.
        versionPreference.setTitle(
                getString(
                        R.string.version,
                        VersionUtils.getVersionName(),
                        VersionUtils.getVersionCode()));
        mVersionClickListener = new VersionClickListener();
        versionPreference.setOnPreferenceClickListener(mVersionClickListener);

        Preference termsPref = findPreference("terms_of_use");
        termsPref.setOnPreferenceClickListener(preference -> {
            Intent termsIntent = new Intent(Intent.ACTION_VIEW,
                    Uri.parse(getString(R.string.terms_of_use_url)));
            // If no installed app can handle the URL, the tap is consumed and nothing opens.
            if (FeatureUtils
                    .checkIntentSupported(preference.getContext(), termsIntent)) {
                startActivity(termsIntent);
            }
            return true;
        });

        Preference licensesPref = findPreference("licenses_dialog");
        licensesPref.setOnPreferenceClickListener(preference -> {
            LicensesDialog dialog = LicensesDialog.newInstance();
            dialog.show(getActivity().getSupportFragmentManager(), LicensesDialog.class.getSimpleName());
            return true;
        });

        Preference changePasswordPreference = findPreference("change_password_screen");
        // These entries launch their activity through the framework's default click handling, with
        // no listener needed.
        changePasswordPreference.setIntent(ChangePasswordActivity.makeChangeIntent(getActivity()));

        Preference accountPreference = findPreference("accountDetails");
        accountPreference.setIntent(new Intent(getActivity(), AccountPreferenceActivity.class));

        Preference aboutPreference = findPreference("about_screen");
        aboutPreference.setIntent(new Intent(getActivity(), ContactSupportPreferenceActivity.class));

        Preference resetPreference = findPreference("reset");
        // A confirmed reset reaches the activity's onReset and then this fragment's onReset.
        resetPreference.setOnPreferenceClickListener(preference -> {
            ResetDialog.newInstance().show(getActivity().getSupportFragmentManager(), ResetDialog.class.getSimpleName());
            return true;
        });
    }

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        addPreferencesFromResource(R.xml.preferences);
    }

    @Override
    public void onResume() {
        super.onResume();
        // A new listener is registered on each resume and cleared on pause, so restriction changes
        // update the screen only while it is visible.
        mRestrictionsPreferenceListener = new RestrictionsPreferenceChangeListener();
        RestrictionSettings.getInstance(getActivity()).registerOnSharedPreferenceChangeListener(mRestrictionsPreferenceListener);
        updatePreferences();
        // Each return to the screen restarts the count of version taps.
        mVersionClickListener.resetClickCount();
    }

    @Override
    public void onPause() {
        RestrictionSettings.getInstance(getActivity()).unregisterOnSharedPreferenceChangeListener(mRestrictionsPreferenceListener);
        mRestrictionsPreferenceListener = null;
        super.onPause();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result from the advanced screen other than cancel is copied as this activity's
        // result, and the screen closes; for example RESULT_RESET_FORMS_REQUIRED (4) reaches
        // whoever opened settings.
        if (requestCode == ADVANCED_PREFERENCE_ACTIVITY_REQUEST && resultCode != Activity.RESULT_CANCELED) {
            getActivity().setResult(resultCode);
            getActivity().finish();
        }
    }


    private void updatePreferences() {
        RestrictionSettings restrictionSettings = RestrictionSettings.getInstance(getActivity());
        // A preference stays editable only while no restriction value is set for it; photo quality
        // needs both the resolution and the custom size restrictions unset.
        findPreference("audio_quality").setEnabled(restrictionSettings.getAudioQuality() == null);
        findPreference("photo_quality").setEnabled(
                restrictionSettings.getPhotoResolution() == null && restrictionSettings.getPhotoResolutionCustomSize() == null
        );
        findPreference("photo_compression").setEnabled(restrictionSettings.getPhotoCompression() == null);
    }

    @Override
    public void onPhotoQualityChanged(String saveQuality) {
        Preference photoPref;
        photoPref = findPreference("photo_quality");
        // The three preset values map to fixed summaries, and any other value is treated as
        // custom.
        if (getString(R.string.preferences_photo_quality_value_low).equals(saveQuality)) {
            photoPref.setSummary(R.string.PreferenceActivityPhotoCompressionOption);
        } else if (getString(R.string.preferences_photo_quality_value_medium).equals(saveQuality)) {
            photoPref.setSummary(R.string.PreferenceActivityPhotoQualityOption);
        } else if (getString(R.string.preferences_photo_quality_value_high).equals(saveQuality)) {
            photoPref.setSummary(
                    R.string.PreferenceActivityPhotoOriginalOption);
        } else {
            // Formats the stored custom size into the summary, so this must run after the custom
            // dialog has saved that size.
            photoPref.setSummary(
                    getString(R.string.PreferenceActivityPhotoCustomOptionSummary,
                            UserSettings.getInstance().getPhotoMaxCustomSize()));
        }
    }

    private void updateAudioQualityPreferenceSummary(String saveQuality) {
        Preference audioPref = findPreference("audio_quality");
        String[] audioSaveQualityOptions;
        audioSaveQualityOptions = getResources().getStringArray(R.array.AudioSaveOptions);
        String[] audioQualityValues;
        audioQualityValues = getResources().getStringArray(R.array.AudioSaveValues);
        // An empty value returns before any summary change.
        if (saveQuality.length() < 1) return;
        for (int i = 0; i < audioQualityValues.length; i++) {
            // Matches by substring and stops at the first value containing the saved quality, then
            // shows the label at the same index; the two arrays must be in the same order.
            if (audioQualityValues[i].contains(saveQuality)) {
                audioPref.setSummary(audioSaveQualityOptions[i]);
                break;
            }
        }
    }

    @Override
    public void onReset() {
        // Tells the caller that a full reset is needed, as RESULT_RESET_ALL_REQUIRED (5), and
        // closes settings.
        getActivity().setResult(RESULT_RESET_ALL_REQUIRED);
        getActivity().finish();
    }

    /**
     * Counts taps on the version entry; the count is reset by onResume and when the crash dialog
     * is dismissed.
     */
    class VersionClickListener implements Preference.OnPreferenceClickListener {
        int mClickCount;

        private VersionClickListener() {}

        void resetClickCount() {
            mClickCount = 0;
        }

        @Override
        public boolean onPreferenceClick(Preference preference) {
            mClickCount++;
            // The dialog opens only when the count equals 10, so later taps before a reset open
            // nothing.
            if (mClickCount == 10) {
                AlertDialog dialog = new AlertDialog.Builder(ProntoFormsPreferenceFragment.this.getActivity())
                        .setTitle("Force Crash")
                        .setMessage("Do you want to force application to crash?")
                        .setPositiveButton(R.string.Yes, (dialog1, which) -> {
                            // Confirming throws NonFatalException on the main thread from the
                            // button handler.
                            throw new NonFatalException("User generated crash.");
                        })
                        .setNegativeButton(R.string.Cancel, null)
                        .setOnDismissListener(dialog12 -> resetClickCount()).create();
                // Outside taps do not close the dialog, so it ends only through one of its
                // buttons.
                dialog.setCanceledOnTouchOutside(false);
                dialog.show();
            }
            return true;
        }
    }

    private class RestrictionsPreferenceChangeListener implements SharedPreferences.OnSharedPreferenceChangeListener {
        @Override
        public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
            // Any change to the restriction settings, whatever its key, rechecks all three
            // restricted preferences.
            updatePreferences();
        }
    }


}
