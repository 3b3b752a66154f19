/*
 * A full-screen dialog fragment that shows either a remote URL or an inline HTML string in a
 * WebView. Links tapped in the page are not loaded inside the dialog. Each is handed to an
 * external activity through ACTION_VIEW when one can handle it. If none can, the dialog is
 * dismissed and a warning dialog is shown instead. A toolbar close item dismisses the dialog, and
 * onStart stretches its window to match the parent.
 */
package com.cytario.prontoforms.ui;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;

import com.cytario.prontoforms.R;

public class WebviewDialog extends DialogFragment {

    /**
     * The two factories store their input under separate argument keys. onCreateView prefers "url"
     * and uses "data" only when the URL is empty or absent.
     */
    public static WebviewDialog newInstance(Uri url) {
        WebviewDialog dialog = new WebviewDialog();
        Bundle args = new Bundle();
        args.putString("url", url.toString());
        dialog.setArguments(args);
        return dialog;
    }

    public static WebviewDialog newInstance(String data) {
        WebviewDialog dialog = new WebviewDialog();
        Bundle args = new Bundle();
        args.putString("data", data);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, final Bundle savedInstanceState) {

        // The dialog layout is inflated with no parent, so its own root layout params are not
        // applied; onStart sets the window size instead.
        final View view = inflater.inflate(R.layout.dialog_webview, null);

        final View progressBar = view.findViewById(R.id.progress_bar);
        final WebView webView = (WebView) view.findViewById(R.id.web_view);

        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setDisplayZoomControls(false);
        webView.getSettings().setLoadWithOverviewMode(true);

        final String url = getArguments().getString("url");
        if (!TextUtils.isEmpty(url)) {
            webView.loadUrl(url);
        } else {
            final String data = getArguments().getString("data");
            // The HTML is loaded with a null encoding argument, so the content is not treated as
            // base64.
            webView.loadData(data, "text/html; charset=UTF-8", null);
        }
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (url != null) {
                    final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    if (queryIntentActivities(intent)) {
                        view.getContext().startActivity(intent);
                        // onPageFinished makes the web view VISIBLE, so if it is still GONE here
                        // no page is on screen yet, and the dialog is closed after the handoff.
                        if (webView.getVisibility() == View.GONE) {
                            dismiss();
                        }
                    } else {
                        dismiss();
                        // The warning is shown on the hosting activity's fragment manager because
                        // this dialog has just been dismissed.
                        BasicDialog.newInstance(R.string.WarningDialogTitle, R.string.UnsupportedUrl).show(
                                getActivity().getSupportFragmentManager(), "errorMessageDialog");
                        return false;
                    }
                    return true;
                }
                return false;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                progressBar.setVisibility(View.GONE);
                webView.setVisibility(View.VISIBLE);
            }
        });

        final Toolbar toolbar = (Toolbar) view.findViewById(R.id.toolbar);
        toolbar.inflateMenu(R.menu.webview_dialog);
        final MenuItem closeButton = toolbar.getMenu().findItem(R.id.action_close);
        closeButton.setOnMenuItemClickListener(item -> {
            getDialog().dismiss();
            return true;
        });

        return view;
    }


    @Override
    public void onStart() {
        super.onStart();
        final Dialog dialog = getDialog();
        if (dialog != null) {
            Window window = dialog.getWindow();
            if (window != null) {
                // Stretches the dialog window to fill the screen in both directions. This is done
                // in onStart because the dialog's window exists by then.
                window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            }
        }
    }

    /**
     * True when at least one installed activity can resolve the intent; no match flags are passed.
     */
    private boolean queryIntentActivities(Intent intent) {
        PackageManager packageManager = getActivity().getPackageManager();
        return packageManager.queryIntentActivities(intent, 0).size() > 0;
    }
}
