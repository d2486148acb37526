/*
 * Adapter that shows two parallel string arrays in each row. The base ArrayAdapter is given only
 * the display names, so the names set the row count. getView puts the name and the value at the
 * same position into two TextViews and alternates the row background. The value array must
 * therefore be at least as long as the name array; an out-of-range index is caught and logged, and
 * the row is returned unfilled.
 */
package com.cynotix;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class AutoCompleteHotelAdapter extends ArrayAdapter<String>{

	Context mContext;
	String[] listHotelName = null;
	String[] listHotelValue = null;
	private LayoutInflater inflater = null;

	public AutoCompleteHotelAdapter(Context context, int viewId,
			String[] _listNameShow, String[] _listNameValue) {
		super(context, viewId, _listNameShow);
		mContext = context;
		listHotelName = _listNameShow;
		listHotelValue = _listNameValue;
		inflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		String row = null;
		try {
			if (convertView == null) {
				// A fresh row is inflated only when there is no recycled view; a recycled row is
				// refilled with this position's data.
				convertView = inflater.inflate(R.drawable.list_item_autocomplete_hotel, null);
			}
			RelativeLayout relativelyt = (RelativeLayout) convertView.findViewById(R.id.relativelyt);
			// The typeface is loaded from assets again for every row that is drawn.
			Typeface RobotoRegular = Typeface.createFromAsset(mContext.getAssets(), "font/Roboto-Regular.ttf");
			row = listHotelName[position];

			TextView nameTxt = (TextView) convertView.findViewById(R.id.nameTxt);
			nameTxt.setText(row);
			nameTxt.setTypeface(RobotoRegular);

			TextView valueTxt = (TextView) convertView.findViewById(R.id.valueTxt);
			valueTxt.setText(listHotelValue[position]);


			// alternate row backgrounds
			if(mod(position, 2) == 0){
				// Even positions (0, 2, 4…) get the plain selector, and odd positions get the grey
				// one.
				relativelyt.setBackgroundResource(R.color.selector_list_item);
			}else {
				relativelyt.setBackgroundResource(R.color.selector_list_item_grey);
			}
		} catch (NullPointerException e) {
			e.printStackTrace();
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		return convertView;
	}

	/**
	 * Returns a non-negative remainder. For example, with x = -3 and y = 2, -3 % 2 is -1, so 1 is
	 * returned.
	 */
	private int mod(int x, int y)
	{
		int result = x % y;
		return result < 0? result + y : result;
	}
}
