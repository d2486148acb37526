/*
 * Shows the ticket types stored for one business as a list of rows, each with a quantity field,
 * and turns the entered quantities into an order. onCreate builds ItemList, either from saved
 * state or from the database rows for the businessId argument. onCreateView inflates one row per
 * ItemList entry and keeps each row's quantity field, container and error label in lists with the
 * same index. The order button checks every row against its purchase limit and either shows an
 * error dialog or passes the selected tickets to EventOrderConfirmation and closes the activity.
 */
package com.cynotix;

import addon.DatabaseHandler;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class TiketEventFragment 
	extends Fragment 
{
	private static final String TIKET_PRICE = "TIKET_PRICE";
	private static final String TIKET_NAME = "TIKET_NAME";
	private static final String TIKET_DESCRIPTION = "TIKET_DESCRIPTION";	
	private static final String TIKET_MAX_PURCHASE = "TIKET_MAX_PURCHASE";
	private static final String TIKET_AVAILABLE = "TIKET_AVAILABLE";
	private static final String TIKET_ID = "TIKET_ID";
	private static final String BUSINESS_ID = "BUSINESS_ID";
	private static final String TIKET_LIST = "TIKET_LIST";
	
	float density;
	String businessId, eventName, eventUri, eventAddress;
	ImageLoadingListener loadingListener;
	DecimalFormat formatter;
	DecimalFormatSymbols symbols;
	
	LayoutInflater inflater;
	LinearLayout v;
	Bundle bundle;
	
	Typeface dinlightBold, dinlightNormal;
	DatabaseHandler db;
	
	/**
	 * One map per ticket type, keyed by the database handler's column names; its index i must
	 * match index i of TiketCount, TiketLyt and TiketError.
	 */
	ArrayList<HashMap<String, String>> ItemList = new ArrayList<HashMap<String, String>>();
	/**
	 * Filled only in onCreateView, in the same order as ItemList, so the click handler can look up
	 * the row for each ticket by index.
	 */
	private List<EditText> TiketCount = new ArrayList<EditText>();
	private List<LinearLayout> TiketLyt = new ArrayList<LinearLayout>();
	private List<TextView> TiketError = new ArrayList<TextView>();
	
	/**
	 * Filled on each order click with only the tickets whose quantity is above zero; all four
	 * lists stay the same length and order.
	 */
	private ArrayList<String> tiketIdList = new ArrayList<String>();
	private ArrayList<String> tiketNameList = new ArrayList<String>();
	private ArrayList<String> tiketQtyList = new ArrayList<String>();
	private ArrayList<String> tiketPriceList = new ArrayList<String>();
	/**
	 * Reset at the start of every click; errorNoOrderSelect stays true until any quantity field
	 * has text.
	 */
	boolean errorLimitOrder = false;
	boolean errorNoOrderSelect = true;
	   
    @Override
    public void onCreate(Bundle savedInstanceState) 
    {
    	super.onCreate(savedInstanceState);
    	
    	bundle = this.getArguments();
		if(bundle==null)
		{
			bundle = new Bundle();
		}	
		
		db = DatabaseHandler.getInstance(getActivity());
		dinlightBold = Typeface.createFromAsset(getActivity().getAssets(), "font/dinblackalternate.ttf");
		dinlightNormal = Typeface.createFromAsset(getActivity().getAssets(), "font/dinlight.ttf");
		density = getActivity().getResources().getDisplayMetrics().density;
		// US number formatting with the grouping separator replaced by a space, so a price of
		// 150000 is shown as "150 000".
		formatter = (DecimalFormat)NumberFormat.getInstance(Locale.US);		
		symbols = formatter.getDecimalFormatSymbols();
		symbols.setGroupingSeparator(' ');
		formatter.setDecimalFormatSymbols(symbols);
    	
    	inflater = LayoutInflater.from(getActivity());
		
    	// Restoring from saved state reuses the serialized ticket list instead of querying the
    	// database again.
    	if(savedInstanceState != null && savedInstanceState.containsKey(BUSINESS_ID))
		{
			businessId = savedInstanceState.getString(BUSINESS_ID);
			
			ItemList = (ArrayList<HashMap<String, String>>)savedInstanceState.getSerializable(TIKET_LIST);
		}
		else
		{
			businessId = bundle.getString("businessId");
			
			// Copies six fields of each database row into ItemList; these six are the only keys
			// the rest of the fragment reads.
			List<Map<String, String>> Tiket = new ArrayList<Map<String, String>>();
			Tiket = db.GetAllTiket(businessId);
			if(Tiket.size()>0){
				for(int i=0; i<Tiket.size(); i++){
					HashMap<String, String> map = new HashMap<String, String>();
					Map<String, String> group = new HashMap<String, String>();
					group = Tiket.get(i);
					
					map.put(db.TIKET_ID, group.get(db.TIKET_ID));
					map.put(db.TIKET_PRICE, group.get(db.TIKET_PRICE));
					map.put(db.TIKET_NAME, group.get(db.TIKET_NAME));
					map.put(db.TIKET_DESCRIPTION, group.get(db.TIKET_DESCRIPTION));
					map.put(db.TIKET_MAX_PURCHASE, group.get(db.TIKET_MAX_PURCHASE));
					map.put(db.TIKET_AVAILABLE, group.get(db.TIKET_AVAILABLE));
					ItemList.add(map);
				}
			}
		}
    	
    }

	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
    {
		TextView tiketNameTxt, tiketDescriptionTxt, tiketPriceTxt, jumlahTxt, tiketMaxTxt, tiketErrorTxt;
		EditText tiketCountTxt;
		LinearLayout tiketLyt;
		LinearLayout itemLyt;
		LinearLayout tiketAvailableLyt;
		LinearLayout tiketNotAvailableLyt;
		// With no parent container no view is built and nothing is shown.
		if(container == null)
        {
           return null;
        }
 
		v = (LinearLayout)inflater.inflate(R.layout.tiket_event_fragment, container, false);
		
		tiketLyt = (LinearLayout)v.findViewById(R.id.tiketLyt);
		Button orderBtn = (Button)v.findViewById(R.id.orderBtn);
		orderBtn.setTypeface(dinlightBold);
		       	
    	// Clearing the views and the three row lists keeps their indices matching ItemList when
    	// the view is created again for the same fragment.
    	tiketLyt.removeAllViews();
    	TiketCount.clear();
    	TiketLyt.clear();
    	TiketError.clear();
    	for(int i=0; i<ItemList.size(); i++){
    		HashMap<String, String> group = new HashMap<String, String>();
    		group = ItemList.get(i);
    		
    		View vi = inflater.inflate(R.drawable.list_item_tiket, null);
    		tiketNameTxt = (TextView)vi.findViewById(R.id.tiketNameTxt);
    		tiketDescriptionTxt = (TextView)vi.findViewById(R.id.tiketDescriptionTxt);
    		tiketPriceTxt = (TextView)vi.findViewById(R.id.tiketPriceTxt);
    		jumlahTxt = (TextView)vi.findViewById(R.id.jumlahTxt);
    		
    		// The stored price string is parsed as a double and formatted, for example "75000"
    		// becomes "Rp 75 000"; a non-numeric price throws NumberFormatException.
    		String convertPrice = "Rp "+formatter.format(Double.parseDouble(group.get(db.TIKET_PRICE)));
    		
    		tiketCountTxt = (EditText)vi.findViewById(R.id.tiketCountTxt);
    		tiketMaxTxt = (TextView)vi.findViewById(R.id.tiketMaxTxt);
    		tiketNotAvailableLyt = (LinearLayout)vi.findViewById(R.id.tiketNotAvailableLyt);
    		tiketAvailableLyt = (LinearLayout)vi.findViewById(R.id.tiketAvailableLyt);
    		itemLyt = (LinearLayout)vi.findViewById(R.id.itemLyt);
    		tiketErrorTxt = (TextView)vi.findViewById(R.id.tiketErrorTxt);
    		
    		TiketError.add(tiketErrorTxt);
    		itemLyt.setPadding(Math.round(10*density), Math.round(10*density), Math.round(10*density), Math.round(10*density));
    		TiketCount.add(tiketCountTxt);
    		TiketLyt.add(itemLyt);
    		tiketNameTxt.setText(group.get(db.TIKET_NAME));
    		tiketDescriptionTxt.setText(Html.fromHtml(group.get(db.TIKET_DESCRIPTION)));
    		tiketPriceTxt.setText(convertPrice);
    		
    		// A purchase limit of zero or less hides the limit label; a positive limit such as 5
    		// is shown after the localized label text.
    		if(Integer.parseInt(group.get(db.TIKET_MAX_PURCHASE))>0){
    			tiketMaxTxt.setText(getActivity().getResources().getString(R.string.max_purchase_ticket)+" : "+ group.get(db.TIKET_MAX_PURCHASE) + " "+getActivity().getResources().getString(R.string.tiket));
    		} else {
    			tiketMaxTxt.setVisibility(View.GONE);
    		}
    		
    		// The row counts as available only when the stored value is exactly "true"; anything
    		// else shows the not-available layout.
    		if(group.get(db.TIKET_AVAILABLE).equals("true")){
    			tiketNotAvailableLyt.setVisibility(View.GONE);
    			tiketAvailableLyt.setVisibility(View.VISIBLE);
    		} else {
    			tiketNotAvailableLyt.setVisibility(View.VISIBLE);
    			tiketAvailableLyt.setVisibility(View.GONE);
    		}
    		    		
    		tiketNameTxt.setTypeface(dinlightBold);
    		tiketDescriptionTxt.setTypeface(dinlightNormal);
    		tiketPriceTxt.setTypeface(dinlightBold);
    		jumlahTxt.setTypeface(dinlightNormal);
    		tiketMaxTxt.setTypeface(dinlightNormal);
    		tiketLyt.addView(vi);
        }
    	
    	orderBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// start each validation from a clean state
				errorLimitOrder = false;
				errorNoOrderSelect = true;
				tiketIdList.clear();
				tiketNameList.clear();
				tiketQtyList.clear();
				tiketPriceList.clear();
				for(int i=0; i<TiketCount.size(); i++){
	    			HashMap<String, String> group = new HashMap<String, String>();
	        		group = ItemList.get(i);
	        		int maxTiket = Integer.parseInt(group.get(db.TIKET_MAX_PURCHASE));
	        		int countTiket = 0;
					// An empty field counts as zero and is not a selection, but any text, even
					// "0", clears errorNoOrderSelect; only counts above zero are added to the
					// order, and text that is not an integer makes parseInt throw.
					if(TiketCount.get(i).getText().length()>0){
	        			countTiket = Integer.parseInt(TiketCount.get(i).getText().toString());
	        			errorNoOrderSelect = false;
	        			if(countTiket>0){
	        				tiketIdList.add(group.get(db.TIKET_ID));
	        				tiketNameList.add(group.get(db.TIKET_NAME));
	        				tiketQtyList.add(String.valueOf(countTiket));
	        				tiketPriceList.add(group.get(db.TIKET_PRICE));
	        			}
	        		}
					// A row over its limit, for example 5 tickets with a limit of 4, gets the red
					// border and its error label. The padding is set again after each background
					// change because a new background resource can replace the view's padding.
					if(countTiket > maxTiket){
	    				TiketLyt.get(i).setBackgroundResource(R.drawable.rounded_red_border_off);
	    				TiketLyt.get(i).setPadding(Math.round(10*density), Math.round(10*density), Math.round(10*density), Math.round(10*density));
	    				TiketError.get(i).setVisibility(View.VISIBLE);
	    				errorLimitOrder = true;
	    			} else {
	    				TiketLyt.get(i).setBackgroundResource(R.drawable.rounded_white_with_shadow);
	    				TiketLyt.get(i).setPadding(Math.round(10*density), Math.round(10*density), Math.round(10*density), Math.round(10*density));
	    				TiketError.get(i).setVisibility(View.GONE);
	    			}
	    		}
				// Having no selection is reported before any limit error, so only one dialog
				// appears per click.
				if(errorNoOrderSelect){
					showAlertDialog("Error",getActivity().getResources().getString(R.string.error_no_order),false);
				} else {
					if(errorLimitOrder){
						showAlertDialog("Error",getActivity().getResources().getString(R.string.error_count_tiket),false);
					} else {
						// The four arrays are passed in the same index order, so entry i of each
						// array describes the same ticket.
						Bundle b = new Bundle();
						b.putString("businessId", businessId);
						b.putStringArray("tiketIdList", tiketIdList.toArray(new String[tiketIdList.size()]));
						b.putStringArray("tiketNameList", tiketNameList.toArray(new String[tiketNameList.size()]));
						b.putStringArray("tiketQtyList", tiketQtyList.toArray(new String[tiketQtyList.size()]));
						b.putStringArray("tiketPriceList", tiketPriceList.toArray(new String[tiketPriceList.size()]));
						
						startActivity(new Intent(getActivity(),EventOrderConfirmation.class).putExtras(b));
						getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
						// The hosting activity is finished after the transition, so going back
						// from the confirmation screen does not return to this list.
						getActivity().finish();
					}
				}
			}
		});
    	
        return v;
    }
	
	//show alert dialog
	public void showAlertDialog(String title, String message, Boolean status) {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
 
        alertDialog.setTitle(title);
        alertDialog.setMessage(message);
        alertDialog.setIcon((status) ? R.drawable.ok_icon : R.drawable.alert_icon);

        alertDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });

        alertDialog.setCancelable(false);
        alertDialog.show();
    }
	
	@Override
    public void onSaveInstanceState(Bundle outState)
    {
        // Saves the business id and the ticket list under the keys onCreate checks, so a recreated
        // fragment rebuilds its rows without using the arguments or the database.
        super.onSaveInstanceState(outState);
        
        outState.putString(BUSINESS_ID, businessId);
        outState.putSerializable(TIKET_LIST, ItemList);
    }

}
