/*
 * Configures the Airship push SDK at startup. createAirshipConfigOptions builds the options from
 * credentials it decrypts at runtime. onAirshipReady, which runs once the SDK is up, disables user
 * notifications and registers two push listeners. decrypt asks getCipher for a new AES/CBC cipher
 * on each call and returns null if either step throws a GeneralSecurityException. On each push,
 * one listener flags that the application manager needs a reconcile, and the other calls back
 * every function held in a static subscription list.
 */
package com.cytario.prontoforms;

import android.content.Context;
import android.util.Base64;

import com.cytario.forms.manage.ApplicationManager;
import com.cytario.prontoforms.common.utils.LogUtils;
import com.urbanairship.AirshipConfigOptions;
import com.urbanairship.Autopilot;
import com.urbanairship.UAirship;
import com.urbanairship.push.PushMessage;

import java.security.GeneralSecurityException;
import java.util.ArrayList;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

import org.slf4j.event.Level;

public class UrbanAirshipAutoPilot extends Autopilot {

    @Override
    public void onAirshipReady(UAirship airship) {
        // User notifications are switched off here, and incoming pushes are handled by the two
        // listeners registered next.
        airship.getPushManager().setUserNotificationsEnabled(false);
        airship.getPushManager().addPushListener(new PushListener());
        airship.getPushManager().addPushListener(new ObservablePushReceiver());
    }

    @Override
    public AirshipConfigOptions createAirshipConfigOptions(Context context) {
        String developmentAppKey = decrypt("ceRCie1KLuhNo+xRgW0Cn1glr3Vfuxi8sKqWwSpEZtf=");
        String developmentAppSecret = decrypt("pT4AzqmHmnUgfTHGjlDOjEHjZgGHVFQW0N4445aLCYT=");

        // The same decrypted key and secret are set for both development and production, so the
        // choice between them does not change the credentials. If decrypt returned null, that null
        // is passed to the builder.
        return new AirshipConfigOptions.Builder()
                .applyDefaultProperties(context)
                .setDevelopmentAppKey(developmentAppKey)
                .setDevelopmentAppSecret(developmentAppSecret)
                .setProductionAppKey(developmentAppKey)
                .setProductionAppSecret(developmentAppSecret)
                .build();
    }

    /**
     * Base64-decodes the input, decrypts it with the cipher from getCipher and builds a String
     * with the platform default charset. It returns null if the cipher is unavailable or
     * decryption throws, and logs the failure.
     */
    private String decrypt(final String stringToDecrypt) {
        try {
            Cipher cipher = getCipher();
            if (cipher != null) {
                return new String(cipher.doFinal(Base64.decode(stringToDecrypt, Base64.DEFAULT)));
            }
        } catch (GeneralSecurityException gse) {
            LogUtils.log(ProntoFormsApplication.class, Level.ERROR,
                    "Failed to decrypt string", gse);
        }

        return null;
    }

    /**
     * Builds a cipher in decrypt mode from a fixed Base64 key and IV. A new instance is made on
     * every call, so decrypt calls share no cipher state. It returns null if the cipher can't be
     * created.
     */
    private Cipher getCipher() {
        try {
            final byte[] iv = Base64.decode("6W5H0nfbmWnjyTFUK/nuHw==", Base64.DEFAULT);
            final byte[] key = Base64.decode("RHqzTNIPSUr72blKj2eTbA==", Base64.DEFAULT);

            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));

            return cipher;
        } catch (GeneralSecurityException gse) {
            LogUtils.log(ProntoFormsApplication.class, Level.ERROR, "Failed to create cipher", gse);
            return null;
        }
    }

    private static class PushListener implements com.urbanairship.push.PushListener {

        @Override
        public void onPushReceived(PushMessage message, boolean notificationPosted) {
            // Only sets the flag; acting on it is left to whatever reads ApplicationManager.
            ApplicationManager.getInstance().setReconcileRequired(true);
            LogUtils.log(PushListener.class, Level.INFO, "Push received!");
        }
    }

    public static class ObservablePushReceiver implements com.urbanairship.push.PushListener {

        /**
         * The list is static, so subscriptions don't belong to any one receiver instance and are
         * seen by the receiver registered in onAirshipReady.
         */
        private static final ArrayList<Function0<Unit>> pushListeners = new ArrayList<>();

        public static void subscribe(
                final Function0<Unit> listener
        ) {
            pushListeners.add(listener);
        }

        public static void unsubscribe(
                final Function0<Unit> listener
        ) {
            // Removal uses equals, so the same function object given to subscribe must be passed
            // here; an equivalent but separate lambda will not match.
            pushListeners.remove(listener);
        }

        @Override
        public void onPushReceived(
                PushMessage message,
                boolean notificationPosted
        ) {
            // Calls each subscriber in the order it subscribed. The push message itself is not
            // passed on.
            for (Function0<Unit> listener : pushListeners) {
                listener.invoke();
            }
        }
    }
}
