/*
 * Shows a service's title, price and intro, using the intent's Product or, when flag is 1, the one
 * the server returns for the id extra. Both paths end in setContent.
 */
package com.cylatia.app;

import android.os.Bundle;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.cylatia.app.bean.Product;
import com.cylatia.app.bean.ServiceDetailData;
import com.cylatia.app.manager.GlobalValueManager;

/**
 * 服务详情：列表传来整个服务（"product"，flag 0），广告和推送只传 "id"（flag 1）
 */
public class ServiceDetailActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_service_detail);
		if (getIntent().getIntExtra("flag", 0) == 1) {
			RequestParams params = new RequestParams();
			params.put("token", GlobalValueManager.getInstance(this).getString(this, "key_app_token"));
			// A missing id extra sends 0 as service_id.
			params.put("service_id", getIntent().getIntExtra("id", 0));
			new DetailRequest<ServiceDetailData>(this, ServiceDetailData.class) {
				@Override
				void onData(ServiceDetailData data) {
					setContent(data.getService());
				}
			}.post("https://api.campus.example/service/info/", params);
		} else {
			setContent((Product) getIntent().getSerializableExtra("product"));
		}
	}

	private void setContent(Product product) {
		((TextView) findViewById(R.id.title_tv)).setText(product.getTitle());
		((TextView) findViewById(R.id.price_tv)).setText("¥" + product.getPrice());
		((TextView) findViewById(R.id.product_intro_tv)).setText(product.getIntro());
	}
}
