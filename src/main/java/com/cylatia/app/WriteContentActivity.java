/*
 * Edits text passed in the "content" extra and returns the edited text to the caller as this
 * activity's result.
 */
package com.cylatia.app;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

public class WriteContentActivity extends BaseActivity {

	private EditText edit_content;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_write_content);
		edit_content = (EditText) findViewById(R.id.edit_content);
		String content = getIntent().getStringExtra("content");
		edit_content.setText(content);
		// Puts the cursor after the last character; the "content" extra must be present, or its
		// length cannot be read.
		edit_content.setSelection(content.length());
	}
	
	public void finish(View view){
		finish();
	}
	
	public void sendMsg(View view){
		
		// The intent only carries the text back through setResult; ApsActivity is not started by
		// it.
		Intent intent = new Intent(WriteContentActivity.this, ApsActivity.class);
		intent.putExtra("content", edit_content.getText().toString());
		this.setResult(RESULT_OK, intent);
		finish();//此方法后才能返回结果
	}

}
