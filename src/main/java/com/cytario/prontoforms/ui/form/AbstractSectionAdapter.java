/*
 * Lays out one form section as a run of RecyclerView rows: an optional title row, then the
 * section's content rows only while it is expanded, then an error row kept last while the cached
 * error flag is set. The static factory picks the concrete subclass from the wrapper's runtime
 * type. The final count, view-type, create and bind methods handle the title and error rows
 * themselves and pass content rows to subclass hooks, with positions shifted by the content
 * offset. updateQuestions keeps the subclass's visible-question list in step when a question is
 * shown or hidden, and reports each row change to a MultiSectionAdapter.
 */
package com.cytario.prontoforms.ui.form;

import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.cytario.forms.FlowSectionWrapper;
import com.cytario.forms.QuestionWrapper;
import com.cytario.forms.RepeatSectionWrapper;
import com.cytario.forms.SectionWrapper;
import com.cytario.forms.TemplateSectionWrapper;
import com.cytario.prontoforms.ui.PageFragment;
import com.cytario.prontoforms.ui.form.views.SectionErrorViewHolder;
import com.cytario.prontoforms.ui.form.views.SectionTitleViewHolder;

import java.util.List;

public abstract class AbstractSectionAdapter<SW extends SectionWrapper>
		implements ViewHolderAdapter<RecyclerView.ViewHolder> {

	public static final int VIEW_TYPE_SECTION_TITLE = 10;
	public static final int VIEW_TYPE_ERROR_VIEW = 11;

	/**
	 * Any other wrapper type, and a null wrapper as well since instanceof fails on null, falls
	 * through to the IllegalArgumentException.
	 */
	public static AbstractSectionAdapter create(
			OnSectionExpandedListener listener,
			PageFragment pageFragment,
			SectionWrapper sectionWrapper) {

		if (sectionWrapper instanceof TemplateSectionWrapper) {
			return new TemplateSectionAdapter(
					listener,
					pageFragment,
					(TemplateSectionWrapper) sectionWrapper);
		} else if (sectionWrapper instanceof FlowSectionWrapper){
			return new FlowSectionAdapter(
					listener,
					pageFragment,
					(FlowSectionWrapper) sectionWrapper);
		} else if (sectionWrapper instanceof RepeatSectionWrapper) {
			return new RepeatSectionAdapter(
					listener,
					pageFragment,
					(RepeatSectionWrapper) sectionWrapper);
		}

		throw new IllegalArgumentException("Invalid section type.");
	}

	private final OnSectionExpandedListener mListener;
	private final PageFragment mPageFragment;
	protected final SW mSection;
	/*
	 * cached error state, initialised from the section and changed through setError
	 */
	private boolean mError;

	public AbstractSectionAdapter(OnSectionExpandedListener listener,
			PageFragment pageFragment,
			SW section) {

		mListener = listener;
		mPageFragment = pageFragment;
		mSection = section;
		// Only the initial value comes from the section; after construction the flag changes only
		// through setError, so a section error set later is not seen until setError is called.
		mError = section.getError() != null;
	}

	public PageFragment getPageFragment() {
		return mPageFragment;
	}

	public SW getSection() {
		return mSection;
	}

	public void setExpanded(boolean expanded) {
		mSection.setExpanded(expanded);
	}

	public boolean isExpanded() {
		return mSection.isExpanded();
	}

	public void setError(boolean error) {
		mError = error;
	}

	public boolean hasError() {
		return mError;
	}

	@Override
	public final int getItemCount() {

		// For example, with the title shown, the section expanded, 3 content items and an error,
		// the count is 1 + 3 + 1 = 5; collapsing the same section gives 1 + 0 + 1 = 2.
		return getContentOffset()
				+ (mSection.isExpanded() ? getContentItemCount() : 0)
				+ (hasError() ? 1 : 0);
	}

	/**
	 * Returns {@code true} if the given view type is defined by this ViewHolderAdapter.
	 *
	 * @param viewType the view type to check.
	 * @return {@code true} if the given view type is defined by this ViewHolderAdapter,
	 * {@code false} otherwise.
	 */
	public final boolean hasViewType(int viewType) {

		return viewType == VIEW_TYPE_SECTION_TITLE
				|| viewType == VIEW_TYPE_ERROR_VIEW
				|| hasContentViewType(viewType);
	}

	@Override
	public final int getItemViewType(int position) {

		// The title test comes first, so position 0 is the title even when an error row exists;
		// the error row is always the last position.
		if (position == 0 && isTitleVisible()) {
			return VIEW_TYPE_SECTION_TITLE;
		} else if (hasError() && position == getItemCount() - 1) {
			return VIEW_TYPE_ERROR_VIEW;
		}

		// With the title shown, adapter position 1 becomes content position 0.
		return getContentItemViewType(position - getContentOffset());
	}

	@Override
	public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

		switch (viewType) {
			case VIEW_TYPE_SECTION_TITLE:
				return SectionTitleViewHolder.newInstance(parent, mListener);
			case VIEW_TYPE_ERROR_VIEW:
				return SectionErrorViewHolder.newInstance(parent, parent.getWidth());
			default:
				return onCreateContentViewHolder(parent, viewType);
		}
	}

	@Override
	public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

		if (holder instanceof SectionTitleViewHolder) {
			((SectionTitleViewHolder) holder).bind(getSection(), mSection.isExpanded());
		} else if (holder instanceof SectionErrorViewHolder) {
			((SectionErrorViewHolder) holder).bind(getSection().getError());
		} else {
			// The same offset as in getItemViewType is removed so content holders bind with
			// content-relative positions.
			onBindContentViewHolder(holder, position - getContentOffset());
		}
	}

	protected boolean isTitleVisible() {

		Boolean showHeader = getSection().getSection().getShowHeader();
		// A null header flag counts as hidden.
		return showHeader != null && showHeader;
	}

	public int getContentOffset() {
		return isTitleVisible() ? 1 : 0;
	}

	protected void updateQuestions(MultiSectionAdapter multiSectionAdapter, QuestionWrapper question) {

		List<QuestionWrapper> visibleQuestions = getVisibleQuestions();

		if (!question.isHidden()) {
			// Walks the full question list alongside the visible list, and questionIndex counts
			// the visible questions passed. The insert index therefore keeps the visible list in
			// full-list order. For example, with all = [A, B, C], visible = [A, C] and B being
			// shown: A matches visible[0], so the index becomes 1; B is not C but is the question,
			// so it is inserted at 1, giving [A, B, C].
			int questionIndex = 0;
			for (QuestionWrapper allQuestion : getQuestions()) {
				QuestionWrapper visibleQuestion = questionIndex < visibleQuestions.size() ?
						visibleQuestions.get(questionIndex) : null;

				if (question == visibleQuestion) {
					// the question is already visible
					break;
				} else if (allQuestion == visibleQuestion) {
					questionIndex++;
				} else if (allQuestion == question) {

					// add question view holder
					visibleQuestions.add(questionIndex, question);
					int position = findItemPosition(question.getId());
					// A collapsed section shows no content rows, so only the list is updated and
					// no row insertion is reported.
					if (mSection.isExpanded()) {
						multiSectionAdapter.notifyItemAdded(this, position);
					}
					break;
				}
			}
		} else {

			// remove question view holder
			int position = findItemPosition(question.getId());
			// A negative position means the question has no row, so nothing is removed or
			// reported.
			if (position >= 0) {
				visibleQuestions.remove(question);
				multiSectionAdapter.notifyItemRemoved(this, position);
			}
		}
	}

	protected abstract List<QuestionWrapper> getVisibleQuestions();
	protected abstract List<QuestionWrapper> getQuestions();
	public abstract int findItemPosition(FormPath.Entry questionPathEntry);
	public abstract int findItemPosition(String id);

	protected abstract boolean hasContentViewType(int viewType);

	protected abstract int getContentItemCount();
	protected abstract int getContentItemViewType(int position);

	protected abstract RecyclerView.ViewHolder onCreateContentViewHolder(ViewGroup parent, int viewType);
	protected abstract void onBindContentViewHolder(RecyclerView.ViewHolder holder, int position);
}
