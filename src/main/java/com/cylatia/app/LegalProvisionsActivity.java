/*
 * Shows a single web page inside a WebView, using the address read from the stored global values
 * under key_legal_provisions_url.
 */
package com.cylatia.app;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.cylatia.app.manager.GlobalValueManager;

/**
 * 法律条款：网页地址由设置页从服务器取来存下（key_legal_provisions_url）
 */
public class LegalProvisionsActivity extends BaseActivity {

	private WebView webView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_legal_provisions);
		webView = (WebView) findViewById(R.id.webView);
		// 页面里的链接也在这里打开
		webView.setWebViewClient(new WebViewClient());
		// The page is loaded once per onCreate, and nothing on this screen reloads it later.
		webView.loadUrl(GlobalValueManager.getInstance(this).getString(this, "key_legal_provisions_url"));
	}
}
