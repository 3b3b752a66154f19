/*
 * Gathers the client identity sent with requests. Device, OS and version fields are fixed in the
 * constructor from Build values, the http.agent system property and Constants.getAppId. The base
 * URL, user and push flag can change later through setters. getEncodedCredentials builds a Base64
 * credential string only when the user has both a username and a token.
 */
package com.cytario.forms;

import android.os.Build;
import android.text.TextUtils;
import android.util.Base64;

import com.cytario.prontoforms.Constants;

public final class ClientInformation {


    private final String type;
    private final String deviceType;

    private final String deviceId;

    private final String clientVersion;

    private final String oem;
    private final String os;
    private final String osVersion;
    private final String model;
    private final String modelNumber;
    private final String installable;
    private final String userAgent;
    private final String formSolution;
    private String mBaseUrl;

    /**
     * Null until setUser is called, so hasCredentials is false until then.
     */
    private User user;
    private boolean pushEnabled;

    public ClientInformation() {
        deviceId = Constants.getAppId();

        clientVersion = "12.6.0";
        // The system property may be absent, in which case this is null.
        userAgent = System.getProperty("http.agent");

        deviceType = "Android";
        final String releaseString = Build.VERSION.RELEASE;
        final String manufacturerString = Build.MANUFACTURER;
        final String productString = Build.PRODUCT;

        // With release R, manufacturer M and product P this reads "Android R (M P)".
        oem = "Android " + releaseString + " (" + manufacturerString + " "
                + productString + ")";
        // os and type always hold the same value.
        os = type = "Android";
        osVersion = releaseString;
        model = manufacturerString;
        modelNumber = productString;

        formSolution = "ProntoForms";
        installable = "ProntoForms - Android";
    }

    public String getDeviceType() {
        return deviceType;
    }

    public String getDeviceID() {
        return deviceId;
    }

    public String getBaseURL() {
        return mBaseUrl;
    }

    public void setBaseUrl(String url) {
        mBaseUrl = url;
    }

    public String getOEM() {
        return oem;
    }

    public String getOS() {
        return os;
    }

    public String getOSVersion() {
        return osVersion;
    }

    public String getType() {
        return type;
    }

    public String getDeviceModel() {
        return model;
    }

    public String getDeviceModelNumber() {
        return modelNumber;
    }

    public String getClientVersion() {
        return clientVersion;
    }

    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }

    /**
     * Returns true if there is a username and token.
     */
    public boolean hasCredentials() {
        // Requires a user with both a non-empty username and a non-empty token.
        return user != null && !TextUtils.isEmpty(user.username) && !TextUtils
                .isEmpty(user.token);
    }

    public String getEncodedCredentials() {
        // Encodes "CLIENT::username:appId:token" with NO_WRAP so the result has no line breaks;
        // getBytes uses the platform default charset. Returns an empty string when credentials are
        // missing.
        return hasCredentials() ? Base64.encodeToString(
                ("CLIENT::" + user.username + ":" + Constants.getAppId() + ":" + user.token).getBytes(),
                Base64.NO_WRAP) : "";
    }

    public String getInstallable() {
        return installable;
    }

    public String getFormSolution() {
        return formSolution;
    }

    public String getUserAgent() {
        return userAgent;
    }

    public boolean isPushEnabled() {
        return pushEnabled;
    }

    public void setPushEnabled(boolean pushEnabled) {
        this.pushEnabled = pushEnabled;
    }

}
