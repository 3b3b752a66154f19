/*
 * Drives the passcode lock screen for a signed-in user whose passcode is set before each test. The
 * lock is opened through the launcher via AppHost or built directly. Tests preset the stored
 * failure count and fail time to reach a chosen step of the lockout sequence, enter a code with
 * enter and read the status line with message. waitFor comes from DraftsListFragmentTest; it
 * drains the main looper without moving its clock.
 */
package com.cytario.prontoforms.ui;

import static com.cytario.prontoforms.ui.DraftsListFragmentTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;
import android.widget.TextView;

import com.cytario.prontoforms.AppHost;
import com.cytario.prontoforms.R;
import com.cytario.prontoforms.UserSettings;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * The passcode lock: the right passcode unlocks, a wrong one is refused, repeated failures lock
 * the screen for 1, 5, 15 and then 60 minutes, and with erase-on-fail the last try is warned of and
 * the 10th failure erases.
 */
@RunWith(RobolectricTestRunner.class)
public class PasscodeLockActivityTest {

    /**
     * Set up fresh before each test and read back after each action to check the stored attempt
     * count, lock flag and passcode.
     */
    private UserSettings mSettings;

    @After
    public void endProcess() {
        AppHost.endProcess();
    }

    @Before
    public void signInWithPasscode() {
        mSettings = UserSettings.getInstance();
        mSettings.setUsername("ann.admin@example.com");
        mSettings.setToken("token-1");
        mSettings.setAuthenticated(true);
        mSettings.setPasscode("2468");
    }

    /**
     * Returns only once the OK button is enabled, so codes can be entered right away.
     */
    private static Activity open() throws Exception {
        Activity lock = Robolectric.buildActivity(PasscodeLockActivity.class).setup().get();
        waitFor(() -> lock.findViewById(R.id.passcode_ok).isEnabled());
        return lock;
    }

    /**
     * Sets the field and clicks OK synchronously, without draining the looper.
     */
    private static void enter(Activity lock, String code) {
        ((EditText) lock.findViewById(R.id.passcode_input)).setText(code);
        lock.findViewById(R.id.passcode_ok).performClick();
    }

    private static String message(Activity lock) {
        return ((TextView) lock.findViewById(R.id.passcode_message)).getText().toString();
    }

    @Test
    public void lockedStartAsksPasscodeAndRightOneUnlocks() throws Exception {
        // Starts with earlier failures recorded; a right code must reset the count to 0.
        mSettings.setPasscodeAttempts(3);
        AppHost host = new AppHost();
        Activity lock = host.launch(LaunchActivity.class);
        assertEquals(PasscodeLockActivity.class, lock.getClass());

        enter(lock, "2468");
        // settle follows the lock's finish through to the main activity.
        host.settle();

        assertEquals(MainActivity.class, host.top().getClass());
        assertEquals(0, mSettings.getPasscodeAttempts());
        assertFalse(mSettings.isLocked());
    }

    @Test
    public void wrongPasscodeIsRefused() throws Exception {
        Activity lock = open();
        enter(lock, "1357");
        assertFalse(lock.isFinishing());
        // One wrong code counts as one failure but does not lock the screen yet.
        assertEquals(1, mSettings.getPasscodeAttempts());
        assertEquals(lock.getString(R.string.PasscodeLockActivityTryAgainMessage), message(lock));
        assertTrue(mSettings.isLocked());
    }

    @Test
    public void failuresLockForGrowingTimes() throws Exception {
        // Each pair is the failure number that the wrong entry makes and the minutes the message
        // must name. Attempts are preset to one less, so with {6, 1} the count starts at 5, the
        // wrong code makes the 6th failure and the message names 1 minute; the 10th failure still
        // names 60.
        int[][] waits = {{6, 1}, {7, 5}, {8, 15}, {9, 60}, {10, 60}};
        for (int[] wait : waits) {
            mSettings.setPasscodeAttempts(wait[0] - 1);
            // Clears the previous round's fail time so each round starts unlocked.
            mSettings.setPasscodeFailTime(0);
            Activity lock = open();
            enter(lock, "1357");
            String expected = lock.getString(R.string.PasscodeLockActivityDelay, wait[1]);
            // Only the message's start is compared, because more text may follow the delay.
            waitFor(() -> message(lock).startsWith(expected));
            assertFalse("failure " + wait[0], lock.findViewById(R.id.passcode_ok).isEnabled());
        }
        // Without erase-on-fail, ten failures leave the passcode in place.
        assertEquals("2468", mSettings.getPasscode());
    }

    @Test
    public void tenthFailureErasesWhenSet() throws Exception {
        mSettings.setPasscodeEraseOnFail(true);
        // With nine failures recorded, the next wrong code is the 10th; the lock runs under a host
        // so its route to sign-in can be followed.
        mSettings.setPasscodeAttempts(9);
        mSettings.setPasscodeFailTime(0);
        AppHost host = new AppHost();
        Activity lock = host.launch(PasscodeLockActivity.class);
        waitFor(() -> lock.findViewById(R.id.passcode_ok).isEnabled());
        // One try before erasing, the status line ends with the erase warning.
        assertTrue(message(lock).endsWith(lock.getString(R.string.PasscodeLockActivityEraseWarning)));
        enter(lock, "1357");
        host.settle();

        assertEquals(LoginActivity.class, host.top().getClass());
        assertFalse(mSettings.isAuthenticated());
        assertNull(mSettings.getPasscode());
        TextView shown = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        // The erase notice is shown as a dialog over the sign-in screen.
        assertEquals(host.top().getString(R.string.MainActivityEraseMessage), shown.getText().toString());
    }
}
