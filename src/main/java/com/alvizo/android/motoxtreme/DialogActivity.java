package com.alvizo.android.motoxtreme;

import android.app.Activity;
import android.os.Bundle;

/**
 * Tells that a skip token opens a locked level and that a tap on an ad may give one.
 */
public class DialogActivity extends Activity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.dialog_activity);
	}
}
