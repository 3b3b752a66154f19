package com.cytario.prontoforms.ui;

import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import com.cytario.forms.DataRecordMetadata;
import com.cytario.prontoforms.R;
import com.cytario.prontoforms.api.models.datarecords.Coordinates;
import com.cytario.prontoforms.common.utils.LangUtils;
import com.cytario.prontoforms.data.DataRecordsTable;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * Inbox records that carry dispatch coordinates, as map markers; a marker's info window opens the
 * record.
 */
public class InboxMapFragment extends TagFragment {

    private GoogleMap mMap;
    private Cursor mCursor;

    public static InboxMapFragment newInstance(String filter, ArrayList<String> filterTags) {
        InboxMapFragment fragment = new InboxMapFragment();
        if (!LangUtils.isEmpty(filter) || !filterTags.isEmpty()) {
            Bundle args = new Bundle();
            args.putString(ARG_FILTER, filter);
            args.putStringArrayList(ARG_TAGS, filterTags);
            fragment.setArguments(args);
        }
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_inbox_map, container, false);
        SupportMapFragment mapFragment = SupportMapFragment.newInstance();
        getChildFragmentManager().beginTransaction().replace(R.id.map, mapFragment).commit();
        mapFragment.getMapAsync(map -> {
            mMap = map;
            mMap.setOnInfoWindowClickListener(this::openRecord);
            showMarkers();
        });
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        LoaderManager.getInstance(this).initLoader(0, null, this);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        StringBuilder where = new StringBuilder("_has_dispatch_metadata_coordinates = 1");
        List<String> params = new ArrayList<>();
        if (!mFilterTags.isEmpty()) {
            where.append(" AND ").append(DataRecordsTable.getInboxTagsWhereClause(mFilterTags.size()));
            params.addAll(mFilterTags);
        }
        if (getFilter() != null) {
            where.append(" AND _name LIKE ? ");
            params.add("%" + getFilter() + "%");
        }
        return new CursorLoader(getActivity(), DataRecordsTable.CONTENT_INBOX_URI, null,
                where.toString(), params.toArray(new String[0]), "_name" + SQL_SORT);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        mCursor = data;
        showMarkers();
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        mCursor = null;
    }

    @Override
    protected void onTagChanged() {
        LoaderManager.getInstance(this).restartLoader(0, null, this);
    }

    @Override
    protected void onFilterChanged() {
        LoaderManager.getInstance(this).restartLoader(0, null, this);
    }

    private void showMarkers() {
        if (mMap == null || mCursor == null) {
            return;
        }
        mMap.clear();
        LatLngBounds.Builder bounds = new LatLngBounds.Builder();
        int count = 0;
        for (mCursor.moveToPosition(-1); mCursor.moveToNext(); ) {
            DataRecordMetadata metadata = DataRecordsTable.parse(mCursor);
            Coordinates coordinates = metadata.getDispatchMetadata() == null ? null
                    : metadata.getDispatchMetadata().getCoordinates();
            if (coordinates == null) {
                continue;
            }
            LatLng position = new LatLng(coordinates.getLatitude(), coordinates.getLongitude());
            Marker marker = mMap.addMarker(new MarkerOptions().position(position).title(metadata.getName()));
            if (marker != null) {
                marker.setTag(metadata);
            }
            bounds.include(position);
            count++;
        }
        if (count > 0) {
            LatLngBounds latLngBounds = bounds.build();
            try {
                mMap.moveCamera(CameraUpdateFactory.newLatLngBounds(latLngBounds, PixelUtil.dpToPx(48)));
            } catch (IllegalStateException e) {
                // Map view has no size yet; move the camera once the map has been laid out and loaded.
                mMap.setOnMapLoadedCallback(() -> mMap.moveCamera(
                        CameraUpdateFactory.newLatLngBounds(latLngBounds, PixelUtil.dpToPx(48))));
            }
        }
    }

    private void openRecord(Marker marker) {
        DataRecordMetadata metadata = (DataRecordMetadata) marker.getTag();
        if (metadata != null) {
            startActivity(FormActivity.makeDataRecordIntent(getActivity(), metadata.getId(), metadata.isInMemory()));
        }
    }
}
