/*
 * A preference whose row is a WebView that shows content set through the three setters. The
 * content is loaded again each time the row is bound. When RestrictionSettings forbids copying,
 * long presses on the WebView are blocked.
 */
package com.cytario.prontoforms.ui.preferences;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

import androidx.preference.Preference;
import androidx.preference.PreferenceViewHolder;

import com.cytario.prontoforms.R;
import com.cytario.prontoforms.RestrictionSettings;

public class WebViewPreference extends Preference {
    private String mData;
    private String mMimeType;
    private String mEncoding;

    public WebViewPreference(Context context) {
        super(context);
        // Each constructor sets the same layout, so rows created from code and from XML contain
        // the web view looked up in onBindViewHolder.
        setLayoutResource(R.layout.preference_web_view);
    }

    public WebViewPreference(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        setLayoutResource(R.layout.preference_web_view);
    }

    public WebViewPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setLayoutResource(R.layout.preference_web_view);
    }

    public WebViewPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        setLayoutResource(R.layout.preference_web_view);
    }

    public void setData(String data) {
        mData = data;
    }

    public void setMimeType(String mimeType) {
        mMimeType = mimeType;
    }

    public void setEncoding(String encoding) {
        mEncoding = encoding;
    }

    @Override
    public void onBindViewHolder(PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);

        WebView webView = (WebView) holder.itemView.findViewById(R.id.web_view);
        // Uses whatever data, MIME type and encoding were set before this bind, so the setters
        // must be called before the row is shown.
        webView.loadData(mData, mMimeType, mEncoding);

        if (!RestrictionSettings.getInstance(getContext()).canCopy()) {
            // Consuming the long press and turning off long-click and haptic feedback keeps the
            // WebView's own long-press handling, such as text selection, from starting.
            webView.setOnLongClickListener(v -> true);
            webView.setLongClickable(false);
            webView.setHapticFeedbackEnabled(false);
        }
    }
}
