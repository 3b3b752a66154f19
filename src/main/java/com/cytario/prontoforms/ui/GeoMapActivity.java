/*
 * Lets the user choose one map location and hand it back to the caller. A caller builds the launch
 * intent with makeIntent and reads the outcome with getResultCoordinates. The map loads
 * asynchronously, and onMapReady places a marker at the starting coordinates. Each long press then
 * moves that single marker. The marker field is the shared state read both when saving instance
 * state and when the done action builds the result. When isInMemory holds, the form timeout is
 * stopped while this screen is in front and restarted on pause.
 */
package com.cytario.prontoforms.ui;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import androidx.appcompat.widget.Toolbar;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.cytario.prontoforms.Coordinates;
import com.cytario.prontoforms.R;
import com.cytario.prontoforms.common.extensions.ActivityExtensionsKt;
import com.cytario.prontoforms.utils.PermissionUtils;

public class GeoMapActivity extends BaseActivity implements OnMapReadyCallback {

    /**
     * The same key names the launch extra, the saved-state entry and the result extra.
     */
    private static final String EXTRA_COORDINATES = "prontoforms.intent.extra.COORDINATES";

    private Marker mMarker;
    private Coordinates mInitialCoordinates;

    public static Intent makeIntent(Context context, Coordinates initialCoordinates) {

        Intent i = new Intent(context, GeoMapActivity.class);

        if (initialCoordinates != null) {

            i.putExtra(EXTRA_COORDINATES, initialCoordinates);
        }

        return i;
    }

    /**
     * The done action attaches an intent only when the marker differs from the launch coordinates,
     * so a RESULT_OK result may carry no data.
     */
    public static Coordinates getResultCoordinates(Intent data) {

        return data.getParcelableExtra(EXTRA_COORDINATES);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        getLifecycle().addObserver(new PasscodeProtectedLifecycleObserver(this));

        setContentView(R.layout.activity_geo_map);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map)).getMapAsync(this);

        // Saved state replaces the launch value with the marker position at save time. If no
        // marker existed when the state was saved, the bundle holds no entry and this becomes
        // null.
        mInitialCoordinates = getIntent().getParcelableExtra(EXTRA_COORDINATES);

        if (savedInstanceState != null) {

            mInitialCoordinates = savedInstanceState.getParcelable(EXTRA_COORDINATES);
        }
    }

    @Override
    protected void onResume() {

        // Stop the form timeout while the map is showing.

        if (ActivityExtensionsKt.isInMemory(this)) {

            FormTimeoutHelper.getInstance().stop();
        }

        super.onResume();
    }

    @Override
    protected void onPause() {

        if (ActivityExtensionsKt.isInMemory(this)) {

            // Restart the form timeout
            FormTimeoutHelper.getInstance().start(this, ActivityExtensionsKt.getInMemoryTimeout(this));
        }

        super.onPause();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {

        if (mMarker != null) {

            outState.putParcelable(EXTRA_COORDINATES, getMarkerCoordinates());
        }

        super.onSaveInstanceState(outState);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        super.onCreateOptionsMenu(menu);

        final MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.geo_map, menu);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        final int itemId = item.getItemId();

        if (itemId == R.id.action_done) {

            Intent intent = null;

            if (mMarker != null) {

                // The comparison uses the launch coordinates, not restored ones. If the screen was
                // launched at (1, 2) and the marker is still at (1, 2), no intent is returned.
                Coordinates coordinates = getIntent().getParcelableExtra(EXTRA_COORDINATES);
                Coordinates markerCoordinates = getMarkerCoordinates();

                if (!markerCoordinates.equals(coordinates)) {

                    intent = new Intent();
                    intent.putExtra(EXTRA_COORDINATES, markerCoordinates);
                }
            }

            setResult(RESULT_OK, intent);
            finish();

            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {

        if (PermissionUtils.hasPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)) {

            googleMap.setMyLocationEnabled(true);

            // Returning true when the permission has since been revoked consumes the click, so the
            // map skips its default move to the user's location. Returning false lets that default
            // run.
            googleMap.setOnMyLocationButtonClickListener(() ->
                    !PermissionUtils.hasPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
            );
        }

        // The camera does not follow a long press; only the marker moves.
        googleMap.setOnMapLongClickListener(latLng -> setMarkerAtPosition(googleMap, latLng));

        if (mInitialCoordinates != null) {

            LatLng latLng = new LatLng(mInitialCoordinates.latitude, mInitialCoordinates.longitude);

            setMarkerAtPosition(googleMap, latLng);

            // Zoom level 15 is applied only when starting from given coordinates.
            googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 15));
        }
    }

    private void setMarkerAtPosition(GoogleMap googleMap, LatLng latLng) {

        // Removing the old marker first keeps at most one marker on the map.
        if (mMarker != null) {

            mMarker.remove();
        }

        final MarkerOptions options = new MarkerOptions();
        options.position(latLng);

        mMarker = googleMap.addMarker(options);
    }

    private Coordinates getMarkerCoordinates() {

        // Requires a non-null marker; both callers check for one before calling.
        return new Coordinates(mMarker.getPosition().latitude, mMarker.getPosition().longitude);
    }
}
