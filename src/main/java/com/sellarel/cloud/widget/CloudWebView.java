package com.sellarel.cloud.widget;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.AttributeSet;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.sellarel.framework.data.bean.Account;
import com.sellarel.framework.network.NetworkClientManagerProxy;
import com.sellarel.widget.bridge.BridgeHandler;
import com.sellarel.widget.bridge.CallBackFunction;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * The app's web view: JavaScript on, links to the same host open inside it (others go to an
 * outside viewer), and a JS bridge. The page calls
 * window.CloudBridge.send(name, data) to reach the handler registered under name; a handler's
 * answer goes to the page's window.onCloudBridgeResponse(name, answer). callHandler calls the
 * page's global function name(data) and hands its result on as JSON text.
 */
public class CloudWebView extends WebView {

	private final Map<String, BridgeHandler> handlers = new HashMap<String, BridgeHandler>();
	private String accessToken;

	public CloudWebView(Context context) {
		this(context, null);
	}

	public CloudWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		getSettings().setJavaScriptEnabled(true);
		getSettings().setDomStorageEnabled(true);
		setWebViewClient(new WebViewClient() {

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				String current = view.getUrl();
				String host = url == null ? null : Uri.parse(url).getHost();
				String currentHost = current == null ? null : Uri.parse(current).getHost();
				if (host == null || currentHost == null || host.equalsIgnoreCase(currentHost)) {
					return false;
				}
				try {
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					view.getContext().startActivity(intent);
				} catch (ActivityNotFoundException e) {
					// no outside viewer; the link is not followed
				}
				return true;
			}
		});
		addJavascriptInterface(this, "CloudBridge");
	}

	/**
	 * Pages of the app's server (the scheme and host of its base address) loaded from now on get the account's
	 * access token as their access_token parameter; other pages are loaded without it.
	 */
	public void setAuthorization(Account account) {
		accessToken = account == null ? null : account.getAccessToken();
	}

	@Override
	public void loadUrl(String url) {
		String base = NetworkClientManagerProxy.getBaseUri();
		Uri server = base == null ? null : Uri.parse(base);
		Uri page = url == null || server == null ? null : Uri.parse(url);
		if (accessToken != null && page != null && page.getHost() != null && url.startsWith("http") && !url.contains("access_token=")
				&& page.getHost().equalsIgnoreCase(server.getHost()) && page.getScheme().equalsIgnoreCase(server.getScheme())) {
			url = Uri.parse(url).buildUpon().appendQueryParameter("access_token", accessToken).build().toString();
		}
		super.loadUrl(url);
	}

	/**
	 * Shows the loading progress of pages in bar, hidden once a page has loaded.
	 */
	public void setProgressBar(final ProgressBar bar) {
		setWebChromeClient(new WebChromeClient() {

			@Override
			public void onProgressChanged(WebView view, int progress) {
				bar.setProgress(progress);
				bar.setVisibility(progress < 100 ? VISIBLE : GONE);
			}
		});
	}

	public void registerHandler(String name, BridgeHandler handler) {
		handlers.put(name, handler);
	}

	public void callHandler(String name, String data, final CallBackFunction callBack) {
		evaluateJavascript("typeof " + name + "=='function'?" + name + "(" + JSONObject.quote(data) + "):null",
				new ValueCallback<String>() {

					@Override
					public void onReceiveValue(String value) {
						if (callBack != null) {
							callBack.onCallBack("null".equals(value) ? null : value);
						}
					}
				});
	}

	/**
	 * Called by the page; the handler runs on the main thread.
	 */
	@JavascriptInterface
	public void send(final String name, final String data) {
		post(new Runnable() {

			@Override
			public void run() {
				BridgeHandler handler = handlers.get(name);
				if (handler != null) {
					handler.handler(data, new CallBackFunction() {

						@Override
						public void onCallBack(String answer) {
							evaluateJavascript("window.onCloudBridgeResponse&&onCloudBridgeResponse(" + JSONObject.quote(name)
									+ "," + JSONObject.quote(answer) + ")", null);
						}
					});
				}
			}
		});
	}
}
