/*
 * Renders dropdown rows for airports or stations from parallel arrays indexed by row position,
 * with alternating row backgrounds. The base ArrayAdapter is given airportName, so its length sets
 * the row count, and the other arrays must be at least as long.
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

public class OneWayAdapter  extends ArrayAdapter<String>{
	
	String[] airportName = null;
	String[] airportCode = null;
	String[] locationName = null;
	/**
	 * Null when built through the five-argument constructor; getView then leaves the station text
	 * as it is.
	 */
	String[] stationName = null;
	Context mContext;
	private LayoutInflater inflater = null;
	
	public OneWayAdapter(Context c, int textViewResourceId, String[] airportName, String[] airportCode, String[] locationName) {
		super(c, textViewResourceId, airportName);
		mContext = c;
		this.airportName = airportName;
		this.airportCode = airportCode;
		this.locationName = locationName;
		inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	public OneWayAdapter(Context c, int textViewResourceId, String[] airportName, String[] airportCode, String[] locationName, String[] stationName) {
		super(c, textViewResourceId, airportName);
		mContext = c;
		this.airportName = airportName;
		this.airportCode = airportCode;
		this.locationName = locationName;
		this.stationName = stationName;
		inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Any exception, such as an index past an array's end, is printed, and the row is returned
		// as filled so far.
		try {
			if ( convertView == null ){
				convertView = inflater.inflate(R.drawable.list_item_dropdown, null);
			}
			
			RelativeLayout relativelyt = (RelativeLayout) convertView.findViewById(R.id.relativelyt);
			// The typeface is loaded from assets again for every row.
			Typeface RobotoRegular = Typeface.createFromAsset(mContext.getAssets(), "font/Roboto-Regular.ttf");
			String airportNameVal = airportName[position];
			TextView airportNameTxt = (TextView) convertView.findViewById(R.id.airportNameTxt);
			airportNameTxt.setText(airportNameVal);
			airportNameTxt.setTypeface(RobotoRegular);
			
			TextView airportCodeTxt = (TextView) convertView.findViewById(R.id.airportCodeTxt);
			TextView locationNameTxt = (TextView) convertView.findViewById(R.id.locationNameTxt);
			TextView stationNameTxt = (TextView) convertView.findViewById(R.id.stationNameTxt);
			locationNameTxt.setText(locationName[position]);
			airportCodeTxt.setText(airportCode[position]);
			if(stationName != null){
				stationNameTxt.setText(stationName[position]);
			}
			
	        // Even positions get the plain selector and odd ones the grey one, which gives striped
	        // rows.
	        if ((mod(position, 2)) == 0) {
	        	relativelyt.setBackgroundResource(R.color.selector_list_item);
	        } else {
	        	relativelyt.setBackgroundResource(R.color.selector_list_item_grey);
	        }
		} catch (NullPointerException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return convertView;
	}
	
    /**
     * For a positive y, returns a remainder that is never negative: mod(-3, 2) has -3 % 2 = -1 and
     * adds 2 to give 1, while mod(5, 2) is 1.
     */
    private int mod(int x, int y) {
    	int result = x % y;
    	return result < 0? result + y : result;
    }
}
