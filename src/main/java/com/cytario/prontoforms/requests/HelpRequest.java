/*
 * Shows a question's help content, with the way it is shown chosen by its help type. YouTubeVideo
 * opens a video launcher and HtmlText opens a web-view dialog. WebLink opens either the external
 * browser or a web-view dialog, and FormResources opens a read-only image gallery. Any other type
 * shows a short toast, and onResult does nothing.
 */
package com.cytario.prontoforms.requests;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Toast;

import com.cytario.forms.DataRecordWrapper;
import com.cytario.forms.HelpType;
import com.cytario.forms.QuestionWrapper;
import com.cytario.forms.manage.ApplicationStore;
import com.cytario.prontoforms.R;
import com.cytario.prontoforms.camera.PathHolder;
import com.cytario.prontoforms.ui.DialogUtils;
import com.cytario.prontoforms.ui.ImagePreviewPagerActivity;
import com.cytario.prontoforms.ui.QuestionActionLauncher;
import com.cytario.prontoforms.ui.WebviewDialog;
import com.cytario.prontoforms.ui.form.AbstractFormActivity;
import com.cytario.prontoforms.utils.FileUtils;

import java.util.ArrayList;
import java.util.List;

public class HelpRequest extends AbstractRequest {

    public static RequestFactory createFactory() {
        return (AbstractFormActivity activity, DataRecordWrapper question) -> new HelpRequest(activity, question);
    }

    public static void launch(AbstractFormActivity activity, QuestionWrapper question) {
        activity.launchRequest(question.getPath(), REQUEST_HELP_LAUNCH, null);
    }

    private HelpRequest(AbstractFormActivity activity, DataRecordWrapper question) {
        super(activity, question);
    }

    @Override
    public void onLaunch(QuestionWrapper question, Bundle args) {
        HelpType helpType = question.getHelpType();
        if (helpType.isType("YouTubeVideo")) {
            Uri uri = Uri.parse(helpType.getHelpData().getVideoUrl());
            QuestionActionLauncher.launchYouTubeVideo(getActivity(), uri);
        }
        else if (helpType.isType("HtmlText")) {
            WebviewDialog dialog = WebviewDialog.newInstance(helpType.getHelpData().getHtmlText());
            DialogUtils.showAllowingStateLoss(getActivity().getSupportFragmentManager(), dialog, "webview");
        }
        else if (helpType.isType("WebLink")) {
            // getLinkExternal is checked for null first, so a missing flag opens the link inside
            // the web-view dialog.
            if (helpType.getHelpData().getLinkExternal() != null && helpType.getHelpData().getLinkExternal()) {
                QuestionActionLauncher.launchBrowserExternal(getActivity(), helpType.getHelpData().getUrl());
            }
            else {
                Uri uri = Uri.parse(helpType.getHelpData().getUrl());
                WebviewDialog dialog = WebviewDialog.newInstance(uri);
                DialogUtils.showAllowingStateLoss(getActivity().getSupportFragmentManager(), dialog, "webview");
            }
        }
        else if(helpType.isType("FormResources")) {
            String[] imageIds = helpType.getHelpData().getImageIds();
            // A null id array shows nothing, not even the toast.
            if (imageIds != null) {
                // Get the paths and titles of the images
                List<PathHolder> paths = new ArrayList<>(imageIds.length);
                List<String> resourceTitles = new ArrayList<>(imageIds.length);
                for (String imageId : imageIds) {
                    // Paths and titles are added in the same loop, so index i in both lists refers
                    // to the same resource. Each title is read from that resource's form
                    // definition metadata.
                    PathHolder path = new PathHolder(FileUtils.getResourceFile(imageId).getPath(), true, getActivity().isFormInMemory());
                    paths.add(path);
                    resourceTitles.add(ApplicationStore.getInstance().readFormDefinitionMetadata(imageId).getName());
                }

                // Start the gallery activity, send both the paths list and resource names
                ImagePreviewPagerActivity.IntentBuilder builder = new ImagePreviewPagerActivity.IntentBuilder(getActivity(), paths, 0, false, 0);
                // The gallery is opened as non-editable and read-only, so help images cannot be
                // changed from it.
                builder.setEditable(false).setReadOnly(true).setTitles(resourceTitles);

                // The gallery is started directly on the activity with request code
                // REQUEST_ACTIVITY_IMAGE_PREVIEW, so its result does not come back through this
                // request's onResult.
                getActivity().startActivityForResult(builder.build(), REQUEST_ACTIVITY_IMAGE_PREVIEW);
            }
        } else {
            // The fallback for any help type not listed above.
            Toast.makeText(getActivity(), getActivity().getString(R.string.ErrorMessageHelpContent), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onResult(QuestionWrapper question, int requestCode, Intent data) {

    }
}
