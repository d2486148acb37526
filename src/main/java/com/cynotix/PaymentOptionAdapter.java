/*
 * List adapter over maps, one per payment method, that shows each map's PAYMENT_NAME and
 * PAYMENT_URL in a row. The list reference is stored without copying, so later edits to that list
 * appear after notifyDataSetChanged.
 */
package com.cynotix;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

/** The payment methods: each row shows the method's name and keeps its link. */
public class PaymentOptionAdapter extends BaseAdapter {
	private final Activity activity;
	private final ArrayList<HashMap<String, String>> data;

	public PaymentOptionAdapter(Activity activity, ArrayList<HashMap<String, String>> data) {
		this.activity = activity;
		this.data = data;
	}

	public int getCount() {
		return data.size();
	}

	public Object getItem(int position) {
		return data.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		// Reuses convertView when the list supplies one. Both texts are set on every call, so a
		// recycled row never keeps the previous method's values.
		View row = convertView != null ? convertView : activity.getLayoutInflater().inflate(R.drawable.list_item_payment_option, parent, false);
		((TextView) row.findViewById(R.id.paymentNameTxt)).setText(data.get(position).get("PAYMENT_NAME"));
		((TextView) row.findViewById(R.id.paymentLinkTxt)).setText(data.get(position).get("PAYMENT_URL"));
		return row;
	}
}
