/*
 * Shows a data source as a table: a horizontal header list above a vertical list of rows, where
 * each row is its own horizontal RecyclerView kept scrolled in step with the header. Loading runs
 * as a chain. Headers either come from a loader or, in lookup mode (when lookup metadata was
 * passed), are built locally. updateHeaders stores them in mParams and calls loadValues, which for
 * a lookup with preselected ids first finds the selected row's position and then starts the values
 * loader. Sort, filter and relative-position changes edit mParams and restart the values loader.
 * Pinch gestures scale single columns through mScaleFactors, which the header and row adapters
 * share.
 */
package com.cytario.prontoforms.ui;

import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.maps.model.LatLng;
import com.cytario.forms.LookupMetadata;
import com.cytario.prontoforms.DataSourceQueryParams;
import com.cytario.prontoforms.R;
import com.cytario.prontoforms.utils.CursorUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DataSourceViewerFragment extends Fragment
        implements
        DataSourceValuesAdapter.OnRowScrollListener,
        DataSourceViewerActivity.OnRelativePositionChangeListener,
        DataSourceHeadersAdapter.OnOrderChangeListener,
        DataSourceViewerActivity.OnFiltersChangeListener,
        LoaderManager.LoaderCallbacks<Cursor> {
    /**
     * Bundle keys; newInstance writes them and onCreateView and onActivityCreated read them back.
     */
    private static final String ARGUMENTS_DATA_SOURCE_ID = "arguments_data_source_id";
    private static final String ARGUMENTS_LOCATION_RELATED = "arguments_location_related";
    private static final String ARGUMENTS_SELECTED_ITEM_IDS = "arguments_selected_item_ids";
    private static final String ARGUMENTS_METADATA = "arguments_metadata";
    private static final String ARGUMENTS_MULTI_SELECT = "arguments_multi_select";
    private static final String STATE_QUERY_PARAMS = "state_query_params";

    /**
     * Loader ids within this fragment's LoaderManager; each id is bound to one kind of callback.
     */
    public static final int LOADER_ID_HEADERS = 0;
    public static final int LOADER_ID_VALUES = 1;
    public static final int LOADER_ID_SELECTED_POSITION = 2;

    private RecyclerView mHeaderView;
    private LimitedRecyclerView mValuesView;
    private FrameLayout mProgressBar;

    private DataSourceHeadersAdapter mDataSourceHeaderAdapter;
    private DataSourceValuesAdapter mDataSourceValuesAdapter;

    private OnItemSelectedListener mOnItemSelectedListener;
    private DataSourceRelativePositionProvider mPositionProvider;

    /**
     * Per-column width multiplier keyed by header identifier; a missing key means the column is
     * unscaled. The same map instance is handed to the header adapter and to every row adapter.
     */
    private Map<String, Float> mScaleFactors = new HashMap<>();

    private DataSourceQueryParams mParams;
    /**
     * mOffset and mPosition record the header's first visible column and its left edge relative to
     * the padding; newly attached rows are scrolled to match them.
     */
    private int mOffset;
    private int mPosition;
    /**
     * Re-entry guard: scrollBy calls made inside onScrolled can fire scroll callbacks that lead
     * back into onScrolled.
     */
    private boolean mScrolling;

    private LookupMetadata mLookupMetadata;
    private boolean mMultiSelect;

    private List<String> mSelectedIds;
    /**
     * Row to scroll to once values arrive; it stays 0 unless the selected-position loader reports
     * a position.
     */
    private int mSelectedPosition;

    /**
     * Used only outside lookup mode; lookup headers are built by createLookupDataSourceHeaders
     * instead.
     */
    private class HeadersLoaderCallback implements LoaderManager.LoaderCallbacks<List<DataSourceHeader>> {
        public HeadersLoaderCallback() {
        }

        @Override
        public Loader<List<DataSourceHeader>> onCreateLoader(int i, Bundle bundle) {
            // Reads mParams, so onCreateView must have created mParams before onActivityCreated
            // starts this loader.
            return new DataSourceHeadersLoader(getActivity(), mParams.getDataSourceId());
        }

        @Override
        public void onLoadFinished(Loader<List<DataSourceHeader>> loader, List<DataSourceHeader> dataSourceHeaders) {
            updateHeaders(dataSourceHeaders);
        }

        @Override
        public void onLoaderReset(Loader<List<DataSourceHeader>> loader) {
        }
    }

    /**
     * Callbacks for obtaining the rows
     */
    private class ValuesLoaderCallback implements LoaderManager.LoaderCallbacks<Cursor> {
        @Override
        public Loader<Cursor> onCreateLoader(int id, Bundle args) {
            // The progress bar is shown whenever a values load starts and is hidden again in
            // updateUI.
            mProgressBar.setVisibility(View.VISIBLE);
            return new DataSourceValuesLoader(getActivity(), mParams, mLookupMetadata);
        }

        @Override
        public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
            // The cast holds because onCreateLoader always returns a DataSourceValuesLoader; its
            // missing column lets updateUI choose an error message.
            DataSourceValuesLoader valuesLoader = (DataSourceValuesLoader) loader;
            updateUI(data, valuesLoader.getMissingColumn());
        }

        @Override
        public void onLoaderReset(Loader<Cursor> loader) {
            // Nothing to do here...
        }
    }

    /**
     * Metadata and the multi-select flag are stored only when metadata is non-null. Without the
     * metadata key the fragment is not in lookup mode, and multi-select reads back as false.
     */
    public static DataSourceViewerFragment newInstance(String dataSourceId, boolean locationRelated, ArrayList<String> selectedItemIds, LookupMetadata metadata, boolean multiSelect) {
        DataSourceViewerFragment fragment = new DataSourceViewerFragment();
        Bundle arguments = new Bundle();
        arguments.putString(ARGUMENTS_DATA_SOURCE_ID, dataSourceId);
        arguments.putBoolean(ARGUMENTS_LOCATION_RELATED, locationRelated);
        arguments.putSerializable(ARGUMENTS_SELECTED_ITEM_IDS, selectedItemIds);
        if (metadata != null) {
            arguments.putSerializable(ARGUMENTS_METADATA, metadata);
            arguments.putBoolean(ARGUMENTS_MULTI_SELECT, multiSelect);
        }

        fragment.setArguments(arguments);
        return fragment;
    }

    /**
     * There are three cases: the distance column in a lookup gets its fixed width; a lookup
     * column, or any column when the distance column is hidden, fills the screen; all other
     * columns use the standard cell width.
     */
    public static int calculateColumnWidth(Context context, Float scaleFactor, boolean hideDistanceHeader, boolean lookup, boolean isDistanceHeader) {
        Resources resources = context.getResources();
        int width;
        if (isDistanceHeader && lookup) {
            width = resources.getDimensionPixelOffset(R.dimen.data_source_viewer_distance_width);
        } else if (hideDistanceHeader || lookup) {
            int checkboxWidth = resources.getDimensionPixelSize(R.dimen.data_source_viewer_checkbox_width);
            int checkboxMargin = resources.getDimensionPixelSize(R.dimen.data_source_viewer_checkbox_margin);
            int distanceWidth = hideDistanceHeader ? 0 : resources.getDimensionPixelOffset(R.dimen.data_source_viewer_distance_width);
            // Example: a 1080 px display, a 48 px checkbox, 8 px margins and a hidden distance
            // column give 1080 - 48 - 16 - 0 = 1016 px.
            width = resources.getDisplayMetrics().widthPixels - checkboxWidth - (2 * checkboxMargin) - distanceWidth;
        } else {
            width = resources.getDimensionPixelSize(R.dimen.data_source_viewer_cell_width);
        }

        if (scaleFactor != null) {
            // The int cast truncates, so 200 px at factor 1.33 becomes 266 px.
            width = (int) (width * scaleFactor);
        }

        // The 48 dp floor keeps a column wide enough to see, however far a pinch shrinks it.
        return Math.max(PixelUtil.dpToPx(48), width);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_data_source_viewer, container, false);

        // isLookup() depends on mLookupMetadata, so it must be read before the adapters below are
        // created.
        mLookupMetadata = (LookupMetadata) getArguments().getSerializable(ARGUMENTS_METADATA);
        mMultiSelect = getArguments().getBoolean(ARGUMENTS_MULTI_SELECT, false);

        mHeaderView = view.findViewById(R.id.header);
        LinearLayoutManager headerLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
        mHeaderView.setLayoutManager(headerLayoutManager);

        DataSourceViewerActivity activity = (DataSourceViewerActivity) getActivity();
        mDataSourceHeaderAdapter = new DataSourceHeadersAdapter(this, activity, isLookup());
        mHeaderView.setAdapter(mDataSourceHeaderAdapter);

        mValuesView = view.findViewById(R.id.values);
        LinearLayoutManager valuesLayoutManager = new LinearLayoutManager(getActivity());
        mValuesView.setLayoutManager(valuesLayoutManager);

        // On a fresh start the selection comes from the arguments; on re-creation the activity's
        // current selection is used, so later changes are kept.
        if (savedInstanceState == null) {
            mSelectedIds = (List<String>) getArguments().getSerializable(ARGUMENTS_SELECTED_ITEM_IDS);
        } else {
            mSelectedIds = activity.getSelectedRowIds();
        }

        // mOnItemSelectedListener is already set, because onAttach runs before onCreateView.
        mDataSourceValuesAdapter = new DataSourceValuesAdapter(mSelectedIds, this, mOnItemSelectedListener, isLookup() && !mMultiSelect, isLookup());
        mValuesView.setAdapter(mDataSourceValuesAdapter);
        mValuesView.addItemDecoration(new DividerItemDecoration(getActivity(), DividerItemDecoration.VERTICAL));
        // Passes the range that LimitedRecyclerView reports to the values adapter.
        mValuesView.setLimitChangeListener((first, last) -> mDataSourceValuesAdapter.updateRange(first, last));

        mProgressBar = view.findViewById(R.id.progress_bar);

        mHeaderView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                View firstVisibleView = recyclerView.getChildAt(0);
                // Example: a first visible column with left edge 10 and left padding 16 gives
                // mOffset -6, meaning that column is 6 px off screen.
                mOffset = firstVisibleView != null
                        ? firstVisibleView.getLeft() - recyclerView.getPaddingLeft()
                        : 0;
                mPosition = ((LinearLayoutManager) recyclerView.getLayoutManager()).findFirstVisibleItemPosition();
                // Passes the header's horizontal scroll on to all visible rows.
                DataSourceViewerFragment.this.onScrolled(mHeaderView, dx);
            }
        });

        mValuesView.addOnChildAttachStateChangeListener(new RecyclerView.OnChildAttachStateChangeListener() {
            @Override
            public void onChildViewAttachedToWindow(@NonNull View view) {
                RecyclerView child = view.findViewById(R.id.data_source_row);
                LinearLayoutManager layoutManager = (LinearLayoutManager) child.getLayoutManager();
                // A row that scrolls into view would start at column 0; this lines it up with the
                // header.
                layoutManager.scrollToPositionWithOffset(mPosition, mOffset);

                // Rows attached after a pinch pick up the current scale factors here, because
                // changeHeaderWidth only reaches rows that were attached at the time.
                if (child.getAdapter() instanceof DataSourceRowAdapter) {
                    ((DataSourceRowAdapter) child.getAdapter()).setScaleFactors(mScaleFactors);
                    child.getAdapter().notifyDataSetChanged();
                }
            }

            @Override
            public void onChildViewDetachedFromWindow(@NonNull View view) {
            }
        });

        ((ScaleLinearLayout) view).setOnScaleListener(new ScaleGestureDetector.OnScaleGestureListener() {
            // The column chosen when the gesture starts; every scale step of that gesture resizes
            // it.
            private DataSourceHeader mScaleHeader;

            @Override
            public boolean onScaleBegin(ScaleGestureDetector detector) {
                if (mScaleHeader == null) {
                    // The gesture's focus X, in view pixels, is mapped to the column beneath it;
                    // this can be null if the focus lies past the last column.
                    mScaleHeader = getHeaderByOffset((int) detector.getFocusX());
                }

                return true;
            }

            @Override
            public void onScaleEnd(ScaleGestureDetector detector) {
                if (mScaleHeader != null) {
                    mScaleHeader = null;
                }
            }

            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                if (mScaleHeader != null) {
                    // ScaleGestureDetector gives a factor relative to the previous event, and
                    // changeHeaderWidth multiplies it into the stored factor.
                    changeHeaderWidth(mScaleHeader.getIdentifier(), detector.getScaleFactor());
                }

                return true;
            }
        });

        if (savedInstanceState == null) {
            // On a fresh start the params hold only the data source id; headers are added later by
            // updateHeaders.
            mParams = new DataSourceQueryParams(getArguments().getString(ARGUMENTS_DATA_SOURCE_ID));
        } else {
            mParams = savedInstanceState.getParcelable(STATE_QUERY_PARAMS);

            if (mParams != null) {
                // Restores sort, filters and headers from the saved params, so onActivityCreated
                // can go straight to loadValues without reloading headers.
                mDataSourceHeaderAdapter.setOrdering(mParams.getSortedColumn(), mParams.getSortedOrder());
                mDataSourceHeaderAdapter.setFilters(mParams.getFilters());
                mDataSourceHeaderAdapter.setHeaders(mParams.getHeaders());
            }
        }

        return view;
    }

    public void setSelectedRowIds(ArrayList<String> selectedRowIds) {
        mDataSourceValuesAdapter.setSelectedItemIds(selectedRowIds);
    }

    @Nullable
    private DataSourceHeader getHeaderByOffset(int offset) {
        int viewOffset = offset + computeHeaderViewScrollOffset();
        int columnWidth = getResources().getDimensionPixelSize(R.dimen.data_source_viewer_cell_width);
        int totalWidth = 0;

        List<DataSourceHeader> headers = mParams.getHeaders();
        for (DataSourceHeader header : headers) {
            Float scaleFactor = mScaleFactors.get(header.getIdentifier());

            if (scaleFactor != null) {
                totalWidth += (columnWidth * scaleFactor);
            } else {
                totalWidth += columnWidth;
            }

            if (totalWidth > viewOffset) {
                return header;
            }
        }

        return null;
    }

    /**
     * Gives the header's horizontal scroll in content pixels: the widths of the columns before
     * mPosition minus mOffset. Example: mPosition 2, two 200 px columns and mOffset -50 give 400 +
     * 50 = 450.
     */
    private int computeHeaderViewScrollOffset() {
        int scrolledX = 0;
        int columnWidth = getResources().getDimensionPixelSize(R.dimen.data_source_viewer_cell_width);

        for (int i = 0; i < mPosition; ++i) {
            DataSourceHeader header = mParams.getHeaders().get(i);
            Float scaleFactor = mScaleFactors.get(header.getIdentifier());

            if (scaleFactor != null) {
                scrolledX += (columnWidth * scaleFactor);
            } else {
                scrolledX += columnWidth;
            }
        }

        return scrolledX - mOffset;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // The host context must implement both interfaces, or these casts throw
        // ClassCastException.
        mPositionProvider = (DataSourceRelativePositionProvider) context;
        mOnItemSelectedListener = (OnItemSelectedListener) context;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // On a fresh start headers are obtained first and updateHeaders then calls loadValues; on
        // re-creation the headers are already in mParams.
        if (savedInstanceState == null) {
            if (isLookup()) {
                updateHeaders(createLookupDataSourceHeaders());
            } else {
                LoaderManager loaderManager = LoaderManager.getInstance(this);
                loaderManager.initLoader(LOADER_ID_HEADERS, null, new HeadersLoaderCallback());
            }
        } else {
            loadValues();
        }
    }

    private List<DataSourceHeader> createLookupDataSourceHeaders() {
        List<DataSourceHeader> headers = new ArrayList<>();

        // The display column's identifier is "C" followed by its index.
        DataSourceHeader header = new DataSourceHeader("C" + mLookupMetadata.getDisplayColumnIndex());
        headers.add(header);

        // A distance column is added only when both latitude and longitude column indexes are
        // present.
        if (mLookupMetadata.getLatitudeColumnIndex() != null && mLookupMetadata.getLongitudeColumnIndex() != null) {
            DataSourceHeader distanceHeader = new DataSourceHeader();
            distanceHeader.setIdentifier("distance");
            distanceHeader.setName("distance");
            distanceHeader.setDescription("distance");
            headers.add(distanceHeader);
        }

        return headers;
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx) {
        if (mScrolling) {
            return;
        }

        mScrolling = true;

        // Scrolls every attached row except the one that reported the scroll; rows attached later
        // are aligned in the attach listener.
        for (int i = 0; i < mValuesView.getChildCount(); i++) {
            RecyclerView view = mValuesView.getChildAt(i).findViewById(R.id.data_source_row);

            if (view != recyclerView) {
                view.scrollBy(dx, 0);
            }
        }

        // The header follows only when a row started the scroll, because the header already moved
        // itself.
        if (recyclerView != mHeaderView) {
            mHeaderView.scrollBy(dx, 0);
        }

        mScrolling = false;
    }

    @Override
    public void onRelativePositionChanged(LatLng relativePosition) {
        mParams.setRelativePosition(relativePosition);
        LoaderManager loaderManager = LoaderManager.getInstance(this);
        // The loader is restarted only if it already exists; before then, the first values load
        // will read the updated mParams anyway.
        if (loaderManager.getLoader(LOADER_ID_VALUES) != null) {
            loaderManager.restartLoader(LOADER_ID_VALUES, null, new ValuesLoaderCallback());
        }
    }

    @Override
    public void onOrderChanged(DataSourceHeader column, String order) {
        // Same pattern as onRelativePositionChanged: update the params, then restart an existing
        // values loader.
        mParams.setSortedColumn(column);
        mParams.setSortedOrder(order);

        LoaderManager loaderManager = LoaderManager.getInstance(this);
        if (loaderManager.getLoader(LOADER_ID_VALUES) != null) {
            loaderManager.restartLoader(LOADER_ID_VALUES, null, new ValuesLoaderCallback());
        }
    }

    @Override
    public void onFiltersChanged(Map<DataSourceHeader, String> filters) {
        // Same pattern: store the filters and reload values only if a values loader exists.
        mParams.setFilters(filters);

        LoaderManager loaderManager = LoaderManager.getInstance(this);
        if (loaderManager.getLoader(LOADER_ID_VALUES) != null) {
            loaderManager.restartLoader(LOADER_ID_VALUES, null, new ValuesLoaderCallback());
        }
    }

    /**
     * Factors build up over a gesture: a stored 1.2 and a step of 1.1 give 1.32. The header
     * adapter and every attached row are refreshed with the shared map.
     */
    public void changeHeaderWidth(String identifier, float scaleFactor) {
        Float currentScaleFactor = mScaleFactors.get(identifier);

        if (currentScaleFactor != null) {
            scaleFactor *= currentScaleFactor;
        }

        mScaleFactors.put(identifier, scaleFactor);
        mDataSourceHeaderAdapter.setScaleFactors(mScaleFactors);

        for (int i = 0; i < mValuesView.getChildCount(); i++) {
            RecyclerView child = mValuesView.getChildAt(i).findViewById(R.id.data_source_row);

            if (child.getAdapter() instanceof DataSourceRowAdapter) {
                ((DataSourceRowAdapter) child.getAdapter()).setScaleFactors(mScaleFactors);
                child.getAdapter().notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only the query params are saved; scale factors and scroll position are not.
        outState.putParcelable(STATE_QUERY_PARAMS, mParams);
    }

    @NonNull
    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle arguments) {
        String selectedId;

        if (mMultiSelect) {
            selectedId = Collections.max(mSelectedIds, (o1, o2) -> Integer.parseInt(o1) - Integer.parseInt(o2));
        } else {
            selectedId = mSelectedIds.get(0);
        }

        return new LookupSelectedPositionLoader(getContext(), mLookupMetadata, selectedId, mParams);
    }

    @Override
    public void onLoadFinished(@NonNull Loader<Cursor> loader, Cursor cursor) {
        // If the cursor is null or empty, mSelectedPosition keeps its earlier value.
        if (cursor != null && cursor.moveToFirst()) {
            mSelectedPosition = CursorUtils.getInt(cursor, "position");
        }

        LoaderManager loaderManager = LoaderManager.getInstance(this);
        // The values load starts whether or not a position was found.
        loaderManager.initLoader(LOADER_ID_VALUES, null, new ValuesLoaderCallback());
    }

    @Override
    public void onLoaderReset(@NonNull Loader<Cursor> loader) {
    }

    public void deselectAllItems() {
        mDataSourceValuesAdapter.deselectAllItems();
    }

    private void loadValues() {
        LoaderManager loaderManager = LoaderManager.getInstance(this);

        // The selected-position lookup runs only in lookup mode with a non-empty selection;
        // otherwise the values load starts at once.
        if (isLookup() && mSelectedIds != null && !mSelectedIds.isEmpty()) {
            loaderManager.initLoader(LOADER_ID_SELECTED_POSITION, null, this);
        } else {
            loaderManager.initLoader(LOADER_ID_VALUES, null, new ValuesLoaderCallback());
        }
    }

    private boolean isLookup() {
        return mLookupMetadata != null;
    }

    private void updateHeaders(List<DataSourceHeader> headers) {
        mParams.setHeaders(headers);
        mDataSourceHeaderAdapter.setHeaders(headers);

        // The relative position must be in mParams before loadValues, so that the first values
        // query can use it.
        if (getArguments().getBoolean(ARGUMENTS_LOCATION_RELATED, false) && mPositionProvider != null) {
            mParams.setRelativePosition(mPositionProvider.getRelativePosition());
        }

        loadValues();
    }

    private void updateUI(@Nullable Cursor data, @Nullable String missingColumn) {
        mProgressBar.setVisibility(View.GONE);

        // A null cursor means the load failed: the message names the missing column if one was
        // reported, otherwise the data source. A non-null empty cursor gets the no-result message.
        if (data == null || data.getCount() == 0) {
            String emptyMessage;

            if (data == null) {
                if (missingColumn != null) {
                    emptyMessage = getString(R.string.ErrorMessageLookupColumnMissing, missingColumn);
                } else {
                    emptyMessage = getString(R.string.ErrorMessageLookupFileMissing, mParams.getDataSourceId());
                }
            } else {
                emptyMessage = getString(R.string.LookupQuestionNoResult);
            }

            // getView() can be null once the view has been destroyed, so the empty view is touched
            // only while the view exists.
            if (getView() != null) {
                TextView emptyView = getView().findViewById(R.id.empty_view);
                emptyView.setVisibility(View.VISIBLE);
                emptyView.setText(emptyMessage);
            }
        } else {
            if (getView() != null) {
                View emptyMessage = getView().findViewById(R.id.empty_view);
                emptyMessage.setVisibility(View.GONE);
            }

            // Scrolls to the selected row found earlier; this is 0 when no selection was looked
            // up.
            mValuesView.scrollToPosition(mSelectedPosition);
        }

        // The adapter gets the cursor even when it is null or empty, so earlier rows are replaced.
        mDataSourceValuesAdapter.updateValues(data, mParams.getHeaders());
    }
}
