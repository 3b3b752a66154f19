/*
 * Stores per-category item counts in a private SharedPreferences file and passes changes to a
 * single listener. setCount writes a value. The preference change callback maps the changed key
 * back to an ItemType and forwards the new count. Registering a listener also sends it every
 * current count at once.
 */
package com.cytario.forms.manage;

import android.content.Context;
import android.content.SharedPreferences;

public class ItemsCountStore {
    private SharedPreferences mPreferences;
    /**
     * Only one listener is held. Registering another replaces it, and the earlier one stops
     * receiving updates.
     */
    private ItemCountChangeListener mListener;

    public ItemsCountStore(Context context) {
        // Uses the application context so the store never holds on to a shorter-lived context such
        // as an Activity.
        mPreferences = context.getApplicationContext().getSharedPreferences(
            "items_count_preferences", Context.MODE_PRIVATE
        );
    }

    public synchronized void setCount(ItemType type, int count) {
        // apply() updates the in-memory value at once and writes to disk in the background.
        // Registered change callbacks are still notified.
        mPreferences.edit().putInt(type.mPreferenceKey, count).apply();
    }

    public void registerItemCountChangeListener(ItemCountChangeListener listener) {
        mListener = listener;
        mPreferences.registerOnSharedPreferenceChangeListener(mPreferenceChangeListener);
        // Replays all four counts right away, reporting 0 for any never stored, so the listener
        // starts in sync without waiting for a change.
        for (ItemType type : ItemType.values()) {
            mListener.onItemCountChanged(type, mPreferences.getInt(type.mPreferenceKey, 0));
        }
    }

    public void unregisterItemCountChangeListener(ItemCountChangeListener listener) {
        // Any listener other than the current one is ignored, and the registration stays in place.
        if (listener == mListener) {
            mPreferences.unregisterOnSharedPreferenceChangeListener(mPreferenceChangeListener);
            mListener = null;
        }
    }

    /**
     * Kept in a field because SharedPreferences holds change listeners only weakly, so an instance
     * with no other strong reference could be garbage collected and stop firing.
     */
    private SharedPreferences.OnSharedPreferenceChangeListener mPreferenceChangeListener = new SharedPreferences.OnSharedPreferenceChangeListener() {
        @Override
        public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
            if (mListener != null)
                mListener.onItemCountChanged(ItemType.fromPreferenceKey(key), sharedPreferences.getInt(key, 0));
        }
    };

    public enum ItemType {
        DRAFT("key_item_draft_count"),
        INBOX("key_item_inbox_count"),
        INBOX_DRAFT("key_item_inbox_draft_count"),
        OUTBOX("key_item_outbox_count");

        private String mPreferenceKey;

        ItemType(String preferenceKey) {
            mPreferenceKey = preferenceKey;
        }

        /**
         * Throws IllegalArgumentException for any key that no ItemType owns, so every key written
         * to this preferences file should come from this enum.
         */
        private static ItemType fromPreferenceKey(String preferenceKey) {
            for (ItemType type : values()) {
                if (type.mPreferenceKey.equals(preferenceKey))
                    return type;
            }
            throw new IllegalArgumentException("Wrong preference key: " + preferenceKey);
        }
    }

    public interface ItemCountChangeListener {
        void onItemCountChanged(ItemType itemType, int count);
    }

    /**
     * Tells a stored 0 apart from a count that was never written. getCount cannot do this, because
     * it returns 0 for both.
     */
    public boolean countExists(ItemType type) {
        return mPreferences.contains(type.mPreferenceKey);
    }

    public int getCount(ItemType type) {
        return mPreferences.getInt(type.mPreferenceKey, 0);
    }
}
