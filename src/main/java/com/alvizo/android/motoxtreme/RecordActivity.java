/*
 * Displays the record_view layout as the whole screen; nothing fills its fields here.
 */
package com.alvizo.android.motoxtreme;

import android.app.Activity;
import android.os.Bundle;

public class RecordActivity extends Activity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.record_view);
	}
}
