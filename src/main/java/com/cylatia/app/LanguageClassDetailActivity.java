/*
 * Shows a language class, either from the serialized LanguageClass extra or, when flag is 1, after
 * fetching it by id. Both paths end in setContent.
 */
package com.cylatia.app;

import android.os.Bundle;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.cylatia.app.bean.LanguageClass;
import com.cylatia.app.bean.LanguageClassDetailData;
import com.cylatia.app.manager.GlobalValueManager;

/**
 * 语言班详情：列表传来整个语言班（"lc"，flag 0 或不传），广告和推送只传 "lc_id"（flag 1）
 */
public class LanguageClassDetailActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_language_class_detail);
		if (getIntent().getIntExtra("flag", 0) == 1) {
			RequestParams params = new RequestParams();
			params.put("token", GlobalValueManager.getInstance(this).getString(this, "key_app_token"));
			// A missing lc_id extra sends 0 to the server as language_class_id.
			params.put("language_class_id", getIntent().getIntExtra("lc_id", 0));
			new DetailRequest<LanguageClassDetailData>(this, LanguageClassDetailData.class) {
				@Override
				void onData(LanguageClassDetailData data) {
					setContent(data.getLanguage_class());
				}
			}.post("https://api.app.example/learn/info/", params);
		} else {
			setContent((LanguageClass) getIntent().getSerializableExtra("lc"));
		}
	}

	private void setContent(LanguageClass lc) {
		((TextView) findViewById(R.id.language_class_name_tv)).setText(lc.getName());
		((TextView) findViewById(R.id.label_tv)).setText("标签：" + lc.getHot().replace(",", " / "));
		((TextView) findViewById(R.id.lc_info_tv)).setText(lc.getIntro());
	}
}
