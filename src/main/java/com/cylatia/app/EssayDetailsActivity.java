/*
 * Shows an article's page in a WebView from the intent's ArticleInfo and lets the user collect the
 * article through DetailRequest.collect.
 */
package com.cylatia.app;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import com.cylatia.app.bean.ArticleInfo;

/**
 * 文章详情：文章的网页，可收藏
 */
public class EssayDetailsActivity extends BaseActivity {

	private ArticleInfo ai;
	private WebView webView;
	private Button collect_ib;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_essay_details);
		ai = (ArticleInfo) getIntent().getSerializableExtra("ai");
		webView = (WebView) findViewById(R.id.webView);
		webView.setWebViewClient(new WebViewClient());
		// 推送只带文章的 id 和网址（可能没有网址）
		if (ai.getUrl() != null) {
			webView.loadUrl(ai.getUrl());
		}
		collect_ib = (Button) findViewById(R.id.collect_ib);
		collect_ib.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Sends the article id as article_id. The button switches to the collected look
				// only after the server replies with return code 1.
				DetailRequest.collect(EssayDetailsActivity.this, "https://api.app.example/article/collect/", "article_id", ai.getId(), collect_ib);
			}
		});
	}
}
