/*
 * A preference that edits an int with a seek bar inside an AlertDialog opened on click. The
 * constructor reads the message, default, max, min and suffix from android-namespace XML
 * attributes. The seek bar runs from 0 to max minus min. Each progress change is shifted back by
 * min, persisted at once and reported to change listeners, so the OK button only closes the
 * dialog.
 */
package com.cytario.prontoforms.ui.preferences;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.preference.Preference;

import com.cytario.prontoforms.R;

public class PhotoCompressionPreference extends Preference implements SeekBar.OnSeekBarChangeListener
{
    private static final String androidns = "http://schemas.android.com/apk/res/android";

    private SeekBar mSeekBar;
    private TextView mValueText;
    private String mSuffix;
    private int mDefault, mMin, mMax, mValue, mDialogMessage;

    public PhotoCompressionPreference(Context context, AttributeSet attrs)
    {
        super(context, attrs);

        mMin = 0;
        // -1 marks a missing resource attribute; it later skips setting the message and leaves the
        // suffix null.
        mDialogMessage = attrs.getAttributeResourceValue(androidns, "dialogMessage", -1);
        mDefault = attrs.getAttributeIntValue(androidns, "defaultValue", 0);
        mMax = attrs.getAttributeIntValue(androidns, "max", 100);
        mMin = attrs.getAttributeIntValue(androidns, "min", 0);

        int textID = attrs.getAttributeResourceValue(androidns, "text", -1);
        if (textID != -1)
        {
            mSuffix = context.getString(textID);
        }
    }

    @Override
    protected void onClick()
    {
        super.onClick();

        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        // The view is created before it is bound, because onBindDialogView uses mSeekBar and
        // mValueText set up in onCreateDialogView.
        View dialogView = onCreateDialogView();
        builder.setView(dialogView);
        onBindDialogView(dialogView);

        builder.setTitle(getTitle());
        builder.setPositiveButton(R.string.OK, null);
        builder.show();
    }

    protected View onCreateDialogView()
    {
        View view = View.inflate(getContext(), R.layout.preferences_photo_compression, null);
        TextView message = (TextView) view.findViewById(R.id.label_message);
        if (mDialogMessage != -1)
        {
            message.setText(mDialogMessage);
        }
        mValueText = (TextView) view.findViewById(R.id.label_value);

        mSeekBar = (SeekBar) view.findViewById(R.id.seekbar);
        mSeekBar.setOnSeekBarChangeListener(this);

        if (shouldPersist())
        {
            // Reloads the persisted value each time the dialog opens, falling back to mDefault.
            mValue = getPersistedInt(mDefault);
        }

        // Example: min 10, max 90, value 50 gives seek bar max 80 and progress 40.
        mSeekBar.setMax(mMax - mMin);
        mSeekBar.setProgress(mValue - mMin);

        return view;
    }

    protected void onBindDialogView(View v)
    {
        mSeekBar.setMax(mMax - mMin);
        mSeekBar.setProgress(mValue - mMin);
        StringBuilder sb = new StringBuilder();
        sb.append(mValue);
        if (!TextUtils.isEmpty(mSuffix))
        {
            sb.append(mSuffix);
        }
        mValueText.setText(sb.toString());
    }

    @Override
    protected void onSetInitialValue(boolean restore, Object defaultValue)
    {
        super.onSetInitialValue(restore, defaultValue);
        if (restore)
        {
            // When restoring, the persisted value is used, or 0 when this preference does not
            // persist.
            mValue = shouldPersist() ? getPersistedInt(mDefault) : 0;
        }
        else
        {
            mValue = (Integer) defaultValue;
        }
    }

    public void onProgressChanged(SeekBar seek, int value, boolean fromTouch)
    {
        // Example: progress 40 with min 10 shows "50" plus any suffix, persists 50 and passes 50
        // to the change listener.
        String t = String.valueOf(mMin + value);
        mValueText.setText(mSuffix == null ? t : t.concat(mSuffix));
        if (shouldPersist())
        {
            persistInt(mMin + value);
        }
        callChangeListener(mMin + value);
    }

    public void onStartTrackingTouch(SeekBar seek) {}

    public void onStopTrackingTouch(SeekBar seek) {}

    /**
     * Affects only dialogs built afterwards; an open seek bar keeps its old range.
     */
    public void setMin(int min)
    {
        mMin = min;
    }
}
