/*
 * Each test drives a settings screen through Robolectric. It opens a preference screen through
 * AppHost, taps a preference as a user would and works the dialog that opens. It then checks the
 * value kept in the UserSettings singleton, the effect on logging, or the intents the screen
 * starts. The shared steps are open and latestDialog. latestDialog idles the main looper first, so
 * a dialog posted by the tap has been shown. AppHost.endProcess runs after every test, so no test
 * begins with what the last one left in AppHost.
 */
package com.cytario.prontoforms.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.widget.SeekBar;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;
import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;

import com.cytario.prontoforms.AppHost;
import com.cytario.prontoforms.R;
import com.cytario.prontoforms.UserSettings;
import com.cytario.prontoforms.api.models.supportinfo.SupportInfo;
import com.cytario.prontoforms.common.utils.LogUtils;
import com.cytario.prontoforms.ui.preferences.AdvancedPreferenceActivity;
import com.cytario.prontoforms.ui.preferences.ContactSupportPreferenceActivity;
import com.cytario.prontoforms.ui.preferences.ProntoFormsPreferenceActivity;
import com.cytario.prontoforms.utils.JsonUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;

/**
 * The settings screens as the user works them: photo compression, log level, erase-on-failure and
 * contact support.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    @After
    public void endProcess() {
        AppHost.endProcess();
    }

    /**
     * Launches the screen through AppHost, casts it to FragmentActivity and takes the fragment
     * held in R.id.container_fragment. Either cast throws ClassCastException if the screen is not
     * a FragmentActivity or that container holds another kind of fragment.
     */
    private static PreferenceFragmentCompat open(Class<? extends Activity> screen) throws Exception {
        FragmentActivity activity = (FragmentActivity) new AppHost().launch(screen);
        return (PreferenceFragmentCompat) activity.getSupportFragmentManager().findFragmentById(R.id.container_fragment);
    }

    private static AlertDialog latestDialog() {
        // Idling runs the work a click posted to the main looper before
        // ShadowDialog.getLatestDialog is read. Without it the latest dialog could be an older one
        // or null.
        shadowOf(Looper.getMainLooper()).idle();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void photoCompressionShowsAndStoresTheDraggedValue() throws Exception {
        Preference compression = open(ProntoFormsPreferenceActivity.class).findPreference("photo_compression");
        // The summary is read before any change, so the test starts from a stored value of 80%.
        assertEquals("80%", compression.getSummary().toString());

        compression.performClick();
        // The seek bar starts at the minimum, 10%.
        ((SeekBar) latestDialog().findViewById(R.id.seekbar)).setProgress(40);

        // With the 10% minimum as the offset, progress 40 gives 40 + 10 = 50. The summary shows
        // that as 50% and UserSettings stores it as 50.
        assertEquals("50%", compression.getSummary().toString());
        assertEquals(50, UserSettings.getInstance().getPhotoCompression());
    }

    @Test
    public void chosenLogLevelIsStoredAndApplied() throws Exception {
        ListPreference level = open(AdvancedPreferenceActivity.class).findPreference("log_level");
        level.performClick();
        // findIndexOfValue gives the row of the "Debug" entry value, so the click picks it
        // whatever the list order. A value not in the list would give -1.
        latestDialog().getListView().performItemClick(null, level.findIndexOfValue("Debug"), 0);
        // Idling lets the choice made in the list dialog be handled before the stored and applied
        // levels are read.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("Debug", UserSettings.getInstance().getLogLevel());
        // The root logging level is checked as well, so storing the choice without applying it
        // fails the test.
        assertEquals("Debug", LogUtils.getRootLevel());
    }

    @Test
    public void eraseOnFailureCanBeSwitchedOn() throws Exception {
        UserSettings settings = UserSettings.getInstance();
        // A passcode is set before the switch is tapped, so the erase-on-failure preference is
        // worked with a passcode in place.
        settings.setPasscode("2468");
        open(AdvancedPreferenceActivity.class).findPreference("passcodeeraseonfail").performClick();
        // The tap opens a dialog and its positive button accepts it. The idle that follows lets
        // the result be stored before isPasscodeEraseOnFail is read.
        latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(settings.isPasscodeEraseOnFail());
    }

    @Test
    public void contactSupportShowsTheSampleInfoAndStartsItsIntents() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // The path is relative to the working directory. The web address, mail address and phone
        // number asserted below come from this file.
        String sample = new String(Files.readAllBytes(Paths.get("stubs/server/data/support.json")), StandardCharsets.UTF_8);
        UserSettings.getInstance().setSupportInfo(JsonUtils.fromJson(sample, SupportInfo.class));
        // A browser, a mail app and a dialler on a device with a SIM.
        ShadowPackageManager apps = shadowOf(app.getPackageManager());
        // One made-up activity is registered as the handler for all three filters. The package
        // manager therefore resolves VIEW https, SEND text/plain and DIAL tel to it.
        ComponentName handler = new ComponentName("org.example.apps", "org.example.apps.Main");
        apps.addActivityIfNotPresent(handler);
        IntentFilter web = new IntentFilter(Intent.ACTION_VIEW);
        web.addDataScheme("https");
        IntentFilter dial = new IntentFilter(Intent.ACTION_DIAL);
        dial.addDataScheme("tel");
        for (IntentFilter filter : new IntentFilter[]{web, dial, IntentFilter.create(Intent.ACTION_SEND, "text/plain")}) {
            // Implicit intents passed to startActivity match only filters that carry
            // CATEGORY_DEFAULT, so each filter needs it.
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            apps.addIntentFilterForActivity(handler, filter);
        }
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setSimState(TelephonyManager.SIM_STATE_READY);

        PreferenceFragmentCompat support = open(ContactSupportPreferenceActivity.class);

        // containsAll passes only if all three values from the sample are among the texts
        // AppHost.texts returns for the screen.
        assertTrue(AppHost.texts(support.getActivity()).containsAll(
                Arrays.asList("https://help.example.com", "help@example.com", "+1 555 0199")));
        // Preference rows are RecyclerView items and are bound only when on screen. Scrolling to
        // supportstring and idling comes before the R.id.web_view lookup.
        support.scrollToPreference("supportstring");
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(support.getActivity().findViewById(R.id.web_view));
        // Each row pairs a preference key with the action its click must start.
        // getNextStartedActivity takes one started intent per click, so a click that starts
        // nothing gives null and getAction throws.
        String[][] rows = {{"supportwebaddress", Intent.ACTION_VIEW}, {"supportemail", Intent.ACTION_SEND},
                {"supportphonenumber", Intent.ACTION_DIAL}};
        for (String[] row : rows) {
            support.findPreference(row[0]).performClick();
            assertEquals(row[1], shadowOf(support.getActivity()).getNextStartedActivity().getAction());
        }
    }
}
