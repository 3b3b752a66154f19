/*
 * Lets a question collect file attachments: a button starts an attachment and a list shows the
 * files already attached. Tapping the button opens a bottom sheet offering scanning or choosing a
 * document, but only when the scanning SDK is initialised, licensed and its feature flag is on.
 * Otherwise it goes straight to a file picker, either the legacy browser or the document picker,
 * depending on a user setting. Each question change builds a new adapter with the provider's photo
 * compression, and answer changes reload the attachment list. Tapping an attachment opens it in
 * another app; a long press asks to remove it.
 */
package com.cytario.prontoforms.ui.form.views;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.cytario.forms.Attachment;
import com.cytario.forms.QuestionType;
import com.cytario.forms.QuestionWrapper;
import com.cytario.prontoforms.AlphaFeaturesHelper;
import com.cytario.prontoforms.R;
import com.cytario.prontoforms.UserSettings;
import com.cytario.prontoforms.form.AttachmentAnswerProvider;
import com.cytario.prontoforms.requests.ActivityDocumentPickerRequest;
import com.cytario.prontoforms.requests.ActivityFileBrowserRequest;
import com.cytario.prontoforms.requests.DialogRemoveRequest;
import com.cytario.prontoforms.requests.GalleroScanRequest;
import com.cytario.prontoforms.ui.RecyclerViewItemClickListener;
import com.cytario.prontoforms.ui.form.AbstractFormActivity;
import com.cytario.prontoforms.ui.form.GalleroBottomSheetDialog;
import com.cytario.prontoforms.utils.FeatureUtils;

import io.gallero.example.GalleroSDKHelper;

import java.io.File;

@SuppressWarnings("PMD.LongVariable")
public class FileUploadView extends QuestionView implements
                                                 View.OnClickListener,
                                                 GalleroBottomSheetDialog.ActionListener {

    private String defaultText;
    private Button button;
    /**
     * Shared click handler for the attachment list. It is detached from the adapter while the
     * question is read-only.
     */
    private RecyclerViewItemClickListener<Attachment> mItemClickListener;
    private AttachmentAdapter mAttachmentAdapter;

    private AlphaFeaturesHelper mAlphaFeaturesHelper;

    /**
     * The constructor is protected; the nested factory creates instances.
     */
    protected FileUploadView(ViewGroup pageFragment) {
        super(pageFragment);
        initializeFileUploadView();
    }

    private void initializeFileUploadView() {
        addContentView(R.layout.question_attachment);
        button = (Button) findViewById(R.id.question_button);
        button.setOnClickListener(this);
        defaultText = getContext().getString(R.string.DefaultAttachButtonText);
        mAlphaFeaturesHelper = new AlphaFeaturesHelper(getContext());

        mItemClickListener = new RecyclerViewItemClickListener<Attachment>() {
            @Override
            public void onItemClick(Attachment item) {
                // Taps on attachments whose file no longer exists are ignored.
                if (!item.exists()) {
                    return;
                }
                // A content URI from the FileProvider lets the receiving app read the file through
                // a granted permission instead of a raw file path.
                Uri contentUri = FileProvider.getUriForFile(getContext(),
                                                            "com.icf.icfsightline.data.encrypted_fileprovider",
                                                            new File(item.getPath()));
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setDataAndType(contentUri, item.getContentType());
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                // NEW_TASK is set because startActivity is called on the view's context rather
                // than directly on an Activity.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // The viewer is launched only if some app can handle the intent.
                if (FeatureUtils.checkIntentSupported(getContext(), intent, true)) {
                    getContext().startActivity(intent);
                }
            }

            @Override
            public boolean onItemLongClick(Attachment item) {
                // Returning true consumes the long press, so no click is handled after it.
                DialogRemoveRequest.launch((AbstractFormActivity) pageFragment.getActivity(),
                                           question,
                                           item.getPath());
                return true;
            }
        };
    }

    @Override
    protected void onQuestionChanged(QuestionWrapper question) {
        super.onQuestionChanged(question);

        String alternateButtonText = getQuestion().getAttachmentButtonLabel();
        // A null or empty custom label falls back to the default attach text.
        String buttonText = TextUtils.isEmpty(alternateButtonText)? defaultText : alternateButtonText;
        button.setText(buttonText);
        button.setEnabled(!question.isReadonly());

        // A fresh adapter is built for each bound question. onAnswerChanged and
        // onAttributesChanged both use this field, so a question must be bound before either runs.
        mAttachmentAdapter = new AttachmentAdapter(getProvider().getPhotoCompression());
        RecyclerView attachmentList = (RecyclerView) findViewById(R.id.question_attachment_list);
        attachmentList.setAdapter(mAttachmentAdapter);
    }

    @Override
    protected void onAnswerChanged() {
        super.onAnswerChanged();
        // The whole list is replaced and redrawn, not updated item by item.
        mAttachmentAdapter.setAttachments(getProvider().getAttachments());
        mAttachmentAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onAttributesChanged() {
        super.onAttributesChanged();
        button.setEnabled(!question.isReadonly());
        // A read-only question gets no listener, which removes the handlers that open and remove
        // attachments.
        mAttachmentAdapter.setOnItemClickListener(question.isReadonly() ? null : mItemClickListener);
        mAttachmentAdapter.notifyDataSetChanged();
    }

    private AttachmentAnswerProvider getProvider() {
        return (AttachmentAnswerProvider) question.getAnswerProvider();
    }

    @Override
    public final void onClick(View view) {
        // The checks run in order, so the licence is checked only after initialisation is
        // confirmed. All three must hold for the bottom sheet to appear.
        boolean isScansdkEnabled =
            GalleroSDKHelper.isInitialized() &&
            GalleroSDKHelper.isLicenceValid(getActivity().getApplication()) &&
            mAlphaFeaturesHelper.isEnabled("Device_DocumentScanning");

        if (isScansdkEnabled) {
            GalleroBottomSheetDialog
                .newInstance(this)
                .show(getActivity()
                              .getSupportFragmentManager(), GalleroBottomSheetDialog.class.getSimpleName());
        } else {
            showFileSelector();
        }
    }

    private void showFileSelector(){
        if(UserSettings.getInstance().useLegacyFileBrowser()){
            ActivityFileBrowserRequest.launch((AbstractFormActivity) pageFragment.getActivity(), question);
        } else {
            ActivityDocumentPickerRequest.launch((AbstractFormActivity) pageFragment.getActivity(), question);
        }
    }

    @Override
    public void onOptionItemSelected(int position) {
        // position indexes Option.values(), so the sheet's item order must match the enum's
        // declaration order.
        GalleroBottomSheetDialog.Option selected = GalleroBottomSheetDialog.Option.values()[position];
        switch (selected) {
            case SCAN_DOCUMENT:
                // A scan starts only when the host is a form activity; otherwise the selection
                // does nothing.
                if (getActivity() instanceof AbstractFormActivity)
                    GalleroScanRequest.launch((AbstractFormActivity) getActivity(), getQuestion());
                break;
            case CHOOSE_DOCUMENT:
                showFileSelector();
                break;
        }
    }

    public static class Factory extends QuestionViewFactory.TypeBasedFactory {
        public Factory() {
            super(QuestionType.FILEUPLOAD);
        }

        @Override
        public QuestionView newInstance(ViewGroup pageFragment) {
            return new FileUploadView(pageFragment);
        }
    }
}
