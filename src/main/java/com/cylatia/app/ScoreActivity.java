/*
 * Converts between two scores as the user types. Each field's watcher rewrites the other field,
 * but only while its own field has focus. Because of that focus check, the programmatic setText on
 * the unfocused field does not convert back in a loop.
 */
package com.cylatia.app;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

public class ScoreActivity extends BaseActivity {
	private EditText china_score_et,german_score_et;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_score);
		china_score_et=(EditText)findViewById(R.id.china_score_et);
		german_score_et=(EditText)findViewById(R.id.german_score_et);
		
		china_score_et.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,int count) {
				
			}		
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,int after) {
				
			}	
			@Override
			public void afterTextChanged(Editable s) {
				 if (china_score_et.hasFocus()) {
			            if (s.length() > 0) {         
			            	try {
								// Trace: china score c gives 3(100 − c)/40 + 1, so 100 gives 1.0
								// and 60 gives 40·3/40 + 1 = 4.0.
								Double dd=100-Double.valueOf(s.toString());
				            	dd=3*dd/40+1;
				            	german_score_et.setText(""+dd);
			            	} catch (NumberFormatException e) {
			            		// "." or "-" alone is no number yet
			            		german_score_et.setText("");
			            	}
			            } 
			            else{
			            	german_score_et.setText("");
			            }
		        }	
			}
		});
		
		
		german_score_et.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,int count) {
				
			}		
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,int after) {
				
			}	
			@Override
			public void afterTextChanged(Editable s) {
				 if (german_score_et.hasFocus()) {
			            if (s.length() > 0) { 
			            	try {
				            	Double dd=Double.valueOf(s.toString());
				            	// Inverse of the other watcher, 100 − 40(g − 1)/3: 4 gives 100 −
				            	// 40·3/3 = 60.0, and 1 gives 100.0.
				            	dd=100-40*(dd-1)/3;
			            	
				            	china_score_et.setText(""+dd);
			            	} catch (NumberFormatException e) {
			            		// "." or "-" alone is no number yet
			            		china_score_et.setText("");
			            	}
			            } 
			            else{
			            	china_score_et.setText("");
			            }
		        }	
			}
		});
			
	}
	
	/**
	 * Takes a View so it can serve as a layout click handler; it closes the screen.
	 */
	public void finish(View view){
		finish();
	}

}
