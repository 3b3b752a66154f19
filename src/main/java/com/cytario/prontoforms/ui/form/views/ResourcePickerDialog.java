/*
 * Shows a dialog with a horizontally scrolling strip of image files built from a list of resource
 * names, and reports the file the user taps back to the hosting activity. newInstance stores the
 * question path, request code and name list in the fragment arguments. onCreateDialog turns the
 * names into files through FileUtils and feeds them to an adapter. onItemClick reads the path and
 * request code back from the arguments and passes the chosen file's path to the activity's
 * listener inside an Intent. The activity must implement DialogResultListener, because onAttach
 * casts it.
 */
package com.cytario.prontoforms.ui.form.views;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cytario.prontoforms.R;
import com.cytario.prontoforms.camera.PathHolder;
import com.cytario.prontoforms.ui.form.FormPath;
import com.cytario.prontoforms.ui.form.QuestionRequestDialog;
import com.cytario.prontoforms.utils.FileUtils;

import java.io.File;

public class ResourcePickerDialog extends QuestionRequestDialog implements ImageAdapter.OnItemClickListener {

    /**
     * Key for the string array of resource names kept in the fragment arguments.
     */
    public static final String RESOURCE_LIST_KEY = "RESOURCE_LIST_KEY";
    /**
     * Key under which the chosen file's path is put into the result Intent.
     */
    public static final String SELECTED_RESOURCE_KEY = "SELECTED_RESOURCE_KEY";

    private QuestionRequestDialog.DialogResultListener mListener;
    private FileImageAdapter adapter;

    public static ResourcePickerDialog newInstance(
            FormPath path, int requestCode, String[] resourceList) {
        ResourcePickerDialog instance = new ResourcePickerDialog();
        Bundle bundle = new Bundle();
        // These two literal keys are read again in onItemClick, so both places must spell them the
        // same.
        bundle.putParcelable("extra_question_path", path);
        bundle.putInt("extra_request_code", requestCode);
        bundle.putStringArray(RESOURCE_LIST_KEY, resourceList);
        instance.setArguments(bundle);
        return instance;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Throws ClassCastException at attach time if the host activity does not implement the
        // listener.
        mListener = (QuestionRequestDialog.DialogResultListener) getActivity();
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {

        Activity activity = getActivity();
        String[] resourceList = getArguments().getStringArray(RESOURCE_LIST_KEY);
        RecyclerView gallery = (RecyclerView) activity.getLayoutInflater().inflate(R.layout.gallery, null);
        gallery.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false));
        // Kept in a field so onItemClick can turn a tapped position back into its File.
        adapter = new FileImageAdapter(getContext());
        adapter.setItems(FileUtils.getResourceFiles(resourceList));
        gallery.setAdapter(adapter);
        adapter.setOnItemClickListener(this);

        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.ImagePickerDialogTitle)
                .setView(gallery)
                .create();
    }

    @Override
    public void onItemClick(int position) {

        File file = adapter.getItem(position);
        Intent intent = new Intent();
        intent.putExtra(SELECTED_RESOURCE_KEY, file.getPath());
        FormPath path = (FormPath) getArguments().getParcelable("extra_question_path");
        int requestCode = getArguments().getInt("extra_request_code");
        // The result code is always RESULT_OK; closing the dialog without tapping an image sends
        // no result from this class.
        mListener.onDialogResult(path, requestCode, Activity.RESULT_OK, intent);
        getDialog().dismiss();
    }

    private static class FileImageAdapter extends ImageAdapter<File> {

        private FileImageAdapter(Context context) {
            super(context);
        }

        @Override
        protected PathHolder convertItemToPathHolder(File file) {
            return new PathHolder(file.getPath(), true, false);
        }

        @Override
        protected long getLastModified(File file) {
            // Supplies each file's modification time to the base adapter.
            return file.lastModified();
        }
    }
}
