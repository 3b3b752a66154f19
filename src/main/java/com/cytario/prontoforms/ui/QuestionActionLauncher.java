/*
 * Turns a value attached to a form question (a URL, email address, phone number or video link)
 * into an Android intent and starts it from an AbstractFormActivity. launch picks one launcher per
 * action code; each launcher builds its intent and starts it. On any exception a launcher logs at
 * TRACE and shows a short error toast. When the activity reports that its form is held in memory,
 * the logged message hides the value. Two nested dialogs sit in front: MultiChoiceDialog asks for
 * confirmation first, and for the combined phone/SMS code it opens PhoneOrSMSDialog so the user
 * can choose to call or text.
 */
package com.cytario.prontoforms.ui;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.cytario.prontoforms.R;
import com.cytario.prontoforms.common.utils.LogUtils;
import com.cytario.prontoforms.ui.form.AbstractFormActivity;
import com.cytario.prontoforms.utils.FeatureUtils;

import org.slf4j.event.Level;

public class QuestionActionLauncher {
    /**
     * Action codes passed to launch and stored in MultiChoiceDialog arguments; LAUNCH_PHONE_SMS is
     * not a case in launch and is resolved through PhoneOrSMSDialog instead.
     */
    public static final int LAUNCH_BROWSER = 0;
    public static final int LAUNCH_BROWSER_EXTERNAL = 1;
    public static final int LAUNCH_EMAIL = 2;
    public static final int LAUNCH_PHONE = 3;
    public static final int LAUNCH_SMS = 4;
    public static final int LAUNCH_PHONE_SMS = 5;
    public static final int LAUNCH_YOUTUBE = 6;

    /**
     * Bundle keys shared by both nested dialogs, so the action and value are kept in the fragment
     * arguments rather than in fields.
     */
    private static final String ARG_ACTION = "arg_action";
    private static final String ARG_VALUE = "arg_value";


    /**
     * Selects the launcher for the action code; a code with no matching case, including
     * LAUNCH_PHONE_SMS, leaves the switch and nothing is launched.
     */
    public static void launch(AbstractFormActivity context, String value, int action) {
        switch (action) {
            case LAUNCH_BROWSER:
                launchBrowser(context, value);
                break;
            case LAUNCH_BROWSER_EXTERNAL:
                launchBrowserExternal(context, value);
                break;
            case LAUNCH_EMAIL:
                launchEmailClient(context, value);
                break;
            case LAUNCH_PHONE:
                launchPhoneClient(context, value);
                break;
            case LAUNCH_SMS:
                launchSMSClient(context, value);
                break;
            case LAUNCH_YOUTUBE:
                // The YouTube launcher takes a parsed Uri because it reads a query parameter from
                // it and can fall back to opening the Uri itself.
                final Uri videoUri = Uri.parse(value);
                launchYouTubeVideo(context, videoUri);
                break;
        }
    }

    /**
     * Overload that chooses between the in-app WebviewActivity and the system viewer from a flag.
     */
    public static void launchBrowser(AbstractFormActivity context, String url, boolean launchExternalBrowser) {
        if (launchExternalBrowser) {
            launchBrowserExternal(context, url);
        } else {
            launchBrowser(context, url);
        }
    }

    public static void launchBrowser(AbstractFormActivity context, String url) {
        try {
            // Explicit intent to the in-app WebviewActivity; the in-memory flag and timeout are
            // copied into extras so the web screen receives the form's in-memory state.
            Intent i = new Intent(context, WebviewActivity.class);
            i.putExtra("prontoforms.intent.extra.FORM_IN_MEMORY", context.isFormInMemory());
            i.putExtra("prontoforms.intent.extra.IN_MEMORY_FORM_TIMEOUT", context.getInMemoryFormTimeout());
            Uri theUri = Uri.parse(url);
            i.setData(theUri);
            context.startActivity(i);
        } catch (Exception e) {
            String msg = "Failed to launch internal browser activity: ";
            // Keeps the URL out of the log when the form is held in memory; the same pattern
            // repeats in every launcher below.
            if (context.isFormInMemory()) {
                msg += "<Value is hidden>";
            } else {
                msg += url;
            }
            LogUtils.log(QuestionActionLauncher.class, Level.TRACE, msg, e);
            Toast.makeText(context, context.getString(R.string.IconLauncherBrowserErrorText), Toast.LENGTH_SHORT).show();
        }
    }

    public static void launchBrowserExternal(AbstractFormActivity context, String url) {
        try {
            // Implicit ACTION_VIEW intent, left for the system to resolve to an installed handler.
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(url));
            // If the check returns false the method returns without a log or a toast; only a
            // thrown exception reaches the error path.
            if (FeatureUtils.checkIntentSupported(context, intent)) {
                context.startActivity(intent);
            }
        } catch (Exception e) {
            String msg = "Failed to launch External browser activity: ";
            if (context.isFormInMemory()) {
                msg += "<Value is hidden>";
            } else {
                msg += url;
            }
            LogUtils.log(QuestionActionLauncher.class, Level.TRACE, msg, e);
            Toast.makeText(context, context.getString(R.string.IconLauncherBrowserErrorText), Toast.LENGTH_SHORT).show();
        }
    }

    public static void launchEmailClient(AbstractFormActivity context, String emailAddress) {
        try {
            // Uri.fromParts builds mailto:<address> and encodes the address as the scheme-specific
            // part, so characters such as spaces don't break the URI.
            Intent i = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", emailAddress, null));
            if (FeatureUtils.checkIntentSupported(context, i)) {
                // Wrapped in a chooser so the user picks among email apps each time instead of a
                // stored default.
                context.startActivity(Intent.createChooser(i, context.getString(R.string.IconLauncherEmailText)));
            }
        } catch (Exception e) {
            String msg = "Failed to launch EmailClient: ";
            if (context.isFormInMemory()) {
                msg += "<Value is hidden>";
            } else {
                msg += emailAddress;
            }
            LogUtils.log(QuestionActionLauncher.class, Level.TRACE, msg, e);
            Toast.makeText(context, context.getString(R.string.IconLauncherEmailErrorText), Toast.LENGTH_SHORT).show();
        }
    }

    public static void launchPhoneClient(AbstractFormActivity context, String phoneNumber) {
        try {
            // ACTION_DIAL opens the dialer with the number filled in but doesn't place the call,
            // so no call permission is needed.
            Intent intent = new Intent(Intent.ACTION_DIAL);
            intent.setData(Uri.fromParts("tel", phoneNumber, null));
            if (FeatureUtils.checkIntentSupported(context, intent)) {
                context.startActivity(Intent.createChooser(intent, context.getString(R.string.IconLauncherPhoneText)));
            }
        } catch (Exception e) {
            String msg = "Failed to Launch PhoneClient.  PhoneNumber: ";
            if (context.isFormInMemory()) {
                msg += "<Value is hidden>";
            } else {
                msg += phoneNumber;
            }
            LogUtils.log(QuestionActionLauncher.class, Level.TRACE, msg, e);
            Toast.makeText(context, context.getString(R.string.IconLauncherPhoneErrorText), Toast.LENGTH_SHORT).show();
        }

    }

    public static void launchSMSClient(AbstractFormActivity context, String phoneNumber) {

        try {
            // ACTION_SENDTO with an sms: URI targets messaging apps, with the number as the
            // recipient.
            Intent intent = new Intent(Intent.ACTION_SENDTO);
            intent.setData(Uri.fromParts("sms", phoneNumber, null));
            if (FeatureUtils.checkIntentSupported(context, intent)) {
                context.startActivity(Intent.createChooser(intent, context.getString(R.string.IconLauncherPhoneText)));
            }
        } catch (Exception e) {
            String msg = "Failed to launch SMSClient.  PhoneNumber: ";
            if (context.isFormInMemory()) {
                msg += "<Value is hidden>";
            } else {
                msg += phoneNumber;
            }
            LogUtils.log(QuestionActionLauncher.class, Level.TRACE, msg, e);
            Toast.makeText(context, context.getString(R.string.IconLauncherPhoneErrorText), Toast.LENGTH_SHORT).show();
        }
    }

    public static void launchYouTubeVideo(AbstractFormActivity context, Uri youTubeVideoUrl) {
        try {
            String videoid = youTubeVideoUrl.getQueryParameter("v");
            Intent intent1 =
                new Intent(Intent.ACTION_VIEW, Uri.parse("vnd.youtube:" + videoid.toString()));
            if (FeatureUtils.checkIntentSupported(context, intent1)) {
                context.startActivity(intent1);
            }
        } catch (Exception e) {
            try {
                // Fallback that views the original URL directly, so a browser or any other handler
                // can open it; only a failure here is logged and shown in a toast.
                Intent intent1 = new Intent(Intent.ACTION_VIEW, youTubeVideoUrl);
                if (FeatureUtils.checkIntentSupported(context, intent1)) {
                    context.startActivity(intent1);
                }
            } catch (Exception ex) {
                String msg = "Failed to launch youTube video: ";
                if (context.isFormInMemory()) {
                    msg += "<Value is hidden>";
                } else {
                    msg += youTubeVideoUrl.toString();
                }
                LogUtils.log(QuestionActionLauncher.class, Level.TRACE, msg, ex);
                Toast.makeText(context, context.getString(R.string.ErrorMessageHelpVideo),
                    Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Confirmation step shown before launching; newInstance stores the action and value in the
     * arguments.
     */
    public static class MultiChoiceDialog extends DialogFragment {
        public static MultiChoiceDialog newInstance(int action, String value) {
            MultiChoiceDialog dialog = new MultiChoiceDialog();
            Bundle args = new Bundle();
            args.putInt(ARG_ACTION, action);
            args.putString(ARG_VALUE, value);
            dialog.setArguments(args);
            return dialog;
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            return new AlertDialog.Builder(getActivity()).setTitle(R.string.WarningDialogTitle)
                .setMessage(R.string.IconLauncherMultipleAnswersText)
                .setPositiveButton(R.string.OK, (dialog, which) -> {
                    // Arguments are read when OK is pressed, so the values set by newInstance are
                    // used even if the fragment was recreated.
                    int action = getArguments().getInt(ARG_ACTION);
                    String value = getArguments().getString(ARG_VALUE);
                    if (action == LAUNCH_PHONE_SMS) {
                        // The combined phone/SMS code hands over to PhoneOrSMSDialog through
                        // DialogUtils.replace instead of calling launch.
                        DialogUtils.replace(getActivity().getSupportFragmentManager(),
                            PhoneOrSMSDialog.newInstance(value),
                            "multichoiceaction", "phoneorsms");
                    } else {
                        // The cast requires the hosting activity to be an AbstractFormActivity;
                        // any other host throws ClassCastException here.
                        launch((AbstractFormActivity) getActivity(), value, action);
                    }
                    dialog.dismiss();
                })
                .setNegativeButton(R.string.Cancel, null).create();
        }
    }

    public static class PhoneOrSMSDialog extends DialogFragment {
        public static PhoneOrSMSDialog newInstance(String value) {
            PhoneOrSMSDialog dialog = new PhoneOrSMSDialog();
            Bundle args = new Bundle();
            args.putString(ARG_VALUE, value);
            dialog.setArguments(args);
            return dialog;
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            String value = getArguments().getString(ARG_VALUE);
            // Item order fixes the which indices below: 0 is the call entry, which shows the
            // number, and 1 is the SMS entry.
            return new AlertDialog.Builder(getActivity()).setItems(
                new String[] { getString(R.string.IconLauncherPhoneCallText) + " " + value,
                    getString(R.string.IconLauncherPhoneSMSText) },
                (dialog, which) -> {
                    switch (which) {
                        case 0:
                            launch((AbstractFormActivity) getActivity(), value, LAUNCH_PHONE);
                            break;
                        case 1:
                            launch((AbstractFormActivity) getActivity(), value, LAUNCH_SMS);
                    }
                    dialog.dismiss();
                }).setNegativeButton(R.string.Cancel, null).create();
        }
    }

}
