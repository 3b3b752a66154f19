/*
 * Hosts either a list fragment or a map fragment for one data source and keeps the state they
 * share: the selected row ids, the column filters and a relative position. In lookup mode, set by
 * the LookupMetadata extra, the chosen ids go back as the activity result, at once for single
 * select or through the Done action for multi-select. Without lookup metadata, selected rows can
 * be turned into drafts on a background thread. A dialog then lets the user open the last draft or
 * the draft list, and that choice is returned as RESULT_OPEN_DRAFT or RESULT_SHOW_DRAFTS.
 */
package com.cytario.prontoforms.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.cytario.forms.DataRecord;
import com.cytario.forms.DataRecordMetadata;
import com.cytario.forms.DataRecordWrapper;
import com.cytario.forms.DataSourceRow;
import com.cytario.forms.FormDefinitionMetadata;
import com.cytario.forms.LookupMetadata;
import com.cytario.forms.PageWrapper;
import com.cytario.forms.QuestionType;
import com.cytario.forms.QuestionWrapper;
import com.cytario.forms.manage.ApplicationStore;
import com.cytario.prontoforms.R;
import com.cytario.prontoforms.common.utils.LogUtils;
import com.cytario.prontoforms.form.LookupSingleSelectAnswerProvider;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;

import org.slf4j.event.Level;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Shows a data source as a grid or on a map. Browsing from the data sources tab it can create
 * drafts from the chosen rows; as a lookup it returns the chosen row id(s).
 */
public class DataSourceViewerActivity extends ScreenLockProtectedActivity implements
        DataSourceRelativePositionProvider, OnItemSelectedListener,
        DataSourceHeadersAdapter.OnFilterChangeListener, DraftCreatedDialogFragment.OpenDraftListener {

    public static final int RESULT_SHOW_DRAFTS = 1;
    public static final int RESULT_OPEN_DRAFT = 2;
    public static final String EXTRA_DATA_RECORD_ID = "extra_data_record_id";

    private static final String EXTRA_DATA_SOURCE_ID = "prontoforms.intent.extra.DATA_SOURCE_ID";
    private static final String EXTRA_LOOKUP_METADATA = "prontoforms.intent.extra.LOOKUP_METADATA";
    /**
     * One key carries the preselected ids into the activity and the chosen ids back out in the
     * result, so getSelectedRowIds reads both.
     */
    private static final String EXTRA_SELECTED_ROW_IDS = "prontoforms.intent.extra.SELECTED_ROW_IDS";
    private static final String EXTRA_MULTI_SELECT = "prontoforms.intent.extra.MULTI_SELECT";
    private static final String STATE_SELECTED_ROW_IDS = "prontoforms.selected_row_ids";
    private static final String STATE_MAP_SHOWN = "prontoforms.map_shown";

    /**
     * Implemented by a hosted fragment that wants relative position changes; setRelativePosition
     * checks the current container fragment for it.
     */
    public interface OnRelativePositionChangeListener {
        void onRelativePositionChanged(LatLng relativePosition);
    }

    public interface OnFiltersChangeListener {
        void onFiltersChanged(Map<DataSourceHeader, String> filters);
    }

    private String mDataSourceId;
    private LookupMetadata mLookupMetadata;
    private boolean mMultiSelect;
    private boolean mMapShown;
    private LatLng mRelativePosition;
    /**
     * Maps each column header to its non-empty filter text; headers with no filter are absent
     * rather than mapped to an empty string.
     */
    private final Map<DataSourceHeader, String> mFilters = new HashMap<>();
    /**
     * Keeps the selected rows in the order they were chosen; createSingleDraft relies on this
     * order to pick the most recent one.
     */
    private final Map<String, DataSourceRow> mSelectedRows = new LinkedHashMap<>();
    /**
     * Ids of the selected rows, kept apart from mSelectedRows because only ids come in through the
     * intent and survive state saving; it can hold ids whose rows this activity has not seen yet.
     */
    private ArrayList<String> mSelectedRowIds = new ArrayList<>();

    public static Intent makeIntent(Context context, String dataSourceId) {
        return new Intent(context, DataSourceViewerActivity.class).putExtra(EXTRA_DATA_SOURCE_ID, dataSourceId);
    }

    /**
     * For a single-select lookup the current answer, if any, becomes a one-element preselection; a
     * null current row gives an empty list.
     */
    public static Intent makeLookupIntent(Activity activity, LookupMetadata metadata, DataSourceRow current) {
        List<DataSourceRow> rows = new ArrayList<>();
        if (current != null) {
            rows.add(current);
        }
        return makeLookup(activity, metadata, rows, false);
    }

    public static Intent makeMultiSelectLookupIntent(Activity activity, LookupMetadata metadata, List<DataSourceRow> current) {
        return makeLookup(activity, metadata, current, true);
    }

    /**
     * Converts the rows to their ids because only the ids travel in the intent; a null list yields
     * an empty id list.
     */
    private static Intent makeLookup(Activity activity, LookupMetadata metadata, List<DataSourceRow> rows, boolean multiSelect) {
        ArrayList<String> ids = new ArrayList<>();
        if (rows != null) {
            for (DataSourceRow row : rows) {
                ids.add(row.getId());
            }
        }
        return makeIntent(activity, metadata.getDataSourceId())
                .putExtra(EXTRA_LOOKUP_METADATA, metadata)
                .putExtra(EXTRA_SELECTED_ROW_IDS, ids)
                .putExtra(EXTRA_MULTI_SELECT, multiSelect);
    }

    /**
     * Returns the first chosen id, or null when the result has no id list or an empty one.
     */
    public static String getSelectedRowId(Intent data) {
        List<String> ids = getSelectedRowIds(data);
        return ids == null || ids.isEmpty() ? null : ids.get(0);
    }

    public static List<String> getSelectedRowIds(Intent data) {
        return data.getStringArrayListExtra(EXTRA_SELECTED_ROW_IDS);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_data_source_viewer);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        mDataSourceId = getIntent().getStringExtra(EXTRA_DATA_SOURCE_ID);
        mLookupMetadata = (LookupMetadata) getIntent().getSerializableExtra(EXTRA_LOOKUP_METADATA);
        mMultiSelect = getIntent().getBooleanExtra(EXTRA_MULTI_SELECT, false);
        // Saved state wins over the intent, so a recreated activity keeps the user's changes
        // rather than the original preselection.
        ArrayList<String> ids = savedInstanceState != null
                ? savedInstanceState.getStringArrayList(STATE_SELECTED_ROW_IDS)
                : getIntent().getStringArrayListExtra(EXTRA_SELECTED_ROW_IDS);
        if (ids != null) {
            mSelectedRowIds = ids;
        }
        // On recreation the fragment manager restores the hosted fragment, so only the first
        // creation adds one; mMapShown is restored so the menu title matches.
        if (savedInstanceState == null) {
            showFragment();
        } else {
            mMapShown = savedInstanceState.getBoolean(STATE_MAP_SHOWN);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putStringArrayList(STATE_SELECTED_ROW_IDS, mSelectedRowIds);
        outState.putBoolean(STATE_MAP_SHOWN, mMapShown);
    }

    private void showFragment() {
        // The map fragment gets a copy of the selected ids, while the list fragment is handed the
        // activity's own list field and is told whether a relative position is set.
        Fragment fragment = mMapShown
                ? DataSourceViewerMapFragment.Companion.newInstance(mDataSourceId, new ArrayList<>(mSelectedRowIds), GoogleMap.MAP_TYPE_NORMAL, mLookupMetadata)
                : DataSourceViewerFragment.newInstance(mDataSourceId, mRelativePosition != null, mSelectedRowIds, mLookupMetadata, mMultiSelect);
        getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment).commit();
    }

    private boolean isLookup() {
        return mLookupMetadata != null;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.data_source_viewer, menu);
        menu.findItem(R.id.action_done).setVisible(isLookup() && mMultiSelect);
        // Done appears only for multi-select lookups, because single select returns on the first
        // tap; Create drafts appears only when browsing with at least one row selected.
        menu.findItem(R.id.action_create_drafts).setVisible(!isLookup() && !mSelectedRows.isEmpty());
        menu.findItem(R.id.action_map).setTitle(mMapShown ? R.string.data_source_show_list : R.string.data_source_show_map);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            finish();
        } else if (id == R.id.action_map) {
            mMapShown = !mMapShown;
            showFragment();
            invalidateOptionsMenu();
        } else if (id == R.id.action_done) {
            returnSelection();
        } else if (id == R.id.action_create_drafts) {
            createDrafts(new ArrayList<>(mSelectedRows.values()));
        } else {
            return super.onOptionsItemSelected(item);
        }
        return true;
    }

    private void returnSelection() {
        setResult(RESULT_OK, new Intent().putStringArrayListExtra(EXTRA_SELECTED_ROW_IDS, mSelectedRowIds));
        finish();
    }

    public List<String> getSelectedRowIds() {
        return mSelectedRowIds;
    }

    public Map<DataSourceHeader, String> getFilters() {
        return mFilters;
    }

    /**
     * In a single-select lookup the previous id is dropped first, and the contains check keeps
     * each id once. Example: selecting the row with id "7" in a single-select lookup clears the
     * list, adds "7" and returns it at once; in multi-select or browse mode the same tap only
     * refreshes the menu.
     */
    @Override
    public void onItemSelected(DataSourceRow row, boolean isSelected) {
        if (isSelected) {
            if (isLookup() && !mMultiSelect) {
                mSelectedRowIds.clear();
            }
            if (!mSelectedRowIds.contains(row.getId())) {
                mSelectedRowIds.add(row.getId());
            }
            mSelectedRows.put(row.getId(), row);
        } else {
            mSelectedRowIds.remove(row.getId());
            mSelectedRows.remove(row.getId());
        }
        if (isLookup() && !mMultiSelect && isSelected) {
            returnSelection();
        } else {
            invalidateOptionsMenu();
        }
    }

    @Override
    public void onFilterChanged(DataSourceHeader column, String filter) {
        // A null or empty filter removes the column's entry, so the map holds only active filters;
        // the same map object is then passed to the hosted fragment if it listens.
        if (filter == null || filter.isEmpty()) {
            mFilters.remove(column);
        } else {
            mFilters.put(column, filter);
        }
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.container);
        if (fragment instanceof OnFiltersChangeListener) {
            ((OnFiltersChangeListener) fragment).onFiltersChanged(mFilters);
        }
    }

    @Override
    public LatLng getRelativePosition() {
        return mRelativePosition;
    }

    @Override
    public void setRelativePosition(LatLng position) {
        // The position is stored first so that a fragment created later can read it through
        // getRelativePosition, and it is then pushed to the current fragment if that fragment
        // listens.
        mRelativePosition = position;
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.container);
        if (fragment instanceof OnRelativePositionChangeListener) {
            ((OnRelativePositionChangeListener) fragment).onRelativePositionChanged(position);
        }
    }

    /**
     * Creates one draft from the highlighted (selected) row.
     */
    public void createSingleDraft() {
        // Copies the values in insertion order and keeps only the last one, the row selected most
        // recently; with no selection nothing happens.
        List<DataSourceRow> rows = new ArrayList<>(mSelectedRows.values());
        if (!rows.isEmpty()) {
            createDrafts(rows.subList(rows.size() - 1, rows.size()));
        }
    }

    /**
     * One draft per row of the first form that uses this data source, with its lookup questions
     * on this data source answered with the row.
     */
    private void createDrafts(List<DataSourceRow> rows) {
        final Context context = getApplicationContext();
        // Loading forms and saving drafts run off the main thread; the result dialog is posted
        // back to it afterwards.
        new Thread(() -> {
            int count = 0;
            String lastId = null;
            try {
                List<FormDefinitionMetadata> forms = new DataSourceFormItemsLoader(context, mDataSourceId).loadInBackground();
                // Only the first form from the loader is used; when the loader yields none, no
                // draft is made and the dialog reports a count of 0 with a null draft id.
                if (forms != null && !forms.isEmpty()) {
                    ApplicationStore store = ApplicationStore.getInstance();
                    for (DataSourceRow row : rows) {
                        // Each row gets its own new record wrapper, so answers set for one row do
                        // not carry into the next draft.
                        DataRecordWrapper wrapper = store.createDataRecordWrapper(store.getFormModel(forms.get(0).getId()));
                        for (PageWrapper page : wrapper.getPages()) {
                            // Both lookup question types are answered the same way; selectRow
                            // skips questions bound to another data source.
                            for (QuestionWrapper question : page.getQuestions(QuestionType.LOOKUP_DROPDOWN)) {
                                selectRow(question, row);
                            }
                            for (QuestionWrapper question : page.getQuestions(QuestionType.LOOKUP_RADIOBUTTON)) {
                                selectRow(question, row);
                            }
                        }
                        DataRecord record = wrapper.createDataRecord(DataRecordMetadata.DataRecordFormat.DRAFT);
                        store.saveDraft(record);
                        lastId = record.getMetadata().getId();
                        count++;
                    }
                }
            } catch (Exception e) {
                // A failure partway through is logged, and the dialog still reports the drafts
                // saved before it.
                LogUtils.log(DataSourceViewerActivity.class, Level.ERROR, "Failed to create drafts", e);
            }
            final int created = count;
            final String draftId = lastId;
            runOnUiThread(() -> {
                // The activity may have finished while the thread ran; showAllowingStateLoss lets
                // the dialog appear even after state has been saved.
                if (!isFinishing()) {
                    DialogUtils.showAllowingStateLoss(getSupportFragmentManager(),
                            DraftCreatedDialogFragment.newInstance(created, draftId), "draftCreated");
                }
            });
        }).start();
    }

    private void selectRow(QuestionWrapper question, DataSourceRow row) {
        if (question.getAnswerProvider() instanceof LookupSingleSelectAnswerProvider) {
            LookupSingleSelectAnswerProvider provider = (LookupSingleSelectAnswerProvider) question.getAnswerProvider();
            if (mDataSourceId.equals(provider.getLookupMetadata().getDataSourceId())) {
                provider.setSelectedRow(row, null);
            }
        }
    }

    /**
     * Both dialog callbacks end this activity and leave the follow-up to the caller through the
     * result code.
     */
    @Override
    public void openDraft(String draftId) {
        setResult(RESULT_OPEN_DRAFT, new Intent().putExtra(EXTRA_DATA_RECORD_ID, draftId));
        finish();
    }

    @Override
    public void openDraftList() {
        setResult(RESULT_SHOW_DRAFTS);
        finish();
    }
}
