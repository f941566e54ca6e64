/*
 * Shows a major. The name from the intent appears at once, then a request by major_id replaces the
 * name and detail text. The collect button posts the same id through DetailRequest.collect,
 * whether or not the detail request has finished.
 */
package com.cylatia.app;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.cylatia.app.bean.MajorDetailData;
import com.cylatia.app.bean.MajorInfo;
import com.cylatia.app.manager.GlobalValueManager;

/**
 * 专业详情：列表的专业只有 id 和名称，广告和推送只有 id，详情都向服务器取；可收藏
 */
public class MajorInfoActivity extends BaseActivity {

	private MajorInfo mi;
	private TextView major_name_tv, major_info_tv;
	private Button collect_ib;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_major_info);
		mi = (MajorInfo) getIntent().getSerializableExtra("mi");
		major_name_tv = (TextView) findViewById(R.id.major_name_tv);
		major_info_tv = (TextView) findViewById(R.id.major_info_tv);
		// Set before the reply so the header can show a name while the request is pending; onData
		// overwrites it.
		major_name_tv.setText(mi.getName());
		collect_ib = (Button) findViewById(R.id.collect_ib);
		collect_ib.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// mi is assigned only in onCreate, so the id sent is always the one from the
				// intent.
				DetailRequest.collect(MajorInfoActivity.this, "https://api.campus.example/school/majorCollect/", "major_id", mi.getId(), collect_ib);
			}
		});
		RequestParams params = new RequestParams();
		params.put("token", GlobalValueManager.getInstance(this).getString(this, "key_app_token"));
		params.put("major_id", mi.getId());
		new DetailRequest<MajorDetailData>(this, MajorDetailData.class) {
			@Override
			void onData(MajorDetailData data) {
				major_name_tv.setText(data.getMajor().getName());
				major_info_tv.setText(data.getMajor().getDetail());
			}
		}.post("https://api.campus.example/school/majorInfo/", params);
	}
}
