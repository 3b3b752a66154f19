/*
 * Keeps the app's branding (company name, dark theme flag, last update time and logo) in default
 * shared preferences plus a PNG file in a private directory. The SQLCipher database is touched
 * only in onUpgrade, which moves a legacy BRANDING row into that store. One instance is shared
 * through getInstance. getBranding builds and caches a Branding from storage, and addBrandingText,
 * addBrandingLogo and both reset methods set mNewBranding so the next call rebuilds it.
 */
package com.cytario.prontoforms.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import androidx.preference.PreferenceManager;

import com.google.gson.stream.JsonReader;
import com.cytario.prontoforms.R;
import com.cytario.prontoforms.common.utils.IOUtils;
import com.cytario.prontoforms.common.utils.LangUtils;
import com.cytario.prontoforms.common.utils.LogUtils;
import com.cytario.prontoforms.dao.Branding;
import com.cytario.prontoforms.dao.BrandingJSON;
import com.cytario.prontoforms.utils.CursorUtils;
import com.cytario.prontoforms.utils.FileUtils;
import com.cytario.prontoforms.utils.ImageUtil;
import com.cytario.prontoforms.utils.JsonUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Date;

import net.sqlcipher.database.SQLiteDatabase;

import org.slf4j.event.Level;

public class BrandingOpenHelper extends DatabaseHelper {
    public static final String DATABASE_NAME = "BrandingData";

    public static final int DATABASE_VERSION = 3;
    private static final int VERSION_3 = 3;

    // Preferences
    private static final String PREF_COMPANY_NAME = "pref.company_name";
    /**
     * These keys live in the app-wide default preferences; getBranding reads them and
     * resetBranding removes them.
     */
    private static final String PREF_DARK_THEME = "pref.dark_theme";
    private static final String PREF_LAST_UPDATED = "pref.last_updated";

    // Logo
    private static final String BRANDING_DIRECTORY_NAME = "branding_dir";
    private static final String BRANDING_LOGO_NAME = "branding_logo";

    // Constants
    private static final String THEME_DARK = "Dark";

    /**
     * True when mCachedBranding may be out of date; it starts true so the first getBranding reads
     * storage.
     */
    private boolean mNewBranding = true;
    /**
     * Last result of getBranding; null when neither a company name nor a logo file exists.
     */
    private Branding mCachedBranding;
    private static BrandingOpenHelper _instance;

    /**
     * Lazily creates the single instance under a class lock, checking twice so later calls skip
     * the lock; only the application context is kept.
     */
    public static BrandingOpenHelper getInstance(Context context) {
        if (_instance == null) {
            synchronized (BrandingOpenHelper.class) {
                if (_instance == null) {
                    _instance = new BrandingOpenHelper(context.getApplicationContext());
                }
            }
        }

        return _instance;
    }

    BrandingOpenHelper(Context context) {
        super(context, DATABASE_NAME, DATABASE_VERSION);

        triggerUpgrade();
    }

    void triggerUpgrade() {
        openReadable();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        super.onCreate(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Migration for databases below version 3: the first row of the legacy BRANDING table is
        // copied into preferences and the logo file, then the database file is deleted.
        if (oldVersion < VERSION_3) {
            // Migrate database to shared preferences
            Cursor cursor = null;
            try {
                cursor = db.query("BRANDING", null, null, null, null, null, null);

                // With no rows in the table, nothing is copied and the database is not deleted.
                if (cursor.moveToFirst()) {
                    String companyName = CursorUtils.getString(cursor, "COMPANY_NAME");
                    boolean darkTheme = CursorUtils.getBoolean(cursor, "LIGHT_OR_DARK");
                    byte[] logo = CursorUtils.getBlob(cursor, "LOGO");

                    String lastUpdateDate = CursorUtils.getString(cursor, "LAST_UPDATE_DATE");
                    // Preferences and logo are written only when the row has a LAST_UPDATE_DATE,
                    // and the stored last-updated value is set to 0 rather than taken from that
                    // column.
                    if (lastUpdateDate != null) {
                        SharedPreferences.Editor editor = getPrefs().edit();

                        editor.putString(PREF_COMPANY_NAME, companyName);
                        editor.putBoolean(PREF_DARK_THEME, darkTheme);
                        editor.putLong(PREF_LAST_UPDATED, 0);
                        editor.apply();

                        FileOutputStream fos = null;
                        File logoFile = getLogoFile();

                        // A null or empty blob writes nothing and an existing logo file is never
                        // overwritten; a write IOException is swallowed so the migration still
                        // reaches the delete.
                        if (logo != null && logo.length > 0 && !logoFile.exists()) {
                            try {
                                logoFile.createNewFile();

                                fos = new FileOutputStream(logoFile);
                                fos.write(logo);
                            } catch (IOException e) {
                                // Ignored
                            } finally {
                                IOUtils.closeQuietly(fos);
                            }
                        }
                    }

                    // Delete this database instance
                    getContext().deleteDatabase(DATABASE_NAME);
                }
            } finally {
                IOUtils.closeQuietly(cursor);
            }
        }
    }

    /**
     * The result of delete is ignored; the cache is marked stale so the next getBranding rereads,
     * while preferences stay as they are.
     */
    public void resetBrandingLogo() {
        //Delete the logo file
        getLogoFile().delete();

        //Reset the cached in-memory branding
        mNewBranding = true;

        LogUtils.log(BrandingOpenHelper.class, Level.INFO, "Reset branding logo");
    }

    /**
     * apply commits the removals in the background, then the logo is cleared as well.
     */
    public void resetBranding() {
        SharedPreferences.Editor editor = getPrefs().edit();
        editor.remove(PREF_COMPANY_NAME);
        editor.remove(PREF_DARK_THEME);
        editor.remove(PREF_LAST_UPDATED);
        editor.apply();

        resetBrandingLogo();

        mNewBranding = true;
    }

    /**
     * Rebuilds only when mNewBranding is set; otherwise it returns the same cached object.
     * Example: a stored company name with no logo file gives a Branding with a null logo, dark
     * theme false and last update 0 when those are unset; no name and no file gives null.
     */
    public Branding getBranding() {
        if (mNewBranding) {
            SharedPreferences prefs = getPrefs();
            String companyName = prefs.getString(PREF_COMPANY_NAME, null);
            boolean darkTheme = prefs.getBoolean(PREF_DARK_THEME, false);
            long lastUpdate = prefs.getLong(PREF_LAST_UPDATED, 0);

            Bitmap logo = null;

            File logoFile = getLogoFile();

            if (companyName != null || logoFile.exists()) {
                Branding branding = new Branding();
                branding.setCompanyName(companyName);
                branding.setDarkTheme(darkTheme);
                branding.setLastUpdateDate(lastUpdate);

                if (logoFile.exists()) {
                    logo = BitmapFactory.decodeFile(logoFile.getAbsolutePath());
                }
                branding.setLogo(logo);

                mCachedBranding = branding;
            } else {
                mCachedBranding = null;
            }

            mNewBranding = false;
        }

        return mCachedBranding;
    }

    /**
     * If parsing yields an object, stores its organization name, dark flag and the current time; a
     * null parse writes nothing and leaves the cache flag alone.
     */
    public void addBrandingText(InputStream inputStream) throws IOException {
        // The branding update date is set to the current date/time when the branding is saved.
        JsonReader reader = null;

        try {
            reader = new JsonReader(new InputStreamReader(inputStream, "UTF-8"));

            BrandingJSON brandingJson = (BrandingJSON) JsonUtils.fromJson(reader, BrandingJSON.class);
            if (brandingJson != null) {
                SharedPreferences.Editor editor = getPrefs().edit();
                editor.putString(PREF_COMPANY_NAME, brandingJson.getOrganizationName());
                // Any theme equal to Dark ignoring case sets dark; getTheme() is dereferenced, so
                // the parsed JSON must carry a theme.
                editor.putBoolean(PREF_DARK_THEME, brandingJson.getTheme().equalsIgnoreCase(THEME_DARK));
                editor.putLong(PREF_LAST_UPDATED, new Date().getTime());
                editor.apply();

                // Forces the cached branding to reload
                mNewBranding = true;
            }
        } finally {
            // Closing the JsonReader also closes the wrapped reader and the caller's input stream.
            IOUtils.closeQuietly(reader);
        }
    }

    /**
     * Copies the stream to a uniquely named temp file, decodes it through ImageUtil with the
     * logo_max dimension resources as limits, and rewrites the logo file as PNG; only the
     * last-updated preference changes, not the company name or theme.
     */
    public void addBrandingLogo(InputStream cloudLoader) throws IOException {
        File cacheFile = FileUtils.getTempCacheFile("logo_" + LangUtils.generateUniqueId() + ".png");

        FileOutputStream fosCache = null;
        FileOutputStream fosLogo = null;

        try
        {
            fosCache = new FileOutputStream(cacheFile);
            IOUtils.copy(cloudLoader, fosCache);

            // Resize image
            int maxHeight = getContext().getResources().getDimensionPixelSize(R.dimen.logo_max_height);
            int maxWidth = getContext().getResources().getDimensionPixelSize(R.dimen.logo_max_width);

            Bitmap bitmap = ImageUtil.decode(cacheFile.getPath(), maxWidth, maxHeight, false);

            fosLogo = new FileOutputStream(getLogoFile());
            // PNG is lossless, so the quality value 100 does not change the output; the bitmap is
            // recycled right after and must not be used again.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fosLogo);
            bitmap.recycle();
            cacheFile.delete();

            // Only update the last updated date preference once the logo is saved
            SharedPreferences.Editor editor = getPrefs().edit();
            editor.putLong(PREF_LAST_UPDATED, new Date().getTime());
            editor.apply();

            // Forces the cached branding to reload
            mNewBranding = true;
        } finally
        {
            IOUtils.closeQuietly(fosCache);
            IOUtils.closeQuietly(fosLogo);
        }
    }

    private SharedPreferences getPrefs() {
        return PreferenceManager.getDefaultSharedPreferences(getContext());
    }

    /**
     * getDir creates branding_dir in the app's private storage when it is missing, so the logo
     * file's parent always exists.
     */
    private File getLogoFile() {
         File directory = getContext().getDir(BRANDING_DIRECTORY_NAME, Context.MODE_PRIVATE);
        return new File(directory, BRANDING_LOGO_NAME);
    }

    public boolean isNewBranding() {
        return mNewBranding;
    }
}
