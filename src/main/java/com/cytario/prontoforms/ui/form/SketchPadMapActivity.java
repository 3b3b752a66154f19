/*
 * Attaches a map fragment, or reuses one restored after recreation, and waits for onMapReady to
 * store the map. Until then the use-map button does nothing. saveSnapshot reads the camera centre
 * and then asks for a snapshot asynchronously. The callback writes the bitmap to the intent's file
 * path, resized when a maximum size was given, and finishes with the path and centre. Back returns
 * the same path with RESULT_CANCELED.
 */
package com.cytario.prontoforms.ui.form;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.widget.Toolbar;

import com.cytario.forms.manage.EncryptionManager;
import com.cytario.prontoforms.Coordinates;
import com.cytario.prontoforms.R;
import com.cytario.prontoforms.common.extensions.ActivityExtensionsKt;
import com.cytario.prontoforms.inmemoryhelpers.IOHelper;
import com.cytario.prontoforms.ui.BaseActivity;
import com.cytario.prontoforms.ui.PasscodeProtectedLifecycleObserver;
import com.cytario.prontoforms.utils.ImageUtil;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;

/**
 * Shows a map; "use map" saves a snapshot of the visible map as the background image of a
 * sketch and returns its file with the map centre.
 */
public class SketchPadMapActivity extends BaseActivity implements OnMapReadyCallback {

    private static final String EXTRA_FILEPATH = "prontoforms.intent.extra.FILEPATH";
    private static final String EXTRA_PHOTO_SIZE = "prontoforms.intent.extra.PHOTO_SIZE";
    private static final String EXTRA_COORDINATES = "prontoforms.intent.extra.COORDINATES";

    /**
     * Null until onMapReady runs; saveSnapshot returns early while it is null.
     */
    private GoogleMap mMap;

    /**
     * @param maxPhotoSize the longest side of the saved image in pixels; zero or less keeps the
     *                     map's size.
     */
    public static Intent makeIntent(Context context, String filepath, int maxPhotoSize) {
        Intent intent = new Intent(context, SketchPadMapActivity.class);
        intent.putExtra(EXTRA_FILEPATH, filepath);
        intent.putExtra(EXTRA_PHOTO_SIZE, maxPhotoSize);
        return intent;
    }

    public static String getResultFilepath(Intent data) {
        return data != null ? data.getStringExtra(EXTRA_FILEPATH) : null;
    }

    public static Coordinates getCoordinates(Intent data) {
        return data != null ? data.getParcelableExtra(EXTRA_COORDINATES) : null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getLifecycle().addObserver(new PasscodeProtectedLifecycleObserver(this));
        setContentView(R.layout.activity_sketch_pad_map);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // The lookup by container id finds a map fragment restored after recreation, so a second
        // one is not added.
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map_container);
        if (mapFragment == null) {
            mapFragment = SupportMapFragment.newInstance();
            getSupportFragmentManager().beginTransaction().add(R.id.map_container, mapFragment).commit();
        }
        mapFragment.getMapAsync(this);

        findViewById(R.id.button_use_map).setOnClickListener(v -> saveSnapshot());
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;
    }

    /**
     * A cancel still names the file, so the caller can delete the empty attachment.
     */
    @Override
    public void onBackPressed() {
        Intent result = new Intent();
        result.putExtra(EXTRA_FILEPATH, getIntent().getStringExtra(EXTRA_FILEPATH));
        setResult(RESULT_CANCELED, result);
        super.onBackPressed();
    }

    private void saveSnapshot() {
        if (mMap == null) {
            return;
        }
        // The centre is read before the asynchronous snapshot, so the coordinates match the
        // captured view even if the camera moves before the callback.
        final LatLng target = mMap.getCameraPosition().target;
        mMap.snapshot(bitmap -> {
            // No file is written when there is no bitmap or the activity is already finishing, for
            // example after back was pressed during the snapshot.
            if (bitmap == null || isFinishing()) {
                return;
            }
            String filepath = getIntent().getStringExtra(EXTRA_FILEPATH);
            // A missing extra reads as 0, which keeps the map's own size.
            int maxSize = getIntent().getIntExtra(EXTRA_PHOTO_SIZE, 0);
            // Writes go through an IOHelper that follows the activity's in-memory mode.
            IOHelper ioHelper = new IOHelper(ActivityExtensionsKt.isInMemory(this));
            if (maxSize > 0) {
                ImageUtil.resizeAndSaveBitmap(bitmap, filepath, maxSize, ioHelper);
            } else {
                // Without a size limit the full map-sized bitmap is written through
                // EncryptionManager.
                EncryptionManager.getInstance().compressBitmap(bitmap, filepath, 100, ioHelper);
            }
            Intent result = new Intent();
            result.putExtra(EXTRA_FILEPATH, filepath);
            // The result carries the map centre as latitude and longitude Coordinates.
            result.putExtra(EXTRA_COORDINATES, new Coordinates(target.latitude, target.longitude));
            setResult(RESULT_OK, result);
            finish();
        });
    }
}
