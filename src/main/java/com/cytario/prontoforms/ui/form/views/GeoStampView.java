/*
 * Shows a geo-stamp answer as plain text, with a progress bar visible only while GeoManager
 * reports that the question is waiting for a location. The constructor inflates the geo layout,
 * and subclasses such as GeoControlView reuse the protected display and progress fields it looks
 * up.
 */
package com.cytario.prontoforms.ui.form.views;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cytario.forms.QuestionType;
import com.cytario.prontoforms.GeoManager;
import com.cytario.prontoforms.R;

public class GeoStampView extends QuestionView {
    protected TextView mDisplay;
    protected ProgressBar mProgress;

    public GeoStampView(ViewGroup parent) {
        super(parent);
        // Must run in the constructor, because mDisplay and mProgress are used by onAnswerChanged
        // and by subclass constructors right after super returns.
        initialize();
    }

    private void initialize() {
        addContentView(R.layout.question_geo);

        mDisplay = findViewById(R.id.question_value);
        mProgress = findViewById(R.id.progress_bar);
    }

    @Override
    protected void onAnswerChanged() {
        super.onAnswerChanged();
        // Shows the raw answer, which may be empty; subclasses can replace it after calling super.
        mDisplay.setText(question.getAnswer());

        boolean waiting = GeoManager.getInstance().isWaiting(question);
        // GONE rather than INVISIBLE, so the bar takes no space when no fix is pending.
        mProgress.setVisibility(waiting ? View.VISIBLE : View.GONE);
    }

    public static class Factory extends QuestionViewFactory.TypeBasedFactory {
        public Factory() {
            super(QuestionType.GEOSTAMP);
        }

        @Override
        public QuestionView newInstance(ViewGroup parent) {
            return new GeoStampView(parent);
        }
    }
}
