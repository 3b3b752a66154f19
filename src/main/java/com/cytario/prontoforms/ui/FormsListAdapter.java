/*
 * Adapts a cursor of form definition rows to a RecyclerView list, turning each row into
 * FormDefinitionMetadata through ItemsTable.parse. Every row view is a FormViewHolder wrapped in a
 * SwipeOptionWrapperViewHolder, which carries the swipe option listener; clicks and long clicks
 * are turned into adapter positions and passed to the listeners inherited from FilteredAdapter.
 */
package com.cytario.prontoforms.ui;

import android.database.Cursor;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cytario.forms.FormDefinitionMetadata;
import com.cytario.prontoforms.R;
import com.cytario.prontoforms.data.ItemsTable;
import com.cytario.prontoforms.utils.DateTimeUtil;

import java.lang.ref.WeakReference;
import java.util.Date;

public class FormsListAdapter extends FilteredAdapter<SwipeOptionWrapperViewHolder<FormsListAdapter.FormViewHolder, FormDefinitionMetadata>> {

	private SwipeToOptionAdapter.OnOptionItemClickListener<FormDefinitionMetadata> mOnOptionItemClickListener;

	/**
	 * Must be set before holders are created, because each wrapper receives the listener when it
	 * is built and later calls do not reach existing holders.
	 */
	public void setOnOptionItemClickListener(SwipeToOptionAdapter.OnOptionItemClickListener<FormDefinitionMetadata> listener) {
		this.mOnOptionItemClickListener = listener;
	}

	@Override
	protected SwipeOptionWrapperViewHolder<FormViewHolder, FormDefinitionMetadata> createFilteredViewHolder(ViewGroup parent, int viewType) {
		FormViewHolder holder = new FormsListAdapter.FormViewHolder(
				this,
				LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item, parent, false));

		SwipeOptionWrapperViewHolder wrapper = SwipeOptionWrapperViewHolder.newInstance(parent.getContext(), holder);
		wrapper.setOnOptionItemClickListener(mOnOptionItemClickListener);
		return wrapper;
	}

	@Override
	public void onBindViewHolder(SwipeOptionWrapperViewHolder<FormViewHolder, FormDefinitionMetadata> holder, int position) {
		// The cursor row is parsed again on every bind rather than cached.
		holder.bind(getMetadataItem(position));
	}

	@Override
	protected void setListeners(final SwipeOptionWrapperViewHolder<FormViewHolder, FormDefinitionMetadata> holder, int position) {
		holder.setOnClickListener(v -> {
			// The position is read when the click happens, not captured at bind time, so it stays
			// correct after items move; clicks at NO_POSITION, such as during a removal, are
			// ignored.
			if (mItemClickListener!=null && holder.getAdapterPosition()!=RecyclerView.NO_POSITION) {
				mItemClickListener.onItemClick(holder.getAdapterPosition());
			}
		});

		holder.setOnLongClickListener(v -> {
			if (mItemLongClickListener != null) {
				// Returning the listener's result tells the framework whether the long click was
				// consumed; with no listener it is not.
				return mItemLongClickListener.onItemLongClick(holder.getAdapterPosition());
			}
			return false;
		});
	}

	public static class FormViewHolder extends RecyclerView.ViewHolder implements Bindable<FormDefinitionMetadata> {

		private final TextView textView;
		private final TextView draftTextView;
		private final TextView descriptionTextView;
		private final TextView timestampTextView;
		private final ImageView inMemoryIndicator;
		private final ImageView tagIcon;

		/**
		 * Weak so the holder does not keep the adapter alive; bind does nothing once the adapter
		 * is gone.
		 */
		private WeakReference<FormsListAdapter> mAdapter;

		FormViewHolder(FormsListAdapter adapter, View itemView) {
			super(itemView);

			mAdapter = new WeakReference<>(adapter);

			textView = itemView.findViewById(R.id.nameTextView);
			draftTextView = itemView.findViewById(R.id.draftIndicatorTextView);
			descriptionTextView = itemView.findViewById(R.id.descriptionTextView);
			timestampTextView = itemView.findViewById(R.id.timestampTextView);
			inMemoryIndicator = itemView.findViewById(R.id.inMemoryIndicatorImageView);
			tagIcon = itemView.findViewById(R.id.iconTagImageView);
		}

		public void bind(FormDefinitionMetadata metadata) {
			FormsListAdapter adapter = mAdapter.get();
			if (adapter==null) {
				return;
			}

			textView.setText(metadata.getName());
			// Called after setText so the highlight applies to the current name.
			adapter.highlightFilter(textView);

			draftTextView.setVisibility(metadata.isDraftState() ? View.VISIBLE : View.GONE);

			String description = metadata.getDescription();
			descriptionTextView.setText(description);
			descriptionTextView.setVisibility(!TextUtils.isEmpty(description) ? View.VISIBLE : View.GONE);

			// A timestamp of 0 is treated as no timestamp and hides the field; any other value is
			// formatted as a local date and time.
			if (metadata.getTimestamp() == 0) {
				timestampTextView.setText("");
				timestampTextView.setVisibility(View.GONE);
			} else {
				timestampTextView.setText(DateTimeUtil.formatDateTimeToLocal(new Date(metadata.getTimestamp())));
				timestampTextView.setVisibility(View.VISIBLE);
			}

			// The in-memory indicator follows getDisableDataRecordStorage; the tag icon shows only
			// for a non-empty tag list, and a null list counts as empty.
			inMemoryIndicator.setVisibility(metadata.getDisableDataRecordStorage() ? View.VISIBLE : View.GONE);
			tagIcon.setVisibility(metadata.getTags() == null || metadata.getTags().isEmpty() ? View.GONE : View.VISIBLE);
		}
	}

	public FormDefinitionMetadata getMetadataItem(int position) {
		return convert(getItem(position));
	}

	public FormDefinitionMetadata convert(Cursor cursor) {
		return ItemsTable.parse(cursor);
	}
}
