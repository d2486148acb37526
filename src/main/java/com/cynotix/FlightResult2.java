/*
 * Shows the list of return-leg flights for a search, a strip of nearby return dates, and handles
 * filtering, changing the return date and choosing a flight. onCreate copies the search fields
 * from the intent extras, wires the views and listeners, then calls SetHeader and
 * RetrieveDataFromDb, which only read what is already stored for type "1". A network search runs
 * only through the LoadData AsyncTask, started by tapping a nearby date or by onResume while
 * is_running is set; its onPostExecute stores the response rows and calls RetrieveDataFromDb
 * again. The extras Bundle b is shared by every handler: choosing a flight swaps the route in it,
 * and the back paths and Wait write the original route back before leaving.
 */
package com.cynotix;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class FlightResult2 extends AppControllerFragment {

    /**
     * Static singleton; options and config are static as well but are rebuilt and passed to init
     * on every onCreate.
     */
    static ImageLoader imageLoader = ImageLoader.getInstance();
    static DisplayImageOptions options;
    static ImageLoaderConfiguration config;
    /**
     * Built over ItemList; the code mutates ItemList in place and then calls notifyDataSetChanged
     * so the ListView redraws from it.
     */
    SearchFlightAdapter adapter;

    Intent ThisIntent;
    /**
     * Extras of the launching intent, or a fresh Bundle when there were none. It is reused as the
     * extras of every intent this screen starts, so keys written by one handler, such as the
     * flight details put by an item click, are still in it when a later handler sends it.
     */
    Bundle b;
    /**
     * Used only for its format(pattern, date) calls in SetHeader, which cut a Date into day, month
     * number and year strings.
     */
    DateFormat df;
    /**
     * format parses plain "yyyy-MM-dd" dates; format2 parses a date plus a 24-hour time, such as
     * returnDate followed by " 08:30", into epoch milliseconds in the device's default time zone
     * for comparisons.
     */
    SimpleDateFormat format,format2;
    LayoutInflater inflater;

    Button resetButton;
    RelativeLayout footer;
    LinearLayout footerLyt;

    /**
     * Request codes checked in onActivityResult to tell the filter screen's result from the order
     * confirmation's result.
     */
    static final int OPEN_FILTER = 1;
    static final int OPEN_ORDER_CONFIRMATION = 2;

    /**
     * Keys of each ItemList row map. RetrieveDataFromDb and the filter branch of onActivityResult
     * fill them from the stored columns (image, airlines_name, price_value, stop and so on) and
     * the adapter reads rows by these keys.
     */
    static final String FLIGHT_LOGO = "FLIGHT_LOGO";
    static final String FLIGHT_NAME = "FLIGHT_NAME";
    static final String FLIGHT_NUMBER = "FLIGHT_NUMBER";
    static final String FLIGHT_PRICE = "FLIGHT_PRICE";
    static final String IS_PROMO = "IS_PROMO";
    static final String DEPARTURE_TIME = "DEPARTURE_TIME";
    static final String DEPARTURE_CODE = "DEPARTURE_CODE";
    static final String ARRIVAL_CODE = "ARRIVAL_CODE";
    static final String ARRIVAL_TIME = "ARRIVAL_TIME";
    static final String DURATION = "DURATION";
    static final String TRANSIT = "TRANSIT";
    static final String ADULT_PRICE = "ADULT_PRICE";
    static final String CHILD_PRICE = "CHILD_PRICE";
    static final String INFANT_PRICE = "INFANT_PRICE";
    static final String FLIGHT_ID = "FLIGHT_ID";

    /**
     * Rows shown by the list; cleared and refilled by RetrieveDataFromDb and by the filter result,
     * never appended to across loads.
     */
    ArrayList<HashMap<String, String>> ItemList = new ArrayList<HashMap<String, String>>();
    String departureCode;
    String arrivalCode;
    String departureDate;
    String returnDate;
    String adult;
    String child;
    String infant;
    /**
     * "0" selects the one-way icon, text and header layout; any other value selects the round-trip
     * ones. Only "1" makes LoadData store rows and makes an earlier nearby date show the error
     * panel.
     */
    String type = "0";
    String departureName = "";
    String arrivalName = "";
    String current_depart = "0";
    /**
     * The outbound flight's departure as "yyyy-MM-dd HH:mm". The item click compares the chosen
     * return flight against it; when it stays "" the parse throws, timeDeparture stays 0 and any
     * parsed return time passes the check.
     */
    String fullDepartureDate = "";
    /**
     * Only its presence matters: any deleteOrder extra, whatever its value, triggers the delete
     * call in onCreate.
     */
    String deleteOrder = null;

    boolean newSearch = true;

    // UI
    ListView listView;
    LinearLayout back_lyt,filterLyt;
    LinearLayout departureLoadingLyt,returnLoadingLyt;
    LinearLayout loadingLyt,notFoundLyt,errorDepartureLyt;
    TextView departureNameTxt, arrivalNameTxt, dateTxt,dateTitleTxt,departTxt,flightTypeTxt;
    TextView departureAirportLoadingTxt,departureDateLoadingTxt,returnAirportLoadingTxt,returnDateLoadingTxt;
    Button notFoundBtn,errorDepartureBtn;
    ImageView goIconImg;

    // Async Load Data
    LoadData LoadData;

    /**
     * Set in onPreExecute and cleared in onPostExecute. While true, the filter button does nothing
     * and onResume starts a new LoadData.
     */
    boolean is_running = false;

    /**
     * Holds the index, not a width, of the nearby-date chip whose date equals returnDate; the
     * scroll Runnable turns it into a pixel offset. It is not reset when no chip matches, so the
     * previous index stays.
     */
    int widthInflater = 0;

    // Scroll View

    LinearLayout nearbyGoDateLyt;
    HorizontalScrollView myHorizontalScrollView;

    /**
     * Replaced in SetHeader by UserFunctions.GetLanguage(); "id" switches every shown date to the
     * monthLongIn month names.
     */
    String lan = "id";
    /**
     * Sent with the search request and shown upper-cased before nearby prices, e.g. "IDR 1 250
     * 000".
     */
    String currency = "idr";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.flight_result_2);

        beforeFilter(FlightResult2.this);

        ThisIntent = activity.getIntent();
        b = ThisIntent.getExtras();
        inflater = LayoutInflater.from(activity);

        // A null Bundle here would make every later putString in the handlers throw, so an empty
        // one is created.
        if(b == null){
            b = new Bundle();
        }

        // Each field is overwritten only when its extra exists; otherwise it keeps its default:
        // null for codes, dates and passenger counts, "0" for type, "" for the names and
        // fullDepartureDate.
        if(ThisIntent.hasExtra("departureCode"))
        {
            departureCode = b.getString("departureCode");
        }
        if(ThisIntent.hasExtra("arrivalCode"))
        {
            arrivalCode = b.getString("arrivalCode");
        }
        if(ThisIntent.hasExtra("departureDate"))
        {
            departureDate = b.getString("departureDate");
        }
        if(ThisIntent.hasExtra("returnDate"))
        {
            returnDate = b.getString("returnDate");
        }
        if(ThisIntent.hasExtra("adult"))
        {
            adult = b.getString("adult");
        }
        if(ThisIntent.hasExtra("child"))
        {
            child = b.getString("child");
        }
        if(ThisIntent.hasExtra("infant"))
        {
            infant = b.getString("infant");
        }
        if(ThisIntent.hasExtra("type"))
        {
            type = b.getString("type");
        }
        if(ThisIntent.hasExtra("departureName"))
        {
            departureName = b.getString("departureName");
        }
        if(ThisIntent.hasExtra("arrivalName"))
        {
            arrivalName = b.getString("arrivalName");
        }
        if(ThisIntent.hasExtra("current_depart"))
        {
            current_depart = b.getString("current_depart");
        }
        if(ThisIntent.hasExtra("deleteOrder"))
        {
            deleteOrder = b.getString("deleteOrder");
        }
        if(ThisIntent.hasExtra("fullDepartureDate"))
        {
            fullDepartureDate = b.getString("fullDepartureDate");
        }

        // Runs before anything loads; goType "2" is the same value the item click later puts into
        // b for the chosen return flight.
        if(deleteOrder != null){
            db.DeleteOrderByGoType("2");
        }

        // Three download threads served first-in first-out, disk files named by an MD5 of the URL,
        // and images saved to disk as PNG at quality 75 with a 400 by 400 limit. Weak memory cache
        // entries can be dropped by the garbage collector.
        config = new ImageLoaderConfiguration.Builder(activity)
                .memoryCache(new WeakMemoryCache())
                .denyCacheImageMultipleSizesInMemory()
                .discCacheFileNameGenerator(new Md5FileNameGenerator())
                .imageDownloader(new BaseImageDownloader(activity))
                .threadPoolSize(3)
                .discCacheExtraOptions(400, 400, Bitmap.CompressFormat.PNG, 75, null)
                .tasksProcessingOrder(QueueProcessingType.FIFO)
                .build();
        ImageLoader.getInstance().init(config);


        // The white_bg drawable shows while a logo loads and when its URI is empty; RGB_565 uses
        // two bytes per pixel instead of four.
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.white_bg)
                .showImageForEmptyUri(R.drawable.white_bg)
                .showImageForEmptyUri(R.drawable.white_bg)
                .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                .considerExifParams(true)
                .cacheOnDisc(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();

        back_lyt 						=     (LinearLayout)        activity.findViewById(R.id.back_lyt);
        departureLoadingLyt 			=     (LinearLayout)        activity.findViewById(R.id.departureLoadingLyt);
        returnLoadingLyt 				=     (LinearLayout)        activity.findViewById(R.id.returnLoadingLyt);
        loadingLyt 						=     (LinearLayout)        activity.findViewById(R.id.loadingLyt);
        notFoundLyt 					=     (LinearLayout)        activity.findViewById(R.id.notFoundLyt);
        nearbyGoDateLyt					= 	  (LinearLayout)        activity.findViewById(R.id.nearbyGoDateLyt);
        errorDepartureLyt				= 	  (LinearLayout)        activity.findViewById(R.id.errorDepartureLyt);
        departureNameTxt 				=     (TextView)            activity.findViewById(R.id.departureNameTxt);
        arrivalNameTxt 					=     (TextView)            activity.findViewById(R.id.arrivalNameTxt);
        dateTxt 						=     (TextView)            activity.findViewById(R.id.dateTxt);
        dateTitleTxt 					=     (TextView)            activity.findViewById(R.id.dateTitleTxt);
        departureAirportLoadingTxt 		=     (TextView)            activity.findViewById(R.id.departureAirportLoadingTxt);
        departureDateLoadingTxt 		=     (TextView)            activity.findViewById(R.id.departureDateLoadingTxt);
        returnAirportLoadingTxt 		=     (TextView)            activity.findViewById(R.id.returnAirportLoadingTxt);
        returnDateLoadingTxt 			=     (TextView)            activity.findViewById(R.id.returnDateLoadingTxt);
        notFoundBtn						=	  (Button)  			activity.findViewById(R.id.notFoundBtn);
        errorDepartureBtn				=	  (Button)  			activity.findViewById(R.id.errorDepartureBtn);
        filterLyt						=	  (LinearLayout)        activity.findViewById(R.id.filterLyt);
        myHorizontalScrollView 			=     (HorizontalScrollView)activity.findViewById(R.id.myHorizontalScrollView);

        goIconImg						= 	  (ImageView) 			activity.findViewById(R.id.goIconImg);

        departTxt						= 	  (TextView) 			activity.findViewById(R.id.departTxt);
        flightTypeTxt						= 	  (TextView) 			activity.findViewById(R.id.flightTypeTxt);

        departTxt.setText(R.string.pulang);

        // The icon follows the trip type read from the extras; SetHeader repeats the same "0" test
        // for the title text.
        if(type.equals("0")){
            goIconImg.setImageResource(R.drawable.one_way_icon_white);
        }else{
            goIconImg.setImageResource(R.drawable.round_trip_icon_white);
        }

        format 				= new SimpleDateFormat("yyyy-MM-dd");
        format2 				= new SimpleDateFormat("yyyy-MM-dd HH:mm");
        df = new DateFormat();

        listView = (ListView) activity.findViewById(R.id.listView);
        footer = (RelativeLayout) inflater.inflate(R.drawable.footer_list_flight, null);
        footerLyt = (LinearLayout) footer.findViewById(R.id.footerLyt);

        resetButton = (Button) footer.findViewById(R.id.resetButton);
        // The reset button lives in the list footer, which becomes visible only after a filter
        // result; it hides the footer again and reloads the unfiltered rows.
        resetButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                footerLyt.setVisibility(View.GONE);
                RetrieveDataFromDb();
            }

        });
        // The footer is added before setAdapter, which older Android versions require. Passing
        // false for isSelectable keeps footer taps out of the item click listener, so the view v
        // there is always a flight row.
        listView.addFooterView(footer, null, false);

        adapter = new SearchFlightAdapter(activity, ItemList);
        listView.setAdapter(adapter);

        // Reads the chosen flight's fields back from the row's TextViews, including hidden ones
        // such as logoUrlTxt and flightIdTxt, so the adapter must set all of them. The position
        // argument is not used.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                String airlineName = ((TextView) v.findViewById(R.id.flightNameTxt)).getText().toString();
                String departureTime = ((TextView) v.findViewById(R.id.departureTimeTxt)).getText().toString();
                String arrivalTime = ((TextView) v.findViewById(R.id.arrivalTimeTxt)).getText().toString();
                String airlineCode = ((TextView) v.findViewById(R.id.flightNumberTxt)).getText().toString();
                String airlineLogoUrl = ((TextView) v.findViewById(R.id.logoUrlTxt)).getText().toString();
                String duration = ((TextView) v.findViewById(R.id.durationTxt)).getText().toString();
                String transit = ((TextView) v.findViewById(R.id.transitTxt)).getText().toString();
                String adultPrice = ((TextView) v.findViewById(R.id.adultPriceTxt)).getText().toString();
                String childPrice = ((TextView) v.findViewById(R.id.childPriceTxt)).getText().toString();
                String infantPrice = ((TextView) v.findViewById(R.id.infantPriceTxt)).getText().toString();
                String price = ((TextView) v.findViewById(R.id.priceTxt)).getText().toString();
                String flight_id = ((TextView) v.findViewById(R.id.flightIdTxt)).getText().toString();

                // The return flight's full time is returnDate plus the row's departure time, e.g.
                // "yyyy-MM-dd 08:30", in the format2 pattern.
                String fullDate = returnDate+" "+departureTime;

                long timeReturn = 0;
                long timeDeparture = 0;

                // If the return string fails to parse, both times stay 0 and the alert shows; if
                // only fullDepartureDate fails, timeReturn is already set, timeDeparture stays 0
                // and the flight is accepted.
                try {
                    Date fullDateConvert = format2.parse(fullDate);
                    timeReturn = fullDateConvert.getTime();

                    Date fullDepartureDateConvert = format2.parse(fullDepartureDate);
                    timeDeparture = fullDepartureDateConvert.getTime();

                    Log.e(null,"Date Return : "+fullDate);
                    Log.e(null,"Timestamp Return : "+timeReturn);

                    Log.e(null,"Date Departure : "+fullDepartureDate);
                    Log.e(null,"Timestamp Departure : "+timeDeparture);

                } catch (ParseException e) {
                    e.printStackTrace();
                }

                // The return leg travels from arrivalCode to departureCode, so codes and names are
                // swapped in b and departureDate becomes returnDate. back_lyt, the back key and
                // Wait put the original order back before leaving.
                b.putString("goType", "2");
                b.putString("departureCode", arrivalCode);
                b.putString("departureDate", returnDate);
                b.putString("departureName", arrivalName);
                b.putString("arrivalCode", departureCode);
                b.putString("arrivalName", departureName);
                b.putString("returnDate", returnDate);
                b.putString("adult", String.valueOf(adult));
                b.putString("child", String.valueOf(child));
                b.putString("infant", String.valueOf(infant));
                b.putString("type", String.valueOf(type));
                b.putString("airlineName", airlineName);
                b.putString("airlineLogoUrl", airlineLogoUrl);
                b.putString("departureTime", departureTime);
                b.putString("arrivalTime", arrivalTime);
                b.putString("airlineCode", airlineCode);
                b.putString("duration", duration);
                b.putString("transit", transit);
                b.putString("price", price);
                b.putString("adultPrice", adultPrice);
                b.putString("childPrice", childPrice);
                b.putString("infantPrice", infantPrice);
                b.putString("flight_id", flight_id);

                // A return flight that departs at or before the outbound departure, e.g. 10:00
                // against 10:00 on the same day, is refused with an alert and b keeps the swapped
                // values.
                if(timeReturn <= timeDeparture){
                    showAlertDialog("Error", activity.getResources().getString(R.string.error_return_time),false);
                }else{
                    startActivityForResult(new Intent(activity, PlaneOrderConfirmation.class).putExtras(b), OPEN_ORDER_CONFIRMATION);
                    overridePendingTransition(R.anim.slide_in_up , R.anim.slide_in_up_half);
                }
            }
        });

        // Writes the unswapped search back into b, undoing any swap by an earlier item click, and
        // sets newSearch false before going to FlightResult and finishing this screen.
        back_lyt.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                b.putString("departureCode", departureCode);
                b.putString("departureDate", departureDate);
                b.putString("departureName", departureName);
                b.putString("arrivalCode", arrivalCode);
                b.putString("arrivalName", arrivalName);
                b.putString("returnDate", returnDate);
                b.putString("adult", String.valueOf(adult));
                b.putString("child", String.valueOf(child));
                b.putString("infant", String.valueOf(infant));
                b.putString("type", String.valueOf(type));
                b.putBoolean("newSearch",false);

                startActivity(new Intent(activity,FlightResult.class).putExtras(b));
                overridePendingTransition(R.anim.push_right_in ,R.anim.push_right_out);
                finish();
            }
        });


        // Opens PlaneHome with b as it stands, including any keys written by earlier handlers, and
        // finishes this screen.
        notFoundBtn.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                startActivity(new Intent(activity,PlaneHome.class).putExtras(b));
                overridePendingTransition(R.anim.push_right_in ,R.anim.push_right_out);
                finish();
            }
        });

        // Only dismisses the error panel shown when a nearby date earlier than departureDate is
        // tapped on a round trip; no data is reloaded.
        errorDepartureBtn.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                listView.setVisibility(View.VISIBLE);
                errorDepartureLyt.setVisibility(View.GONE);
            }
        });

        // Ignored while a fetch is running. Sends the filter screen the price range and airline
        // names of the stored type "1" rows together with departureDate.
        filterLyt.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                if(!is_running){
                    List<Map<String, String>> MinFlight = db.GetMinMaxFlight("1");
                    // get(0) needs at least one row in the returned list, otherwise it throws.
                    HashMap<String, String> group = (HashMap<String, String>) MinFlight.get(0);

                    ArrayList<String> arrAirline = new ArrayList<String>();

                    List<Map<String, String>> AirlineList = db.GetAirlineList("1");
                    if(AirlineList.size() > 0){
                        for(int i=0; i<AirlineList.size(); i++){
                            HashMap<String, String> groupAirline = (HashMap<String, String>) AirlineList.get(i);
                            arrAirline.add(groupAirline.get("airlines_name"));
                        }
                    }

                    // A new Bundle, so the filter screen receives only these four keys and not the
                    // search fields in b.
                    Bundle bundle = new Bundle();
                    bundle.putString("minPrice", group.get("min_price"));
                    bundle.putString("maxPrice", group.get("max_price"));
                    bundle.putString("date", departureDate);
                    bundle.putStringArrayList("arrAirline", arrAirline);

                    startActivityForResult(new Intent(activity,FilterPlane.class).putExtras(bundle), OPEN_FILTER);
                    overridePendingTransition(R.anim.slide_in_up, R.anim.slide_in_up_half);
                }
            }

        });

        // Start with the list shown and the loading, not-found and error panels hidden;
        // LoadData.onPreExecute switches to the loading panel when a fetch begins.
        loadingLyt.setVisibility(View.GONE);
        notFoundLyt.setVisibility(View.GONE);
        listView.setVisibility(View.VISIBLE);
        errorDepartureLyt.setVisibility(View.GONE);

        // No request is made here: the list is filled from what is already stored, and a fetch
        // starts only from a nearby date tap or onResume.
        SetHeader();
        RetrieveDataFromDb();

    }

    /**
     * Fills the route, trip-type text, date title and loading-panel labels from the current
     * fields. LoadData.onPreExecute calls it again so the header shows a returnDate changed by a
     * nearby date tap. The names are set before the try, so a ParseException still leaves them in
     * place but skips every date label.
     */
    void SetHeader()
    {
        departureNameTxt.setText(departureName);
        arrivalNameTxt.setText(arrivalName);
        // The language is read on every call, and RetrieveDataFromDb uses the value set here for
        // the nearby chips.
        lan = UserFunctions.GetLanguage();

        try {

            Date departureDateConvert = format.parse(departureDate);
            Date returnDateConvert = format.parse(returnDate);

            String departureDateString = convertDate(departureDate,"yyyy-MM-dd","dd MMMM yyyy");
            String returnDateString = convertDate(returnDate,"yyyy-MM-dd","dd MMMM yyyy");

            // For "id" the month name comes from monthLongIn at the month number minus one, so
            // month "3" reads index 2; other languages keep the "dd MMMM yyyy" text from
            // convertDate.
            if(lan.equals("id")) {
                Calendar cal = Calendar.getInstance();
                cal.setTime(departureDateConvert);
                cal.get(Calendar.DAY_OF_WEEK);

                cal.setTime(returnDateConvert);
                cal.get(Calendar.DAY_OF_WEEK);

                departureDateString = df.format("dd", departureDateConvert).toString() + " " + monthLongIn[Integer.parseInt(df.format("M", departureDateConvert).toString()) - 1] + " " + df.format("yyyy", departureDateConvert).toString();
                returnDateString = df.format("dd", returnDateConvert).toString() + " " + monthLongIn[Integer.parseInt(df.format("M", returnDateConvert).toString()) - 1] + " " + df.format("yyyy", returnDateConvert).toString();

            }
            String dateTitle;
            String flightType;

            // One-way titles show only the departure date; round trips show "departure | return".
            if(type.equals("0")){
                dateTitle = departureDateString;

            }else{
                dateTitle = departureDateString+" | "+returnDateString;
            }

            if(type.equals("0")){
                flightType = activity.getResources().getString(R.string.sekali_jalan);
            }else{
                flightType = activity.getResources().getString(R.string.pulang_pergi);
            }

            flightTypeTxt.setText("("+flightType+")");

            dateTxt.setText(dateTitle);

            // The secondary title always shows the return date, even for one-way trips.
            dateTitleTxt.setText(returnDateString);

            departureAirportLoadingTxt.setText(departureCode +" - "+arrivalCode);
            departureDateLoadingTxt.setText(convertDate(departureDate,"yyyy-MM-dd","dd MMMM yyyy"));

            if(lan.equals("id")){
                departureDateLoadingTxt.setText(df.format("dd", departureDateConvert).toString()+" "+monthLongIn[Integer.parseInt(df.format("M", departureDateConvert).toString())-1]+" "+df.format("yyyy", departureDateConvert).toString());
            }

            // The return loading panel is hidden for one-way trips and filled with the reversed
            // route otherwise.
            if(type.equals("0")){
                returnLoadingLyt.setVisibility(View.GONE);
            }
            else{
                returnDateLoadingTxt.setText(convertDate(returnDate,"yyyy-MM-dd","dd MMMM yyyy"));
                returnAirportLoadingTxt.setText(arrivalCode+" - "+departureCode);
                returnLoadingLyt.setVisibility(View.VISIBLE);

                if(lan.equals("id")){
                    returnDateLoadingTxt.setText(df.format("dd", returnDateConvert).toString()+" "+monthLongIn[Integer.parseInt(df.format("M", returnDateConvert).toString())-1]+" "+df.format("yyyy", returnDateConvert).toString());
                }
            }

        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    /**
     * Rebuilds ItemList from the type "1" rows, then, when nearby rows exist, rebuilds the date
     * strip and scrolls it to the chip for returnDate. Called from onCreate, the footer reset
     * button and the end of a successful fetch.
     */
    void RetrieveDataFromDb()
    {

        // Clearing first means a reload never duplicates rows, and notifying at once keeps the
        // adapter's count in step with the emptied list.
        ItemList.clear();
        adapter.notifyDataSetChanged();

        List<Map<String, String>> Flight = db.GetAllFlight("1");

        // Each stored column is copied into the key the adapter reads, e.g. simple_departure_time
        // into DEPARTURE_TIME and stop into TRANSIT; the same mapping appears in the filter branch
        // of onActivityResult.
        for(int i=0; i<Flight.size(); i++){

            HashMap<String, String> group = (HashMap<String, String>) Flight.get(i);

            HashMap<String, String> map = new HashMap<String, String>();
            map.put(FLIGHT_LOGO, group.get("image"));
            map.put(FLIGHT_NAME, group.get("airlines_name"));
            map.put(FLIGHT_NUMBER, group.get("flight_number"));
            map.put(FLIGHT_PRICE, group.get("price_value"));
            map.put(IS_PROMO, group.get("is_promo"));
            map.put(DEPARTURE_TIME, group.get("simple_departure_time"));
            map.put(DEPARTURE_CODE, group.get("departure_city"));
            map.put(ARRIVAL_CODE, group.get("arrival_city"));
            map.put(ARRIVAL_TIME, group.get("simple_arrival_time"));
            map.put(DURATION, group.get("duration"));
            map.put(TRANSIT, group.get("stop"));
            map.put(ADULT_PRICE, group.get("price_adult"));
            map.put(CHILD_PRICE, group.get("price_child"));
            map.put(INFANT_PRICE, group.get("price_infant"));
            map.put(FLIGHT_ID, group.get("flight_id"));

            ItemList.add(map);
            adapter.notifyDataSetChanged();
        }

        List<Map<String, String>> FlightNearby = db.GetAllFlightNearby("1");

        // With no nearby rows the strip is not cleared, so chips from a previous load stay on
        // screen.
        if(FlightNearby.size() > 0){

            nearbyGoDateLyt.removeAllViews();

            for(int i=0; i<FlightNearby.size(); i++){

                HashMap<String, String> group = (HashMap<String, String>) FlightNearby.get(i);

                final String date  = group.get("date");
                final String price = group.get("price");

                View vi = inflater.inflate(R.drawable.inflate_nearby_date, null);

                TextView nearbyPriceTxt 			= (TextView)		vi.findViewById(R.id.nearbyPriceTxt);
                TextView nearbyDateTxt				= (TextView)		vi.findViewById(R.id.nearbyDateTxt);
                LinearLayout mainLyt				= (LinearLayout)	vi.findViewById(R.id.mainLyt);

                nearbyDateTxt.setText(convertDate(date,"yyyy-MM-dd","dd MMMM"));

                // For "id" the month number from the date, e.g. "3", picks monthLongIn[2], giving
                // day plus Indonesian month name.
                if(lan.equals("id")){
                    nearbyDateTxt.setText(convertDate(date,"yyyy-MM-dd","dd")+" "+monthLongIn[Integer.parseInt(convertDate(date,"yyyy-MM-dd","M"))-1]);
                }

                // Locale.US formatting with the grouping separator changed to a space turns
                // "1250000" into "1 250 000"; a row stored without a price shows "-".
                if(price != null){
                    DecimalFormat formatter = (DecimalFormat) NumberFormat.getInstance(Locale.US);
                    DecimalFormatSymbols symbols = formatter.getDecimalFormatSymbols();

                    symbols.setGroupingSeparator(' ');
                    formatter.setDecimalFormatSymbols(symbols);

                    String convertPrice = formatter.format(Double.parseDouble(price));

                    nearbyPriceTxt.setText(currency.toUpperCase()+" "+convertPrice);
                }
                else{
                    nearbyPriceTxt.setText("-");
                }

                // The chip whose date equals returnDate is orange and tagged for the scroll
                // Runnable, and its index is kept in widthInflater; all other chips are blue.
                if(date.equals(returnDate)){
                    mainLyt.setBackgroundResource(R.color.selector_rounded_orange);
                    mainLyt.setTag("currrent");
                    widthInflater 				= i;
                }
                else{
                    mainLyt.setBackgroundResource(R.color.selector_rounded_blue);
                }

                // Each chip slides in from the right over 500 ms.
                Animation animation = AnimationUtils.loadAnimation(activity, R.anim.push_left_in);
                animation.setDuration(500);
                vi.setAnimation(animation);

                // Tapping a chip makes its date the new returnDate and restarts the search. On a
                // round trip ("1") a date before departureDate shows the error panel instead and
                // leaves returnDate unchanged.
                mainLyt.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        try {
                            Date dtSelected = format.parse(date);
                            long timeSelected = dtSelected.getTime();

                            Date dtDeparture = format.parse(departureDate);
                            long timeDeparture = dtDeparture.getTime();

                            // Both dates are parsed at midnight in the same pattern, so a chip on
                            // the same day as departureDate counts as not earlier and is accepted.
                            if(timeSelected < timeDeparture){
                                if(type.equals("1")){
                                    errorDepartureLyt.setVisibility(View.VISIBLE);
                                    listView.setVisibility(View.GONE);
                                }else{
                                    returnDate = date;

                                    // Any running fetch is cancelled before a new one starts, so
                                    // only the latest date's response reaches onPostExecute.
                                    if(LoadData != null) LoadData.cancel(true);
                                    LoadData = new LoadData();
                                    LoadData.execute();
                                }
                            }
                            else {
                                returnDate = date;

                                if(LoadData != null) LoadData.cancel(true);
                                LoadData = new LoadData();
                                LoadData.execute();
                            }

                        } catch (ParseException e) {
                            e.printStackTrace();
                        };
                    }
                });

                nearbyGoDateLyt.addView(vi);
            }

            //SCROLL TO CURRENT
            myHorizontalScrollView.post(new Runnable() {
                public void run() {
                    // post delays this until after layout, when the chips have real widths; the
                    // Runnable does nothing when no chip carries the tag.
                    LinearLayout currView = (LinearLayout) myHorizontalScrollView.findViewWithTag("currrent");
                    if(currView != null) {
                        int count = 0;
                        LinearLayout vg = ((LinearLayout)myHorizontalScrollView.getChildAt( 0 ));
                        count = vg.getChildCount();

                        // Steps back one chip so the chip before the current one sits at the left
                        // edge: index 3 becomes 2, while index 1 or 0 becomes 0, which leaves the
                        // strip at the start.
                        if((widthInflater - 1) > 0){
                            widthInflater--;
                        }
                        else{
                            widthInflater = 0;
                        }
                        // Adds each earlier chip's width plus 5 dp of spacing; with target index 2
                        // and chips 120 px wide at a density where 5 dp is 10 px, x = 130 + 130 =
                        // 260.
                        int x = 0;
                        for ( int i = 0 ; i < count ; i++ ) {
                            View v = ((LinearLayout)myHorizontalScrollView.getChildAt( 0 )).getChildAt( i );

                            if ( widthInflater == i)
                            {
                                break;
                            }
                            x = x + v.getWidth() + dpToPx(5);
                        }

                        // Scrolls to the summed offset without animation.
                        myHorizontalScrollView.scrollTo( x, 0 );
                    }
                }
            });

        }
    }

    /**
     * Handles the filter screen's result by reloading rows through the filter query, and a
     * confirmed order by moving on through Wait. Other results, or a resultCode other than
     * RESULT_OK, change nothing.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if(requestCode == OPEN_FILTER)
        {
            if(resultCode == Activity.RESULT_OK){
                Bundle bundle = data.getExtras();

                ItemList.clear();
                adapter.notifyDataSetChanged();

                // getDouble returns 0.0 for a missing key, and String.valueOf gives text such as
                // "500000.0" or "0.0" for the query.
                String maxPriceResult   = String.valueOf(bundle.getDouble("maxPriceResult"));
                String minPriceResult   = String.valueOf(bundle.getDouble("minPriceResult"));
                // Missing time bounds come back as 0.
                long   minTimeResult    = bundle.getLong("minTimeResult");
                long   maxTimeResult    = bundle.getLong("maxTimeResult");
                ArrayList<String> arrAirlineResult = bundle.getStringArrayList("arrAirlineResult");
                String sort             = bundle.getString("sort");
                String flightType       = bundle.getString("flightType");

                // The last argument "1" matches the type written by LoadData for this screen's
                // rows.
                List<Map<String, String>> Flight = db.GetAllFlightByFilter(minPriceResult,maxPriceResult,minTimeResult,maxTimeResult,arrAirlineResult,sort,flightType,"1");

                // Showing the footer exposes the reset button, the only way back to the unfiltered
                // list here besides a new fetch.
                footerLyt.setVisibility(View.VISIBLE);

                for(int i=0; i<Flight.size(); i++){

                    HashMap<String, String> group = (HashMap<String, String>) Flight.get(i);

                    HashMap<String, String> map = new HashMap<String, String>();
                    map.put(FLIGHT_LOGO, group.get("image"));
                    map.put(FLIGHT_NAME, group.get("airlines_name"));
                    map.put(FLIGHT_NUMBER, group.get("flight_number"));
                    map.put(FLIGHT_PRICE, group.get("price_value"));
                    map.put(IS_PROMO, group.get("is_promo"));
                    map.put(DEPARTURE_TIME, group.get("simple_departure_time"));
                    map.put(DEPARTURE_CODE, group.get("departure_city"));
                    map.put(ARRIVAL_CODE, group.get("arrival_city"));
                    map.put(ARRIVAL_TIME, group.get("simple_arrival_time"));
                    map.put(DURATION, group.get("duration"));
                    map.put(TRANSIT, group.get("stop"));
                    map.put(ADULT_PRICE, group.get("price_adult"));
                    map.put(CHILD_PRICE, group.get("price_child"));
                    map.put(INFANT_PRICE, group.get("price_infant"));
                    map.put(FLIGHT_ID, group.get("flight_id"));

                    ItemList.add(map);
                    adapter.notifyDataSetChanged();
                }
            }
        }
        else if(requestCode==OPEN_ORDER_CONFIRMATION)
        {
            if(resultCode == Activity.RESULT_OK){
                // A confirmed order leads on to the total screen after a short delay rather than
                // back to this list.
                Wait();
            }
        }
    }

    /**
     * After 500 ms on the main thread, writes the unswapped search fields back into b, opens
     * PlaneOrderConfirmationTotal with it, and finishes this screen. b still carries the chosen
     * flight's keys from the item click.
     */
    void Wait()
    {
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            public void run() {
                b.putString("departureCode", departureCode);
                b.putString("departureDate", departureDate);
                b.putString("departureName", departureName);
                b.putString("arrivalCode", arrivalCode);
                b.putString("arrivalName", arrivalName);
                b.putString("returnDate", returnDate);
                b.putString("adult", String.valueOf(adult));
                b.putString("child", String.valueOf(child));
                b.putString("infant", String.valueOf(infant));
                b.putString("type", String.valueOf(type));

                startActivity(new Intent(activity,PlaneOrderConfirmationTotal.class).putExtras(b));
                overridePendingTransition(R.anim.push_left_in ,R.anim.push_left_out);
                finish();
            }
        }, 500);
    }

    @Override
    public void onPause() {
        super.onPause();
        // LoadData is null until the first fetch starts, so cancel then throws and the catch only
        // prints the trace. Cancelling with true interrupts the background call and prevents
        // onPostExecute from running.
        try { LoadData.cancel(true); } catch(Exception e) { e.printStackTrace(); }
    }

    @Override
    public void onResume() {
        super.onResume();
        // A fetch cancelled in onPause leaves is_running true, so it is started again here.
        if(is_running){
            LoadData = new LoadData();
            LoadData.execute();
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {

        if(event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_BACK){

            b.putString("departureCode", departureCode);
            b.putString("departureDate", departureDate);
            b.putString("departureName", departureName);
            b.putString("arrivalCode", arrivalCode);
            b.putString("arrivalName", arrivalName);
            b.putString("returnDate", returnDate);
            b.putString("adult", String.valueOf(adult));
            b.putString("child", String.valueOf(child));
            b.putString("infant", String.valueOf(infant));
            b.putString("type", String.valueOf(type));
            b.putBoolean("newSearch",false);

            startActivity(new Intent(activity,FlightResult.class).putExtras(b));
            overridePendingTransition(R.anim.push_right_in , R.anim.push_right_out);
            finish();
        }
        // The event is still passed on after the new screen is started.
        return super.dispatchKeyEvent(event);
    }

    /**
     * One search request: onPreExecute runs on the UI thread, doInBackground makes the call, and
     * onPostExecute stores the result rows and reloads the list.
     */
    private class LoadData extends AsyncTask<String, Void, Boolean> {
        /**
         * Set in doInBackground and read in onPostExecute; a null response makes the first
         * getJSONObject there throw into the catch block.
         */
        private JSONObject json;

        @Override
        protected void onPreExecute() {

            // Set before any other step so the filter button is blocked and onResume restarts a
            // fetch that onPause cancelled.
            is_running = true;

            // These "1" calls run before the request; the rows inserted in onPostExecute also
            // carry type "1", matching the "1" passed to every read on this screen.
            db.DeleteAllFlight("1");
            db.DeleteAllFlightNearby("1");

            loadingLyt.setVisibility(View.VISIBLE);
            notFoundLyt.setVisibility(View.GONE);
            listView.setVisibility(View.GONE);
            errorDepartureLyt.setVisibility(View.GONE);

            // Re-run so the header and loading panel show the current returnDate, which a nearby
            // date tap may have just changed.
            SetHeader();

        }
        @Override
        protected Boolean doInBackground(String... params) {

            // Every search field plus currency is sent; returnDate is the value current when the
            // task runs, not the one from the intent.
            json = UserFunctions.SearchFlight(departureCode,arrivalCode,departureDate,returnDate,adult,child,infant,type,currency);
            Log.e (null,"JSON RESPONSE:"+json);

            // Always returns true; onPostExecute does not use the flag and judges success from the
            // JSON.
            return true;
        }

        @Override
        protected void onPostExecute(Boolean success) {

            // Cleared on every completion, whether the response parses or not.
            loadingLyt.setVisibility(View.GONE);
            is_running = false;

            try {

                // diagnostic, go_det, search_queries and both airports are required: getJSONObject
                // throws JSONException when one is absent, which ends in the catch block and the
                // not-found panel.
                JSONObject diagnostic 		    = json.getJSONObject("diagnostic");
                JSONObject go_det               = json.getJSONObject("go_det");
                JSONObject search_queries       = json.getJSONObject("search_queries");

                JSONObject dep_airport          = go_det.getJSONObject("dep_airport");
                JSONObject arr_airport          = go_det.getJSONObject("arr_airport");

                // The values are discarded, but each call throws when its key is missing, so these
                // fields must also be present for any rows to be stored.
                dep_airport.getString("location_name");
                arr_airport.getString("location_name");
                search_queries.getString("date");

                // Only status 200 stores rows; any other status shows the not-found panel. A
                // status that is not a number throws NumberFormatException and is caught the same
                // way.
                int status                      = Integer.parseInt(diagnostic.getString("status"));

                if(status == 200){


                    JSONArray flight_info;
                    JSONArray result;
                    JSONArray nearby;
                    JSONObject c;
                    JSONObject d;

                    // Rows are stored only for round trips; for any other type nothing is inserted
                    // and RetrieveDataFromDb shows whatever the "1" reads return.
                    if(type.equals("1")){
                        JSONObject returns                  	= json.optJSONObject("returns");

                        if(returns != null){
                            result                          	= returns.optJSONArray("result");

                            // When returns or result is missing or empty, neither the list nor the
                            // not-found panel is made visible here, so the list stays hidden as
                            // onPreExecute left it.
                            if(result != null){
                                if(result.length() > 0){

                                    notFoundLyt.setVisibility(View.GONE);
                                    listView.setVisibility(View.VISIBLE);

                                    // All result rows go in one transaction. If a row throws, for
                                    // example on a missing key, the finally block ends the
                                    // transaction without setTransactionSuccessful, so none of the
                                    // rows are kept, and the catch block then shows the not-found
                                    // panel.
                                    db.getWritableDatabase().beginTransaction();
                                    try {

                                    for(int i=0; i<result.length(); i++){

                                        c = result.getJSONObject(i);

                                        JSONObject flight_infos         = c.getJSONObject("flight_infos");
                                        flight_info = flight_infos.getJSONArray("flight_info");
                                        // The departure city comes from the first flight_info
                                        // segment, the arrival city from the last, for flights with stops.
                                        JSONObject info = flight_info.getJSONObject(0);

                                        String flight_id                = c.getString("flight_id");
                                        String image                    = c.getString("image");
                                        String airline_name             = c.getString("airlines_name");
                                        String flight_number            = c.getString("flight_number");
                                        String timestamp                = c.getString("timestamp");
                                        String price_value      	    = c.getString("price_value");
                                        String price_adult              = c.getString("price_adult");
                                        String price_child              = c.getString("price_child");
                                        String price_infant      	    = c.getString("price_infant");

                                        String simple_departure_time    = c.getString("simple_departure_time");
                                        long timestamp_departure_time  	= 0;
                                        // The clock time is attached to departureDate, e.g.
                                        // "08:30" becomes the epoch milliseconds of departureDate
                                        // at 08:30 local time; an unparsable time throws
                                        // ParseException and ends the whole load.
                                        Date fullDateDeparture = format2.parse(departureDate+" "+simple_departure_time);
                                        timestamp_departure_time = fullDateDeparture.getTime();

                                        String simple_arrival_time      = c.getString("simple_arrival_time");
                                        long timestamp_arrival_time     = 0;
                                        Date fullDateArrival = format2.parse(departureDate+" "+simple_arrival_time);
                                        timestamp_arrival_time = fullDateArrival.getTime();

                                        String long_via                 = c.getString("long_via");
                                        String fullvia                  = c.getString("full_via");
                                        String need_beggage             = c.getString("need_baggage");
                                        String is_promo                 = c.getString("is_promo");
                                        String departure_code           = info.getString("departure_city");
                                        String arrival_code             = flight_info.getJSONObject(flight_info.length() - 1).getString("arrival_city");
                                        String stop                     = c.getString("stop");
                                        String duration                 = c.getString("duration");

                                        ContentValues values = new ContentValues();
                                        values.put("flight_id", flight_id);
                                        values.put("airlines_name", airline_name);
                                        values.put("flight_number", flight_number);
                                        values.put("timestamp", timestamp);
                                        values.put("price_value", price_value);
                                        values.put("price_adult", price_adult);
                                        values.put("price_child", price_child);
                                        values.put("price_infant", price_infant);
                                        values.put("is_promo", is_promo);
                                        values.put("simple_departure_time", simple_departure_time);
                                        values.put("timestamp_departure_time", timestamp_departure_time);
                                        values.put("simple_arrival_time", simple_arrival_time);
                                        values.put("timestamp_arrival_time", timestamp_arrival_time);
                                        values.put("stop", stop);
                                        values.put("long_via", long_via);
                                        values.put("full_via", fullvia);
                                        values.put("need_baggage", need_beggage);
                                        values.put("duration", duration);
                                        values.put("image", image);
                                        values.put("departure_city", departure_code);
                                        values.put("arrival_city", arrival_code);
                                        // Stored with type "1" so every read on this screen, which
                                        // passes "1", finds it.
                                        values.put("type", "1");
                                        db.getWritableDatabase().insert("TABLE_FLIGHT", null, values);

                                    }

                                    // Marks the transaction successful only after every row was
                                    // inserted; endTransaction then commits it.
                                    db.getWritableDatabase().setTransactionSuccessful();
                                    } finally {
                                    db.getWritableDatabase().endTransaction();
                                    db.getWritableDatabase().close();
                                    }
                                }
                            }
                         }
                     }

                    if(type.equals("1")){
                        JSONObject nearby_ret_date                  = json.optJSONObject("nearby_ret_date");

                        if(nearby_ret_date != null){
                            nearby                          	    = nearby_ret_date.optJSONArray("nearby");

                            if(nearby != null){
                                if(nearby.length() > 0){

                                    // Nearby dates are written in their own transaction; with no
                                    // finally here, an exception in the loop leaves it unended
                                    // before the catch block runs.
                                    db.getWritableDatabase().beginTransaction();
                                    for(int i=0; i<nearby.length(); i++){

                                        d = nearby.getJSONObject(i);

                                        String dateFlight = d.getString("date");

                                        ContentValues values = new ContentValues();
                                        values.put("type", "1");
                                        values.put("date", dateFlight);

                                        // The price column is set only when the response has one,
                                        // so a chip for that date later shows "-".
                                        if(d.has("price")){
                                            String price      	= d.getString("price");

                                            values.put("price", price);
                                        }
                                        db.getWritableDatabase().insert("TABLE_FLIGHT_NEARBY", null, values);

                                    }
                                    db.getWritableDatabase().setTransactionSuccessful();
                                    db.getWritableDatabase().endTransaction();
                                    db.getWritableDatabase().close();
                                }
                            }
                        }
                    }

                    // Rebuilds the list and the date strip from the rows just stored.
                    RetrieveDataFromDb();

                }
                else{
                    // A non-200 status hides the list and shows the not-found panel, whose button
                    // leads to PlaneHome.
                    notFoundLyt.setVisibility(View.VISIBLE);
                    listView.setVisibility(View.GONE);
                }

            } catch (Exception e) {
                // Any exception while reading the response or storing rows shows the same
                // not-found panel as a non-200 status.
                notFoundLyt.setVisibility(View.VISIBLE);
                listView.setVisibility(View.GONE);
                e.printStackTrace();
            }
        }
    }

}
