/*
 * Shows a confirmation dialog for removing or replacing a repeat section's rows, and reports a
 * confirmation to whichever host implements DialogResultListener. newInstance stores every input
 * in the fragment arguments, onAttach chooses the listener, and onCreateDialog reads the arguments
 * back to pick the wording and build the result. Pressing Cancel only dismisses the dialog and
 * sends no result.
 */
package com.cytario.prontoforms.ui.form;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.cytario.forms.DataSourceRow;
import com.cytario.prontoforms.R;

public class RemoveRepeatRowsDialog extends QuestionRequestDialog
{   
	 private DialogResultListener mListener;

	 /**
	  * Inputs go into the arguments bundle rather than fields, so they are still available when
	  * the system recreates the fragment.
	  */
	 public static RemoveRepeatRowsDialog newInstance(FormPath questionPath,DataSourceRow lookupRow, String repeatSections, boolean clearAnswer, int requestCode)
	 {			
		 //Create a new Dialog Fragment
		 Bundle args = new Bundle();
		 args.putParcelable("extra_question_path",questionPath);
		 args.putParcelable("extra_lookup_row", lookupRow);
		 args.putString("extra_sections_name", repeatSections);
		 args.putBoolean("extra_clear_answer", clearAnswer);
		 args.putInt("extra_request_code", requestCode);
		 
		 RemoveRepeatRowsDialog f = new RemoveRepeatRowsDialog();
		 f.setArguments(args);
		 return f;
	 }

	@Override
	public void onAttach(Context context) 
	{
		super.onAttach(context);
		
		//Use parent Fragment as the listener
		if(getParentFragment() != null)
		{
			// A parent fragment takes precedence over the host activity; either one must implement
			// DialogResultListener or the cast throws ClassCastException.
			mListener = (DialogResultListener)getParentFragment();
		}
		else
		{
			//or use the context if parent is null
			mListener = (DialogResultListener)context;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState)
	{
		String title, message, button;
		// True gives the remove wording, and false gives the replace wording for the same sections
		// name.
		if(getArguments().getBoolean("extra_clear_answer"))
		{
			title = getString(R.string.remove_rows_title);
			message = getString(R.string.remove_rows_message,getArguments().getString("extra_sections_name"));
			button = getString(R.string.RemoveText);
		}
		else
		{
			title = getString(R.string.replace_rows_title);
			message = getString(R.string.replace_rows_message, getArguments().getString("extra_sections_name"));
			button = getString(R.string.Replace);
		}
		
		return new AlertDialog.Builder(getActivity())
		.setTitle(title)
		.setMessage(message)
		.setPositiveButton(button, (dialogInterface,which) -> 
		{
				//Notify the listener with a successful result
				Intent intent = new Intent();
				// The whole argument bundle, including the lookup row, is passed back so the
				// listener can act on it without keeping its own state.
				intent.putExtras(getArguments());
				// The request code lets the listener tell this dialog's result apart from other
				// requests for the same question path.
				mListener.onDialogResult((FormPath) getArguments().getParcelable("extra_question_path"), getArguments().getInt("extra_request_code"), Activity.RESULT_OK, intent);
		})	
		.setNegativeButton(R.string.Cancel, null)
		.create();
	}	
}
