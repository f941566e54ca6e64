/*
 * Serves as a menu screen. Three rows each open their own service activity, the search button
 * opens SearchActivity, and back closes the screen. All five controls share one onClick, which
 * dispatches on the view id.
 */
package com.cylatia.app;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

/**
 * 出国相关服务入口
 */
public class GoAbroadActivity extends BaseActivity implements View.OnClickListener
{
	private ImageButton back_ib, search_ib;
	private RelativeLayout open_account_layout, insurance_layout, visa_layout;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_go_abroad);
		open_account_layout = (RelativeLayout) findViewById(R.id.open_account_layout);
		open_account_layout.setOnClickListener(this);
		insurance_layout = (RelativeLayout) findViewById(R.id.insurance_layout);
		insurance_layout.setOnClickListener(this);
		visa_layout = (RelativeLayout) findViewById(R.id.visa_layout);
		visa_layout.setOnClickListener(this);

		search_ib = (ImageButton) findViewById(R.id.search_ib);
		search_ib.setOnClickListener(this);
		back_ib = (ImageButton) findViewById(R.id.back_ib);
		back_ib.setOnClickListener(this);
	}

	@Override
	public void onClick(View v)
	{
		// Each case starts a fresh activity without extras. Ids not listed here fall through and
		// do nothing.
		switch (v.getId())
		{
			case R.id.back_ib:
				finish();
				break;
			case R.id.search_ib:
				startActivity(new Intent(this, SearchActivity.class));
				break;
			case R.id.open_account_layout:
				startActivity(new Intent(this, OpenAccountActivity.class));
				break;
			case R.id.insurance_layout:
				startActivity(new Intent(this, InsuranceActivity.class));
				break;
			case R.id.visa_layout:
				startActivity(new Intent(this, VisaActivity.class));
				break;

		}
	}
}
