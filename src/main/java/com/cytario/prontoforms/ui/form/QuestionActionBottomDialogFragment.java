/*
 * Bottom sheet of per-question actions: phone, email, URL, clear, map and help. The listener is
 * set only by newInstance and kept in a plain field, so a fragment recreated by the framework has
 * none and onAttach dismisses it. Each row's click calls its listener method and then dismisses
 * the sheet. onViewCreated asks the listener which rows to show, and a layout listener forces the
 * sheet fully expanded.
 */
package com.cytario.prontoforms.ui.form;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.cytario.prontoforms.R;

public class QuestionActionBottomDialogFragment extends BottomSheetDialogFragment {
    /**
     * Null after the framework recreates the fragment, because it is kept neither in the arguments
     * nor in saved state; onAttach and onViewCreated check for that.
     */
    private QuestionActionListener mListener;
    private View mPhoneItem;
    private View mEmailItem;
    private View mUrlItem;
    private View mClearItem;
    private View mMapView;
    private View mHelpItem;

    /**
     * Public no-argument constructor lets the framework recreate the fragment; such an instance
     * starts without a listener.
     */
    public QuestionActionBottomDialogFragment() {
    }

    public static QuestionActionBottomDialogFragment newInstance(QuestionActionListener listener) {
        QuestionActionBottomDialogFragment fragment = new QuestionActionBottomDialogFragment();
        fragment.mListener = listener;

        return fragment;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // A recreated instance has no listener, so it closes itself rather than show actions
        // nothing would handle.
        if(mListener == null){
            dismiss();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_question_action_sheet_dialog, container, false);

        mPhoneItem = view.findViewById(R.id.launch_phone);
        // Every row follows the same pattern: call the listener, then dismiss the sheet.
        mPhoneItem.setOnClickListener(v -> {
            mListener.onPhoneClicked();
            dismiss();
        });

        mEmailItem = view.findViewById(R.id.launch_email);
        mEmailItem.setOnClickListener(v -> {
            mListener.onEmailClicked();
            dismiss();
        });

        mUrlItem = view.findViewById(R.id.launch_url);
        mUrlItem.setOnClickListener(v -> {
            mListener.onUrlClicked();
            dismiss();
        });

        mClearItem = view.findViewById(R.id.clear);
        mClearItem.setOnClickListener(v -> {
            mListener.onClearClicked();
            dismiss();
        });

        mMapView = view.findViewById(R.id.map);
        mMapView.setOnClickListener(v -> {
            mListener.onMapClicked();
            dismiss();
        });

        mHelpItem = view.findViewById(R.id.help);
        mHelpItem.setOnClickListener(v -> {
            mListener.onHelpClicked();
            dismiss();
        });
        
        // expand the bottom sheet fully once it has been laid out
        ViewTreeObserver vto = view.getViewTreeObserver();
        // The listener is never removed, so the sheet is set to expanded on every layout pass, not
        // only the first.
        vto.addOnGlobalLayoutListener(() -> {
            BottomSheetDialog bottomSheet = (BottomSheetDialog) getDialog();
            // design_bottom_sheet is the Material library's container for the sheet content; the
            // BottomSheetBehavior is attached to it, not to this fragment's view.
            FrameLayout bottomSheetView = bottomSheet.findViewById(R.id.design_bottom_sheet);
            if (bottomSheetView != null) {
                BottomSheetBehavior behavior = BottomSheetBehavior.from(bottomSheetView);
                behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
            }
        });

        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // Without a listener the rows keep the visibility from their layout.
        if(mListener == null){
            return;
        }

        // Row visibility is set once, when the view is created; later changes in the listener's
        // answers do not update it.
        mHelpItem.setVisibility(mListener.isHelpVisible() ? View.VISIBLE : View.GONE);
        mEmailItem.setVisibility(mListener.isEmailVisible() ? View.VISIBLE : View.GONE);
        mUrlItem.setVisibility(mListener.isUrlVisible() ? View.VISIBLE : View.GONE);
        mPhoneItem.setVisibility(mListener.isPhoneVisible() ? View.VISIBLE : View.GONE);
        mClearItem.setVisibility(mListener.isClearVisible() ? View.VISIBLE : View.GONE);
        mMapView.setVisibility(mListener.isMapVisible() ? View.VISIBLE : View.GONE);


    }

    /**
     * Implemented by the host: the on*Clicked methods perform the chosen action and the is*Visible
     * methods decide which rows appear.
     */
    public interface QuestionActionListener {
        void onPhoneClicked();

        void onEmailClicked();

        void onUrlClicked();

        void onClearClicked();

        void onMapClicked();

        void onHelpClicked();

        boolean isPhoneVisible();

        boolean isEmailVisible();

        boolean isUrlVisible();

        boolean isClearVisible();

        boolean isHelpVisible();

        boolean isMapVisible();

    }
}
