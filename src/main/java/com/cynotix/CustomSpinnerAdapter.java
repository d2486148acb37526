package com.cynotix;

import android.content.Context;
import android.widget.ArrayAdapter;

/** A spinner adapter over plain strings: the row and the drop-down show each string. */
public class CustomSpinnerAdapter extends ArrayAdapter<String> {
	public CustomSpinnerAdapter(Context context, int resource, String[] items) {
		super(context, resource, items);
	}
}
