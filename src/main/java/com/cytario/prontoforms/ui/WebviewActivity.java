/*
 * Shows the Uri from the launching intent in a JavaScript-enabled WebView and keeps a progress bar
 * up until a page finishes loading. When the in-memory mode is on, pausing starts the form timeout
 * and resuming stops it, so the timeout only runs while the screen is in the background. The back
 * key first steps back through the page history, and the toolbar home button closes the screen.
 */
package com.cytario.prontoforms.ui;

import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.widget.Toolbar;

import com.cytario.prontoforms.R;
import com.cytario.prontoforms.common.extensions.ActivityExtensionsKt;

public class WebviewActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The passcode observer is added to the lifecycle before any content is set up.
        getLifecycle().addObserver(new PasscodeProtectedLifecycleObserver(this));
        setContentView(R.layout.dialog_webview);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));

        final View progressBar = findViewById(R.id.progress_bar);
        final WebView webView = (WebView) findViewById(R.id.web_view);
        final Uri uri = getIntent().getData();

        webView.getSettings().setJavaScriptEnabled(true);
        // The intent must carry a data Uri. The client is attached just after the load is
        // requested, and its onPageFinished hides the progress bar and shows the page.
        webView.loadUrl(uri.toString());

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                progressBar.setVisibility(View.GONE);
                webView.setVisibility(View.VISIBLE);
            }

        });
    }

    @Override
    protected void onResume() {
        // The timeout is stopped before super.onResume, so the superclass and any lifecycle
        // observers run with no timeout pending.
        if (ActivityExtensionsKt.isInMemory(this)) {
            FormTimeoutHelper.getInstance().stop();
        }
        super.onResume();
    }

    @Override
    protected void onPause() {
        if (ActivityExtensionsKt.isInMemory(this)) {
            FormTimeoutHelper.getInstance().start(this, ActivityExtensionsKt.getInMemoryTimeout(this));
        }
        super.onPause();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            WebView webView = (WebView) findViewById(R.id.web_view);
            // An index above zero means there is an earlier history entry. At the first page, back
            // falls through to the default behaviour, which closes the activity.
            if (webView.copyBackForwardList().getCurrentIndex() > 0) {
                webView.goBack();
                return true;
            }
        }

        return super.onKeyDown(keyCode, event);
    }
}
