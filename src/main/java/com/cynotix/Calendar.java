/*
 * Activity that shows the calendar layout and then runs the shared beforeFilter setup on itself.
 */
package com.cynotix;

import android.os.Bundle;

public class Calendar  extends AppControllerFragment{
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.calendar);

		beforeFilter(this);
	}
}
