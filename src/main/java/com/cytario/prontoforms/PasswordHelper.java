/*
 * Keeps the server's password policy in default shared preferences as JSON and turns it into a
 * requirement sentence. The constructor loads any stored policy, and savePasswordPolicy accepts
 * only a newer one. Either path rebuilds the checker list, one checker per rule with a positive
 * minimum, which constructString joins in a fixed order.
 */
package com.cytario.prontoforms;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

import com.cytario.forms.manage.PasswordPolicy;
import com.cytario.prontoforms.utils.JsonUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class PasswordHelper {

    private static final String PASSWORD_POLICY_KEY = "passwordpolicy";

    private SharedPreferences mPreferences;
    private PasswordPolicy mPasswordPolicy;

    private List<PasswordPolicyChecker> mCheckers = new ArrayList<>();

    public PasswordHelper(Context context) {
        mPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        loadPasswordPolicy();
    }

    public void savePasswordPolicy(PasswordPolicy passwordPolicy) {
        // A policy whose last-updated date is not strictly later than the held one is ignored, so
        // an equal date keeps the current policy.
        if (mPasswordPolicy != null && mPasswordPolicy.getLastUpdatedDate() >= passwordPolicy.getLastUpdatedDate()) {
            return;
        }

        mPasswordPolicy = passwordPolicy;

        updateCheckers();

        // The in-memory policy and checkers change first; apply then persists the JSON
        // asynchronously.
        mPreferences.edit()
                .putString(PASSWORD_POLICY_KEY, JsonUtils.toJson(passwordPolicy))
                .apply();
    }

    private void loadPasswordPolicy() {
        if (mPreferences.contains(PASSWORD_POLICY_KEY)) {
            mPasswordPolicy = JsonUtils.fromJson(mPreferences.getString(PASSWORD_POLICY_KEY, "{}"), PasswordPolicy.class);

            updateCheckers();
        }
    }

    public String constructString() {
        if (mPasswordPolicy == null || mCheckers.size() == 0) {
            return "";
        }

        // Separators: none before the first item, " and " before the last, ", " otherwise.
        // Example: length 8 and 1 digit with the other minimums at 0 gives "Your password must be
        // at least 8 characters long and contain at least 1 number."
        int end = mCheckers.size() - 1;

        StringBuilder stringBuilder = new StringBuilder("Your password must ");
        for (int i = 0; i < mCheckers.size(); i++) {
            stringBuilder.append(i == 0 ? "" : i == end ? " and " : ", ");
            stringBuilder.append(mCheckers.get(i).getString());
        }

        stringBuilder.append(".");

        return stringBuilder.toString();
    }

    private void filterCheckers() {
        Iterator<PasswordPolicyChecker> iterator = mCheckers.iterator();
        while (iterator.hasNext()) {
            PasswordPolicyChecker checker = iterator.next();

            if (!checker.isEnabled()) {
                iterator.remove();
            }

        }
    }

    private void updateCheckers() {
        if (mPasswordPolicy == null) {
            return;
        }

        // Clearing first keeps repeated updates from adding duplicate checkers; the order added
        // here is the order in the sentence.
        mCheckers.clear();

        mCheckers.add(new PasswordPolicyChecker(mPasswordPolicy.getMinPasswordLength(), "be at least %d characters long"));
        mCheckers.add(new PasswordPolicyChecker(mPasswordPolicy.getMinDigitChars(), "contain at least %d number"));
        mCheckers.add(new PasswordPolicyChecker(mPasswordPolicy.getMinLowerChars(), "contain at least %d lower character"));
        mCheckers.add(new PasswordPolicyChecker(mPasswordPolicy.getMinUpperChars(), "contain at least %d upper character"));
        mCheckers.add(new PasswordPolicyChecker(mPasswordPolicy.getMinSpecialChars(), "contain at least %d special character"));

        filterCheckers();
    }

    private class PasswordPolicyChecker {
        private int value;
        private String text;

        public PasswordPolicyChecker(int value, String text) {
            this.value = value;
            // The text is formatted once with the value, filling its %d placeholder.
            this.text = String.format(text, value);
        }

        public String getString() {
            return text;
        }

        public boolean isEnabled() {
            // A zero or negative minimum makes the checker disabled, so filterCheckers drops it.
            return value > 0;
        }
    }
}
