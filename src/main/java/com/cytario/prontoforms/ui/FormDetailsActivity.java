package com.cytario.prontoforms.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.cytario.forms.DataRecordMetadata;
import com.cytario.forms.FormDefinitionMetadata;
import com.cytario.forms.SentItemMetadata;
import com.cytario.prontoforms.R;
import com.cytario.prontoforms.api.models.items.DispatchMetadata;
import com.cytario.prontoforms.utils.DateTimeUtil;

import java.io.Serializable;
import java.util.Date;

/**
 * Read-only details of a form, a data record (inbox, draft, outbox) or a sent item.
 */
public class FormDetailsActivity extends ScreenLockProtectedActivity {

    private static final String EXTRA_ITEM = "prontoforms.intent.extra.DETAILS_ITEM";

    private final StringBuilder mDetails = new StringBuilder();

    public static Intent makeIntent(Context context, FormDefinitionMetadata metadata) {
        return make(context, metadata);
    }

    public static Intent makeIntent(Context context, DataRecordMetadata metadata) {
        return make(context, metadata);
    }

    public static Intent makeIntent(Context context, SentItemMetadata metadata) {
        return make(context, metadata);
    }

    private static Intent make(Context context, Serializable item) {
        return new Intent(context, FormDetailsActivity.class).putExtra(EXTRA_ITEM, item);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_form_details);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        Serializable item = getIntent().getSerializableExtra(EXTRA_ITEM);
        if (item instanceof FormDefinitionMetadata) {
            FormDefinitionMetadata form = (FormDefinitionMetadata) item;
            setTitle(form.getName());
            add(R.string.details_name, form.getName());
            add(R.string.details_description, form.getDescription());
            add(R.string.details_updated, time(form.getTimestamp()));
            add(R.string.details_tags, form.getTags() == null ? null : TextUtils.join(", ", form.getTags()));
            addDispatch(form.getDispatchMetadata());
        } else if (item instanceof DataRecordMetadata) {
            DataRecordMetadata record = (DataRecordMetadata) item;
            setTitle(record.getName());
            add(R.string.details_name, record.getName());
            add(R.string.details_updated, time(record.getTimestamp()));
            add(R.string.details_dispatched, record.isDispatched() ? time(record.getDispatchedTimestamp()) : null);
            add(R.string.details_tags, record.getTags() == null ? null : TextUtils.join(", ", record.getTags()));
            addDispatch(record.getDispatchMetadata());
        } else if (item instanceof SentItemMetadata) {
            SentItemMetadata sent = (SentItemMetadata) item;
            setTitle(sent.getName());
            add(R.string.details_name, sent.getName());
            add(R.string.details_reference_number, sent.getReferenceNumber());
            add(R.string.details_state, sent.getSentboxState());
            add(R.string.details_updated, time(sent.getLastUpdated()));
            add(R.string.details_tags, sent.getTags());
        }
        ((TextView) findViewById(R.id.details)).setText(mDetails.toString().trim());
    }

    private void addDispatch(DispatchMetadata dispatch) {
        if (dispatch != null) {
            add(R.string.details_notes, dispatch.getNotes());
            add(R.string.details_priority, dispatch.getPriority());
            add(R.string.details_due_date, dispatch.getDueDate() == null ? null : time(dispatch.getDueDate()));
        }
    }

    private static String time(long timestamp) {
        return timestamp <= 0 ? null : DateTimeUtil.formatDateTimeToLocal(new Date(timestamp));
    }

    private void add(int labelId, String value) {
        if (!TextUtils.isEmpty(value)) {
            mDetails.append(getString(labelId)).append('\n').append(value).append("\n\n");
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
