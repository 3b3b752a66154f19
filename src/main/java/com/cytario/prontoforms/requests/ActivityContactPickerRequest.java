/*
 * Fills a phone or email question from a contact the user picks in the device's contacts app. The
 * request is built through the factory and started by the form activity. onLaunch sends an
 * ACTION_PICK intent for contacts, and onResult reads the chosen contact through a
 * ContactResolver. What happens next depends on how many values the contact has: none shows a
 * toast, exactly one becomes the answer, and several are handed to DialogContactPickerRequest.
 * addAnswer and formatValue decide where the value goes: the "other" slot of a multiple-choice
 * question or the plain answer. Email values are appended to what is already there.
 */
package com.cytario.prontoforms.requests;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.widget.Toast;

import com.cytario.forms.DataRecordWrapper;
import com.cytario.forms.QuestionDataType;
import com.cytario.forms.QuestionType;
import com.cytario.forms.QuestionWrapper;
import com.cytario.prontoforms.ContactResolver;
import com.cytario.prontoforms.R;
import com.cytario.prontoforms.common.utils.LogUtils;
import com.cytario.prontoforms.form.ChoiceAnswerProvider;
import com.cytario.prontoforms.ui.form.AbstractFormActivity;
import com.cytario.prontoforms.ui.form.FormPath;
import com.cytario.prontoforms.utils.FeatureUtils;
import com.cytario.prontoforms.utils.StringUtil;

import org.slf4j.event.Level;

/**
 * Provide {@link RequestFactory} for launching the Contact Picker Activity.
 */
public class ActivityContactPickerRequest extends AbstractRequest
{
    /**
     * Passed to the base constructor, because reading the picked contact's numbers and emails
     * needs READ_CONTACTS.
     */
    private static final String[] PERMISSIONS =
    {
        Manifest.permission.READ_CONTACTS
    };

    /**
     * The constructor is private, so this lambda is the only way to build the request for a given
     * form activity and record.
     */
    public static RequestFactory createFactory()
    {
        return (activity, wrapper) -> new ActivityContactPickerRequest(activity, wrapper);
    }

    /**
     * Unlike the sibling launchers, this one takes a FormPath directly rather than a
     * QuestionWrapper. It passes no extra state.
     */
    public static void launch(AbstractFormActivity activity, FormPath path)
    {
        activity.launchRequest(path, REQUEST_ACTIVITY_CONTACT_PICKER, null);
    }

    private ActivityContactPickerRequest(AbstractFormActivity activity, DataRecordWrapper wrapper)
    {
        super(activity, wrapper, PERMISSIONS);

    }

    @Override
    public void onLaunch(QuestionWrapper wrapper, Bundle savedState)
    {
        // ACTION_PICK on the contacts content URI asks a contacts app to return the URI of a
        // single chosen contact.
        Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);

        // When no app can handle the pick intent, nothing is started from here and the question
        // keeps its current answer.
        if (FeatureUtils.checkIntentSupported(getActivity(), intent))
        {
            LogUtils.log(ActivityContactPickerRequest.class, Level.INFO, "Leaving PF starting Contact Picker Activity");
            // The request code REQUEST_ACTIVITY_CONTACT_PICKER must match the one passed in launch
            // so the result is routed back to this request.
            getActivity().startActivityForResult(intent, REQUEST_ACTIVITY_CONTACT_PICKER);
        }
    }

    @Override
    public void onResult(QuestionWrapper wrapper, int resultCode, Intent data)
    {
        LogUtils.log(ActivityContactPickerRequest.class, Level.INFO, "Leaving Contact Picker Activity returned to PF");

        // A cancelled pick leaves the answer untouched, with no toast.
        if (resultCode == Activity.RESULT_OK)
        {
            // Any exception raised while reading the contact is caught below and turned into a
            // logged error and a toast.
            try
            {
                ContactResolver resolver = new ContactResolver(getActivity().getContentResolver(), data.getData());

                // Only PHONE and EMAIL data types are handled. A question of any other data type
                // gets no answer from the picked contact.
                if (QuestionDataType.PHONE.isType(wrapper))
                {
                    String[] phoneNumbers = resolver.getPhoneNumbers();

                    switch (phoneNumbers.length)
                    {
                        // With no phone numbers, a toast naming the contact is shown and the
                        // answer is set to an empty string. For a non-email question formatValue
                        // returns that empty value unchanged.
                        case 0:
                            Toast.makeText(getActivity(), getActivity().getString(R.string.PageActivityContactNoPhoneNumbers, resolver.getName()), Toast.LENGTH_LONG).show();
                            addAnswer(wrapper, "");
                            break;

                        case 1:
                            addAnswer(wrapper, phoneNumbers[0]);
                            break;

                        // With two or more numbers, the contact name and the full array go to
                        // DialogContactPickerRequest, and no answer is written here.
                        default:
                            DialogContactPickerRequest.launch(getActivity(), wrapper, resolver.getName(), phoneNumbers);
                            break;
                    }
                }
                else if (QuestionDataType.EMAIL.isType(wrapper))
                {
                    String[] emails = resolver.getEmails();

                    switch (emails.length)
                    {
                        // Unlike the phone branch, an empty email list writes nothing, so any
                        // email answer already present is kept.
                        case 0:
                            Toast.makeText(getActivity(), getActivity().getString(R.string.PageActivityContactNoEmails, resolver.getName()), Toast.LENGTH_LONG).show();
                            break;

                        case 1:
                            addAnswer(wrapper, emails[0]);
                            break;

                        default:
                            DialogContactPickerRequest.launch(getActivity(), wrapper, resolver.getName(), emails);
                            break;
                    }
                }
            }
            catch (Exception e)
            {
                // The user sees a generic failure message, while the log keeps the exception for
                // diagnosis.
                String message = getActivity().getString(R.string.PageActivityContactFailedToRetrieve);
                LogUtils.log(ActivityContactPickerRequest.class, Level.ERROR, "Failed to retried contact information", e);
                Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Multiple-choice questions store the value as their "other" text through the
     * ChoiceAnswerProvider. Every other question stores it as the direct answer. Both paths first
     * pass the existing text through formatValue.
     */
    private void addAnswer(QuestionWrapper wrapper, String value)
    {
        // if this is a multichoice type of question then set the selected choice as an other answer
        if (QuestionType.isMultipleChoice(wrapper.getType()))
        {
            // The cast relies on multiple-choice questions supplying a ChoiceAnswerProvider.
            ChoiceAnswerProvider provider = (ChoiceAnswerProvider)wrapper.getAnswerProvider();

            LogUtils.log(ActivityContactPickerRequest.class, Level.INFO, "User Action: Setting choice as an other answer");
            provider.setOther(formatValue(wrapper, provider.getOther(), value), null);
        }
        else
        {
            LogUtils.log(ActivityContactPickerRequest.class, Level.INFO, "User Action: Setting choice as an answer");
            wrapper.setAnswer(formatValue(wrapper, wrapper.getAnswer(), value), null);
        }
    }

    /**
     * Returns newValue unchanged for non-email questions, so a phone number replaces the old
     * answer. For email questions, the old and new values are passed to StringUtil.append with ";
     * " as the separator, so an existing answer "A" plus a new pick "B" is meant to become "A; B".
     */
    private String formatValue(QuestionWrapper wrapper, String originalAnswer, String newValue)
    {
        String answer = newValue;

        // if this is for an email answer then append if the wrapper already has an email address
        if (QuestionDataType.EMAIL.isType(wrapper))
        {
            answer = StringUtil.append(originalAnswer, newValue, "; ");
        }

        return answer;
    }
}
