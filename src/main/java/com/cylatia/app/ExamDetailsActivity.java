/*
 * Shows an exam or training entry. The title from the intent appears at once, then a server
 * request by exam_id fills in the title, detail text and cover image.
 */
package com.cylatia.app;

import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.cylatia.app.bean.Exam;
import com.cylatia.app.bean.ExamDetailInfo;
import com.cylatia.app.bean.ExamDetailInfoData;
import com.cylatia.app.manager.GlobalValueManager;
import com.cylatia.app.util.LoadImageUtil;

/**
 * 考试培训详情：列表和推送传来的考试都向服务器取详情
 */
public class ExamDetailsActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_exam_details);
		Exam exam = (Exam) getIntent().getSerializableExtra("exam");
		((TextView) findViewById(R.id.exam_name_tv)).setText(exam.getTitle());
		RequestParams params = new RequestParams();
		params.put("token", GlobalValueManager.getInstance(this).getString(this, "key_app_token"));
		params.put("exam_id", exam.getId());
		new DetailRequest<ExamDetailInfoData>(this, ExamDetailInfoData.class) {
			@Override
			void onData(ExamDetailInfoData data) {
				ExamDetailInfo info = data.getExam();
				((TextView) findViewById(R.id.exam_name_tv)).setText(info.getTitle());
				((TextView) findViewById(R.id.exam_info_tv)).setText(info.getDetail());
				// The boolean from displayImage is ignored here, so the image view keeps whatever
				// visibility the layout gives it.
				LoadImageUtil.displayImage(info.getCover(), (ImageView) findViewById(R.id.exam_iv), ExamDetailsActivity.this, R.drawable.ad_demo);
			}
		}.post("https://api.examhub.example/exam/info/", params);
	}
}
