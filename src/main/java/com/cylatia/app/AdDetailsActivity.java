/*
 * Displays an ad passed in the intent: its title goes in the header text and its URL opens in a
 * WebView.
 */
package com.cylatia.app;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.cylatia.app.bean.AdInfo;

/**
 * 广告详情（type 1 的广告）：广告的标题和网页
 */
public class AdDetailsActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ad_details);
		// The extra must be present under the key "ai"; the cast assumes it is an AdInfo.
		AdInfo ai = (AdInfo) getIntent().getSerializableExtra("ai");
		((TextView) findViewById(R.id.title_tv)).setText(ai.getTitle());
		WebView webView = (WebView) findViewById(R.id.webView);
		// Without a WebViewClient, taps on links would be handed to another app instead of staying
		// in this view.
		webView.setWebViewClient(new WebViewClient());
		webView.loadUrl(ai.getUrl());
	}
}
