/*
 * Spinner adapter for phone area codes that shows a name with its code, in both the closed row and
 * the drop-down. The names feed ArrayAdapter, and codes is a parallel array read at the same
 * position, so the two arrays must match in order and length.
 */
package com.cynotix;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

/** A spinner of phone area codes: each row shows the country (titleTxt) and keeps its code (codeTxt). */
public class CustomSpinnerAreaAdapter extends ArrayAdapter<String> {
	private final String[] codes;

	public CustomSpinnerAreaAdapter(Context context, int resource, String[] names, String[] codes) {
		super(context, resource, names);
		this.codes = codes;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return row(position, parent);
	}

	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) {
		return row(position, parent);
	}

	private View row(int position, ViewGroup parent) {
		// Inflates a new row on every call instead of reusing convertView.
		View row = LayoutInflater.from(getContext()).inflate(R.drawable.list_item_spinner_area, parent, false);
		((TextView) row.findViewById(R.id.titleTxt)).setText(getItem(position));
		((TextView) row.findViewById(R.id.codeTxt)).setText(codes[position]);
		return row;
	}
}
