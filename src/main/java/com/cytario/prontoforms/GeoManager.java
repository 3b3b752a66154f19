/*
 * Keeps the latest device location from the fused location provider and uses it to answer
 * geolocation questions. init creates the single instance; startListening connects a Google API
 * client, and once it is connected, high-accuracy updates are requested each minute. requestUpdate
 * answers a question at once when the stored fix is under five minutes old, otherwise queues it
 * until the next update, stopListening or a five-second timeout, whichever comes first. Every
 * answer goes through updateQuestion, which hands the current valid fix, possibly null, and the
 * location-enabled state to the question's GeoAnswerProvider.
 */
package com.cytario.prontoforms;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;

import androidx.core.location.LocationManagerCompat;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.cytario.forms.QuestionWrapper;
import com.cytario.prontoforms.common.utils.LogUtils;
import com.cytario.prontoforms.form.GeoAnswerProvider;
import com.cytario.prontoforms.utils.PermissionUtils;
import com.cytario.prontoforms.utils.StringUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.slf4j.event.Level;

public class GeoManager implements GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener {

    /**
     * The maximum age of a location that counts as a current location.
     */
    private static final long CURRENT_FIX_MAX_ELAPSED_MILLISECONDS =
            minutesToMilliseconds(2);

    /**
     * The maximum age of a location that can be set as an answer.
     */
    private static final long VALID_FIX_MAX_ELAPSED_MILLISECONDS =
            minutesToMilliseconds(5);


    /**
     * How long a queued question waits for a fix before it is answered with whatever valid
     * location exists, possibly none.
     */
    private static final long GEO_ANSWER_UPDATE_MAX_TIMEOUT = TimeUnit.SECONDS.toMillis(5);

    private static final long LOCATION_UPDATE_INTERVAL = TimeUnit.MINUTES.toMillis(1);


    /**
     * Set by init; getInstance returns null until init has run, and a later init replaces the
     * instance.
     */
    private static GeoManager instance;
    private final FusedLocationProviderClient mFusedLocationClient;
    private final LocationCallback mLocationCallback;

    private final Context context;
    /**
     * Questions waiting for a fix; membership here is what isWaiting reports.
     */
    private final List<QuestionWrapper> mQuestions = new ArrayList<>();
    private GoogleApiClient mGoogleApiClient;
    private LocationManager manager;
    private Location mLocation;


    public static void init(Context context) {
        instance = new GeoManager(context);
    }

    public static GeoManager getInstance() {
        return instance;
    }

    private GeoManager(Context context) {
        this.context = context;
        mFusedLocationClient = LocationServices.getFusedLocationProviderClient(context);
        mLocationCallback = new LocationCallback() {
            @Override
            public void onLocationResult(LocationResult locationResult) {
                // Each update replaces the stored fix and then answers every waiting question with
                // it.
                GeoManager.this.mLocation = locationResult.getLastLocation();
                removeAllQuestions();
            }
        };
    }

    private boolean supportsLocationServices() {
	    // If the location mode setting cannot be read, a warning is logged and the mode stays off,
	    // so the API client is not connected.
	    int locationMode = Settings.Secure.LOCATION_MODE_OFF;
	    try {
		    locationMode = Settings.Secure.getInt(context.getContentResolver(), Settings.Secure.LOCATION_MODE);
	    } catch (Settings.SettingNotFoundException e) {
		    LogUtils.log(GeoManager.class, Level.WARN, "Can't access location mode setting", e);
	    }
	    return locationMode != Settings.Secure.LOCATION_MODE_OFF;
    }

	@SuppressWarnings("WeakerAccess")
    public void startListening() {
        // The client is built once and reused; connect is skipped while it is already connected or
        // connecting.
        if (mGoogleApiClient == null) {
            GoogleApiClient.Builder googleAPIBuilder = new GoogleApiClient.Builder(context);
            googleAPIBuilder.addConnectionCallbacks(this);
            googleAPIBuilder.addOnConnectionFailedListener(this);
            googleAPIBuilder.addApi(LocationServices.API);
            mGoogleApiClient = googleAPIBuilder.build();
        }
	    if (supportsLocationServices()) {
		    if (!mGoogleApiClient.isConnected() && !mGoogleApiClient.isConnecting()) {
			    mGoogleApiClient.connect();
		    }
	    }
    }

	@SuppressWarnings("WeakerAccess")
    public void stopListening() {
        if (mGoogleApiClient != null) {
            if (mGoogleApiClient.isConnected()) {
                // Updates are removed only while connected; waiting questions are then answered
                // from the stored fix, which is null if it has expired.
                mFusedLocationClient.removeLocationUpdates(mLocationCallback);
            }
            mGoogleApiClient.disconnect();
            removeAllQuestions();
        }
    }

    public boolean isWaiting(QuestionWrapper question) {
        return (mQuestions.contains(question));
    }

    public void removeAllQuestions() {
        Iterator<QuestionWrapper> iterator = mQuestions.iterator();
        while (iterator.hasNext()) {
            QuestionWrapper next = iterator.next();

            // Removing before updating means isWaiting is already false for the question when its
            // provider is set.
            iterator.remove();

            updateQuestion(next);
        }
    }

    public void requestUpdate(final QuestionWrapper question) {
        // A question that is already waiting is ignored, so repeated requests do not arm extra
        // timeouts.
        if (!isWaiting(question)) {
            if (getValidLocation() != null) {
                updateQuestion(question);
            } else {
                mQuestions.add(question);

                Handler handler = new Handler(Looper.getMainLooper());
                // The timeout answers the question only if it is still waiting, since a location
                // update or stopListening may have answered it first.
                handler.postDelayed(() -> {
                    if (isWaiting(question)) {
                        mQuestions.remove(question);
                        updateQuestion(question);
                    }
                }, GEO_ANSWER_UPDATE_MAX_TIMEOUT);

                // Listeners are notified after the question is queued, so they see isWaiting
                // return true.
                question.notifyListeners();
            }
        }
    }

    public Location getValidLocation() {
        return isLocationValid(mLocation) ? mLocation : null;
    }

    private void updateQuestion(QuestionWrapper questionWrapper) {
        Location location = getValidLocation();

        // Any question passed here must use a GeoAnswerProvider, or the cast throws.
        GeoAnswerProvider provider = ((GeoAnswerProvider) questionWrapper.getAnswerProvider());
        provider.setLocation(location, context);
        provider.setGpsEnabled(isDeviceGPSEnabled());
    }

    /**
     * Returns true if the location has a fix more recent that CURRENT_FIX_MAX_ELAPSED_MILLISECONDS.
     */
    public static boolean isLocationCurrent(Location location) {
        if (location == null) {
            return false;
        }

        // Example: a fix 90 seconds old gives 90000 < 120000, so it is current; at 2 minutes or
        // more it is not.
        return System.currentTimeMillis() - location.getTime() < CURRENT_FIX_MAX_ELAPSED_MILLISECONDS;
    }

    /**
     * Returns true if the location has a fix more recent that VALID_FIX_MAX_ELAPSED_MILLISECONDS.
     */
    public static boolean isLocationValid(Location location) {
        if (location == null) {
            return false;
        }

        // A fix 4 minutes old passes (240000 < 300000); at 6 minutes it fails and getValidLocation
        // returns null.
        return System.currentTimeMillis() - location.getTime() < VALID_FIX_MAX_ELAPSED_MILLISECONDS;
    }

    /**
     * Converts minutes to milliseconds.
     */
    private static long minutesToMilliseconds(long minutes) {
        // For example, 2 minutes gives 2 * 60 * 1000 = 120000.
        return minutes * 60 * 1000;
    }

    public boolean isDeviceGPSEnabled() {

        if (manager == null) {
            // Looked up once and cached; the result reflects whether location is enabled on the
            // device as a whole.
            manager = ((LocationManager) context.getSystemService(Context.LOCATION_SERVICE));
        }

        return manager != null && LocationManagerCompat.isLocationEnabled(manager);
    }

    // Tries to resolve the latitude and longitude to a address. Geocoder is  synchronous one and so this must
    // be done in threads or asynch tasks
    public static String getFormattedAddress(Context ctx, double latitude, double longitude) {
        String result = null;
        if (Geocoder.isPresent()) {

            Geocoder geoCoder = new Geocoder(ctx);

            try {
                List<Address> list = geoCoder.getFromLocation(latitude, longitude, 1);

                if (list != null && list.size() > 0) {
                    Address address = list.get(0);

                    if (address.getMaxAddressLineIndex() < 0) {
                        return null;
                    }

                    String[] addressFields = new String[address.getMaxAddressLineIndex() + 1];

                    for (int i = 0; i < addressFields.length; i++) {
                        addressFields[i] = address.getAddressLine(i);
                    }

                    result = StringUtil.join(addressFields, ", ");
                }
            } catch (IOException e) {
                LogUtils.log(GeoManager.class, Level.WARN, "Can't get address from geocoder", e);
            }
        }
        return result;
    }

    @Override
    @SuppressLint("MissingPermission")
    public void onConnected(Bundle connectionHint) {

	    LogUtils.log(GeoManager.class, Level.INFO, "GeoManager Google API client connected.");

        LocationRequest request = new LocationRequest();
        request.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        request.setInterval(LOCATION_UPDATE_INTERVAL);

        // Without fine location permission no updates are requested, so queued questions resolve
        // only through the timeout.
        if (PermissionUtils.hasPermission(context, Manifest.permission.ACCESS_FINE_LOCATION)) {
            mFusedLocationClient.requestLocationUpdates(request, mLocationCallback, null);
        }
    }

    @Override
    public void onConnectionSuspended(int i) {
	    LogUtils.log(GeoManager.class, Level.INFO, "GeoManager Google API client suspended.");
    }


    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
	    LogUtils.log(GeoManager.class, Level.WARN, "GeoManager Google API client failed to connect.");
    }

}
