/*
 * A flow section that can carry a footer, created only when the definition has one. Question
 * lookup, the required check, answer loading and data-record creation each cover the body
 * questions and then the footer. getQuestionAnswers collects the answers of body questions
 * generated from a given template question, which the footer uses for aggregation.
 */
package com.cytario.forms;

import com.cytario.prontoforms.api.models.datarecords.Footer;
import com.cytario.prontoforms.api.models.datarecords.QuestionAnswer;
import com.cytario.prontoforms.api.models.formdefinitions.Section;
import com.cytario.prontoforms.form.AnswerProvider;

import java.util.ArrayList;
import java.util.List;

/**
 * Wrapper for a section.
 */
public class TemplateSectionWrapper extends FlowSectionWrapper {

    public static final String TYPE = "Template";

    private TemplateSectionFooterWrapper mFooter;

    public TemplateSectionWrapper(PageWrapper parent, Section section, int orderIndex, AnswerProvider.AnswerOrigin answerOrigin) {
        super(parent, section, orderIndex, answerOrigin);
        if (section.getFooter() != null) {
            // The footer's order is the number of body questions at construction, which places it
            // after them; for example, three questions give order 3.
            mFooter = new TemplateSectionFooterWrapper(this, section.getFooter(), mQuestions.size(), answerOrigin);
        }
    }

    public TemplateSectionFooterWrapper getFooter() {
        return mFooter;
    }

    @Override
    public QuestionWrapper getQuestion(final String fieldId) {
        QuestionWrapper question = super.getQuestion(fieldId);
        // Body questions are searched first and the footer is the fallback; null means neither has
        // the field id.
        if (question == null && mFooter != null) {
            question = mFooter.getQuestion(fieldId);
        }
        return question;
    }

    public List<QuestionAnswer> getQuestionAnswers(final String templateQuestionId) {
        List<QuestionAnswer> answers = new ArrayList<>();
        for (QuestionWrapper wrapper : mQuestions) {
            // Calls equals on the argument, so a wrapper with a null template id never matches.
            // Answers keep the order of mQuestions.
            if (templateQuestionId.equals(wrapper.getTemplateQuestionId())) {
                answers.add(wrapper.toQuestionAnswer());
            }
        }
        return answers;
    }

    @Override
    public boolean hasRequiredQuestion() {
        final boolean sectionRequired = super.hasRequiredQuestion();
        if (sectionRequired) {
            return true;
        }
        // A required footer question makes the section count as having a required question, even
        // when no body question is required.
        return mFooter != null && mFooter.hasRequiredQuestion();
    }

    @Override
    public void loadAnswers(com.cytario.prontoforms.api.models.datarecords.Section section) throws FormLoadException {
        super.loadAnswers(section);

        Footer footer = section.getFooter();
        // Footer answers are loaded after the section's own, and only when both the wrapper and
        // the saved data have a footer.
        if (mFooter != null && footer != null) {
            mFooter.loadAnswers(footer);
        }
    }

    @Override
    com.cytario.prontoforms.api.models.datarecords.Section createDataRecordSection(DataRecordMetadata.DataRecordFormat format) {
        final com.cytario.prontoforms.api.models.datarecords.Section sectionPb = super.createDataRecordSection(format);
        // If the parent builds no section, no footer is attached and null is passed on.
        if (sectionPb == null) return null;
        if (getFooter() != null) {
            sectionPb.setFooter(getFooter().createDataRecordFooter(format));
        }
        return sectionPb;
    }

    public void updateFooterAnswers() {
        if (mFooter != null) {
            // Does nothing for a section without a footer.
            mFooter.updateAnswers();
        }
    }

    @Override
    public String toString() {
        return String.format("[TemplateSectionWrapper: %s, order: %s]", mSection.getName(), mOrder);
    }
}
