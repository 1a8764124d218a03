/*
 * Displays the page from the link extra in a WebView with JavaScript, wide viewport and zoom
 * enabled. Unless the link contains one particular host, the subno extra is appended as a query
 * parameter. Any SSL error cancels the load and shows a toast instead.
 */
package com.pelsalor.livetv;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Bundle;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

/**
 * This activity is used to show a webpage.
 *
 */
@SuppressLint("SetJavaScriptEnabled")
public class WebActivity extends Activity {
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.web);

		Bundle bundle = getIntent().getExtras();
		String url = bundle.getString("link");
		String subno = bundle.getString("subno");
		String pageUrl = null;
		// Appending with & assumes the link already has a query string; for example, a link ending
		// in ?a=1 with subno abc becomes ?a=1&subno=abc.
		if (url.contains("pass.emome.net"))
			pageUrl = url;
		else
			pageUrl = url + "&subno=" + subno;

		WebView myWebView = (WebView) findViewById(R.id.web_View);
		myWebView.setWebViewClient(webClient);
		myWebView.setInitialScale(100);
		myWebView.getSettings().setUseWideViewPort(true);
		myWebView.getSettings().setLoadWithOverviewMode(true);
		myWebView.getSettings().setBuiltInZoomControls(true);
		myWebView.getSettings().setSupportZoom(true);
		myWebView.getSettings().setJavaScriptEnabled(true);
		myWebView.loadUrl(pageUrl);

	}

	WebViewClient webClient = new WebViewClient() {
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			// The favicon is dropped and null is passed to the superclass.
			super.onPageStarted(view, url, null);

		}

		@Override
		public void onReceivedSslError(WebView view, SslErrorHandler handler,
				SslError error) {
			// Cancelling stops the page load on any certificate error, and the toast tells the
			// user to try again later.
			handler.cancel();
			Toast toast = Toast.makeText(WebActivity.this,
					"網頁發生錯誤，請稍後再試，謝謝!", Toast.LENGTH_LONG);
			toast.show();
		};
	};
}
