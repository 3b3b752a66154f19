/*
 * Inflates the form page footer and routes its send button to an OnSendClickListener.
 */
package com.cytario.prontoforms.ui.form;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.recyclerview.widget.RecyclerView;

import com.cytario.prontoforms.R;

class PageFooterViewHolder extends RecyclerView.ViewHolder {

    private final OnSendClickListener mListener;

    public static RecyclerView.ViewHolder newInstance(ViewGroup parent, OnSendClickListener listener) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.form_page_footer, parent, false);
        return new PageFooterViewHolder(view, listener);
    }

    protected PageFooterViewHolder(View itemView, OnSendClickListener listener) {
        super(itemView);
        mListener = listener;
        // With a null listener the send button gets no click handler, so tapping it does nothing.
        if (mListener == null) {
            return;
        }
        Button sendButton = itemView.findViewById(R.id.send_button);
        sendButton.setOnClickListener(view -> mListener.onSendClick());
    }
}
