/*
 * Shows one audit experience entry, either taken directly from the intent's HelpInfo or fetched in
 * full from the server when that object has no major. The hi field is shared state: onCreate sets
 * it, the fetch callback replaces it, and the collect and edit buttons read whatever it holds when
 * tapped. setContent runs only once hi is complete, so every label comes from the same object.
 */
package com.cylatia.app;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.cylatia.app.bean.HelpInfo;
import com.cylatia.app.bean.HelpInfoDetailData;
import com.cylatia.app.manager.GlobalValueManager;
import com.cylatia.app.util.LoadImageUtil;

/**
 * APS 审核经验详情：列表传来整条经验，广告和推送只传 id（先向服务器取）；可收藏，作者本人可编辑
 */
public class AuditExperienceDetailActivity extends BaseActivity {

	/**
	 * May be replaced by the server's copy after onCreate, so the click handlers read the field at
	 * tap time.
	 */
	private HelpInfo hi;
	private Button collect_ib;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_audit_experience_detail);
		hi = (HelpInfo) getIntent().getSerializableExtra("hi");
		collect_ib = (Button) findViewById(R.id.collect_ib);
		collect_ib.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Sends this entry's id as help_id; DetailRequest.collect checks login before
				// posting anything.
				DetailRequest.collect(AuditExperienceDetailActivity.this, "https://api.campus.example/aps/help/collect/", "help_id", hi.getId(), collect_ib);
			}
		});
		findViewById(R.id.edit_tv).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(AuditExperienceDetailActivity.this, EditApsAeActivity.class);
				intent.putExtra("hi", hi);
				startActivity(intent);
			}
		});
		// 只有 id 的经验（广告、推送）没有专业名称
		if (hi.getMajor() == null) {
			RequestParams params = new RequestParams();
			params.put("token", GlobalValueManager.getInstance(this).getString(this, "key_app_token"));
			params.put("help_id", hi.getId());
			// If the stored token has expired, the server's login-expired code makes DetailRequest
			// open the login screen, and onData is not called.
			new DetailRequest<HelpInfoDetailData>(this, HelpInfoDetailData.class) {
				@Override
				void onData(HelpInfoDetailData data) {
					hi = data.getHelp();
					setContent();
				}
			}.post("https://api.app.example/aps/help/info/", params);
		} else {
			setContent();
		}
	}

	private void setContent() {
		((TextView) findViewById(R.id.major_name_tv)).setText(hi.getMajor());
		((TextView) findViewById(R.id.name_tv)).setText(hi.getUser_name() + "  " + hi.getCreate_time());
		((TextView) findViewById(R.id.date_tv)).setText("审核日期：" + hi.getAudit_time());
		((TextView) findViewById(R.id.teacher_name_tv)).setText("审核老师：" + hi.getTeacher());
		((TextView) findViewById(R.id.book_tv)).setText("参考书目：" + hi.getBooks());
		((TextView) findViewById(R.id.pan_address_tv)).setText("网盘地址：" + hi.getPan());
		((TextView) findViewById(R.id.write_exam_tv)).setText("笔试题目：" + hi.getWritten_question());
		((TextView) findViewById(R.id.face_exam_tv)).setText("面试题目：" + hi.getInterview_question());
		((TextView) findViewById(R.id.advice_tv)).setText("建议：" + hi.getSuggest());
		ImageView pic_iv = (ImageView) findViewById(R.id.pic_iv);
		// displayImage returns a boolean; the picture is made visible only when it is true, and
		// otherwise keeps the layout's visibility.
		if (LoadImageUtil.displayImage(hi.getImage(), pic_iv, this, R.drawable.ad_demo)) {
			pic_iv.setVisibility(View.VISIBLE);
		}
		// 作者本人才能编辑
		GlobalValueManager gvm = GlobalValueManager.getInstance(this);
		// Requires the login flag and compares the first stored user's id with the author's id.
		// LoginActivity leaves that list holding only the current user.
		if (gvm.getBoolean(this, "key_is_login") && gvm.getUserInfoList().get(0).getId() == hi.getUser_id()) {
			findViewById(R.id.edit_tv).setVisibility(View.VISIBLE);
		}
	}
}
