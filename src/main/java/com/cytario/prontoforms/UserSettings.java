/*
 * Keeps the app's saved user and device settings in one shared object over the default
 * SharedPreferences, while the passcode and token live apart in the ApplicationStore key-value
 * store. init must run before getInstance is used. Building the object compares the stored version
 * code, version name and protocol version with the values written in the constructor, and runs
 * one-time migrations when they differ. Most getters read a key with a fixed default, and most
 * setters write through a new editor, using commit for a synchronous write or apply for a
 * background one. A single SharedPreferences listener passes changes on to callbacks kept per key,
 * and reset wipes the preferences but writes back the version markers, server, S3 endpoint and log
 * level.
 */
package com.cytario.prontoforms;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.text.TextUtils;

import androidx.preference.PreferenceManager;

import com.cytario.forms.ClientInformation;
import com.cytario.forms.User;
import com.cytario.forms.manage.ApplicationStore;
import com.cytario.prontoforms.api.models.supportinfo.SupportInfo;
import com.cytario.prontoforms.common.utils.LangUtils;
import com.cytario.prontoforms.common.utils.LogUtils;
import com.cytario.prontoforms.utils.DateTimeUtil;
import com.cytario.prontoforms.utils.JsonUtils;
import com.cytario.prontoforms.utils.StringUtil;
import com.cytario.prontoforms.utils.VersionUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.slf4j.event.Level;

/**
 * All state lives in the preferences file and the key-value store, so the object itself only holds
 * the context, the preferences handle and the listener map.
 */
public final class UserSettings {

    /**
     * The only preference key exposed publicly; every other key stays private behind getters and
     * setters.
     */
    public static final String KIOSK_ENABLED_KEY = "kioskEnabled";

    private static final String LAST_BROWSED_DIRECTORY_KEY = "directory";
    private static final String LAST_PHOTO_BROWSED_DIRECTORY_KEY = "photodirectory";
    private static final String VERSION_KEY = "prontoformsversion";
    private static final String VERSION_NAME_KEY = "prontoformsversionname";
    private static final String PROTOCOL_KEY = "protocol";
    private static final String SERVER_KEY = "server";
    private static final String S3_ENDPOINT_KEY = "s3_endpoint";
    private static final String USERNAME_KEY = "username";
    private static final String PUSH_ENABLED_KEY = "push_enabled";
    private static final String PHOTO_SAVE_QUALITY_KEY = "photo_quality";
    private static final String PHOTO_SAVE_MAX_CUSTOM_SIZE_KEY = "photo_quality_custom";
    private static final String PHOTO_SAVE_COMPRESSION_KEY = "photo_compression";
    private static final String AUDIO_SAVE_QUALITY_KEY = "audio_quality";
    private static final String SKETCHPAD_ACTION_KEY = "sketchpadaction";
    private static final String SKETCHPAD_COLOR_KEY = "sketchpadcolor";
    private static final String SKETCHPAD_STROKE_WIDTH_KEY = "sketchpadstrokewidth";
    private static final String PASSCODE_FAIL_TIME_KEY = "passcodefailtime";
    private static final String PASSCODE_VALUE_KEY = "passcodevalue";
    private static final String PASSCODE_ATTEMPTS_KEY = "passcodeattempts";
    private static final String PASSCODE_ERASE_ON_FAIL_KEY = "passcodeeraseonfail";
    private static final String AUTHENTICATED_KEY = "authenticated";
    private static final String CONFIRM_CLEAR = "confirmclear";
    private static final String PORTAL_REMINDER_KEY = "portalreminder";
    private static final String FORM_SEND_REMINDER_KEY = "formsendreminder";
    private static final String LAST_ACTIVE_KEY = "lastactive";
    /**
     * The stored key string differs from the constant's name; existing installs keep their value
     * under this string, so changing it would lose the saved flag.
     */
    private static final String RECONCILE_REQUIRED_KEY = "updatesAvailable";
    private static final String RECONCILE_ID_KEY = "RECONCILE_ID_KEY";
    private static final String TOKEN_KEY = "TOKEN_KEY";
    private static final String SUPPORT_INFO_KEY = "SUPPORT_INFO_KEY";
    private static final String FIRST_UPLOAD_CONFIRMED_KEY = "FIRST_UPLOAD_CONFIRMED_KEY";
    private static final String FIRST_FORM_SUBMIT_KEY = "FIRST_FORM_SUBMIT_KEY";
    private static final String UPLOAD_SUCCESSFUL_KEY = "UPLOAD_SUCCESSFUL_KEY";
    private static final String UPGRADE_REQUIRED_KEY = "UPGRADE_REQUIRED_KEY";
    private static final String LAST_AUTHENTICATED_USERNAME_KEY = "lastusername";
    private static final String LAST_AUTHENTICATED_SERVER_KEY = "lastserver";
    private static final String OLD_VERSION_KEY = "OLD_VERSION_KEY";
    private static final String LOG_LEVEL_KEY = "log_level";
    private static final String NEED_TO_COPY_TAGS = "need_to_copy_tags";
    private static final String SAML_AUTHENTICATED_KEY = "SAML_AUTHENTICATED_KEY";
    private static final String LOCATION_PERMISSION_UNDERSTOOD_KEY = "location_permission_understood";
    private static final String PHOTO_QUALITY_UPGRADED_KEY = "photoqualityupgraded";
    private static final String STORAGE_VERSION_KEY = "STORAGE_VERSION_KEY";
    private static final String NAVIGATION_ITEMS_KEY = "tabs";
    private static final String LEGACY_FILE_BROWSER = "legacyfilebrowser";
    private static final String EXTERNAL_CAMERA = "externalcamera";
    private static final String EXTERNAL_BARCODE_SCANNER = "external_barcode_scanner";
    private static final String REQUIRE_SCREEN_LOCK = "require_screen_lock";
    private static final String DRAWING_TEXT_SIZE_KEY = "drawingtextsize";

    @Deprecated
    private static final String PREFILL_FORM_KEY = "prefill";
    @Deprecated
    private static final String OLD_PROTOCOL_KEY = "oldprotocol";
    @Deprecated
    private static final String USE_NEW_DATA_RECORD_KEY = "usenewdatarecord";
    @Deprecated
    private static final String LAUNCHED_QUESTION_ID_KEY = "launchedquestionid";
    @Deprecated
    private static final String GOOGLE_CLIENT_ID = "googleClientId";
    @Deprecated
    private static final String SHOW_HINTS_KEY = "showhints";
    @Deprecated
    private static final String SHOW_INDEXPAGE_HINTS_KEY = "showindexpagehints";
    @Deprecated
    private static final String SHOW_SWIPE_HINTS_KEY = "showswipehints";
    @Deprecated
    private static final String SHOW_SKETCH_HINTS_KEY = "showsketchhints";


    private static final String PASSWORD_KEY = "password";
    private static final String DEVICE_REGISTERED_KEY = "deviceRegistered";
    /**
     * Only read by the version-name migration for names before 7.0.2, where it chooses the URL
     * scheme and is then removed.
     */
    private static final String SECURE_KEY = "secure";

    private static final int VERSION_CODE_5087 = 5087;
    private static final int VERSION_CODE_5090 = 5090;
    private static final int VERSION_CODE_5095 = 5095;
    private static final String VERSION_NAME_7_0_2 = "7.0.2";
    private static final String VERSION_NAME_7_0_3 = "7.0.3";
    private static final String VERSION_NAME_7_1_0 = "7.1.0";

    public static final String VERSION_NAME_7_1_2 = "7.1.2";

    private static final String VERSION_NAME_7_2_0 = "7.2.0";
    private static final String VERSION_NAME_7_3_0 = "7.3.0";

    /**
     * Also the fallback scheme in the server URL migration when the stored server carries no
     * scheme.
     */
    public static final String HTTPS_SCHEME = "https://";

    /**
     * The callback takes no arguments, so a subscriber has to read the new value back through the
     * matching getter.
     */
    public interface SettingChangedListener {
        void onUserSettingChanged();
    }

    /**
     * Used for resource lookups such as the default server, the photo quality values and the play
     * services flag; the context given to init is kept for the object's lifetime.
     */
    private Context mContext;

    /**
     * The app's default preferences, the same file that PreferenceManager.setDefaultValues fills
     * in reset.
     */
    private SharedPreferences preferences;

    /**
     * Null until init runs; each init call replaces it and reruns the constructor's version
     * checks.
     */
    private static UserSettings instance;
    private final static Logger LOG = LoggerFactory.getLogger(UserSettings.class);
    /**
     * Keys whose lists empty out are removed, so an empty map means the shared preference listener
     * is not registered.
     */
    private final Map<String, List<SettingChangedListener>> mSettingChangedListenersMap = new HashMap<String, List<SettingChangedListener>>();
    /**
     * Held in a field because SharedPreferences keeps its listeners only weakly, so an object with
     * no other reference could be collected and stop firing. Changes to keys with no entry in the
     * map are ignored, and a listener added twice to a list is called twice.
     */
    private final SharedPreferences.OnSharedPreferenceChangeListener mSharedPreferenceChangeListener = (sharedPreferences, key) -> {
        List<SettingChangedListener> listenerList = mSettingChangedListenersMap.get(key);
        if (listenerList != null) {
            for (SettingChangedListener listener : listenerList) {
                listener.onUserSettingChanged();
            }
        }
    };

    /**
     * Must run before getInstance is used; the constructor may write into ApplicationStore's
     * key-value store, so that store has to be available first.
     */
    public static void init(Context context) {
        instance = new UserSettings(context);
    }

    /**
     * Returns null if init has not been called yet.
     */
    public static UserSettings getInstance() {
        return instance;
    }

    /**
     * The three calls run in this order on every construction, and each returns early when its
     * stored marker already matches. The literals are repeated in reset and must stay identical
     * there, or the next start after a reset would look like an upgrade and run the migrations
     * again.
     */
    private UserSettings(Context context) {
        mContext = context;
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
        // Runs first, so the passcode and token are moved to the key-value store and the photo
        // settings are upgraded before the name and protocol checks.
        setClientVersion(String.valueOf(5299));
        setClientVersionName("12.6.0");
        setProtocolVersion("5.16");
    }

    public boolean isDeviceRegistered() {
        return preferences.getBoolean(DEVICE_REGISTERED_KEY, false);
    }

    /**
     * commit writes synchronously. The version and protocol migrations set this flag to false
     * whenever a marker changes.
     */
    public void setDeviceRegistered(boolean isDeviceRegistered) {
        SharedPreferences.Editor e = preferences.edit();
        e.putBoolean(DEVICE_REGISTERED_KEY, isDeviceRegistered);
        e.commit();
    }

    /**
     * Listeners fire through the shared preference listener whenever the stored value changes,
     * whether the change comes from this setter or from a migration.
     */
    public void registerDeviceRegisteredChangedListener(SettingChangedListener listener) {
        registerChangeListener(DEVICE_REGISTERED_KEY, listener);
    }

    public void unregisterDeviceRegisteredChangedListener(SettingChangedListener listener) {
        unregisterChangeListener(DEVICE_REGISTERED_KEY, listener);
    }

    public boolean getPortalReminder() {
        return preferences.getBoolean(PORTAL_REMINDER_KEY, true);
    }

    public void setPortalReminder(boolean showReminder) {
        SharedPreferences.Editor e = preferences.edit();
        e.putBoolean(PORTAL_REMINDER_KEY, showReminder);
        e.commit();
    }

    public boolean isFormSendReminderEnabled() {
        return preferences.getBoolean(FORM_SEND_REMINDER_KEY, true);
    }

    public void setFormSendReminder(boolean showReminder) {
        SharedPreferences.Editor e = preferences.edit();
        e.putBoolean(FORM_SEND_REMINDER_KEY, showReminder);
        e.commit();
    }

    public boolean isConfirmClearEnabled() {
        return preferences.getBoolean(CONFIRM_CLEAR, true);
    }

    public void setConfirmClear(boolean enabled) {
        SharedPreferences.Editor e = preferences.edit();
        e.putBoolean(CONFIRM_CLEAR, enabled);
        e.commit();
    }

    /**
     * Defaults to true, so a fresh install reports a first submit until clearFirstFormSubmit
     * stores false; after reset wipes the key it reads true again.
     */
    public boolean isFirstFormSubmit() {
        return preferences.getBoolean(FIRST_FORM_SUBMIT_KEY, true);
    }

    public void clearFirstFormSubmit() {
        preferences.edit().putBoolean(FIRST_FORM_SUBMIT_KEY, false).commit();
    }

    /**
     * Same one-way pattern: it reads true until cleared, and true again after reset.
     */
    public boolean isFirstUploadConfirmed() {
        return preferences.getBoolean(FIRST_UPLOAD_CONFIRMED_KEY, true);
    }

    public void clearFirstUploadConfirmed() {
        preferences.edit().putBoolean(FIRST_UPLOAD_CONFIRMED_KEY, false).commit();
    }

    public boolean isAuthenticated() {
        return preferences.getBoolean(AUTHENTICATED_KEY, false);
    }

    /**
     * On true, the current username and server are saved in the same commit; isResetRequired later
     * compares against that copy. False leaves the saved copy in place, so a later sign-in to a
     * different account is still detected.
     */
    public void setAuthenticated(boolean authenticated) {
        SharedPreferences.Editor e = preferences.edit();
        e.putBoolean(AUTHENTICATED_KEY, authenticated);

        if (authenticated) {
            e.putString(LAST_AUTHENTICATED_USERNAME_KEY, getUsername());
            e.putString(LAST_AUTHENTICATED_SERVER_KEY, getServer());
        }

        e.commit();
    }

    public boolean isSAMLAuthenticated() {
        return preferences.getBoolean(SAML_AUTHENTICATED_KEY, false);
    }

    public void setSAMLAuthenticated(boolean samlAuthenticated) {
        preferences.edit().putBoolean(SAML_AUTHENTICATED_KEY, samlAuthenticated).commit();
    }

    /**
     * Null when no username has been stored; isResetRequired and getClientInfo pass that null
     * through.
     */
    public String getUsername() {
        return preferences.getString(USERNAME_KEY, null);
    }

    public void setUsername(String username) {
        SharedPreferences.Editor e = preferences.edit();
        e.putString(USERNAME_KEY, username);
        e.commit();
    }

    public void registerUsernameChangedListener(SettingChangedListener listener) {
        registerChangeListener(USERNAME_KEY, listener);
    }

    /**
     * Kept in the ApplicationStore key-value store rather than in SharedPreferences;
     * setClientVersion moves any copy found in the preferences over to it.
     */
    public String getToken() {
        return ApplicationStore.getInstance().getKeyValueOpenHelper()
                .getValue(TOKEN_KEY);
    }

    public void setToken(String token) {
        ApplicationStore.getInstance().getKeyValueOpenHelper()
                .setValue(TOKEN_KEY, token);
    }

    public String getPassword() {
        return preferences.getString(PASSWORD_KEY, null);
    }

    /**
     * Removes the key entirely, so getPassword returns null afterwards.
     */
    public void clearPassword() {
        preferences.edit().remove(PASSWORD_KEY).commit();
    }

    /**
     * Falls back to the default_server_name resource when nothing is stored. Because putString
     * with null removes a key, setServer(null) also leads back to this fallback.
     */
    public String getServer() {
        return preferences.getString(SERVER_KEY, mContext.getString(R.string.default_server_name));
    }

    public void setServer(String server) {
        // Uses apply, unlike most setters here; getServer sees the new value at once, though the
        // disk write happens in the background.
        preferences.edit().putString(SERVER_KEY, server).apply();
    }

    /**
     * Endpoint of the S3 store uploads go to; empty means the default AWS endpoint.
     */
    public String getS3Endpoint() {
        return preferences.getString(S3_ENDPOINT_KEY, "");
    }

    /**
     * Photo and non-photo browsing keep separate last directories under different keys.
     */
    public void setLastBrowsedDirectory(String directory, boolean photo) {
        SharedPreferences.Editor e = preferences.edit();
        if (photo) {
            e.putString(LAST_PHOTO_BROWSED_DIRECTORY_KEY, directory);
        } else {
            e.putString(LAST_BROWSED_DIRECTORY_KEY, directory);
        }
        e.commit();
    }

    public String getLastBrowsedDirectory(boolean photo) {
        if (photo) {
            return preferences.getString(LAST_PHOTO_BROWSED_DIRECTORY_KEY, null);
        }
        return preferences.getString(LAST_BROWSED_DIRECTORY_KEY, null);
    }

    /**
     * The default is the medium value from resources. getMaxPhotoSize compares stored values with
     * these resource strings, so a stored value must match one of them exactly to get a size
     * limit.
     */
    public String getPhotoSaveQuality() {
        String defaultValue = mContext.getString(R.string.preferences_photo_quality_value_medium);
        return preferences.getString(PHOTO_SAVE_QUALITY_KEY, defaultValue);
    }

    public String getAudioSaveQuality() {
        // Audio quality defaults to the literal "Medium" rather than to a resource string as photo
        // quality does.
        return preferences.getString(AUDIO_SAVE_QUALITY_KEY, "Medium");
    }

    public void setPhotoSaveQuality(String quality) {
        SharedPreferences.Editor e = preferences.edit();
        e.putString(PHOTO_SAVE_QUALITY_KEY, quality);
        e.commit();
    }

    /**
     * Returns -1 until a custom size is stored; getMaxPhotoSize hands this value back unchanged
     * for the custom quality.
     */
    public int getPhotoMaxCustomSize() {
        return preferences.getInt(PHOTO_SAVE_MAX_CUSTOM_SIZE_KEY, -1);
    }

    public void setPhotoMaxCustomSize(int maxSize) {
        SharedPreferences.Editor e = preferences.edit();
        e.putInt(PHOTO_SAVE_MAX_CUSTOM_SIZE_KEY, maxSize);
        e.commit();
    }

    public void setAudioSaveQuality(String quality) {
        SharedPreferences.Editor e = preferences.edit();
        e.putString(AUDIO_SAVE_QUALITY_KEY, quality);
        e.commit();
    }

    public int getPhotoCompression() {
        return preferences.getInt(PHOTO_SAVE_COMPRESSION_KEY, Constants.PHOTO_SAVE_COMPRESSION_DEFAULT);
    }

    public void setPhotoCompression(int value) {
        SharedPreferences.Editor e = preferences.edit();
        e.putInt(PHOTO_SAVE_COMPRESSION_KEY, value);
        e.commit();
    }

    public int getSketchPadColor() {
        return preferences.getInt(SKETCHPAD_COLOR_KEY, -13750738);
    }

    public void setSketchPadColor(int value) {
        SharedPreferences.Editor e = preferences.edit();
        e.putInt(SKETCHPAD_COLOR_KEY, value);
        e.commit();
    }

    /**
     * Returns -1 until an action has been saved.
     */
    public int getSketchPadAction() {
        return preferences.getInt(SKETCHPAD_ACTION_KEY, -1);
    }

    public void setSketchPadAction(int value) {
        SharedPreferences.Editor e = preferences.edit();
        e.putInt(SKETCHPAD_ACTION_KEY, value);
        e.commit();
    }

    public float getSketchPadStroke() {
        // The stroke width falls back to 6.0 until a value is saved.
        return preferences.getFloat(SKETCHPAD_STROKE_WIDTH_KEY, 6.0F);
    }

    public void setSketchPadStroke(float value) {
        SharedPreferences.Editor e = preferences.edit();
        e.putFloat(SKETCHPAD_STROKE_WIDTH_KEY, value);
        e.commit();
    }

    /**
     * There is no setter for this in the class; getClientInfo passes the value to the client
     * information.
     */
    public boolean isPushEnabled() {
        return preferences.getBoolean(PUSH_ENABLED_KEY, true);
    }

    /**
     * Null means no passcode; isPasscodeEnabled and isLocked both depend on that.
     */
    public String getPasscode() {
        return ApplicationStore.getInstance().getKeyValueOpenHelper()
                .getValue(PASSCODE_VALUE_KEY);
    }

    public void setPasscode(String passcode) {
        ApplicationStore.getInstance().getKeyValueOpenHelper()
                .setValue(PASSCODE_VALUE_KEY, passcode);
    }

    /**
     * True for any non-null stored value, including an empty string.
     */
    public boolean isPasscodeEnabled() {
        if (getPasscode() == null) {
            return false;
        }
        return true;
    }

    public boolean isKioskEnabled() {
        return preferences.getBoolean(KIOSK_ENABLED_KEY, false);
    }

    /**
     * Returns early when the stored value already matches, so no editor is opened;
     * updateFromRestrictionSettings calls this each time forced kiosk mode is set.
     */
    public void setKioskEnabled(boolean enabled) {
        boolean current = isKioskEnabled();
        if (current == enabled) {
            return;
        }
        SharedPreferences.Editor e = preferences.edit();
        e.putBoolean(KIOSK_ENABLED_KEY, enabled);
        e.commit();
    }

    public void setPasscodeEraseOnFail(boolean erase) {
        SharedPreferences.Editor e = preferences.edit();
        e.putBoolean(PASSCODE_ERASE_ON_FAIL_KEY, erase);
        e.commit();
    }

    public boolean isPasscodeEraseOnFail() {
        return preferences.getBoolean(PASSCODE_ERASE_ON_FAIL_KEY, false);
    }

    public void setPasscodeAttempts(int attempts) {
        SharedPreferences.Editor e = preferences.edit();
        e.putInt(PASSCODE_ATTEMPTS_KEY, attempts);
        e.commit();
    }

    /**
     * Returns 0 until a count is stored; this class only keeps the number.
     */
    public int getPasscodeAttempts() {
        return preferences.getInt(PASSCODE_ATTEMPTS_KEY, 0);
    }

    /**
     * Stored with apply; getPasscodeFailTime returns 0 until a time has been saved.
     */
    public void setPasscodeFailTime(long time) {
        preferences.edit().putLong(PASSCODE_FAIL_TIME_KEY, time).apply();
    }

    public long getPasscodeFailTime() {
        return preferences.getLong(PASSCODE_FAIL_TIME_KEY, 0);
    }

    /**
     * Stores the current time as a UTC-formatted string. isLocked parses it back with
     * DateTimeUtil, so both sides rely on the same format.
     */
    public void updateActiveTimestamp() {
        SharedPreferences.Editor e = preferences.edit();
        e.putString(LAST_ACTIVE_KEY, DateTimeUtil.formatDateTimeToUTC(new Date()));
        e.commit();
    }

    /**
     * Locked only when the user is signed in, a passcode is set, and the last activity is missing
     * or more than 2000 ms old. Example: a timestamp saved 1500 ms ago gives 1500 > 2000, false,
     * so not locked; one saved 2500 ms ago locks. A missing timestamp with a passcode set locks at
     * once.
     */
    public boolean isLocked() {
        String lastActiveString = preferences.getString(LAST_ACTIVE_KEY, null);
        return isAuthenticated() && isPasscodeEnabled()
                && (lastActiveString == null || System.currentTimeMillis() - DateTimeUtil.parseDateTime(lastActiveString).getTime() > 2000L);
    }

    public boolean isReconcileRequired() {
        return preferences.getBoolean(RECONCILE_REQUIRED_KEY, false);
    }

    public void setReconcileRequired(boolean hasUpdates) {
        SharedPreferences.Editor e = preferences.edit();
        e.putBoolean(RECONCILE_REQUIRED_KEY, hasUpdates);
        e.commit();
    }

    /**
     * Wraps to 0 instead of overflowing: Integer.MAX_VALUE (2147483647) becomes 0, while 5 becomes
     * 6.
     */
    public void incrementReconcileId() {
        int current = getReconcileId();
        SharedPreferences.Editor e = preferences.edit();
        if (current == Integer.MAX_VALUE) {
            e.putInt(RECONCILE_ID_KEY, 0);
        } else {
            e.putInt(RECONCILE_ID_KEY, ++current);
        }
        e.commit();
    }

    /**
     * Defaults to "Info"; reset writes that literal back explicitly, and the 7.3.0 name migration
     * lowers a stored "Trace" to "Debug".
     */
    public String getLogLevel() {
        return preferences.getString(LOG_LEVEL_KEY, "Info");
    }

    public void setLogLevel(String logLevel) {
        SharedPreferences.Editor e = preferences.edit();
        e.putString(LOG_LEVEL_KEY, logLevel);
        e.commit();
    }

    public void registerLogLevelChangedListener(SettingChangedListener listener) {
        registerChangeListener(LOG_LEVEL_KEY, listener);
    }

    public int getReconcileId() {
        return preferences.getInt(RECONCILE_ID_KEY, 0);
    }

    /**
     * True when an earlier sign-in was saved and its username or its server differs from the
     * current one. Example: saved user u1 with current user u2 gives true. An empty saved value
     * (never authenticated, or after reset) gives false for that half. A null current username
     * against a non-empty saved one also gives true, because equals(null) is false.
     */
    public boolean isResetRequired() {
        String lastUsername = preferences.getString(LAST_AUTHENTICATED_USERNAME_KEY, "");
        String lastServer = preferences.getString(LAST_AUTHENTICATED_SERVER_KEY, "");
        return (!TextUtils.isEmpty(lastUsername) && !lastUsername.equals(getUsername()) ||
                (!TextUtils.isEmpty(lastServer) && !lastServer.equals(getServer())));
    }

    /**
     * Wipes every default preference, then writes the version markers back so the constructor's
     * migrations see no change. The server, the S3 endpoint and an Info log level are kept in the
     * same commit.
     */
    public void reset(Context context) {
        // Read before clear(), because afterwards getServer would return the default resource
        // instead.
        String server = getServer();
        String s3Endpoint = getS3Endpoint();
        SharedPreferences.Editor e = preferences.edit();

        // SharedPreferences applies clear() before the puts of the same commit, so the values put
        // below survive it.
        e.clear();
        e.putString(VERSION_KEY, String.valueOf(5299));
        e.putString(VERSION_NAME_KEY, "12.6.0");
        e.putString(PROTOCOL_KEY, "5.16");
        // Don't clear the server as that will reset it to the default
        e.putString(SERVER_KEY, server);
        e.putString(S3_ENDPOINT_KEY, s3Endpoint);
        e.putString(LOG_LEVEL_KEY, "Info");
        e.commit();

        // Re-applies the defaults from R.xml.preferences; readAgain set to true makes it run even
        // when defaults were applied before.
        PreferenceManager.setDefaultValues(context, R.xml.preferences, true);
        // The passcode lives in the key-value store, which clear() does not touch, so it has to be
        // removed separately.
        setPasscode(null);

        LogUtils.log(UserSettings.class, Level.INFO, "Application has been reset: " + Calendar.getInstance().toString());
    }

    /**
     * The shared listener is registered only on the first subscription, when the map goes from
     * empty to non-empty. The same listener can be added twice and is then notified twice.
     */
    private void registerChangeListener(String key, SettingChangedListener listener) {
        if (mSettingChangedListenersMap.isEmpty()) {
            preferences.registerOnSharedPreferenceChangeListener(mSharedPreferenceChangeListener);
        }
        List<SettingChangedListener> listenerList = mSettingChangedListenersMap.get(key);
        if (listenerList == null) {
            listenerList = new ArrayList<>();
            mSettingChangedListenersMap.put(key, listenerList);
        }
        listenerList.add(listener);
    }

    /**
     * Removes one occurrence. An emptied list drops its key, and once no keys remain the shared
     * listener is unregistered. An unknown key or listener leaves the map unchanged.
     */
    private void unregisterChangeListener(String key, SettingChangedListener listener) {
        List<SettingChangedListener> listenerList = mSettingChangedListenersMap.get(key);
        if (listenerList != null) {
            listenerList.remove(listener);
            if (listenerList.isEmpty()) {
                mSettingChangedListenersMap.remove(key);
            }
        }
        if (mSettingChangedListenersMap.isEmpty()) {
            preferences.unregisterOnSharedPreferenceChangeListener(mSharedPreferenceChangeListener);
        }
    }

    /**
     * Items are joined with commas, so an item name that contains a comma would come back split
     * into two items.
     */
    public void setNavigationItems(String[] items) {
        preferences.edit().putString(NAVIGATION_ITEMS_KEY, StringUtil.join(items, ",")).commit();
    }

    public static final String NAVIGATION_FORMS = "Forms";
    public static final String NAVIGATION_INBOX = "Inbox";
    public static final String NAVIGATION_DRAFTS = "Drafts";
    public static final String NAVIGATION_OUTBOX = "Outbox";
    public static final String NAVIGATION_SENT = "Sent";
    public static final String NAVIGATION_SEARCH = "Search";

    /**
     * With nothing stored, the default order is Forms, Inbox, Drafts, Outbox; Sent and Search
     * appear only after setNavigationItems stores them.
     */
    public String[] getNavigationItems() {
        String tabs = preferences.getString(NAVIGATION_ITEMS_KEY, null);
        if (tabs == null) {
            return new String[]{NAVIGATION_FORMS, NAVIGATION_INBOX, NAVIGATION_DRAFTS,
                    NAVIGATION_OUTBOX};
        } else {
            return StringUtil.split(tabs, ",");
        }
    }

    /**
     * False with the default items, since Sent is not among them.
     */
    public boolean isSentItemVisible() {
        return StringUtil.contains(getNavigationItems(), NAVIGATION_SENT);
    }

    /**
     * A null argument is ignored and the stored info is kept, so this method cannot clear it.
     */
    public void setSupportInfo(SupportInfo info) {
        if (info != null) {
            preferences.edit().putString(SUPPORT_INFO_KEY, JsonUtils.toJson(info)).commit();
        }
    }

    /**
     * Passes the stored JSON to JsonUtils.fromJson, including a null string when nothing has been
     * saved.
     */
    public SupportInfo getSupportInfo() {
        String supportInfoString = preferences.getString(SUPPORT_INFO_KEY, null);
        return JsonUtils.fromJson(supportInfoString, SupportInfo.class);
    }

    public boolean isUploadSuccessful() {
        return preferences.getBoolean(UPLOAD_SUCCESSFUL_KEY, false);
    }

    /**
     * Writes only when the flag actually changes, so repeated calls do not each commit.
     */
    public void setUploadSuccessful() {
        if (!isUploadSuccessful()) {
            preferences.edit().putBoolean(UPLOAD_SUCCESSFUL_KEY, true).commit();
        }
    }

    public void clearUploadSuccessful() {
        if (isUploadSuccessful()) {
            preferences.edit().putBoolean(UPLOAD_SUCCESSFUL_KEY, false).commit();
        }
    }

    /**
     * Returns -1 until a storage version is saved; setProtocolVersion reads -1 as unset when
     * deciding whether to save 4.
     */
    public int getStorageVersion() {
        return preferences.getInt(STORAGE_VERSION_KEY, -1);
    }

    public void saveStorageVersion(int version) {
        preferences.edit().putInt(STORAGE_VERSION_KEY, version).commit();
    }

    /**
     * Server and username are logged at TRACE, while the other lines go out at INFO.
     */
    public void log() {
        LogUtils.log(UserSettings.class, Level.INFO, "===== Settings =====");
        LogUtils.log(UserSettings.class, Level.TRACE, "Server: " + getServer());
        LogUtils.log(UserSettings.class, Level.TRACE, "Username: " + getUsername());
        LogUtils.log(UserSettings.class, Level.INFO, "Photo size: " + getPhotoSaveQuality());
        LogUtils.log(UserSettings.class, Level.INFO, "Photo Compression: " + getPhotoCompression());
        if (LOG.isInfoEnabled()) {
            LogUtils.log(UserSettings.class, Level.INFO, "Log level: Info");
        } else if (LOG.isDebugEnabled()) {
            LogUtils.log(UserSettings.class, Level.INFO, "Log level: Debug");
        } else if (LOG.isTraceEnabled()) {
            LogUtils.log(UserSettings.class, Level.INFO, "Log level: Trace");
        }
        LogUtils.log(UserSettings.class, Level.INFO, "=== Permissions ====");
        LogUtils.log(UserSettings.class, Level.INFO, "Location services: " +
                "??");
        LogUtils.log(UserSettings.class, Level.INFO, "====================");
    }

    /**
     * Returns the caller's defaultSize until a size has been saved.
     */
    public int getDrawingTextSize(int defaultSize) {
        return preferences.getInt(DRAWING_TEXT_SIZE_KEY, defaultSize);
    }

    public void setDrawingTextSize(int textSize) {
        preferences.edit().putInt(DRAWING_TEXT_SIZE_KEY, textSize).commit();
    }

    /**
     * Built fresh on each call from the current server, username, key-value token and push flag,
     * so later setting changes do not show up in an object returned earlier.
     */
    public ClientInformation getClientInfo() {
        ClientInformation clientInfo = new ClientInformation();
        clientInfo.setBaseUrl(getServer());
        clientInfo.setUser(new User(getUsername(), getToken()));
        clientInfo.setPushEnabled(isPushEnabled());
        return clientInfo;
    }

    /**
     * setProtocolVersion sets this when the protocol changes on an existing install; clearUpgrade
     * resets it.
     */
    public boolean isUpgradeRequired() {
        return preferences.getBoolean(UPGRADE_REQUIRED_KEY, false);
    }

    public void clearUpgrade() {
        preferences.edit().putBoolean(UPGRADE_REQUIRED_KEY, false).commit();
    }

    public boolean isLocationPermissionUnderstood() {
        return preferences.getBoolean(LOCATION_PERMISSION_UNDERSTOOD_KEY, false);
    }

    public void setLocationPermissionUnderstood(boolean understood) {
        preferences.edit().putBoolean(LOCATION_PERMISSION_UNDERSTOOD_KEY, understood).apply();
    }

    /**
     * Runs only when the stored version code differs, including a first install with nothing
     * stored. It records the previous code, and a null previous code removes OLD_VERSION_KEY
     * because putString with null acts as remove. It then moves the passcode and token into the
     * key-value store, clears device registration and upgrades the photo settings.
     */
    private void setClientVersion(String clientVersion) {
        String oldVersion = preferences.getString(VERSION_KEY, null);
        if (TextUtils.equals(clientVersion, oldVersion)) {
            return;
        }

        SharedPreferences.Editor e = preferences.edit();
        e.putString(VERSION_KEY, clientVersion);
        e.putString(OLD_VERSION_KEY, oldVersion);

        // Move passcode and token from shared preferences into the key-value store
        String passcodeValue = preferences.getString(PASSCODE_VALUE_KEY, null);
        // Copies to the key-value store before removing from the preferences, so the value is
        // kept. The removal lands in the same commit as the new version code.
        if (passcodeValue != null) {
            ApplicationStore.getInstance().getKeyValueOpenHelper()
                    .setValue(PASSCODE_VALUE_KEY, passcodeValue);
            e.remove(PASSCODE_VALUE_KEY);
        }
        String tokenValue = preferences.getString(TOKEN_KEY, null);
        if (tokenValue != null) {
            ApplicationStore.getInstance().getKeyValueOpenHelper()
                    .setValue(TOKEN_KEY, tokenValue);
            e.remove(TOKEN_KEY);
        }

        e.commit();

        // Each version-code change drops the registration flag, which notifies any listeners
        // registered for DEVICE_REGISTERED_KEY.
        setDeviceRegistered(false);
        // Runs after the commit, so it reads the state already stored and writes through its own
        // editors.
        upgradePhotoQualitySettings();

        LogUtils.log(UserSettings.class, Level.INFO, "Version upgrade: '" + oldVersion + "' -> '" + clientVersion + "'");
    }

    /**
     * Applies each migration whose threshold is above the previous version name, using
     * VersionUtils.compare rather than string equality. Everything except setNeedToCopyTags goes
     * into one editor, applied at the end.
     */
    private void setClientVersionName(String clientVersionName) {

        String oldVersion = preferences.getString(VERSION_NAME_KEY, null);
        if (VersionUtils.compare(oldVersion, clientVersionName) == 0) {
            return;
        }

        SharedPreferences.Editor e = preferences.edit();
        e.putString(VERSION_NAME_KEY, clientVersionName);

        // Before 7.0.3 the server is given exactly one scheme. The result goes into both the
        // server and the last-authenticated server, so isResetRequired does not see a mismatch
        // afterwards.
        if (VersionUtils.compare(oldVersion, VERSION_NAME_7_0_3) < 0) {
            String server = getServer();

            String scheme;
            // For names before 7.0.2 the scheme comes from the SECURE_KEY boolean, which defaults
            // to https, and that key is removed. The stored server string is used without
            // stripping.
            if (VersionUtils.compare(oldVersion, VERSION_NAME_7_0_2) < 0) {
                scheme = preferences.getBoolean(SECURE_KEY, true) ? HTTPS_SCHEME : "http://";
                e.remove(SECURE_KEY);
            } else {
                String lastScheme = null;
                while (true) {
                    String nextScheme = null;
                    if (server.startsWith(HTTPS_SCHEME)) {
                        nextScheme = HTTPS_SCHEME;
                    } else if (server.startsWith("http://")) {
                        nextScheme = "http://";
                    }
                    if (nextScheme != null) {
                        lastScheme = nextScheme;
                        server = server.substring(nextScheme.length());
                    } else {
                        scheme = lastScheme != null ? lastScheme : HTTPS_SCHEME;
                        break;
                    }
                }
            }

            String newServer = scheme + server;
            e.putString(SERVER_KEY, newServer);
            e.putString(LAST_AUTHENTICATED_SERVER_KEY, newServer);
        }

        if (VersionUtils.compare(oldVersion, VERSION_NAME_7_1_0) < 0) {
            // Writes through its own apply rather than through the editor e.
            setNeedToCopyTags(true);
        }

        if (VersionUtils.compare(oldVersion, VERSION_NAME_7_2_0) < 0) {
            // The legacy browser is turned on only for devices below Android N (API 24).
            e.putBoolean(LEGACY_FILE_BROWSER, Build.VERSION.SDK_INT < Build.VERSION_CODES.N);
        }

        if (VersionUtils.compare(oldVersion, VERSION_NAME_7_3_0) < 0) {
            // Only "Trace" is lowered to "Debug"; any other level is kept.
            if (getLogLevel().equals("Trace")) {
                e.putString(LOG_LEVEL_KEY, "Debug");
            }
        }

        // apply writes in the background, while setDeviceRegistered below commits on its own.
        e.apply();

        setDeviceRegistered(false);
    }

    public String getClientVersionName() {
        return preferences.getString(VERSION_NAME_KEY, null);
    }

    public void setNeedToCopyTags(boolean need) {
        preferences.edit().putBoolean(NEED_TO_COPY_TAGS, need).apply();
    }

    public boolean needToCopyTags() {
        return preferences.getBoolean(NEED_TO_COPY_TAGS, false);
    }

    /**
     * Runs only when the stored protocol differs. An existing install whose protocol is below 5.9
     * and that has no saved storage version gets storage version 4 before the new protocol is
     * stored. Example: old "5.8" with storage -1 saves 4 and flags an upgrade, while a first
     * install (old null) stores "5.16" and does neither.
     */
    private void setProtocolVersion(String protocolVersion) {
        String oldVersion = preferences.getString(PROTOCOL_KEY, null);
        if (TextUtils.equals(protocolVersion, oldVersion)) {
            return;
        }

        if (!LangUtils.isEmpty(oldVersion) && getStorageVersion() == -1 &&
                VersionUtils.compare(oldVersion, "5.9") < 0) {
            saveStorageVersion(4);
        }

        SharedPreferences.Editor e = preferences.edit();
        e.putString(PROTOCOL_KEY, protocolVersion);

        // No upgrade flag on a first install, where no old protocol exists.
        if (!TextUtils.isEmpty(oldVersion)) {
            e.putBoolean(UPGRADE_REQUIRED_KEY, true);
        }

        e.commit();

        setDeviceRegistered(false);

        LogUtils.log(UserSettings.class, Level.INFO, "Protocol upgrade: '" + oldVersion + "' -> '" + protocolVersion + "'");
    }

    /**
     * A stored "default" is mapped to medium on every version-code change. The high-quality
     * compression reset runs once only, guarded by PHOTO_QUALITY_UPGRADED_KEY.
     */
    private void upgradePhotoQualitySettings() {
        if ("default".equals(getPhotoSaveQuality())) {
            setPhotoSaveQuality(mContext.getString(R.string.preferences_photo_quality_value_medium));
        }

        boolean photoSettingUpgraded = preferences.getBoolean(PHOTO_QUALITY_UPGRADED_KEY, false);
        if (!photoSettingUpgraded) {
            // If the quality is high at this point, compression is set to 0 before the flag is
            // stored.
            if (mContext.getString(R.string.preferences_photo_quality_value_high).equals(getPhotoSaveQuality())) {
                setPhotoCompression(0);
            }

            preferences.edit().putBoolean(PHOTO_QUALITY_UPGRADED_KEY, true).commit();
        }
    }

    /**
     * A null quality means the stored setting is used instead.
     */
    public int calculatePhotoSize(Context context, String quality) {
        if (quality == null) {
            quality = getPhotoSaveQuality();
        }
        return getMaxPhotoSize(context, quality);
    }

    /**
     * Compares against the resource values from the given context. Low and medium map to fixed
     * constants, custom to the stored custom size (-1 if never set), and anything else to -1.
     * quality must be non-null.
     */
    private int getMaxPhotoSize(Context context, String quality) {
        if (quality.equals(context.getString(R.string.preferences_photo_quality_value_low))) {
            return Constants.PHOTO_SAVE_QUALITY_LOW_MAX;
        }

        if (quality.equals(context.getString(R.string.preferences_photo_quality_value_medium))) {
            return Constants.PHOTO_SAVE_QUALITY_MEDIUM_MAX;
        }

        if (quality.equals(context.getString(R.string.preferences_photo_quality_value_custom))) {
            return getInstance().getPhotoMaxCustomSize();
        }

        // High quality or unknown.
        return -1;
    }

    /**
     * Applies only the restrictions that are present; a null field leaves the current value in
     * place. Values out of range are logged at ERROR and ignored.
     */
    public void updateFromRestrictionSettings(RestrictionSettings restrictionSettings) {
        if (restrictionSettings.isForceKioskModeSet()) {
            setKioskEnabled(restrictionSettings.isForceKioskMode());
        }

        Integer photoCompression = restrictionSettings.getPhotoCompression();
        if (photoCompression != null) {
            // Inclusive range: 0 and 100 are accepted, while 101 and -1 are rejected.
            if (photoCompression >= 0 && photoCompression <= 100) {
                setPhotoCompression(photoCompression);
            } else {
                LogUtils.log(UserSettings.class, Level.ERROR, "Invalid photo compression value: " + photoCompression);
            }
        }

        String logLevel = restrictionSettings.getLogLevel();
        if (logLevel != null) {
            setLogLevel(logLevel);
        }

        String photoResolution = restrictionSettings.getPhotoResolution();
        if (photoResolution != null) {
            setPhotoSaveQuality(photoResolution);
        }

        Boolean confirmSend = restrictionSettings.getConfirmSend();
        if (confirmSend != null) {
            setFormSendReminder(confirmSend);
        }

        Integer photoResolutionCustomSize = restrictionSettings.getPhotoResolutionCustomSize();
        if (photoResolutionCustomSize != null) {
            // Sizes below PHOTO_SAVE_CUSTOM_MIN are rejected; the minimum itself is accepted.
            if (photoResolutionCustomSize >= Constants.PHOTO_SAVE_CUSTOM_MIN) {
                setPhotoMaxCustomSize(photoResolutionCustomSize);
            } else {
                LogUtils.log(UserSettings.class, Level.ERROR, "Invalid photo resolution custom size: " + photoResolutionCustomSize);
            }
        }

        String audioQuality = restrictionSettings.getAudioQuality();
        if (audioQuality != null) {
            setAudioSaveQuality(audioQuality);
        }

        Boolean confirmClear = restrictionSettings.getConfirmClear();
        if (confirmClear != null) {
            setConfirmClear(confirmClear);
        }
    }

    public boolean useLegacyFileBrowser() {
        return preferences.getBoolean(LEGACY_FILE_BROWSER, false);
    }

    public boolean useExternalCamera() {
        return preferences.getBoolean(EXTERNAL_CAMERA, false);
    }

    public boolean useExternalBarcodeScanner() {
        // Defaults to true, unlike the external camera setting.
        return preferences.getBoolean(EXTERNAL_BARCODE_SCANNER, true);
    }

    public void setRequireScreenLock(boolean required) {
        preferences.edit().putBoolean(REQUIRE_SCREEN_LOCK, required).apply();
    }

    public boolean isRequireScreenLock() {
        return preferences.getBoolean(REQUIRE_SCREEN_LOCK, false);
    }

    /**
     * Read from a build resource, not from preferences, so neither reset nor restriction settings
     * can change it.
     */
    public boolean isRequirePlayServices() {
        return mContext.getResources().getBoolean(R.bool.prontoforms_require_play_services);
    }


}
