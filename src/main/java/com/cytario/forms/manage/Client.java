/*
 * Lazily created singleton that sends login, Google login, device-state, registration and
 * password-change requests to a Reconciler. Every public call first checks for a connected
 * network, then registers the device if user settings report it unregistered, and only then
 * delegates. Connectivity failures surface as NotConnectedException, and registration or server
 * failures surface as ServerException. The Context passed on the first getInstance call is the one
 * kept for every later request.
 */
package com.cytario.forms.manage;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;

import com.icf.icfsightline.R;
import com.cytario.prontoforms.Constants;
import com.cytario.prontoforms.RestrictionSettings;
import com.cytario.prontoforms.UserSettings;
import com.cytario.prontoforms.api.models.AuthToken;
import com.cytario.prontoforms.api.models.supportinfo.SupportInfo;

public class Client {

    /**
     * Created on the first getInstance call; later calls return this same object and ignore the
     * context they pass.
     */
    private static Client INSTANCE;
    private Reconciler mReconciler;
    private Context mContext;
    private UserSettings mUserSettings;

    public static final Client getInstance(Context context) {
        if (INSTANCE == null) {
            INSTANCE = new Client(context);
        }
        return INSTANCE;
    }

    private Client(Context context) {
        mContext = context;
        mReconciler = new Reconciler();
        mReconciler.setRestrictionSettings(RestrictionSettings.getInstance(context));
        mUserSettings = UserSettings.getInstance();
    }

    /**
     * Order matters: the user check runs before the empty checks and any network access. If
     * "alice" is already authenticated, a call for "bob" throws InvalidUsernameException even when
     * offline. TextUtils.equals treats two nulls as equal.
     */
    public AuthToken getAuthToken(String username, String password) throws NotConnectedException, ServerException, InvalidUsernameException {
        if (mUserSettings.isAuthenticated() && !TextUtils.equals(mUserSettings.getUsername(), username)) {
            throw new InvalidUsernameException();
        }
        // Null or empty credentials are rejected locally with an authentication-failure
        // ServerException, so no request reaches the server.
        if (TextUtils.isEmpty(username) || TextUtils.isEmpty(password)) {
            throw new ServerException(new ServerError("SecurityError", mContext.getString(R.string.ErrorMessageAuthFailure)));
        }
        ensureNetworkConnection();
        ensureDeviceRegistered();
        return mReconciler.getLoginToken(username, password);
    }

    public AuthToken getGoogleAuthToken(String type, String idToken, String accessToken) throws NotConnectedException, ServerException {
        ensureNetworkConnection();
        ensureDeviceRegistered();
        return mReconciler.getGoogleLoginToken(type, idToken, accessToken);
    }

    public DeviceState getDeviceState() throws NotConnectedException, ServerException {
        ensureNetworkConnection();
        ensureDeviceRegistered();
        return mReconciler.getDeviceState();
    }

    /**
     * Has no step of its own; if the device is already registered, only the connectivity check
     * runs.
     */
    public void registerDevice() throws NotConnectedException, ServerException {
        ensureNetworkConnection();
        ensureDeviceRegistered();
    }

    public AuthToken changePassword(String authToken, String newPassword) throws NotConnectedException, ServerException {
        ensureNetworkConnection();
        ensureDeviceRegistered();
        return mReconciler.changePassword(authToken, newPassword);
    }

    /**
     * Calls the server only when settings say the device is unregistered. Support info from the
     * reply is stored unless it is null or the ignore_support_info flag is set.
     */
    private void ensureDeviceRegistered() throws ServerException {
        if (!mUserSettings.isDeviceRegistered()) {
            RegisterContainer container = mReconciler.register();
            SupportInfo info = container.getSupportInfo();
            if(info != null && !Constants.getBoolean(R.bool.ignore_support_info)){
                UserSettings.getInstance().setSupportInfo(info);
            }
        }
    }

    private void ensureNetworkConnection() throws NotConnectedException {
        ConnectivityManager connectivityManager = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        // A null active network counts as offline, as does one that exists but is not connected.
        if (activeNetworkInfo == null || !activeNetworkInfo.isConnected()) {
            throw new NotConnectedException();
        }
    }
}
