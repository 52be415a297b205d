/*
 * Shows the about text in one padded text view made in code, with no layout file.
 */
package nl.pridevik.parkeren.activities;

import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.widget.TextView;

import nl.pridevik.parkeren.R;

/**
 * Tells in a few words what the app does.
 */
public class AboutActivity extends ActionBarActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		TextView textView = new TextView(this);
		// 16 dp in pixels: at density 2.0 that is 32 px on each side.
		int padding = (int) (16 * getResources().getDisplayMetrics().density);
		textView.setPadding(padding, padding, padding, padding);
		textView.setText(R.string.about_text);
		setContentView(textView);
	}
}
