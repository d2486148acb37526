/*
 * Shows a ticket order summary for one event before checkout. onCreate reads the business id and
 * four parallel ticket arrays from the launching intent, and looks up the event through
 * db.GetEventDetail. It fills in the name, date range and address, then inflates one row per
 * ticket while summing quantity times unit price into the subtotal. The OK button passes the same
 * id and arrays unchanged to DataContactOrderEvent. Back, cancel and the hardware back key all
 * reopen DetailEvent with the event's uri, name and id, and each of these exits finishes this
 * screen.
 */
package com.cynotix;

import android.content.Intent;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class EventOrderConfirmation extends AppControllerFragment {
    LinearLayout back_lyt;
    TextView eventNameTxt, eventDateTxt, eventAddressTxt, subtotalTxt;
    LinearLayout inflateTiketLyt;
    Button okButton, cancelButton;
    LayoutInflater inflater;

    Intent ThisIntent;
    Bundle b;

    String businessId, businessName, eventStart, eventEnd, eventAddress, eventUri, eventName;
    /**
     * Number formatter shared by every price on this screen: US digits with a space as the
     * grouping separator, so 150000 prints as "150 000".
     */
    DecimalFormat formatter;
    SimpleDateFormat format;
    DateFormat df;
    /**
     * Running subtotal; it starts at 0.0 and only the ticket loop in onCreate adds to it.
     */
    Double total = 0.0;
    DecimalFormatSymbols symbols;

    /**
     * Parallel arrays read from the intent: index i of each array describes the same ticket, and
     * quantities and prices stay strings until they are parsed for the total.
     */
    String[] tiketIdList, tiketNameList, tiketQtyList, tiketPriceList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.event_order_confirmation);
        beforeFilter(this);

        ThisIntent = activity.getIntent();
        b = ThisIntent.getExtras();
        // An empty bundle is used when the intent carries no extras, so the later reads on b are
        // made on a real object.
        if (b == null) {
            b = new Bundle();
        }

        // The cast relies on NumberFormat.getInstance(Locale.US) returning a DecimalFormat; the
        // symbols are read, changed and set back because getDecimalFormatSymbols hands out a copy.
        formatter = (DecimalFormat) NumberFormat.getInstance(Locale.US);
        symbols = formatter.getDecimalFormatSymbols();
        symbols.setGroupingSeparator(' ');
        formatter.setDecimalFormatSymbols(symbols);

        format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        df = new DateFormat();

        back_lyt = (LinearLayout) activity.findViewById(R.id.back_lyt);
        inflateTiketLyt = (LinearLayout) activity.findViewById(R.id.inflateTiketLyt);
        eventNameTxt = (TextView) activity.findViewById(R.id.eventNameTxt);
        eventDateTxt = (TextView) activity.findViewById(R.id.eventDateTxt);
        eventAddressTxt = (TextView) activity.findViewById(R.id.eventAddressTxt);
        subtotalTxt = (TextView) activity.findViewById(R.id.subtotalTxt);
        cancelButton = (Button) activity.findViewById(R.id.cancelButton);
        okButton = (Button) activity.findViewById(R.id.okButton);
        inflater = LayoutInflater.from(activity);

        // Each extra is read only when the intent has it; an absent array stays null.
        if (ThisIntent.hasExtra("businessId")) {
            businessId = b.getString("businessId");
        }
        if (ThisIntent.hasExtra("tiketIdList")) {
            tiketIdList = b.getStringArray("tiketIdList");
        }
        if (ThisIntent.hasExtra("tiketNameList")) {
            tiketNameList = b.getStringArray("tiketNameList");
        }
        if (ThisIntent.hasExtra("tiketQtyList")) {
            tiketQtyList = b.getStringArray("tiketQtyList");
        }
        if (ThisIntent.hasExtra("tiketPriceList")) {
            tiketPriceList = b.getStringArray("tiketPriceList");
        }

        List<Map<String,String>> Event = new ArrayList<Map<String,String>>();
        // Only the first map in the returned list is read, and its BUSINESS_NAME value is what
        // this screen shows and later passes on as the event name.
        Event = db.GetEventDetail(businessId);
        HashMap<String,String> group = new HashMap<String, String>();
        group = (HashMap<String, String>) Event.get(0);
        eventName = group.get("BUSINESS_NAME");
        eventStart = group.get("EVENT_START");
        eventEnd = group.get("EVENT_END");
        eventUri = group.get("EVENT_URI");
        // String concatenation turns a missing address or country into the text "null", so a
        // missing country gives "<address>, null".
        eventAddress = (String.valueOf(group.get("BUSINESS_ADDRESS1")))+", "+group.get("BUSINESS_COUNTRY");
        eventNameTxt.setText(eventName);
        eventDateTxt.setText(convertEventDate(eventStart, eventEnd));
        eventAddressTxt.setText(eventAddress);

        // ticket list
        inflateTiketLyt.removeAllViews();
        // The loop length comes from tiketIdList, so the name, quantity and price arrays must hold
        // at least as many entries; a non-numeric price or quantity makes parseDouble or parseInt
        // throw.
        for (int i = 0; i < tiketIdList.length; i++) {
            View vi = inflater.inflate(R.drawable.inflate_tiket_price, null);

            TextView tiketNameTxt = (TextView) vi.findViewById(R.id.tiketNameTxt);
            TextView tiketPriceTxt = (TextView) vi.findViewById(R.id.tiketPriceTxt);

            // Adds the line total: price "150000" with quantity "2" adds 300000.0, and with only
            // that row the subtotal reads "IDR 300 000".
            total += Double.parseDouble(tiketPriceList[i]) * (Integer.parseInt(tiketQtyList[i]));
            // Shows the unit price, not the line total. The row reads like "2 x IDR 150 000".
            String convertPrice = "IDR "+formatter.format(Double.parseDouble(tiketPriceList[i]));

            tiketNameTxt.setText(tiketNameList[i]);
            tiketPriceTxt.setText(String.valueOf(tiketQtyList[i])+" x "+convertPrice);

            inflateTiketLyt.addView(vi);
        }
        subtotalTxt.setText("IDR "+formatter.format(total));

        // button back
        back_lyt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Going back rebuilds the extras DetailEvent is given: eventUri, eventName and
                // businessId. Calling finish() afterwards removes this screen, so returning from
                // DetailEvent does not land here again.
                Bundle b = new Bundle();
                b.putString("eventUri", eventUri);
                b.putString("eventName", eventName);
                b.putString("businessId", businessId);
                startActivity(new Intent(activity, DetailEvent.class).putExtras(b));
                // The right-push animations mark a backward move; the left-push ones used on OK
                // mark a forward move.
                overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
                finish();
            }
        });

        // Button
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The id and all four ticket arrays are passed on as received, under the same keys
                // this screen reads, so the next screen sees the same order.
                Bundle b = new Bundle();
                b.putString("businessId", businessId);
                b.putStringArray("tiketIdList", tiketIdList);
                b.putStringArray("tiketNameList", tiketNameList);
                b.putStringArray("tiketQtyList", tiketQtyList);
                b.putStringArray("tiketPriceList", tiketPriceList);
                startActivity(new Intent(activity, DataContactOrderEvent.class).putExtras(b));
                overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                finish();
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel takes the same route back to DetailEvent as back_lyt.
                Bundle b = new Bundle();
                b.putString("eventUri", eventUri);
                b.putString("eventName", eventName);
                b.putString("businessId", businessId);
                startActivity(new Intent(activity, DetailEvent.class).putExtras(b));
                overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
                finish();
            }
        });
    }

    /**
     * Builds a display range from two "yyyy-MM-dd HH:mm:ss" strings. Year, month and day are
     * compared. On the same day, the end appears by its time alone, and with
     * equal times only the start is shown. Returns "" if either string does not match the pattern.
     */
    public String convertEventDate (String eventStart, String eventEnd) {
        String eventTime="";
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        DateFormat df = new DateFormat();
        try {
            Date tempStart = format.parse(eventStart);
            Date tempEnd = format.parse(eventEnd);

            // Both dates are formatted as yyyy-MM-dd strings and compared, so only the calendar
            // day counts here, not the time.
            if(df.format("yyyy-MM-dd", tempStart).equals(df.format("yyyy-MM-dd", tempEnd))) { // kalo tanggal nya sama
                // Only hours and minutes are compared, so a start and end that differ by seconds
                // alone count as equal times.
                if(df.format("HH:mm", tempStart).equals(df.format("HH:mm", tempEnd))) { // kalo jamnya sama
                    eventTime = String.valueOf(df.format("dd MMM yyyy", tempStart))+", "+String.valueOf(df.format("HH:mm", tempStart));
                }else {
                    eventTime = String.valueOf(df.format("dd MMM yyyy", tempStart))+", "+String.valueOf(df.format("HH:mm", tempStart))+"  -  "+
                            String.valueOf(df.format("HH:mm", tempEnd));
                }
            }else {
                // When the days differ, both sides are shown in full as "dd MMM yyyy, HH:mm  -  dd
                // MMM yyyy, HH:mm", with the same two spaces around the dash as in the same-day
                // case.
                eventTime = String.valueOf(df.format("dd MMM yyyy", tempStart))+", "+String.valueOf(df.format("HH:mm", tempStart))+"  -  "+
                        String.valueOf(df.format("dd MMM yyyy", tempEnd))+", "+String.valueOf(df.format("HH:mm", tempEnd));
            }
        } catch (ParseException e) {
            // The error is printed and swallowed, so callers get no exception and must treat an
            // empty result as a failed parse.
            e.printStackTrace();
        }
        return eventTime;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Only key-down events act, so one back press runs its navigation once and not again on
        // key-up.
        if ((event.getAction() == KeyEvent.ACTION_DOWN)) {
            switch (event.getKeyCode()) {
                case KeyEvent.KEYCODE_MENU:
                    break;
                case KeyEvent.KEYCODE_BACK:
                    // This is the same navigation to DetailEvent as back_lyt; the event is still
                    // passed to super afterwards, as every other key is.
                    Bundle b = new Bundle();
                    b.putString("eventUri", eventUri);
                    b.putString("eventName", eventName);
                    b.putString("businessId", businessId);
                    startActivity(new Intent(activity, DetailEvent.class).putExtras(b));
                    overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
                    finish();
                    break;
            }
        }
        return super.dispatchKeyEvent(event);
    }
}
