package com.cytario.prontoforms.requests;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.cytario.forms.DataRecordWrapper;
import com.cytario.forms.QuestionType;
import com.cytario.forms.QuestionWrapper;
import com.cytario.prontoforms.R;
import com.cytario.prontoforms.form.MultipleChoiceAnswerProvider;
import com.cytario.prontoforms.ui.BasicDialog;
import com.cytario.prontoforms.ui.DialogUtils;
import com.cytario.prontoforms.ui.QuestionActionLauncher;
import com.cytario.prontoforms.ui.form.AbstractFormActivity;

import java.util.List;

/**
 * Request that hands a question's phone answer to the dialer or SMS client, or asks the user to
 * choose when both links are enabled.
 */
public class PhoneRequest extends AbstractRequest {
  public static RequestFactory createFactory() {
    return (form, dataRecord) -> new PhoneRequest(form, dataRecord);
  }

  /**
   * Request code REQUEST_PHONE_LAUNCH identifies this request to the form; onResult does nothing
   * with it, since no result is expected back.
   */
  public static void launch(final AbstractFormActivity form, final QuestionWrapper question) {
    form.launchRequest(question.getPath(), REQUEST_PHONE_LAUNCH, null);
  }

  private PhoneRequest(final AbstractFormActivity form, final DataRecordWrapper dataRecord) {
    super(form, dataRecord);
  }

  @Override
  public void onLaunch(final QuestionWrapper question, final Bundle args) {
    // A non-null validation result means the answer is invalid, so nothing is launched and no
    // error dialog is shown here.
    if (question.validate() != null) {
      return;
    }

    if (!QuestionType.isMultiSelectChoice(question.getType())) {
      String answer = question.getAnswer();
      launchPhoneClient(question, answer);
      return;
    }

    MultipleChoiceAnswerProvider answerProvider = (MultipleChoiceAnswerProvider) question.getAnswerProvider();
    List<String> values = answerProvider.getAnswers();
    // An empty multi-select answer is passed as null so launchPhoneClient shows the invalid-answer
    // dialog.
    if (values.isEmpty()) {
      launchPhoneClient(question, null);
    } else if (values.size() == 1) {
      String answer = values.get(0);
      launchPhoneClient(question, answer);
    } else {
      // With several selections the user picks one in a dialog; if getFirstAnswer returns null,
      // nothing is shown.
      String val = answerProvider.getFirstAnswer();
      if (val != null) {
        DialogUtils.showAllowingStateLoss(getActivity().getSupportFragmentManager(),
                QuestionActionLauncher.MultiChoiceDialog.newInstance(getAction(question), val),
                "multichoiceaction");
      }
    }
  }

  private void launchPhoneClient(final QuestionWrapper question, String phone) {
    // Null or empty numbers both go to the invalid-answer dialog rather than launching a client
    // with no number.
    if (!TextUtils.isEmpty(phone)) {
      if (question.providesSmsLink() && question.providesDialLink()) {
        // Allow the user to select between Dial or SMS
        QuestionActionLauncher.PhoneOrSMSDialog.newInstance(phone)
                .show(getActivity().getSupportFragmentManager(),
                        "phoneorsms");
      } else if (question.providesSmsLink()) {
        QuestionActionLauncher.launchSMSClient(getActivity(), phone);
      } else {
        QuestionActionLauncher.launchPhoneClient(getActivity(), phone);
      }
    } else {
      BasicDialog.newInstance(R.string.ErrorMessageInvalidAnswer)
              .show(getActivity().getSupportFragmentManager(),
                      "invalidanswer");
    }
  }

  /**
   * Action code for MultiChoiceDialog: LAUNCH_PHONE_SMS lets the user choose dial or SMS, LAUNCH_SMS
   * is SMS only, and LAUNCH_PHONE is dial, which is also the default when neither link is set.
   */
  private int getAction(final QuestionWrapper question) {
    if (question.providesSmsLink() && question.providesDialLink()) {
      // Allow the user to select between Dial or SMS
      return QuestionActionLauncher.LAUNCH_PHONE_SMS;
    } else if (question.providesSmsLink()) {
      return QuestionActionLauncher.LAUNCH_SMS;
    }
    return QuestionActionLauncher.LAUNCH_PHONE;
  }

  @Override
  public void onResult(final QuestionWrapper question, final int resultCode, final Intent data) {
  }
}
