/*
 * Runs one passcode dialog whose action, taken from the intent extra, is unlock, set or disable,
 * stepping through verify current, enter new and confirm. onCreate picks the first step, the OK
 * button feeds onPasscodeEntered, and wrong entries go through onWrongPasscode, which counts
 * attempts in UserSettings and either erases the data or shows a state whose timer blocks input.
 * The step and the pending new passcode survive recreation through the saved instance state. A
 * successful unlock, disable or confirm resets the attempt count and finishes.
 */
package com.cytario.prontoforms.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.cytario.forms.manage.ApplicationManager;
import com.cytario.forms.manage.Request;
import com.cytario.prontoforms.PasscodeLockState;
import com.cytario.prontoforms.ProntoFormsApplication;
import com.cytario.prontoforms.R;
import com.cytario.prontoforms.UserSettings;
import com.cytario.prontoforms.ui.interapp.InterAppRequest;
import com.cytario.prontoforms.ui.interapp.PasscodeLockActivityInterAppExecutor;

/**
 * The passcode screen: unlocks the app (with growing waits after failed attempts and, if set,
 * erasing the data after the last one), sets or changes the passcode (confirmed twice) or turns
 * it off.
 */
public class PasscodeLockActivity extends BaseActivity {

    public static final int ACTION_UNLOCK = 0;
    public static final int ACTION_SET = 1;
    public static final int ACTION_DISABLE = 2;

    private static final String EXTRA_ACTION = "prontoforms.intent.extra.PASSCODE_ACTION";
    private static final String STATE_STEP = "prontoforms.passcode_step";
    private static final String STATE_NEW_PASSCODE = "prontoforms.new_passcode";

    private static final int STEP_CURRENT = 0;
    private static final int STEP_NEW = 1;
    private static final int STEP_CONFIRM = 2;

    private UserSettings mUserSettings;
    private int mAction;
    private int mStep;
    private String mNewPasscode;
    private TextView mTitleView;
    private TextView mMessageView;
    private EditText mInput;
    private View mOkButton;

    public static void show(FragmentActivity activity, int action) {
        activity.startActivity(new Intent(activity, PasscodeLockActivity.class).putExtra(EXTRA_ACTION, action));
    }

    /**
     * Single-top reuses an instance already on top instead of stacking a second lock screen.
     */
    public static Intent makeUnlockIntent(Context context) {
        return new Intent(context, PasscodeLockActivity.class)
                .putExtra(EXTRA_ACTION, ACTION_UNLOCK)
                .addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_passcode_lock);
        mUserSettings = UserSettings.getInstance();
        mAction = getIntent().getIntExtra(EXTRA_ACTION, ACTION_UNLOCK);
        mTitleView = findViewById(R.id.passcode_title);
        mMessageView = findViewById(R.id.passcode_message);
        mInput = findViewById(R.id.passcode_input);
        mOkButton = findViewById(R.id.passcode_ok);
        mOkButton.setOnClickListener(v -> onPasscodeEntered(mInput.getText().toString()));

        // Unlock and disable always check the current passcode first; setting skips that check
        // only when no passcode is enabled, so a first-time set starts at the new-passcode step.
        boolean verifyFirst = mAction != ACTION_SET || mUserSettings.isPasscodeEnabled();
        mStep = verifyFirst ? STEP_CURRENT : STEP_NEW;
        // After recreation the saved step and the typed-in new passcode win over the computed
        // start, so a confirmation in progress is not lost.
        if (savedInstanceState != null) {
            mStep = savedInstanceState.getInt(STATE_STEP, mStep);
            mNewPasscode = savedInstanceState.getString(STATE_NEW_PASSCODE);
        }
        updateTitle();
        // The stored attempt count is shown without the incorrect text, so a wait begun before the
        // screen was recreated or reopened still blocks input.
        if (mStep == STEP_CURRENT) {
            showState(PasscodeLockState.Companion.createState(mUserSettings.getPasscodeAttempts()), false);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(STATE_STEP, mStep);
        outState.putString(STATE_NEW_PASSCODE, mNewPasscode);
    }

    private void updateTitle() {
        int title = mStep == STEP_NEW ? R.string.PasscodeLockActivityNewTitle
                : mStep == STEP_CONFIRM ? R.string.PasscodeLockActivityConfirmTitle
                : R.string.PasscodeLockActivityEnterTitle;
        mTitleView.setText(title);
        mInput.setText("");
    }

    private void onPasscodeEntered(String code) {
        // Pressing OK with an empty field does nothing and costs no attempt.
        if (code.isEmpty()) {
            return;
        }
        if (mStep == STEP_CURRENT) {
            if (code.equals(mUserSettings.getPasscode())) {
                mUserSettings.setPasscodeAttempts(0);
                mUserSettings.updateActiveTimestamp();
                if (mAction == ACTION_UNLOCK) {
                    finish();
                } else if (mAction == ACTION_DISABLE) {
                    mUserSettings.setPasscode(null);
                    finish();
                } else {
                    // Changing the passcode continues with the new-passcode step once the old one
                    // matched.
                    mStep = STEP_NEW;
                    mMessageView.setText(null);
                    updateTitle();
                }
            } else {
                onWrongPasscode();
            }
        } else if (mStep == STEP_NEW) {
            mNewPasscode = code;
            mStep = STEP_CONFIRM;
            mMessageView.setText(null);
            updateTitle();
        } else if (code.equals(mNewPasscode)) {
            mUserSettings.setPasscode(code);
            mUserSettings.setPasscodeAttempts(0);
            mUserSettings.updateActiveTimestamp();
            finish();
        } else {
            // A confirmation that differs starts over at the new-passcode step. The message is set
            // after updateTitle so it stays shown, and mNewPasscode is replaced by the next entry.
            mStep = STEP_NEW;
            updateTitle();
            mMessageView.setText(R.string.PasscodeLockActivityMismatch);
        }
    }

    private void onWrongPasscode() {
        // The attempt count and fail time persist in UserSettings, so restarting the app neither
        // resets the count nor shortens the wait measured from this time.
        int attempts = mUserSettings.getPasscodeAttempts() + 1;
        mUserSettings.setPasscodeAttempts(attempts);
        mUserSettings.setPasscodeFailTime(System.currentTimeMillis());
        mInput.setText("");
        PasscodeLockState state = PasscodeLockState.Companion.createState(attempts);
        // Whether this attempt erases or waits comes entirely from the state for the new count.
        if (state.erase()) {
            eraseData();
        } else {
            showState(state, true);
        }
    }

    /**
     * Shows the state's messages; a waiting state blocks the input until its wait has passed.
     */
    private void showState(PasscodeLockState state, boolean failed) {
        mMessageView.setText(failed ? getString(R.string.PasscodeLockActivityIncorrect) : null);
        if (state.hasMessage()) {
            setInputEnabled(false);
            // The timer counts from the stored fail time and calls back with the minutes left. At
            // zero the input is enabled again and the state's try-again text, if any, replaces the
            // countdown. The callback returns Unit because it is a Kotlin function.
            state.startBlockedTimer(mUserSettings.getPasscodeFailTime(), minutes -> {
                if (minutes > 0) {
                    mMessageView.setText(getString(state.getMessage(), minutes));
                } else {
                    setInputEnabled(true);
                    mMessageView.setText(state.hasCompleteMessage() ? getString(state.getCompleteMessage()) : null);
                }
                // The warning stays under the countdown and the try-again text alike.
                if (state.hasWarning()) {
                    mMessageView.append("\n" + getString(state.getWarning()));
                }
                return kotlin.Unit.INSTANCE;
            });
        } else if (failed && state.hasCompleteMessage()) {
            mMessageView.setText(state.getCompleteMessage());
        }
    }

    private void setInputEnabled(boolean enabled) {
        mInput.setEnabled(enabled);
        mOkButton.setEnabled(enabled);
    }

    private void eraseData() {
        InterAppRequest ongoingRequest = ((ProntoFormsApplication) getApplication()).getOngoingRequest();
        // An inter-app request in progress is told of the failure before the reset.
        if (ongoingRequest != null) {
            new PasscodeLockActivityInterAppExecutor(ongoingRequest).onPasscodeFailed();
        }
        // After the reset the passcode, attempt count and authenticated flag are cleared, and then
        // the launcher is started in a cleared task.
        ApplicationManager.getInstance().processRequest(new Request.Reset());
        mUserSettings.setPasscode(null);
        mUserSettings.setPasscodeAttempts(0);
        mUserSettings.setAuthenticated(false);
        // The launcher passes the flag on to the sign-in screen, which tells the user.
        startActivity(LaunchActivity.newClearTaskIntent(this)
                .putExtra(LaunchActivity.EXTRA_DATA_ERASED, true));
        finish();
    }

    @Override
    public void onBackPressed() {
        if (mAction == ACTION_UNLOCK) {
            // The app stays locked: leave it instead of revealing the screen below.
            moveTaskToBack(true);
        } else {
            // Set and disable can be abandoned with back, and the passcode only changes on a
            // successful confirm or disable.
            super.onBackPressed();
        }
    }
}
