/*
 * Shows a searchable checkbox list of choices in a dialog and reports which ones are ticked.
 * newInstance packs the question path, request code, choice labels and initial ticks into the
 * arguments. onCreate builds an Adapter from them, preferring ticks saved in instance state, and
 * takes the question from the activity-scoped DropdownDialogViewModel. Typing in the search box
 * narrows the visible rows. The Done button hands the adapter's tick array, indexed like the
 * original choices, to the parent fragment or activity through DialogResultListener. When the
 * question has a textbox option, the last choice carries a free-text box whose value is stored on
 * the question's ChoiceAnswerProvider.
 */
package com.cytario.prontoforms.ui.form;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cytario.forms.QuestionDataType;
import com.cytario.forms.QuestionWrapper;
import com.cytario.prontoforms.R;
import com.cytario.prontoforms.form.ChoiceAnswerProvider;
import com.cytario.prontoforms.requests.ActivityContactPickerRequest;
import com.cytario.prontoforms.ui.ProntoKeyboardHandlerProvider;
import com.cytario.prontoforms.ui.TextBoxUtils;
import com.cytario.prontoforms.ui.TextWatcherAdapter;
import com.cytario.prontoforms.ui.form.views.BaseTextBox;
import com.cytario.prontoforms.viewmodels.DropdownDialogViewModel;

import java.util.ArrayList;
import java.util.List;

final public class MultiSelectDialog extends QuestionRequestDialog {
    private static final String CHOICES_KEY = "CHOICES_KEY";
    /**
     * One key serves three places: the initial ticks in the arguments, the ticks in saved instance
     * state, and the tick array in the result intent read by getSelections.
     */
    private static final String SELECTIONS_KEY = "SELECTIONS_KEY";

    private DropdownDialogViewModel mViewModel;
    /**
     * Owns the tick state for the dialog's lifetime; both onSaveInstanceState and the Done button
     * read selections from it.
     */
    private Adapter mAdapter;
    /**
     * Set in onAttach to the parent fragment when there is one, otherwise the activity; the cast
     * throws ClassCastException if that host does not implement DialogResultListener.
     */
    private DialogResultListener mListener;


    /**
     * The adapter reads checked[i] for each index of choices, so checked needs at least as many
     * entries as choices.
     */
    public static MultiSelectDialog newInstance(FormPath path, int requestCode, CharSequence[] choices,
                                                boolean[] checked) {
        MultiSelectDialog fragment = new MultiSelectDialog();
        Bundle args = new Bundle();
        args.putParcelable(EXTRA_QUESTION_PATH, path);
        args.putInt(EXTRA_REQUEST_CODE, requestCode);
        args.putCharSequenceArray(CHOICES_KEY, choices);
        args.putBooleanArray(SELECTIONS_KEY, checked);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Reads the tick array from a result intent built by the Done button; entry i belongs to
     * choice i as passed to newInstance, whatever search filter was active.
     */
    public static boolean[] getSelections(Intent intent) {
        return intent.getBooleanArrayExtra(SELECTIONS_KEY);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mListener = (DialogResultListener) (getParentFragment() != null ? getParentFragment() : getActivity());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Returns early when there are no arguments to read or no activity to scope the view model
        // to.
        if (getArguments() == null || getActivity() == null) {
            return;
        }

        CharSequence[] choices = getArguments().getCharSequenceArray(CHOICES_KEY);
        // After recreation the saved ticks win over the initial ones from the arguments, so the
        // user's toggles survive a configuration change.
        boolean[] checked = savedInstanceState == null ? getArguments().getBooleanArray(SELECTIONS_KEY) :
                savedInstanceState.getBooleanArray(SELECTIONS_KEY);

        // If either array is missing, both fall back to empty, so the adapter has no rows and the
        // dialog shows the no-items text.
        if (choices == null || checked == null) {
            choices = new CharSequence[0];
            checked = new boolean[0];
        }

        // Activity scope means this dialog gets the same view model instance as the activity's
        // other users; its question supplies the textbox option and the answer provider.
        mViewModel = ViewModelProviders.of(getActivity()).get(DropdownDialogViewModel.class);
        mAdapter = new Adapter(choices, checked, mViewModel.getQuestion());
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Inflated with a null parent because the AlertDialog supplies the container through
        // setView.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.dialog_dropdown, null);
        RecyclerView recyclerView = view.findViewById(R.id.list);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(mAdapter);
        AppCompatEditText editText = view.findViewById(R.id.search);
        TextView noItemsTextView = view.findViewById(R.id.no_items_found);
        // Run once up front and again after every query change, so exactly one of the list and the
        // empty message is visible.
        showListOrNoItemsText(recyclerView, noItemsTextView);
        editText.addTextChangedListener(new TextWatcherAdapter() {
            @Override
            public void afterTextChanged(Editable s) {
                // Each edit refilters from the full choice list, so deleting characters brings
                // hidden rows back.
                mAdapter.setQuery(s.toString());
                showListOrNoItemsText(recyclerView, noItemsTextView);
            }
        });
        return new AlertDialog.Builder(getActivity())
                .setView(view)
                .setPositiveButton(R.string.action_done, (dialog, which) -> {
                    Intent result = new Intent();
                    // Path and request code are echoed back from the arguments so the listener can
                    // tell which question and request this result answers.
                    FormPath path = getArguments().getParcelable(EXTRA_QUESTION_PATH);
                    int requestCode = getArguments().getInt(EXTRA_REQUEST_CODE);
                    // The array covers every choice, including rows hidden by the current search.
                    result.putExtra(SELECTIONS_KEY, mAdapter.getSelections());
                    mListener.onDialogResult(path, requestCode, Activity.RESULT_OK, result);
                    dismiss();
                })
                .create();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stored under SELECTIONS_KEY so onCreate restores these ticks instead of the initial
        // ones.
        outState.putBooleanArray(SELECTIONS_KEY, mAdapter.getSelections());
    }

    private void showListOrNoItemsText(RecyclerView recyclerView, TextView noItemsTextView) {
        recyclerView.setVisibility(mAdapter.isEmpty() ? View.GONE : View.VISIBLE);
        noItemsTextView.setVisibility(mAdapter.isEmpty() ? View.VISIBLE : View.GONE);
    }


    /**
     * Holds two lists over the same Choice objects: mChoices in original order for selections and
     * index lookups, and mFilteredChoices for the rows shown. Toggling a shown row changes the
     * shared object, so the tick survives refiltering.
     */
    private static class Adapter extends RecyclerView.Adapter<Adapter.CheckboxViewHolder> {
        private List<Choice> mChoices;
        private List<Choice> mFilteredChoices;
        private QuestionWrapper mQuestion;

        Adapter(CharSequence[] items, boolean[] checked, QuestionWrapper question) {
            mChoices = new ArrayList<>();
            mFilteredChoices = new ArrayList<>();
            for (int i = 0; i < items.length; i++) {
                Choice choice = new Choice(items[i].toString(), checked[i]);
                mChoices.add(choice);
                mFilteredChoices.add(choice);
            }
            mQuestion = question;
        }

        void setQuery(String query) {
            List<Choice> modifiedChoices = new ArrayList<>();
            // An empty query shows every choice; otherwise matching is a case-sensitive substring
            // test, e.g. query "ap" matches "Grape" but not "Apple".
            if (query.equals("")) {
                modifiedChoices.addAll(mChoices);
            } else {
                for (Choice choice : mChoices) {
                    if (choice.getChoice().contains(query)) {
                        modifiedChoices.add(choice);
                    }
                }
            }
            // The visible list is replaced with a new list rather than edited in place, then every
            // row is redrawn.
            mFilteredChoices = modifiedChoices;
            notifyDataSetChanged();
        }

        boolean isEmpty() {
            return mFilteredChoices.isEmpty();
        }

        /**
         * Built over mChoices, so index i always matches choice i from newInstance regardless of
         * the filter.
         */
        boolean[] getSelections() {
            boolean[] selections = new boolean[mChoices.size()];
            for (int index = 0; index < mChoices.size(); index++) {
                // The textbox option counts as ticked only when its other text is non-empty, e.g.
                // a ticked other row with empty text reports false.
                if (isOther(index)) {
                    String other = ((ChoiceAnswerProvider) mQuestion.getAnswerProvider()).getOther();
                    if (other == null || other.equals("")) {
                        selections[index] = false;
                        continue;
                    }
                }
                selections[index] = mChoices.get(index).isChecked();
            }
            return selections;
        }

        @NonNull
        @Override
        public CheckboxViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            CheckboxViewHolder holder = CheckboxViewHolder.newInstance(parent);
            holder.itemView.setOnClickListener(v -> {
                // The position is within the current filtered list, which is why the lookup uses
                // mFilteredChoices.
                int position = holder.getAdapterPosition();
                Choice clicked = mFilteredChoices.get(position);
                clicked.setChecked(!clicked.isChecked());
                // Rebinding the row shows or hides the other-text box when this is the textbox
                // option.
                notifyItemChanged(position);
                // Ticking a row scrolls to it, keeping it and any text box that just appeared in
                // view; the item view's parent is the RecyclerView.
                if (clicked.isChecked()) {
                    ((RecyclerView) v.getParent()).scrollToPosition(position);
                }
            });
            return holder;
        }

        @Override
        public void onBindViewHolder(CheckboxViewHolder holder, int position) {
            Choice choice = mFilteredChoices.get(position);

            Context context = holder.mTextBox.getContext();
            holder.mTextView.setText(choice.getChoice());
            holder.mTextView.setChecked(choice.isChecked());
            // isOther needs the index in the full list; Choice does not override equals, so
            // indexOf finds this exact object in mChoices.
            if (isOther(mChoices.indexOf(choice)) && holder.mTextView.isChecked()) {
                holder.mTextBox.setVisibility(View.VISIBLE);
                // Detached while the recycled box is reconfigured, so a listener from an earlier
                // bind does not receive the text set here; a fresh one is attached after the input
                // setup.
                holder.mTextBox.setOnTextChangedListener(null);
                holder.mTextBox.setText(((ChoiceAnswerProvider) mQuestion.getAnswerProvider()).getOther());
                holder.mTextBox.setCurrencyText(
                        QuestionDataType.CURRENCY.isType(mQuestion) ? mQuestion.getDefaultCurrency() : null);
                holder.mTextBox.setContactPickerVisible(QuestionDataType.isEmailOrPhoneData(mQuestion));
                // The click casts the row's context to AbstractFormActivity to start the contact
                // picker for this question's path.
                holder.mTextBox.setOnContactPickerClickListener(() -> ActivityContactPickerRequest.launch(
                        (AbstractFormActivity) context, mQuestion.getPath()));
                // Input type and filters are derived from the question by TextBoxUtils and applied
                // to the inner EditText.
                Pair<Integer, InputFilter[]> inputTypeFilter = TextBoxUtils.getInputTypeFilter(mQuestion);
                EditText editText = holder.mTextBox.getEditText();
                editText.setInputType(inputTypeFilter.first);
                editText.setFilters(inputTypeFilter.second);
                holder.mTextBox.setOnTextChangedListener(new OnTextChangedListener(mQuestion));
                if (context instanceof ProntoKeyboardHandlerProvider) {
                    holder.mTextBox.setProntoKeyboardListener(
                            ((ProntoKeyboardHandlerProvider) context).getProntoKeyboardListener());
                }
                holder.mTextBox.requestKeyboardFocus();
            } else {
                // Any other row, or the other row when unticked, hides the box and drops its
                // listener, since holders are recycled between rows.
                holder.mTextBox.setVisibility(View.GONE);
                holder.mTextBox.setOnTextChangedListener(null);
            }
        }

        @Override
        public int getItemCount() {
            return mFilteredChoices.size();
        }

        /**
         * Only the last choice in the full list can be the other option, and only when the
         * question has a textbox option, e.g. index 3 of 4 choices.
         */
        private boolean isOther(int index) {
            boolean isOther = index == (mChoices.size() - 1);
            return mQuestion.hasTextboxOption() && isOther;
        }

        private static class Choice {
            private String mChoice;
            private boolean mChecked;

            Choice(String choice, boolean checked) {
                mChoice = choice;
                mChecked = checked;
            }

            String getChoice() {
                return mChoice;
            }

            boolean isChecked() {
                return mChecked;
            }

            public void setChecked(boolean checked) {
                mChecked = checked;
            }
        }

        /**
         * Each row is a CheckedTextView plus a BaseTextBox that onBindViewHolder shows only for a
         * ticked other choice.
         */
        private static class CheckboxViewHolder extends RecyclerView.ViewHolder {
            final CheckedTextView mTextView;
            final BaseTextBox mTextBox;

            private static CheckboxViewHolder newInstance(ViewGroup parent) {
                return new CheckboxViewHolder(LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.simple_list_item_multi_choice, parent, false));
            }

            private CheckboxViewHolder(View itemView) {
                super(itemView);
                mTextView = itemView.findViewById(android.R.id.text1);
                mTextBox = itemView.findViewById(R.id.text_box);
            }
        }

        /**
         * Restricts each edit through TextBoxUtils and stores the final text as the answer
         * provider's other value, which getSelections later reads to decide the other choice's
         * tick.
         */
        private static final class OnTextChangedListener implements BaseTextBox.OnTextChangedListener {
            private QuestionWrapper mQuestion;

            OnTextChangedListener(QuestionWrapper question) {
                mQuestion = question;
            }

            @Override
            public void onTextChanged(Editable s) {
                TextBoxUtils.restrictInput(mQuestion, s);
            }

            @Override
            public void onFinalValue(String text) {
                if (mQuestion != null) {
                    ((ChoiceAnswerProvider) mQuestion.getAnswerProvider()).setOther(text, null);
                }
            }
        }
    }
}
