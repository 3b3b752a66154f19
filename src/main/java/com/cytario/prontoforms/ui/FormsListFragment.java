/*
 * Shows the searchable list of top-level forms, backed by two cursor loaders: one over form items
 * filtered by the selected tags and the name filter, and one over all tags, used to update the tag
 * choices. Changing the tag selection or the filter text restarts only the forms loader. Tapping a
 * row starts a form iteration, and the details swipe option opens the form details screen.
 */
package com.cytario.prontoforms.ui;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import com.cytario.forms.FormDefinitionMetadata;
import com.cytario.prontoforms.R;
import com.cytario.prontoforms.data.ItemsTable;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class FormsListFragment extends FilteredListFragment implements  FilteredAdapter.OnItemClickListener {

	protected static final int LOADER_ID_FORMS = 0;
	protected static final int LOADER_ID_TAGS = 1;

	@Override
	protected FilteredAdapter createAdapter() {
		FormsListAdapter adapter = new FormsListAdapter();
		adapter.setOnOptionItemClickListener(new OnOptionItemClickListener(this));
		adapter.setItemClickListener(this);
		return adapter;
	}

	@Override
	protected FormsListAdapter getAdapter() {
		return (FormsListAdapter)super.getAdapter();
	}

	@Override
	public void onItemClick(int position) {
		FormDefinitionMetadata metadata = getAdapter().getMetadataItem(position);
		startActivity(FormActivity.makeFormIterationIntent(
				getActivity(),
				metadata.getId(),
				metadata.getDisableDataRecordStorage()));
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Loaders are started here, once the activity exists, because onCreateLoader builds them
		// with getActivity().
		initLoaders();
	}

	protected void initLoaders() {
		LoaderManager loaderManager = LoaderManager.getInstance(this);
		// initLoader reuses an existing loader with the same id, for example after a configuration
		// change, instead of querying again.
		loaderManager.initLoader(LOADER_ID_FORMS, null, this);
		loaderManager.initLoader(LOADER_ID_TAGS, null, this);
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {

		switch (id) {
			case LOADER_ID_FORMS: {
				StringBuilder sb = new StringBuilder();
				// Only top-level items are listed; with no tags and no filter, the selection is
				// just _top_level = 1 with no arguments.
				sb.append("_top_level");
				sb.append(" = 1 ");

				List<String> filterParamsList = new ArrayList<>();

				if (!mFilterTags.isEmpty()) {
					sb.append(" AND ");
					sb.append(ItemsTable.getFormTagsWhereClause(mFilterTags.size()));
					// Tag values are added before the name pattern, in the same order as their
					// clauses, so the placeholders bind in sequence; for example tags [a, b] and
					// filter x give the arguments [a, b, %x%].
					filterParamsList.addAll(mFilterTags);
				}

				if (getFilter() != null) {
					sb.append(" AND ");
					sb.append("_name").append(" LIKE ? ");
					// The filter is wrapped in % on both sides, so it matches anywhere in the
					// name.
					filterParamsList.add("%" + getFilter() + "%");
				}

				// Sorted by name without regard to case.
				final String sortOrder = "_name" + " COLLATE NOCASE ASC";

				return new CursorLoader(
						getActivity(),
						ItemsTable.CONTENT_ITEMS_URI,
						null,
						sb.toString(),
						filterParamsList.toArray(new String[filterParamsList.size()]),
						sortOrder);
			}
			case LOADER_ID_TAGS: {
				return new CursorLoader(
						getActivity(),
						ItemsTable.CONTENT_TAGS_URI,
						null,
						null,
						null,
						null);
			}
			default: {
				return null;
			}
		} // End of switch(id)

	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
		switch (loader.getId()) {
			case LOADER_ID_FORMS: {
				getAdapter().swapCursor(cursor);
				break;
			}
			case LOADER_ID_TAGS: {
				updateTags(cursor);
				break;
			}
		} // end of switch(loader.getId())

		// The base class runs after the adapter or the tags have been updated, for either loader
		// id.
		super.onLoadFinished(loader, cursor);
	}

	@Override
	protected String getEmptyText() {
		return getString(R.string.MainActivityEmptyListSearchFilterText);
	}

	@Override
	protected void onTagChanged() {
		super.onTagChanged();

		LoaderManager loaderManager = LoaderManager.getInstance(this);
		// Restarting rather than calling initLoader makes onCreateLoader rebuild the selection
		// with the new tags.
		loaderManager.restartLoader(LOADER_ID_FORMS, null, this);
	}

	@Override
	protected void onFilterChanged() {
		super.onFilterChanged();

		LoaderManager loaderManager = LoaderManager.getInstance(this);
		// Same restart as for tags; the tags loader is left alone because its query has no
		// selection.
		loaderManager.restartLoader(LOADER_ID_FORMS, null, this);
	}


	@Override
	protected String getTagPreferencesKey() {
		// Key under which this list's selected tags are stored in preferences.
		return "selected_tag_forms";
	}

	protected static final class OnOptionItemClickListener implements SwipeToOptionAdapter.OnOptionItemClickListener<FormDefinitionMetadata> {

		/**
		 * Weak so a listener held by the adapter does not keep the fragment alive.
		 */
		private WeakReference<FormsListFragment> mListFragmentWeakReference;

		public OnOptionItemClickListener(FormsListFragment listFragment) {
			this.mListFragmentWeakReference = new WeakReference<>(listFragment);
		}

		@Override
		public void onOptionItemClicked(FormDefinitionMetadata metadata, int optionId) {
			FormsListFragment listFragment = mListFragmentWeakReference.get();
			// The fragment may have been collected or detached by the time the option is clicked.
			// Only OPTION_ID_DETAILS, which opens details, is handled.
			if (listFragment != null && listFragment.isAdded()) {
				switch (optionId) {
					case SwipingOptionFactory.OPTION_ID_DETAILS: {
						Intent intent = FormDetailsActivity.makeIntent(listFragment.getActivity(), metadata);
						listFragment.startActivity(intent);
						break;
					}
				}
			}
		}
	} // end of inner static class
}
