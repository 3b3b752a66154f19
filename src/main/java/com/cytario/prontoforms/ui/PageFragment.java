/*
 * Shows one form page as a scrolling list of sections and questions, and keeps that list in step
 * with the page model. A pager adapter binds a PageWrapper through bindPage, and the fragment
 * passes it to its MultiSectionAdapter. While the fragment is started and has a page, it listens
 * for question, section and page events and turns each into targeted row refreshes or adapter
 * notifications. Repeat rows can be reordered by dragging, and the keyboard is hidden when the
 * user starts dragging the list. setItemFocused expands a section, focuses a question and scrolls
 * to it; if the question's view is not yet attached, the scroll listener retries the focus.
 */
package com.cytario.prontoforms.ui;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.Lifecycle;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cytario.forms.AbstractWrapper;
import com.cytario.forms.CollapsibleQuestionWrapper;
import com.cytario.forms.FormEventListener;
import com.cytario.forms.PageWrapper;
import com.cytario.forms.manage.ApplicationManager;
import com.cytario.prontoforms.R;
import com.cytario.prontoforms.form.PageEvent;
import com.cytario.prontoforms.form.QuestionEvent;
import com.cytario.prontoforms.form.SectionEvent;
import com.cytario.prontoforms.ui.form.AbstractSectionAdapter;
import com.cytario.prontoforms.ui.form.FormPath;
import com.cytario.prontoforms.ui.form.MultiSectionAdapter;
import com.cytario.prontoforms.ui.form.OnChangePageListener;
import com.cytario.prontoforms.ui.form.OnSendClickListener;
import com.cytario.prontoforms.ui.form.PageEventListener;
import com.cytario.prontoforms.ui.form.views.BaseTextBoxView;
import com.cytario.prontoforms.ui.form.views.QuestionView;
import com.cytario.prontoforms.ui.form.views.QuestionViewHolder;
import com.cytario.prontoforms.ui.form.views.RepeatFooterQuestionViewHolder;
import com.cytario.prontoforms.ui.form.views.SectionTitleViewHolder;

/**
 * The fragment holding each page's content
 */
public class PageFragment extends Fragment implements FormEventListener {

    protected MultiSectionAdapter mAdapter;
    protected RecyclerView mRecyclerView;
    private PageWrapper mPage;
    private int mPosition;
    /**
     * Id of a question still waiting for focus because its view was not attached when requested;
     * cleared once onScrolled focuses it or the user drags the list.
     */
    private String mFocusId;
    /**
     * Set in onAttach only when the host context implements the interface; otherwise null, and
     * passed to the adapter as null.
     */
    private OnChangePageListener mChangePageListener;
    private OnSendClickListener mSendFormListener;

    public PageFragment() {
        super();
    }

    public static PageFragment getInstance() {
        return new PageFragment();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        if (context instanceof OnChangePageListener) {
            mChangePageListener = (OnChangePageListener) context;
        }

        if (context instanceof OnSendClickListener) {
            mSendFormListener = (OnSendClickListener) context;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The adapter is created once per fragment instance and outlives view recreation; each
        // onCreateView attaches it to the new RecyclerView.
        mAdapter = new MultiSectionAdapter(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.page_fragment, container, false);

        mRecyclerView = view.findViewById(R.id.list);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        mRecyclerView.addOnScrollListener(new OnScrollListener());
        mRecyclerView.setAdapter(mAdapter);

        // Drag is allowed up and down, and the swipe flags are 0, so ItemTouchHelper never swipes
        // rows away and onSwiped stays empty.
        ItemTouchHelper.SimpleCallback itemTouchCallback = new ItemTouchHelper.SimpleCallback(ItemTouchHelper.UP | ItemTouchHelper.DOWN, 0) {
            @Override
            public int getDragDirs(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
                // Only repeat rows can be dragged; every other row reports 0 drag directions.
                if (mAdapter.isRepeatRow(viewHolder.getAdapterPosition()))
                    return super.getDragDirs(recyclerView, viewHolder);
                else
                    return 0;
            }

            @Override
            public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
                // The adapter decides whether the move is allowed, and its result tells
                // ItemTouchHelper whether the row actually moved.
                return mAdapter.onItemMoved(viewHolder.getAdapterPosition(), target.getAdapterPosition());
            }

            @Override
            public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
            }
        };

        ItemTouchHelper itemTouchHelper = new ItemTouchHelper(itemTouchCallback);
        itemTouchHelper.attachToRecyclerView(mRecyclerView);

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Pushes a page that was bound before the view existed into the adapter; later bindings
        // are handled by bindPage itself.
        updateUI();
    }

    @Override
    public void onStart() {
        super.onStart();
        if (mPage != null) {
            // Registration is paired with onStop, so page events only reach this fragment between
            // start and stop.
            mPage.registerEventListener(this);
        }
    }

    @Override
    public void onStop() {
        if (mPage != null) {
            mPage.unregisterEventListener(this);
        }
        super.onStop();
    }

    /**
     * Associates a {@link PageWrapper} with this fragment
     *
     * @param page The {@link PageWrapper} instance to associate with
     */
    public void bindPage(PageWrapper page, int position) {

        // The previous page is unregistered first, so a replaced page no longer drives this
        // fragment's rows.
        if (mPage != null) {
            mPage.unregisterEventListener(this);
        }

        mPage = page;

        // This registers only when already started, mirroring onStart. A fragment bound before
        // starting gets registered there instead, once.
        if (mPage != null && getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.STARTED)) {
            mPage.registerEventListener(this);
        }

        mPosition = position;

        // Before onCreateView there is no RecyclerView, so the UI update is left to onViewCreated.
        if (getView() != null) {
            updateUI();
        }
    }

    /**
     * Gets the associated {@link PageWrapper} with this fragment
     *
     * @return the associated {@link PageWrapper} with this fragment
     */
    public PageWrapper getPage() {
        return mPage;
    }

    /**
     * Gets the position of the page in the adapter
     *
     * @return the position of the page in the adapter
     */
    public int getPosition() {
        return mPosition;
    }

    /**
     * Gets a {@link QuestionView} associated with this page
     *
     * @param questionId the id of the question
     * @return a {@link QuestionView} with the questionId as the tag or null if not found
     */
    public QuestionView getQuestionView(String questionId) {
        View rootView = getView();
        // Question views are tagged with their question id, so only rows currently attached under
        // the root can be found; off-screen rows give null.
        return rootView != null && questionId != null ? (QuestionView) rootView.findViewWithTag(questionId) : null;
    }

    /**
     * Sets the specified question as having focus. The adapter will be
     * scrolled to the question if it isn't on the screen.
     *
     * @param formPath the formPath of the question to mark as having focus
     */
    public void setItemFocused(FormPath formPath) {
        if (formPath == null) {
            return;
        }

        // Only the deepest path entry is used. Its section id locates the section's row, and a
        // section that is not in this adapter leaves focus and scroll untouched.
        FormPath.Entry lastEntry = formPath.getLastEntry();
        MultiSectionAdapter.AdapterPosition sectionPosition = mAdapter.getSectionAdapterPosition(lastEntry.getSectionId());
        if (sectionPosition == null) {
            return;
        }

        //Make sure section is expanded so that the question will be visible
        AbstractSectionAdapter adapter = (AbstractSectionAdapter) mAdapter.getAdapter(sectionPosition);
        // Expanding comes before focusing and scrolling, so the question's row exists in the
        // adapter when it is looked up.
        expandSection(adapter, sectionPosition.getPosition());

        String questionId = lastEntry.getQuestionId();
        // When the view is not attached yet, the id is kept so onScrolled can retry as the smooth
        // scroll brings rows into view.
        if (questionId != null && !requestFocus(questionId)) {
            mFocusId = questionId;
        }

        //Try to scroll to the question position
        int questionAdapterPosition = mAdapter.findItemPosition(lastEntry);

        // Example: a question with no active row gives -1, so the list scrolls to the section's
        // title row instead.
        if (questionAdapterPosition == -1) {
            //If the question isn't active then scroll to the section position
            questionAdapterPosition = sectionPosition.getPosition();
        }
        mRecyclerView.smoothScrollToPosition(questionAdapterPosition);
    }

    private void expandSection(AbstractSectionAdapter adapter, int rowPosition) {
        // If the section's title row is on screen, its holder expands the section. Otherwise the
        // adapter's flag is set directly and just that row is refreshed.
        RecyclerView.ViewHolder holderForAdapterPosition =
                mRecyclerView.findViewHolderForAdapterPosition(rowPosition);

        if (holderForAdapterPosition instanceof SectionTitleViewHolder) {
            SectionTitleViewHolder sectionHolder = (SectionTitleViewHolder) holderForAdapterPosition;
            sectionHolder.changeExpandedState(true, false);
        } else if (!adapter.isExpanded()) {
            adapter.setExpanded(true);
            mAdapter.notifyItemChanged(rowPosition);
        }
    }

    private boolean requestFocus(String questionId) {
        QuestionView questionView = getQuestionView(questionId);

        // Text boxes get keyboard focus, and other question views get plain question focus; false
        // means no view with that tag is attached.
        if (questionView instanceof BaseTextBoxView) {
            BaseTextBoxView textBoxView = (BaseTextBoxView) questionView;
            textBoxView.requestKeyboardFocus();
            return true;
        } else if (questionView != null) {
            questionView.requestQuestionFocus();
            return true;
        }

        return false;
    }

    private void updateUI() {
        // The RecyclerView tag carries the page title and is cleared along with the adapter's page
        // when the fragment is unbound.
        if (mPage == null) {
            mRecyclerView.setTag(null);
            mAdapter.setPage(null, null, null);
        } else {
            mRecyclerView.setTag(mPage.getTitle());
            mAdapter.setPage(mPage, mChangePageListener, mSendFormListener);
        }
    }

    @Override
    public void onQuestionEvent(QuestionEvent questionEvent) {
        // Events for questions outside this page are ignored; the entry used is the path entry
        // whose page id matches the bound page.
        FormPath.Entry pageFormPath = getCurrentPageEntry(questionEvent.getQuestion().getPath());
        if (pageFormPath == null) {
            return;
        }

        int currentPosition = mAdapter.findItemPosition(pageFormPath);
        // The holder is null when the row is not laid out, which sends the event to the
        // delayed-refresh branch below.
        RecyclerView.ViewHolder holder = mRecyclerView.findViewHolderForAdapterPosition(currentPosition);
        // Bound question rows are updated piece by piece from the event's change flags, instead of
        // being rebound whole.
        if (holder instanceof QuestionViewHolder) {
            if (questionEvent.isAnswerChanged()) {
                ((QuestionViewHolder) holder).updateAnswer();
            }
            if (questionEvent.isErrorMessageChanged()) {
                ((QuestionViewHolder) holder).updateErrorMessage();
            }
            if (questionEvent.isCollapsedChanged() && questionEvent.getQuestion() instanceof CollapsibleQuestionWrapper) {
                // Collapsing hides the keyboard for whatever is focused inside the row; expanding
                // focuses and scrolls to the question again.
                if (((CollapsibleQuestionWrapper) questionEvent.getQuestion()).isCollapsed()) {
                    ViewUtils.hideKeyboard(holder.itemView.findFocus());
                } else {
                    setItemFocused(questionEvent.getQuestion().getPath());
                }
            }
            if (questionEvent.isAttributeChanged()) {
                ((QuestionViewHolder) holder).updateAttributes();
            }
            if (questionEvent.isFilterChanged()) {
                ((QuestionViewHolder) holder).updateFilter();
            }

        } else if (holder instanceof RepeatFooterQuestionViewHolder) {
            if (questionEvent.isAnswerChanged()) {
                ((RepeatFooterQuestionViewHolder) holder).updateAnswer();
            }
            if (questionEvent.isAttributeChanged()) {
                ((RepeatFooterQuestionViewHolder) holder).updateAttributes();
            }
            if (questionEvent.isErrorMessageChanged()) {
                ((RepeatFooterQuestionViewHolder) holder).updateErrorMessage();
            }
        } else {
            // The idling resource is incremented here and decremented inside the delayed task, so
            // it counts as busy until the refresh has run.
            ApplicationManager.getInstance().getIdlingResource().increment();
            // The holder isn't bound yet, so refresh the row a little later
            mRecyclerView.postDelayed(() -> {
                // The position is looked up again after 100 ms because rows may have shifted. A
                // negative result means the question left the list, and nothing is refreshed.
                int currentPos = mAdapter.findItemPosition(pageFormPath);

                if (currentPos >= 0) {
                    mAdapter.notifyItemChanged(currentPos);
                }

                ApplicationManager.getInstance().getIdlingResource().decrement();
            }, 100);
        }

        // Visibility changes are applied after the row update, whichever kind of holder was found.
        if (questionEvent.isHiddenChanged()) {
            mAdapter.notifyQuestionVisibilityChanged(questionEvent.getQuestion());
        }
    }

    @Override
    public void onSectionEvent(SectionEvent sectionEvent) {
        // The same page filter as question events: a section whose path has no entry for this page
        // is ignored.
        boolean sectionBelongsToPage = getCurrentPageEntry(sectionEvent.getSection().getPath()) != null;
        if (!sectionBelongsToPage) {
            return;
        }

        String sectionId = sectionEvent.getSection().getSectionId();
        switch (sectionEvent.getAction()) {
            case ROW_ADDED:
                mAdapter.notifySectionRowAdded(sectionId, sectionEvent.getIndex());
                break;
            case ROW_REMOVED:
                // A single-row removal is passed to the adapter as a removal with a count of 1.
                mAdapter.notifySectionRowsRemoved(sectionId, sectionEvent.getIndex(), 1);
                break;
            case ROWS_REMOVED:
                mAdapter.notifySectionRowsRemoved(sectionId, sectionEvent.getIndex(), sectionEvent.getItemsCount());
                break;
            case SECTION_IGNORED_CHANGED:
                mAdapter.notifySectionIgnoredChanged(sectionEvent.getSection());
                break;
            default:
                //Do nothing
        }
    }

    @Override
    public void onPageEvent(PageEvent event) {
        // Every page event triggers notifyPagesChanged, whatever the event carries.
        mAdapter.notifyPagesChanged();
    }

    /**
     * Returns the first path entry whose page id matches the bound page, or null if none does; it
     * dereferences mPage, so a page must be bound.
     */
    private FormPath.Entry getCurrentPageEntry(FormPath formPath) {
        FormPath.Entry entry = null;
        for (FormPath.Entry pageEntry : formPath.getEntries()) {
            if (TextUtils.equals(pageEntry.getPageId(), mPage.getId())) {
                entry = pageEntry;
                break;
            }
        }
        return entry;
    }

    void notifyDataSetChanged() {
        // The pager adapter may call this before onCreate has created the adapter, hence the null
        // check.
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Scroll listener that will close the keyboard when the view is scrolling
     */
    private class OnScrollListener extends RecyclerView.OnScrollListener {
        public OnScrollListener() {
            super();
        }

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            // Only a user drag clears pending focus; programmatic smooth scrolls from
            // setItemFocused pass through the settling state and keep it.
            if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                // Pending focus is dropped first so that onScrolled does not move focus back and
                // reopen the keyboard.
                mFocusId = null; //Lose any pending focus before hiding the keyboard

                Activity activity = getActivity();
                View focusedView = activity.getCurrentFocus();
                if (focusedView == null) {
                    return;
                }

                // The cast below requires the host activity to implement PageEventListener; it is
                // reached only when some view actually had focus.
                focusedView.clearFocus();
                ViewUtils.hideKeyboard(focusedView);
                ((PageEventListener) activity).didScroll();
            }
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            // Each scroll step retries the pending focus until the question's view is attached.
            if(mFocusId != null) {
                if(requestFocus(mFocusId)) {
                    mFocusId = null;
                }
            }
        }
    }

    /**
     * Called by PageFragmentAdapter each time this fragment becomes the primary item; it does
     * nothing here.
     */
    public void setupToolbar() {

    }
}
