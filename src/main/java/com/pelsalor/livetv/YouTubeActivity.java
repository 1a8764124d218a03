/*
 * Loads the link extra in a WebView with JavaScript on. A plain WebViewClient keeps pages that the
 * user navigates to inside this view, instead of handing them to another app.
 */
package com.pelsalor.livetv;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * This activity plays a YouTube link in a webpage.
 */
@SuppressLint("SetJavaScriptEnabled")
public class YouTubeActivity extends Activity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.web);

		WebView myWebView = (WebView) findViewById(R.id.web_View);
		myWebView.setWebViewClient(new WebViewClient());
		myWebView.getSettings().setJavaScriptEnabled(true);
		myWebView.loadUrl(getIntent().getExtras().getString("link"));
	}
}
