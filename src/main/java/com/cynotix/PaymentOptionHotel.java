/*
 * Shows the payment methods offered for a hotel order, opens the screen for the chosen method, or
 * cancels the order. onCreate reads the order id from the launching intent, wires up the list and
 * the back button, and starts LoadData. LoadData fetches the checkout payment list in the
 * background and appends the usable methods to ItemList for the adapter. A row tap maps the
 * displayed name to a hotel payment screen and finishes this one. Back asks for confirmation;
 * confirming runs DeleteOrder, which deletes each hotel order detail on the server and locally,
 * one task per row, then deletes the order and returns to HotelHome.
 */
package com.cynotix;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class PaymentOptionHotel extends AppControllerFragment {

	/**
	 * Progress dialog for the running DeleteOrder task; each chained task replaces it and
	 * dismisses its own.
	 */
	ProgressDialog dialog;
	/**
	 * Null when the intent lacks an order_id extra, and forwarded as null in that case.
	 */
	String order_id;

	LayoutInflater inflater;
	LinearLayout loadingLyt;
	ListView listView;
	LinearLayout back_lyt;
	Bundle b;

	Intent ThisIntent;
	String lan;
	float density;

	PaymentOptionAdapter adapter;
	static final String PAYMENT_NAME = "PAYMENT_NAME";
	static final String PAYMENT_URL = "PAYMENT_URL";
	/**
	 * Rows for the adapter; each map holds a payment name under PAYMENT_NAME and its link under
	 * PAYMENT_URL.
	 */
	ArrayList<HashMap<String, String>> ItemList = new ArrayList<HashMap<String, String>>();

	Dialog dialog_confirmation;

	/**
	 * Most recently started deletion task; replaced on each chained run.
	 */
	DeleteOrder DeleteOrder;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.payment_options);

		beforeFilter(this);

		ThisIntent = activity.getIntent();
		b = ThisIntent.getExtras();
		// Replaces a missing extras Bundle with an empty one.
		if (b == null) {
			b = new Bundle();
		}

		lan = UserFunctions.GetLanguage();
		inflater = LayoutInflater.from(activity);
		density = activity.getResources().getDisplayMetrics().density;

		// get intent ORDER ID DATA
		if (ThisIntent.hasExtra("order_id")) {
			order_id = b.getString("order_id");
		}

		// ------ set adapater -------
		listView = (ListView) activity.findViewById(R.id.listView);
		loadingLyt = (LinearLayout) activity.findViewById(R.id.loadingLyt);

		back_lyt = (LinearLayout) activity.findViewById(R.id.back_lyt);
		back_lyt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				DialogConfirmation();
			}
		});

		adapter = new PaymentOptionAdapter(activity, ItemList);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				TextView paymentNameTxt = (TextView) v.findViewById(R.id.paymentNameTxt);
				// Matching uses the trimmed, lowercased label, so "ATM Transfer" selects the
				// second branch.
				String paymentName = paymentNameTxt.getText().toString().trim();

				String paymentNameLower = paymentName.toLowerCase();
				if (paymentNameLower.equals("klikbca")) {
					// GO TO PAYMENT BCA REQUEST PAGE
					Bundle b = new Bundle();
					b.putString("order_id", order_id);
					startActivity(new Intent(activity, PaymentKlikBcaHotel.class).putExtras(b));
					overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
					// finish drops this screen from the back stack once the next screen starts.
					finish();
				}
				else if (paymentNameLower.equals("atm transfer")) {
					// GO TO PAYMENT ATM TRANSFER PAGE
					Bundle b = new Bundle();
					b.putString("order_id", order_id);
					startActivity(new Intent(activity, PaymentAtmTransferHotel.class).putExtras(b));
					overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
					finish();
				}
				else if (paymentNameLower.equals("cimb clicks") || paymentNameLower.equals("kartu kredit")
						|| paymentNameLower.equals("bca klikpay") || paymentNameLower.equals("epay bri")) {
					// GO TO PAYMENT WEB PAGE
					String paymentLink = ((TextView) v.findViewById(R.id.paymentLinkTxt)).getText().toString();
					// tambahin check out token
					paymentLink = paymentLink + "&checkouttoken=" + UserFunctions.GetLastToken() + "&btn_booking=1&lang="
							+ UserFunctions.GetLanguage();

					// The link gets the checkout token, btn_booking set to 1 and the current
					// language appended as "&"-joined parameters. It is passed on with the display
					// name and the order id.
					Bundle b = new Bundle();
					b.putString("url", paymentLink);
					b.putString("name", paymentName);
					b.putString("order_id", order_id);
					startActivity(new Intent(activity, PaymentCimbClicksHotel.class).putExtras(b));
					overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
					finish();
				} else {
					// Unmatched labels show the in-development message and keep the user here.
					showAlertDialog("Error", activity.getResources().getString(R.string.payment_on_development), false);
				}
			}
		});

		// Started after the adapter and listeners are set, so appended rows show up through
		// notifyDataSetChanged.
		new LoadData().execute();
	}

	/**
	 * A new dialog is built per call. The yes button starts DeleteOrder; the no button, back or an
	 * outside touch only dismisses it.
	 */
	void DialogConfirmation() {
		dialog_confirmation = new Dialog(activity, 0);
		dialog_confirmation.getWindow();
		dialog_confirmation.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog_confirmation.setContentView(R.drawable.dialog_confirm);
		dialog_confirmation.setCancelable(true);
		dialog_confirmation.setCanceledOnTouchOutside(true);

		// title & content
		TextView headerTxt = (TextView) dialog_confirmation.findViewById(R.id.headerTxt);
		headerTxt.setText(R.string.tileConfPaymentOption);
		TextView contentTxt = (TextView) dialog_confirmation.findViewById(R.id.contentTxt);
		contentTxt.setText(R.string.contConfPaymentOption);

		// buttons
		TextView yesTxt = (TextView) dialog_confirmation.findViewById(R.id.yesTxt);
		yesTxt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog_confirmation.dismiss();

				// A fresh task each time, since an AsyncTask instance runs only once.
				DeleteOrder = new DeleteOrder();
				DeleteOrder.execute();
			}
		});
		TextView noTxt = (TextView) dialog_confirmation.findViewById(R.id.noTxt);
		noTxt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog_confirmation.dismiss();
			}
		});
		dialog_confirmation.show();
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Only key-down opens the dialog, so a single press opens it once. That key-down is
		// consumed and does not reach super.
		if (event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			DialogConfirmation();
			return true;
		}
		return super.dispatchKeyEvent(event);
	}

	/**
	 * Cancels the hotel order one detail row per run: it picks the first local row for order_id,
	 * requests its deletion, removes it locally and chains another run while rows remain. With
	 * three rows, three tasks run in turn; the third finds none left, deletes the order and opens
	 * HotelHome.
	 */
	private class DeleteOrder extends AsyncTask<String, Void, Boolean> {
		private String order_detail_id;
		private JSONObject json;

		@Override
		protected void onPreExecute() {
			dialog = new ProgressDialog(activity);
			dialog.setMessage(activity.getResources().getString(R.string.loading));
			dialog.show();

			List<Map<String, String>> OrderData = new ArrayList<Map<String, String>>();
			// Looked up on the UI thread before doInBackground runs, which reads the id chosen
			// here.
			OrderData = db.GetOrderDataHotelByOrderId(order_id);

			// jika ada di sqlite
			if (OrderData.size() > 0) {
				// get detail id dari order terakhir
				Map<String, String> GroupOrderData = new HashMap<String, String>();
				GroupOrderData = OrderData.get(0);
				order_detail_id = GroupOrderData.get("order_detail_id");

				Log.e(null, "DELETE ORDER " + order_detail_id);
			}
			// jika tidak, berarti sudah kosong atau cuma 1 data, batalkan
			else {
				// With no row, the network call is skipped and onPostExecute goes straight home
				// without deleting the order.
				order_detail_id = null;
			}
		}

		@Override
		protected Boolean doInBackground(String... args) {

			if (order_detail_id != null) {
				// Blocking server request, run on the background thread.
				json = UserFunctions.ApiDeleteOrder(order_detail_id);
				Log.e("DELETE ORDER HOTEL","ORDER DETAIL ID:"+ order_detail_id);
				Log.e("SERVER RESPONSE","json"+ json);
			}
			return true;
		}

		@Override
		protected void onPostExecute(final Boolean success) {
			dialog.dismiss();

			// success
			if (order_detail_id != null) {
				// hapus dari sqlite sesuai order detail id
				db.DeleteOrderDataHotel(order_detail_id);

				// check data di sqlite
				List<Map<String, String>> OrderData = new ArrayList<Map<String, String>>();
				// Re-read after the delete. If rows remain, the next task is chained; otherwise
				// the order itself is deleted locally and the screen returns to HotelHome.
				OrderData = db.GetOrderDataHotelByOrderId(order_id);

				// jika ada di sqlite, panggil post cancel lagi
				if (OrderData.size() > 0) {
					// get detail id dari order terakhir
					Map<String, String> GroupOrderData = new HashMap<String, String>();
					GroupOrderData = OrderData.get(0);
					order_detail_id = GroupOrderData.get("order_detail_id");

					// The new task chooses its row again in its own onPreExecute.
					DeleteOrder = new DeleteOrder();
					DeleteOrder.execute();
				}

				// jika tidak, berarti sudah kosong atau cuma 1 data, batalkan
				else {
					// delete order
					db.DeleteOrderHotel(order_id);

					// back to home
					startActivity(new Intent(activity, HotelHome.class));
					overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
					finish();
				}
			}
			// jika tidak, berarti sudah kosong atau cuma 1 data, batalkan
			else {
				// back to home
				startActivity(new Intent(activity, HotelHome.class));
				// Only this path leaves the local order in place, since no detail row existed.
				overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
				finish();
			}
		}
	}

	/***************** AsyncTask *******************/
	private class LoadData extends AsyncTask<String, Void, Boolean> {
		/**
		 * Set by doInBackground and parsed in onPostExecute.
		 */
		private JSONObject json;

		@Override
		protected void onPreExecute() {
			loadingLyt.setVisibility(View.VISIBLE);

		}

		@Override
		protected Boolean doInBackground(String... args) {

			// Network call on the background thread.
			json = UserFunctions.ApiCheckoutPayment();

			return true;
		}

		@Override
		protected void onPostExecute(final Boolean success) {
			loadingLyt.setVisibility(View.GONE);

			// A null response, a missing key or a non-numeric status throws into the catch, which
			// shows the same alert as a non-200 status.
			try {
				// sukses
				if (Integer.parseInt(json.getJSONObject("diagnostic").getString("status")) == 200) {
					JSONArray available_payment = json.getJSONArray("available_payment");

					if (available_payment.length() > 0) {
						for (int i = 0; i < available_payment.length(); i++) {
							JSONObject c = available_payment.getJSONObject(i);

							// Leaves out entries with link "#" and the two methods named here,
							// matched ignoring case.
							if (!c.getString("link").equals("#")
									&& !c.getString("text").toLowerCase().equals("mandiri clickpay")
									&& !c.getString("text").toLowerCase().equals("setor tunai and m-banking")) {
								// creating new HashMap
								HashMap<String, String> map = new HashMap<String, String>();
								map.put(PAYMENT_NAME, c.getString("text"));
								map.put(PAYMENT_URL, c.getString("link"));

								// adding Node to ArrayList
								ItemList.add(map);
								// Refreshes the list after each row; an empty array adds nothing
								// and raises no alert.
								adapter.notifyDataSetChanged();
							}

						}
					}
				} else {
					// gagal
					showAlertDialog("Error", activity.getResources().getString(R.string.order_trouble), false);
				}

			} catch (Exception e) {
				e.printStackTrace();
				showAlertDialog("Error", activity.getResources().getString(R.string.order_trouble), false);
			}
		}
	}
}
