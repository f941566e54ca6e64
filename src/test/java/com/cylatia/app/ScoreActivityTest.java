/*
 * Checks ScoreActivity's two-way conversion between a Chinese score and a German grade. The
 * focused field is the source and the other field receives the result: 80 gives 2.5, and 1.0 gives
 * 100.0. An empty field or a lone decimal point clears the other field.
 */
package com.cylatia.app;

import static org.junit.Assert.assertEquals;

import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ScoreActivityTest {

	@Test
	public void typingInEitherFieldConvertsIntoTheOther() {
		ScoreActivity activity = Robolectric.setupActivity(ScoreActivity.class);
		EditText china = (EditText) activity.findViewById(R.id.china_score_et);
		EditText german = (EditText) activity.findViewById(R.id.german_score_et);

		china.requestFocus();
		china.setText("80");
		assertEquals("2.5", german.getText().toString());

		german.requestFocus();
		german.setText("1.0");
		assertEquals("100.0", china.getText().toString());

		german.setText("");
		assertEquals("", china.getText().toString());
	}

	@Test
	public void aDecimalPointAloneInEitherFieldConvertsToNothingYet() {
		ScoreActivity activity = Robolectric.setupActivity(ScoreActivity.class);
		EditText china = (EditText) activity.findViewById(R.id.china_score_et);
		EditText german = (EditText) activity.findViewById(R.id.german_score_et);

		china.requestFocus();
		china.setText("80");
		// Although 80 had already produced 2.5, a lone point leaves the German field empty rather
		// than keeping the old value.
		china.setText(".");
		assertEquals("", german.getText().toString());

		german.requestFocus();
		german.setText("2.5");
		german.setText(".");
		assertEquals("", china.getText().toString());
	}
}
