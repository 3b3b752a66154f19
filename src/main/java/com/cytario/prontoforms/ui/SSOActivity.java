package com.cytario.prontoforms.ui;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.webkit.ConsoleMessage;
import android.webkit.CookieManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.cytario.prontoforms.Constants;
import com.cytario.prontoforms.R;
import com.cytario.prontoforms.UserSettings;
import com.cytario.prontoforms.common.utils.LogUtils;
import com.cytario.prontoforms.utils.FeatureUtils;
import com.cytario.prontoforms.utils.StringUtil;
import com.cytario.prontoforms.utils.URLUtils;

import java.net.URISyntaxException;
import java.util.List;
import java.util.Map;

import org.slf4j.event.Level;

public class SSOActivity extends BaseActivity {

	/**
	 * Separates the action from the extra parameters in the text after the marker.
	 */
	public static final String WEBVIEW_CALL_SEPARATOR = ":";
	/**
	 * Matched anywhere in a URL, not just at its start.
	 */
	public static final String WEBVIEW_CALL = "pronto://";
	/**
	 * Prefix of the action that ends the login; the query string that follows it carries the
	 * credentials.
	 */
	public static final String ACTION_FINISH = "finish?";

	private UserSettings mUserSettings;

	private WebView mWebView;
	private ProntoFormsProgressDialog mProgressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
        getLifecycle().addObserver(new PasscodeProtectedLifecycleObserver(this));

		// Clearing cookies before the first load keeps a session left from an earlier sign-in from
		// skipping the login.
		CookieManager.getInstance().removeAllCookies(null);
		
		mUserSettings = UserSettings.getInstance();
		
		mProgressDialog = new ProntoFormsProgressDialog(this);
		mProgressDialog.setCancelable(false);
		mProgressDialog.setMessage(getString(R.string.LoadingText));
		
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		
		loadContent();
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		if (mWebView != null) {
			LinearLayout wrapper = findViewById(R.id.webview_container);
			// A view can have only one parent, so the WebView must leave the old container before
			// loadContent adds it to the newly inflated one; otherwise addView throws
			// IllegalStateException.
			wrapper.removeView(mWebView);
		}
		super.onConfigurationChanged(newConfig);
		loadContent();		
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// mWebView is non-null here because onCreate always builds it through loadContent.
		mWebView.saveState(outState);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		mWebView.restoreState(savedInstanceState);
	}

    @Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Back steps through the WebView's history first; only when there is no history left does
		// the activity handle the key.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && (mWebView != null)) {
			if (mWebView.canGoBack()) {
				mWebView.goBack();
				return true;
			}
		}

		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * Inflates the layout on every call, but only the first call creates the WebView and loads the
	 * login URL; later calls just re-attach the existing view.
	 */
	private void loadContent() {
		
		setContentView(R.layout.activity_sso);

		LinearLayout wrapper = findViewById(R.id.webview_container);

		if (mWebView == null) {
			mWebView = createWebView();
			wrapper.addView(mWebView);
			
			StringBuilder params = new StringBuilder();
			// With an empty username no query is added, so the URL ends at the app id.
			if (!TextUtils.isEmpty(mUserSettings.getUsername())) {
				params.append("?");
				params.append(String.format("username=%s", URLUtils.encode(mUserSettings.getUsername())));
			}

			mWebView.loadUrl(mUserSettings.getServer() + "/security/login/saml/device/" + Constants.getAppId() + params.toString());
		} else {
			wrapper.addView(mWebView);
		}		
	}

    private WebView createWebView() {

        WebView wv = new WebView(this);
        wv.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        WebSettings webSettings = wv.getSettings();

        webSettings.setJavaScriptEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        wv.clearCache(true);

        wv.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {

                if (!TextUtils.isEmpty(url) && url.contains(WEBVIEW_CALL)) {
                    String[] split = url.substring(url.indexOf(WEBVIEW_CALL) + WEBVIEW_CALL.length()).split(WEBVIEW_CALL_SEPARATOR);
                    if (split.length > 0) {
                        return handleJSCall(split[0], StringUtil.copyOfRange(split, 1, split.length));
                    }
                } else {
                    try {
                        // Adding BROWSABLE and clearing the component and the selector means the
                        // intent can resolve only to activities that accept browsable links, never
                        // to a component named inside the URL.
                        Intent intent = Intent.parseUri(url, 0);
                        intent.addCategory(Intent.CATEGORY_BROWSABLE);
                        intent.setComponent(null);
                        intent.setSelector(null);
                        List<String> supportedPackages = FeatureUtils.getAllSupportedPackages(getApplicationContext(), intent);
                        // Browsers are removed so that plain web links, which only browsers
                        // handle, stay in the WebView instead of opening a chooser.
                        supportedPackages.removeAll(FeatureUtils.getBrowsersPackages(getApplicationContext()));
                        if (!supportedPackages.isEmpty()) {
                            Intent chooser = Intent.createChooser(intent, getString(R.string.app_chooser_title));
                            startActivity(chooser);
                            return true;
                        }
                    } catch (URISyntaxException e) {
                        // An unparseable URL is logged and then loaded in the WebView, like any
                        // other URL that no app claims.
                        LogUtils.log(SSOActivity.class, Level.WARN, "Unable to parse SSO URL: " + url, e);
                    }
                    LogUtils.log(SSOActivity.class, Level.TRACE, "URL reloading: " + url);
                }
                return false;
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                Toast.makeText(SSOActivity.this, "Error: " + description, Toast.LENGTH_SHORT).show();
            }
            
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				// The dialog cannot be cancelled, so it blocks the screen from each page start
				// until the matching finish.
				mProgressDialog.show();
			}

            @Override
            public void onPageFinished(WebView view, String url) {
                mProgressDialog.dismiss();
            }
        });

        wv.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
                LogUtils.log(SSOActivity.class, Level.DEBUG, "JS_CONSOLE: " + consoleMessage.message() + " -- From line "
                        + consoleMessage.lineNumber() + " of "
                        + consoleMessage.sourceId());
                // Returning true marks the message as handled, so the WebView does not log it
                // again itself.
                return true;
            }
        });

        // Taking focus on a tap lets text fields in the page get keyboard input; returning false
        // leaves the touch to the WebView.
        wv.setOnTouchListener((v, event) -> {
            if (event.getAction() == MotionEvent.ACTION_DOWN || event.getAction() == MotionEvent.ACTION_UP) {
                if (!v.hasFocus()) {
                    v.requestFocus();
                }
            }
            return false;
        });

		return wv;
	}

    /**
     * Returns true only for a finish action, which stops the WebView from loading that URL; any
     * other action returns false and the URL loads normally.
     */
    private boolean handleJSCall(String action, String params[]) {

        if (!TextUtils.isEmpty(action) && action.startsWith(ACTION_FINISH)) {
            // Example: "finish?username=u&token=t" parses to username=u and token=t.
            Map<String, String> parameters = URLUtils.parseParameters(action.substring(ACTION_FINISH.length()));
            if (parameters.containsKey("username")
                    && parameters.containsKey("token")) {
                mUserSettings.setUsername(parameters.get("username"));
                mUserSettings.setToken(parameters.get("token"));
                mUserSettings.setSAMLAuthenticated(true);
                // When either key is missing, setResult is never called, so the caller sees
                // Android's default RESULT_CANCELED.
                setResult(Activity.RESULT_OK);
            } else {
                Toast.makeText(this.getApplicationContext(),
                        "Failed to parse token returned from server.",
                        Toast.LENGTH_SHORT).show();
            }
            // The activity closes after any finish action, whether or not the credentials were
            // parsed.
            finish();
            return true;
        }
        return false;
    }
}
