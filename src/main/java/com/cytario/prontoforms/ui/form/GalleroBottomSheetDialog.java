package com.cytario.prontoforms.ui.form;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cytario.prontoforms.R;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import io.gallero.example.GalleroSDKHelper;

/**
 * Bottom sheet of a file upload question: scan a document or choose a file. The scan option shows
 * only while the scanner SDK is initialized and its licence is valid. The chosen option goes to
 * the listener as its position in {@link Option#values()}.
 */
public class GalleroBottomSheetDialog extends BottomSheetDialogFragment {

    /**
     * The listener receives ordinal(), so SCAN_DOCUMENT is 0 and CHOOSE_DOCUMENT is 1. Keep this
     * order.
     */
    public enum Option { SCAN_DOCUMENT, CHOOSE_DOCUMENT }

    public interface ActionListener {
        void onOptionItemSelected(int position);
    }

    private ActionListener mListener;

    public static GalleroBottomSheetDialog newInstance(ActionListener listener) {
        GalleroBottomSheetDialog dialog = new GalleroBottomSheetDialog();
        // The listener is held only in a field, so a sheet recreated by the system has none.
        dialog.mListener = listener;
        return dialog;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_gallero_bottom_sheet, container, false);
        View scan = view.findViewById(R.id.scan_document);
        boolean scanAvailable = GalleroSDKHelper.isInitialized()
                && GalleroSDKHelper.isLicenceValid(requireActivity().getApplication());
        scan.setVisibility(scanAvailable ? View.VISIBLE : View.GONE);
        scan.setOnClickListener(v -> select(Option.SCAN_DOCUMENT));
        view.findViewById(R.id.choose_document).setOnClickListener(v -> select(Option.CHOOSE_DOCUMENT));
        return view;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The listener is a view of the page and is not restored with the fragment.
        if (mListener == null) {
            // A restored sheet has no listener, so it closes at once instead of offering options
            // that would do nothing.
            dismissAllowingStateLoss();
        }
    }

    private void select(Option option) {
        // The sheet closes even when no listener is set.
        dismiss();
        if (mListener != null) {
            mListener.onOptionItemSelected(option.ordinal());
        }
    }
}
