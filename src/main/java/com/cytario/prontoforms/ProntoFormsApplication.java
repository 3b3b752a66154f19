/*
 * Sets up process-wide services when the app starts, then serves as the single point through which
 * activities drive inter-app requests. onCreate initialises settings, crash reporting, storage,
 * encryption and location managers in a fixed order. It then logs device and launch details,
 * creates the notification channel, starts the third-party SDK and only then builds the
 * dispatcher. Every public request method forwards straight to that dispatcher, so none may be
 * called before onCreate has returned.
 */
package com.cytario.prontoforms;

import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.pm.ApplicationInfo;
import android.os.Build;

import androidx.annotation.Nullable;

import com.microsoft.appcenter.AppCenter;
import com.microsoft.appcenter.crashes.AbstractCrashesListener;
import com.microsoft.appcenter.crashes.Crashes;
import com.microsoft.appcenter.crashes.ingestion.models.ErrorAttachmentLog;
import com.microsoft.appcenter.crashes.model.ErrorReport;
import com.cytario.forms.manage.ApplicationManager;
import com.cytario.forms.manage.ApplicationStore;
import com.cytario.forms.manage.AttachmentStore;
import com.cytario.forms.manage.EncryptionManager;
import com.cytario.prontoforms.common.utils.LogUtils;
import com.cytario.prontoforms.data.DatabasePreferences;
import com.cytario.prontoforms.ui.interapp.InterAppRequest;
import com.cytario.prontoforms.ui.interapp.InterAppRequestDispatcher;

import io.gallero.example.GalleroSDKHelper;

import java.util.Collections;
import java.util.Objects;

import org.slf4j.event.Level;

public class ProntoFormsApplication extends Application {

    /**
     * True only when the device fingerprint is the literal string reported under the Robolectric
     * test runner, so unit-test runs can be detected at class load time.
     */
    public static final boolean TEST_BUILD = Build.FINGERPRINT.equals("robolectric");
    /**
     * Channel ID registered by createNotificationChannel; a notification must use this same string
     * to appear in that channel.
     */
    public static final String NOTIFICATION_CHANNEL_ID_RECONCILE = "NOTIFICATION_CHANNEL_ID_RECONCILE";

    /**
     * Created at the end of onCreate and never replaced; each forwarding method dereferences it,
     * so a call before then throws NullPointerException.
     */
    private InterAppRequestDispatcher mInterAppRequestDispatcher;

    @Override
    public void onCreate() {
        super.onCreate();

        // Runs first because the device ID logged a few lines below is read from Constants.
        Constants.init(this);

        // Log application info
        LogUtils.log(ProntoFormsApplication.class, Level.INFO, "Debug     : " + ((getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) == ApplicationInfo.FLAG_DEBUGGABLE));
        LogUtils.log(ProntoFormsApplication.class, Level.INFO, "Version   : 12.6.0 (5299)");
        LogUtils.log(ProntoFormsApplication.class, Level.INFO, "DeviceID  : " + Constants.getAppId());
        LogUtils.log(ProntoFormsApplication.class, Level.INFO, "DeviceInfo: " + getDeviceInfo());

        // initialize user settings
        UserSettings.init(this);

        // MS app center initialization
        AppCenter.start(this, getString(R.string.crash_report_key), Crashes.class);
        // Needs UserSettings.init above, and the listener keeps the crash-report user ID in step
        // whenever the username later changes.
        AppCenter.setUserId(UserSettings.getInstance().getUsername());
        UserSettings.getInstance().registerUsernameChangedListener(() ->
                AppCenter.setUserId(UserSettings.getInstance().getUsername()));
        // Each crash report gets the most recent log text attached as a file named log.txt.
        Crashes.setListener(new AbstractCrashesListener() {
            @Override
            public Iterable<ErrorAttachmentLog> getErrorAttachments(ErrorReport report) {
                return Collections.singletonList(
                        ErrorAttachmentLog.attachmentWithText(
                                LogUtils.readLatest(ProntoFormsApplication.this),
                                "log.txt"
                        )
                );
            }
        });

        DatabasePreferences.init(this);

        EncryptionManager.initialize(this);
        AttachmentStore.initialize(this);

        // Must run before the item-count call below, which goes through
        // ApplicationStore.getInstance().
        initializeApplicationStore();

        // Initialize the Geo manager
        GeoManager.init(this);

        // Application logs
        LogUtils.log(ProntoFormsApplication.class, Level.INFO, " ");
        LogUtils.log(ProntoFormsApplication.class, Level.INFO, " ");
        LogUtils.log(ProntoFormsApplication.class, Level.INFO, " ");
        LogUtils.log(ProntoFormsApplication.class, Level.INFO, "*****************************");
        LogUtils.log(ProntoFormsApplication.class, Level.INFO, "*   Application launching   *");
        LogUtils.log(ProntoFormsApplication.class, Level.INFO, "*****************************");
        LogUtils.log(ProntoFormsApplication.class, Level.INFO, "ProntoForms Android Client");
        UserSettings.getInstance().log();

        createNotificationChannel();
        ApplicationManager.initialize(this);
        ApplicationStore.getInstance().printItemsCountAsync();

        // Gallero runs near the end so a failure there cannot stop the core managers from
        // starting.
        initializeGallero();

        mInterAppRequestDispatcher = new InterAppRequestDispatcher();
    }

    /**
     * Each of these methods passes straight to the dispatcher, which tracks the ongoing request
     * and the registered form activity.
     */
    public void onNewInterAppRequest(InterAppRequest request) {
        mInterAppRequestDispatcher.onNewRequest(request);
    }

    public void updateInterAppRequest(InterAppRequest newRequest) {
        mInterAppRequestDispatcher.updateRequest(newRequest);
    }

    public void registerFormActivity(InterAppRequestDispatcher.ActivityRegistry activityRegistry) {
        mInterAppRequestDispatcher.register(activityRegistry);
    }

    public void unregisterFormActivity() {
        mInterAppRequestDispatcher.unregister();
    }

    public void completeInterAppRequest() {
        mInterAppRequestDispatcher.completeOngoingRequest();
    }

    public void onFormSaved() {
        mInterAppRequestDispatcher.onFormSaved();
    }

    public void onFormDiscarded() {
        mInterAppRequestDispatcher.onFormDiscarded();
    }

    public void setInterAppDialogOpened(boolean opened) {
        mInterAppRequestDispatcher.setDialogOpened(opened);
    }

    /**
     * May return null when the dispatcher has no ongoing request.
     */
    public @Nullable InterAppRequest getOngoingRequest() {
        return mInterAppRequestDispatcher.getOngoingRequest();
    }

    /**
     * Builds one line such as "m1 (b1) - x OS: 14 (API 34)". The brand is added in parentheses
     * only when it differs from the manufacturer, and the device (plus "/product" when that
     * differs again) only when it differs from the model.
     */
    private static String getDeviceInfo(){
        StringBuilder buffer = new StringBuilder();
        buffer.append(Build.MANUFACTURER);
        if (!Objects.equals(Build.MANUFACTURER, Build.BRAND)){
            buffer.append(" (");
            buffer.append(Build.BRAND);
            buffer.append(')');
        }
        buffer.append(" - ");
        buffer.append(Build.MODEL);
        if (!Objects.equals(Build.MODEL, Build.DEVICE)){
            buffer.append(" (");
            buffer.append(Build.DEVICE);
            if (!Objects.equals(Build.DEVICE, Build.PRODUCT)){
                buffer.append('/');
                buffer.append(Build.PRODUCT);
            }
            buffer.append(')');
        }

        buffer.append(" OS: ");
        buffer.append(Build.VERSION.RELEASE);
        buffer.append(" (API ");
        buffer.append(Build.VERSION.SDK_INT);
        buffer.append(')');

        return buffer.toString();
    }

    private void createNotificationChannel() {
        // Notification channels exist only from API 26, so on older versions nothing is created.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String name = getString(R.string.notification_channel_name_reconcile);
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            NotificationChannel channel = new NotificationChannel(NOTIFICATION_CHANNEL_ID_RECONCILE, name, importance);
            NotificationManager notificationManager = getSystemService(NotificationManager.class);
            // getSystemService can return null, and then the channel is skipped without error.
            if (notificationManager != null) {
                notificationManager.createNotificationChannel(channel);
            }
        }
    }

    void initializeApplicationStore() {
        ApplicationStore.initialize(this);
    }

    void initializeGallero() {
        // Only RuntimeException, which includes a missing string resource, and VerifyError are
        // caught, logged and sent to crash reporting as non-fatal; any other Throwable still
        // propagates out of onCreate.
        try {
            String licenseKey = getResources().getString(R.string.gallero_api_key);
            GalleroSDKHelper.initialize(this, licenseKey);
        } catch (RuntimeException ex) {
            LogUtils.log(ProntoFormsApplication.class, Level.ERROR, "Gallero Licence Key might be invalid");
            Crashes.trackError(new NonFatalException("Gallero Licence Key might be invalid", ex));
        } catch (VerifyError err) {
            LogUtils.log(ProntoFormsApplication.class, Level.ERROR, "Gallero unable to initialize", err);
            Crashes.trackError(new NonFatalException("Gallero unable to initialize", err));
        }
    }
}
