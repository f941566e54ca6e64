/*
 * Shows a school's name, tags, intro, collect state and image carousel, using the intent's
 * SchoolInfo or fetching it by id when flag is 1. The si field stays null until one of those paths
 * finishes, and the collect button ignores taps until then. The AdViewFlipper calls changePre and
 * changeNext, which move adIndex and redraw the dots built in setContent.
 */
package com.cylatia.app;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.RequestParams;
import com.cylatia.app.bean.CommonData;
import com.cylatia.app.bean.SchoolInfo;
import com.cylatia.app.bean.SingleSchoolInfoData;
import com.cylatia.app.manager.GlobalValueManager;
import com.cylatia.app.util.LoadImageUtil;
import com.cylatia.app.view.AdViewFlipper;

/**
 * 学校详情：列表传来整个学校（flag 0），广告和推送只传 id（flag 1，广告 type 4 传的是字符串）
 */
public class SchoolInfoActivity extends BaseActivity implements AdViewFlipper.OnViewFlipperChangeState {

	private SchoolInfo si;
	private TextView school_name_tv, label_tv, school_info_tv;
	private AdViewFlipper school_view_flipper;
	private LinearLayout school_point_layout;
	private ImageView[] pointIvs;
	/**
	 * Index of the highlighted dot. It starts at 0 to match the first dot, which setContent marks
	 * as pressed.
	 */
	private int adIndex = 0;
	private Button collect_ib;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_school_info);
		school_name_tv = (TextView) findViewById(R.id.school_name_tv);
		label_tv = (TextView) findViewById(R.id.label_tv);
		school_info_tv = (TextView) findViewById(R.id.school_info_tv);
		school_point_layout = (LinearLayout) findViewById(R.id.school_point_layout);
		school_view_flipper = (AdViewFlipper) findViewById(R.id.school_view_flipper);
		// The flipper changes image every 5000 ms, which is 5 seconds.
		school_view_flipper.setFlipInterval(5000);
		school_view_flipper.setAutoStart(true);
		school_view_flipper.setOnViewFlipperChangeState(this);
		collect_ib = (Button) findViewById(R.id.collect_ib);
		collect_ib.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (si != null) {
					// A collected value of 0 means not collected, so a tap collects; any other
					// value cancels.
					collectRequest(si.getCollected() == 0);
				}
			}
		});
		if (getIntent().getIntExtra("flag", 0) == 1) {
			RequestParams params = new RequestParams();
			params.put("token", GlobalValueManager.getInstance(this).getString(this, "key_app_token"));
			// The id extra is read as an Object and converted with String.valueOf, so 12 and "12"
			// both send "12".
			params.put("school_id", String.valueOf(getIntent().getExtras().get("id")));
			new DetailRequest<SingleSchoolInfoData>(this, SingleSchoolInfoData.class) {
				@Override
				void onData(SingleSchoolInfoData data) {
					si = data.getSchool();
					setContent();
				}
			}.post("https://api.campus.example/school/info/", params);
		} else {
			si = (SchoolInfo) getIntent().getSerializableExtra("si");
			setContent();
		}
	}

	private void setContent() {
		school_name_tv.setText(si.getName());
		label_tv.setText("标签：" + si.getHot().replace(",", " / "));
		school_info_tv.setText(si.getIntro());
		// Shows the normal background when collected is 0 and the pressed background otherwise.
		collect_ib.setBackgroundResource(si.getCollected() == 0 ? R.drawable.collect_ib_normal : R.drawable.collect_ib_pressed);
		String[] images = si.getImages();
		// One dot per image, so pointIvs.length equals the number of children this method adds to
		// the flipper.
		pointIvs = new ImageView[images.length];
		for (int i = 0; i < images.length; i++) {
			ImageView imageView = new ImageView(this);
			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			LoadImageUtil.displayImage(images[i], imageView, this, R.drawable.ad_demo);
			school_view_flipper.addView(imageView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
			pointIvs[i] = new ImageView(this);
			// Only the first dot starts pressed, matching adIndex 0.
			pointIvs[i].setImageResource(i == 0 ? R.drawable.ad_point_pressed : R.drawable.ad_point_normal);
			LinearLayout.LayoutParams pointIvParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			// setMargins takes raw pixels, so each dot gets a 10 px left gap.
			pointIvParams.setMargins(10, 0, 0, 0);
			school_point_layout.addView(pointIvs[i], pointIvParams);
		}
	}

	// 收藏或取消收藏，同学校列表
	private void collectRequest(final boolean collect) {
		if (!DetailRequest.isLogin(this)) {
			return;
		}
		RequestParams params = new RequestParams();
		params.put("token", GlobalValueManager.getInstance(this).getString(this, "key_app_token"));
		params.put("school_id", si.getId());
		new DetailRequest<CommonData>(this, CommonData.class) {
			@Override
			void onData(CommonData data) {
				// Updating si makes the next tap choose the opposite action to the one the server
				// just accepted.
				si.setCollected(collect ? 1 : 0);
				Toast.makeText(SchoolInfoActivity.this, collect ? "收藏成功" : "取消收藏成功", Toast.LENGTH_SHORT).show();
				collect_ib.setBackgroundResource(collect ? R.drawable.collect_ib_pressed : R.drawable.collect_ib_normal);
			}
		}.post(collect ? "https://api.campus.example/school/collect/" : "https://api.campus.example/school/cancelCollect/", params);
	}

	@Override
	public void changePre() {
		// Wraps to the last dot; with 3 images, adIndex 0 becomes 2.
		showPoint(adIndex > 0 ? adIndex - 1 : pointIvs.length - 1);
	}

	@Override
	public void changeNext() {
		// Wraps to the first dot; with 3 images, adIndex 2 becomes 0.
		showPoint(adIndex < pointIvs.length - 1 ? adIndex + 1 : 0);
	}

	/**
	 * Redraws every dot so that only the one at adIndex shows the pressed image.
	 */
	private void showPoint(int index) {
		adIndex = index;
		for (int i = 0; i < pointIvs.length; i++) {
			pointIvs[i].setImageResource(i == adIndex ? R.drawable.ad_point_pressed : R.drawable.ad_point_normal);
		}
	}
}
