package com.cynotix;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AutoCompleteTextView;

/** The autocomplete text box of the search forms, usable from layout XML. */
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
}
