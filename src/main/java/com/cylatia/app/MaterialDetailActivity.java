/*
 * Displays a material's title and content from the MaterialListInfo extra without making any
 * server request.
 */
package com.cylatia.app;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.cylatia.app.bean.MaterialListInfo;

/**
 * 材料详情：MaterialListDetailActivity传来的材料（"mli"）的标题和内容
 */
public class MaterialDetailActivity extends BaseActivity {

	private MaterialListInfo mli;
	private TextView title_tv, content_tv;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_material_detail);
		mli = (MaterialListInfo) getIntent().getSerializableExtra("mli");
		title_tv = (TextView) findViewById(R.id.title_tv);
		content_tv = (TextView) findViewById(R.id.content_tv);
		title_tv.setText(mli.getTitle());
		content_tv.setText(mli.getContent());
		// 这些材料没有图片：隐藏轮播图所在的区域
		((View) findViewById(R.id.m_view_flipper).getParent()).setVisibility(View.GONE);
	}

}
