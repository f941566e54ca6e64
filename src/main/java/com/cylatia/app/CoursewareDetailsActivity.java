/*
 * Shows a courseware item from the intent: its name as the heading and, when it has a URL, its
 * page in a WebView.
 */
package com.cylatia.app;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.cylatia.app.bean.Courseware;

/**
 * 课件详情：课件的网页
 */
public class CoursewareDetailsActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_courseware_details);
		Courseware courseware = (Courseware) getIntent().getSerializableExtra("courseware");
		// 推送只带课件的 id 和网址
		((TextView) findViewById(R.id.courseware_name_tv)).setText(courseware.getName());
		WebView webView = (WebView) findViewById(R.id.webView);
		webView.setWebViewClient(new WebViewClient());
		// A null URL leaves the WebView blank rather than calling loadUrl.
		if (courseware.getUrl() != null) {
			webView.loadUrl(courseware.getUrl());
		}
	}
}
