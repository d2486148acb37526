package com.cynotix;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AutoCompleteTextView;

/**
 * The autocomplete text box of the search forms, usable from layout XML. The screens filter the
 * rows themselves (in the database or on the server) and hand the box a new adapter, so the box
 * shows every row the adapter holds instead of narrowing them again by the typed text.
 */
public class CustomAutocompleteView extends AutoCompleteTextView {
	public CustomAutocompleteView(Context context) {
		super(context);
	}

	public CustomAutocompleteView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CustomAutocompleteView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void performFiltering(CharSequence text, int keyCode) {
		super.performFiltering("", keyCode);
	}
}
