/*
 * Loads the form record that ApplicationManager reports as open, on the loader's background
 * thread.
 */
package com.cytario.prontoforms.ui;

import android.content.Context;

import com.cytario.forms.DataRecordMetadata;
import com.cytario.forms.manage.ApplicationManager;

public class LostFormLoader extends AbstractAsyncTaskLoader<DataRecordMetadata>  {
	public LostFormLoader(Context context) {
		super(context);
	}

	@Override
	public DataRecordMetadata loadInBackground() {
		return ApplicationManager.getInstance().getOpenForm();
	}
}
