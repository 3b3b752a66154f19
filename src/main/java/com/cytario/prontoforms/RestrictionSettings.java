/*
 * Keeps a copy of externally supplied restriction values in a private SharedPreferences file and
 * exposes them through typed getters. updateRestrictions copies a Bundle into that file key by key
 * and removes keys the Bundle lacks. Stored values therefore match the latest Bundle, except where
 * a value was null or of the wrong type. Getters with a primitive return fall back to a fixed
 * default, while boxed getters return null for an absent key so callers can tell "not set" from a
 * real value.
 */
package com.cytario.prontoforms;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.cytario.prontoforms.common.utils.LogUtils;

import org.slf4j.event.Level;

public final class RestrictionSettings {
    private static final String KEY_ALLOW_SENT_ITEM_DOWNLOAD = "allowSentItemDownload";
    private static final String KEY_FORCE_KIOSK_MODE = "forceKioskMode";
    private static final String KEY_LOG_LEVEL = "logLevel";
    private static final String KEY_PHOTO_COMPRESSION = "photoCompression";
    private static final String KEY_PHOTO_RESOLUTION = "photoResolution";
    @SuppressWarnings("deprecation")
    @Deprecated private static final String KEY_SHOW_HINTS = "showHints";
    @SuppressWarnings("deprecation")
    @Deprecated private static final String KEY_USE_DITTO = "useDitto";
    private static final String KEY_CONFIRM_SEND = "confirmSend";
    private static final String KEY_PHOTO_RESOLUTION_CUSTOM_SIZE = "photoResolutionCustomSize";
    private static final String KEY_AUDIO_QUALITY = "audioQuality";
    private static final String KEY_MDM_NAME = "MDMName";
    private static final String KEY_TEAM_MDM = "MDMTeamKey";
    private static final String KEY_CAN_COPY = "canCopy";
    private static final String KEY_CAN_PASTE = "canPaste";
    private static final String KEY_CONFIRM_CLEAR = "confirmClear";

    /**
     * Created lazily on the first getInstance call; later calls ignore their Context argument.
     */
    private static RestrictionSettings instance;


    private SharedPreferences mPreferences;

    // Singleton
    public static RestrictionSettings getInstance(Context context){
        if (instance == null){
            instance = new RestrictionSettings(context);
        }

        return instance;
    }

    /*
     * Constructor
     */
    private RestrictionSettings(Context context){
        // The preferences file is named after this class's fully qualified name.
        String name = RestrictionSettings.class.getName();
        mPreferences = context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    /**
     * Returns true when the restriction was never delivered or has since been removed.
     */
    public boolean isAllowSentItemsDownload(){
        return mPreferences.getBoolean(KEY_ALLOW_SENT_ITEM_DOWNLOAD, true);
    }

    public boolean isForceKioskMode(){
        return mPreferences.getBoolean(KEY_FORCE_KIOSK_MODE, false);
    }

    /**
     * Lets callers tell an explicit false apart from the false default of isForceKioskMode.
     */
    public boolean isForceKioskModeSet(){
        return mPreferences.contains(KEY_FORCE_KIOSK_MODE);
    }

    public String getLogLevel(){
        return mPreferences.getString(KEY_LOG_LEVEL, null);
    }

    public Integer getPhotoCompression(){
        // The 0 default is never returned because presence is checked first, and an absent key
        // yields null.
        if (mPreferences.contains(KEY_PHOTO_COMPRESSION)) {
            return mPreferences.getInt(KEY_PHOTO_COMPRESSION, 0);
        } else {
            return null;
        }
    }

    public String getPhotoResolution(){
        return mPreferences.getString(KEY_PHOTO_RESOLUTION, null);
    }

    public Boolean getConfirmSend() {
        if (mPreferences.contains(KEY_CONFIRM_SEND)) {
            return mPreferences.getBoolean(KEY_CONFIRM_SEND, false);
        } else {
            return null;
        }
    }

    public Integer getPhotoResolutionCustomSize(){
        if (mPreferences.contains(KEY_PHOTO_RESOLUTION_CUSTOM_SIZE)) {
            return mPreferences.getInt(KEY_PHOTO_RESOLUTION_CUSTOM_SIZE, 0);
        } else {
            return null;
        }
    }

    public String getAudioQuality() {
        return mPreferences.getString(KEY_AUDIO_QUALITY, null);
    }

    public String getMDMName(){
        return mPreferences.getString(KEY_MDM_NAME, null);
    }

    public String getMDMTeamKey() {
        return mPreferences.getString(KEY_TEAM_MDM, null);
    }

    public boolean canCopy() {
        return mPreferences.getBoolean(KEY_CAN_COPY, true);
    }

    public boolean canPaste() {
        return mPreferences.getBoolean(KEY_CAN_PASTE, true);
    }

    public Boolean getConfirmClear() {
        if(mPreferences.contains(KEY_CONFIRM_CLEAR)) {
            return mPreferences.getBoolean(KEY_CONFIRM_CLEAR, true);
        }
        return null;
    }

    /**
     * All keys go through one editor and a single apply, so the in-memory values change together
     * while the disk write happens asynchronously.
     */
    public void updateRestrictions(Bundle restrictions){
        SharedPreferences.Editor editor = mPreferences.edit();

        updateRestriction(editor, restrictions, KEY_ALLOW_SENT_ITEM_DOWNLOAD, Boolean.class);
        updateRestriction(editor, restrictions, KEY_FORCE_KIOSK_MODE, Boolean.class);
        updateRestriction(editor, restrictions, KEY_LOG_LEVEL, String.class);
        updateRestriction(editor, restrictions, KEY_PHOTO_COMPRESSION, Integer.class);
        updateRestriction(editor, restrictions, KEY_PHOTO_RESOLUTION, String.class);
        updateRestriction(editor, restrictions, KEY_CONFIRM_SEND, Boolean.class);
        updateRestriction(editor, restrictions, KEY_PHOTO_RESOLUTION_CUSTOM_SIZE, Integer.class);
        updateRestriction(editor, restrictions, KEY_AUDIO_QUALITY, String.class);
        updateRestriction(editor, restrictions, KEY_MDM_NAME, String.class);
        updateRestriction(editor, restrictions, KEY_TEAM_MDM, String.class);
        updateRestriction(editor, restrictions, KEY_CAN_COPY, Boolean.class);
        updateRestriction(editor, restrictions, KEY_CAN_PASTE, Boolean.class);
        updateRestriction(editor, restrictions, KEY_CONFIRM_CLEAR, Boolean.class);

        editor.apply();
    }

    private void updateRestriction(SharedPreferences.Editor editor, Bundle restrictions, String key, Class<?> type){
        // An absent key is removed, so a restriction withdrawn from the Bundle sends its getter
        // back to its default or null.
        if (restrictions.containsKey(key)){
            Object value = restrictions.get(key);
            // A value of the wrong type is logged and skipped, which keeps whatever was stored
            // before; for example, an Integer under logLevel leaves the previous string in place.
            // A null value passes this check and is handled below.
            if (!type.isInstance(value) && value != null){
                LogUtils.log(RestrictionSettings.class, Level.ERROR, String.format("Restriction type was expected '%s' but was '%s' for restriction %s", type, value.getClass().getName(), key));
                return;
            }

            if (value instanceof Boolean) {
                editor.putBoolean(key, (Boolean) value);
            } else if (value instanceof Integer) {
                editor.putInt(key, (Integer) value);
            } else if (value instanceof String) {
                editor.putString(key, (String) value);
            } else {
                LogUtils.log(RestrictionSettings.class, Level.ERROR, String.format("Unsupported type '%s' for restriction %s", (value != null) ? value.getClass().getName() : null, key));
            }
        } else {
            editor.remove(key);
        }
    }

    /**
     * The listener is registered on the underlying SharedPreferences, which holds listeners
     * weakly, so callers must keep their own strong reference.
     */
    public void registerOnSharedPreferenceChangeListener(SharedPreferences.OnSharedPreferenceChangeListener listener){
        mPreferences.registerOnSharedPreferenceChangeListener(listener);
    }

    public void unregisterOnSharedPreferenceChangeListener(SharedPreferences.OnSharedPreferenceChangeListener listener){
        mPreferences.unregisterOnSharedPreferenceChangeListener(listener);
    }
}
