/*
 * Picks the QuestionView subclass that renders a question. FACTORIES is an ordered registry whose
 * list position doubles as the RecyclerView view type. getFactoryIndex returns the position of the
 * first factory that accepts the question, and create turns that position back into a new view
 * with the page fragment set. Earlier entries win, so their order decides which view handles a
 * question that several factories accept.
 */
package com.cytario.prontoforms.ui.form.views;

import android.view.ViewGroup;

import com.cytario.forms.QuestionType;
import com.cytario.forms.QuestionWrapper;
import com.cytario.prontoforms.ui.PageFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * Question view factories from most specific to least
 */
public abstract class QuestionViewFactory {
    /**
     * Filled once in the static initializer; the indexes must not shift while views created from
     * them are in use.
     */
    private static List<QuestionViewFactory> FACTORIES = new ArrayList<>();


    static {
        FACTORIES.add(new InfoLabelView.Factory());
        FACTORIES.add(new TextBoxView.Factory());
        FACTORIES.add(new TextAreaView.Factory());
        FACTORIES.add(new NumericIdentifierView.Factory());
        FACTORIES.add(new CalculationView.Factory());
        FACTORIES.add(new ConcatenationView.Factory());
        FACTORIES.add(new CurrencyCalculationView.Factory());
        FACTORIES.add(new CheckBoxView.Factory());
        FACTORIES.add(new DropDownView.Factory());
        FACTORIES.add(new RadioButtonView.Factory());
        FACTORIES.add(new MultiSelectView.Factory());
        FACTORIES.add(new LookupDropDownView.Factory());
        FACTORIES.add(new LookupRadioButtonView.Factory());
        FACTORIES.add(new LookupMultiSelectView.Factory());
        FACTORIES.add(new TimeBoxView.Factory());
        FACTORIES.add(new DateBoxView.Factory());
        FACTORIES.add(new DateTimeBoxView.Factory());
        FACTORIES.add(new TimestampView.Factory());
        FACTORIES.add(new GeoControlView.Factory());
        FACTORIES.add(new GeoStampView.Factory());
        FACTORIES.add(new FileUploadView.Factory());
        FACTORIES.add(new PhotoCaptureView.Factory());
        FACTORIES.add(new SignatureView.Factory());
        FACTORIES.add(new BarcodeView.Factory());
        FACTORIES.add(new SketchPadView.Factory());
        FACTORIES.add(new StepperView.Factory());
        FACTORIES.add(new DurationView.Factory());
        FACTORIES.add(new DurationCalculationView.Factory());
        FACTORIES.add(new DurationTimestampView.Factory());
        FACTORIES.add(new ButtonGroupView.Factory());
        FACTORIES.add(new RangeSliderView.Factory());
        FACTORIES.add(new AudioContolView.Factory());
        FACTORIES.add(new RecapView.Factory());
        FACTORIES.add(new AggregationView.Factory());
        FACTORIES.add(new InfoImageView.Factory());
        // getFactoryIndex falls back to the last index, so this entry receives every question that
        // no other factory accepts.
        FACTORIES.add(new UnsupportedView.Factory());
    }

    /**
     * viewType must come from getFactoryIndex; a value outside 0 to size-1 makes FACTORIES.get
     * throw. The page fragment is set here, before any question is bound.
     */
    public static QuestionView create(ViewGroup container, PageFragment pageFragment, int viewType) {
        final QuestionView questionView = getFactory(viewType).newInstance(container);
        questionView.setPageFragment(pageFragment);

        return questionView;
    }

    private static QuestionViewFactory getFactory(int viewType) {
        return FACTORIES.get(viewType);
    }

    /**
     * Gives the number of distinct view types.
     */
    public static int getFactorySize() {
        return FACTORIES.size();
    }

    /**
     * Scans in list order and stops at the first match; if both the text box and a later factory
     * accepted a question, index 1 would be returned.
     */
    public static int getFactoryIndex(final QuestionWrapper question) {
        for (int i = 0; i < FACTORIES.size(); i++) {
            if (FACTORIES.get(i).canUseFor(question)){
                return i;
            }
        }
        return FACTORIES.size() - 1;
    }

    protected abstract boolean canUseFor(final QuestionWrapper question);

    protected abstract QuestionView newInstance(final ViewGroup container);

    /**
     * Matches a question by comparing its type with the one given to the constructor.
     */
    public static abstract class TypeBasedFactory extends QuestionViewFactory {
        private QuestionType mQuestionType;

        public TypeBasedFactory(final QuestionType questionType) {
            mQuestionType = questionType;
        }

        protected boolean canUseFor(final QuestionWrapper question) {
            return mQuestionType.isType(question.getType());
        }
    }
}
