/*
 * Keeps a local SQLite cache of event, train, hotel and flight search results, lookup lists
 * (stations, airports, countries, policies) and pending orders, and returns rows as lists of
 * string maps keyed by column name. One helper is shared through getInstance. onCreate builds
 * every table, and any version change runs onUpgrade, which drops them all and calls onCreate
 * again, so cached rows last only within one schema version. Each public method opens the
 * database, runs one query or write, closes it and returns, so no connection or cursor outlives a
 * call. Readers copy columns by position, which ties every getString index to the column order in
 * the matching CREATE TABLE statement.
 */
package addon;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Lint's NewApi check is silenced for the whole class, so no call here is flagged at build time
 * for needing an API level above the app's minimum; checking those levels is left to whoever edits
 * the class.
 */
@SuppressLint("NewApi")
public class DatabaseHandler extends SQLiteOpenHelper {
	/**
	 * Schema version handed to SQLiteOpenHelper. When an installed database has a lower version,
	 * onUpgrade drops and rebuilds every table, so raising this number, for example from 81 to 82,
	 * is how a changed CREATE statement reaches existing installs, and every cached row is lost in
	 * the process. Downgrades are not handled in this class, and SQLiteOpenHelper's default
	 * onDowngrade throws.
	 */
	private static final int DATABASE_VERSION = 81;
	/**
	 * File name of the database in the app's private databases directory; changing it starts a
	 * fresh, empty database under the new name.
	 */
	private static final String DATABASE_NAME = "cynotix";
	/**
	 * Shared helper created on demand by getInstance. Nothing in this class clears it, so once
	 * built it lasts as long as the process does.
	 */
	private static DatabaseHandler sInstance;

	/**
	 * Builds the shared helper on the first call, from the application context so that no Activity
	 * or Service context is kept alive. Later calls ignore their context argument and return the
	 * same object.
	 */
	public static DatabaseHandler getInstance(Context context) {
		if (sInstance == null)
			sInstance = new DatabaseHandler(context.getApplicationContext());

		return sInstance;
	}

	/**
	 * Also public, so a caller can build its own helper next to the shared one; such a helper
	 * keeps whatever context it was given but opens the same database file and schema version.
	 */
	public DatabaseHandler(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	/**
	 * Table and column names are instance fields rather than static ones, so callers read them
	 * through a helper object, such as getInstance(context).AIRPORT_NAME, and use the same strings
	 * as keys into the maps the readers return.
	 */
	public final String TABLE_AIRPORT = "TABLE_AIRPORT";
	public final String AIRPORT_NAME = "airport_name";
	public final String AIRPORT_CODE = "airport_code";
	public final String LOCATION_NAME = "location_name";
	public final String COUNTRY_ID = "country_id";
	/**
	 * Serves as the first column of several tables. The lower-case field id holds the same string,
	 * so maps built with either field can be read with the other.
	 */
	public final String ID = "id";

	// Flight Table
	public final String TABLE_FLIGHT = "TABLE_FLIGHT";
	public final String FLIGHT_ID = "flight_id";
	public final String AIRLINE_NAME = "airlines_name";
	public final String FLIGHT_NUMBER = "flight_number";
	public final String TIMESTAMP = "timestamp";
	/**
	 * Sort and filter column of the flight table: GetAllFlight orders by it, GetMinMaxFlight takes
	 * its range and GetAllFlightByFilter bounds it. The column is declared DECIMAL, so SQLite
	 * stores numeric text as numbers, and these comparisons are numeric rather than alphabetical.
	 */
	public final String PRICE_VALUE = "price_value";
	public final String PRICE_ADULT = "price_adult";
	public final String PRICE_CHILD = "price_child";
	public final String PRICE_INFANT = "price_infant";
	public final String IS_PROMO = "is_promo";
	public final String SIMPLE_DEPARTURE_TIME = "simple_departure_time";
	/**
	 * Stored as DOUBLE in both the flight and train tables. The filter readers compare it with the
	 * long minTime and maxTime they receive, so it has to use the same time unit as those bounds.
	 */
	public final String TIMESTAMP_DEPARTURE_TIME = "timestamp_departure_time";
	public final String SIMPLE_ARRIVAL_TIME = "simple_arrival_time";
	public final String TIMESTAMP_ARRIVAL_TIME = "timestamp_arrival_time";
	/**
	 * GetAllFlightByFilter treats a lower-cased value of 'direct' or 'langsung' here as a direct
	 * flight and any other value as a flight with stops.
	 */
	public final String STOP = "stop";
	public final String LONG_VIA = "long_via";
	public final String FULL_VIA = "full_via";
	public final String NEED_BAGGAGE = "need_baggage";
	public final String DURATION = "duration";
	public final String IMAGE = "image";
	public final String DEPARTURE_CITY = "departure_city";
	public final String ARRIVAL_CITY = "arrival_city";
	/**
	 * Splits rows of one kind into groups in the flight, train and flight-nearby tables. Every
	 * reader and delete scoped by type splices the value unquoted, so callers pass a bare SQL
	 * literal; against these TEXT columns a number such as 2 is compared as the text '2'.
	 */
	public final String TYPE = "type";
	/**
	 * Not a column: only the min-max readers use it, as a map key for the MAX aggregate, and
	 * MIN_PRICE for the MIN aggregate.
	 */
	public final String MAX_PRICE = "max_price";
	public final String MIN_PRICE = "min_price";

	// Flight Nearby Table
	public final String TABLE_FLIGHT_NEARBY = "TABLE_FLIGHT_NEARBY";
	/**
	 * Declared NOT NULL in the flight-nearby table, so an insert without a date is rejected and
	 * db.insert returns -1.
	 */
	public final String DATE = "date";
	public final String PRICE = "price";

	// Order
	public final String TABLE_ORDER = "TABLE_ORDER";
	/**
	 * Separates the legs kept in TABLE_ORDER and TABLE_ORDER_TRAIN_TMP. GetAllOrder and
	 * GetAllOrderTrain each read one go type, and DeleteOrderByGoType and
	 * DeleteOrderTrainTmpByGoType each clear one, always splicing the value unquoted.
	 */
	public final String GO_TYPE = "go_type";
	public final String DEPARTURE_CODE = "departure_code";
	public final String ARRIVAL_CODE = "arrival_code";
	public final String AIRLINE_LOGO = "airline_logo";
	public final String DEPARTURE_DATE = "departure_date";
	public final String DEPARTURE_TIME = "departure_time";
	public final String ARRIVAL_TIME = "arrival_time";
	public final String TRANSIT = "transit";
	public final String ADULT = "adult";
	public final String CHILD = "child";
	public final String INFANT = "infant";
	public final String CURRENCY = "currency";

	// Country
	public final String TABLE_COUNTRY = "TABLE_COUNTRY";
	public final String COUNTRY_NAME = "country_name";
	public final String COUNTRY_AREA_CODE = "country_areacode";

	// Order TABLE
	public final String TABLE_ORDER_FLIGHT = "TABLE_ORDER_FLIGHT";
	/**
	 * Declared NOT NULL in every order header table, so an upsert with a null token fails on
	 * insert and leaves the table unchanged.
	 */
	public final String ORDER_TOKEN = "token";
	public final String ORDER_ID = "order_id";
	public final String ORDER_TOTAL = "total";
	public final String ORDER_TOTAL_TAX = "total_tax";
	public final String ORDER_TOTAL_WITHOUT_TAX = "total_without_tax";
	/**
	 * Its string is 'discount_amount', the same as the lower-case discount_amount field, so
	 * flight, train, event and hotel order headers all share one column name for the discount.
	 */
	public final String ORDER_DISCOUNT_AMMOUNT = "discount_amount";

	// Order Data
	public final String TABLE_ORDER_DATA = "TABLE_ORDER_DATA";
	/**
	 * Has the same string as ORDER_ID, so detail rows point to their order header through a column
	 * that shares the header's key name.
	 */
	public final String ORDER_DATA_ORDER_ID = "order_id";
	public final String ORDER_DATA_DETAIL_ID = "order_detail_id";
	public final String ORDER_DATA_TYPE = "order_type";
	public final String ORDER_DATA_CUSTOMER_PRICE = "customer_price";
	public final String ORDER_DATA_NAME = "order_name";
	public final String ORDER_DATA_NAME_DETAIL = "order_name_detail";
	public final String ORDER_DATA_STATUS = "order_detail_status";
	public final String ORDER_DATA_DELETE_URL = "delete_uri";
	/**
	 * Names the flight detail column that holds the airline name. InsertOrderData writes the value
	 * under this key and GetOrderDataByOrderId reads it back under the same key, so callers have
	 * to use this field rather than AIRLINE_NAME, whose string is different.
	 */
	public final String ORDER_DATA_AIRLINE_NAME = "Lion";
	public final String ORDER_DATA_FLIGHT_NUMBER = "flight_number";
	public final String ORDER_DATA_PRICE_ADULT = "price_adult";
	public final String ORDER_DATA_PRICE_CHILD = "price_child";
	public final String ORDER_DATA_PRICE_INFANT = "price_infant";
	public final String ORDER_DATA_FLIGHT_DATE = "flight_date";
	public final String ORDER_DATA_DEPARTURE_TIME = "departure_time";
	public final String ORDER_DATA_ARRIVAL_TIME = "arrival_time";
	public final String ORDER_DATA_DEPARTURE_AIRPORT_NAME = "departure_airport_name";
	public final String ORDER_DATA_ARRIVAL_AIRPORT_NAME = "arrival_airport_name";
	public final String ORDER_DATA_PHOTO = "order_photo";
	public final String ORDER_DATA_TAX_AND_CHARGE = "tax_and_charge";
	public final String ORDER_DATA_SUBTOTAL_AND_CHARGE = "subtotal_and_charge";
	public final String ORDER_DATA_CURRENCY = "currency";
	public final String ORDER_DATA_BAGGAGE_FEE = "baggage_fee";

	// Policy
	public final String TABLE_POLICY = "TABLE_POLICY";
	public final String POLICY_NAME = "name";
	public final String POLICY_TEXT = "text";
	public final String POLICY_LANG = "lang";

	// Hotel
	public final String TABLE_HOTEL = "TABLE_HOTEL";
	/**
	 * Some lower-case fields repeat upper-case strings (id and ID, price and PRICE, adult and
	 * ADULT, currency and CURRENCY), and map keys match by content, so either spelling finds the
	 * same entry.
	 */
	public final String id = "id";
	public final String room_available = "room_available";
	public final String latitude = "latitude";
	public final String longitude = "longitude";
	public final String star_rating = "star_rating";
	public final String business_uri = "business_uri";
	public final String province_name = "province_name";
	public final String kecamatan_name = "kecamatan_name";
	public final String kelurahan_name = "kelurahan_name";
	public final String photo_primary = "photo_primary";
	public final String room_max_occupancies = "room_max_occupancies";
	public final String room_facility_name = "room_facility_name";
	/**
	 * Typed TEXT in TABLE_HOTEL but DECIMAL in TABLE_HOTEL_ROOM, so only the room copy is stored
	 * as a number.
	 */
	public final String oldprice = "oldprice";
	public final String address = "address";
	public final String wifi = "wifi";
	/**
	 * Hotel price column, declared DECIMAL. GetTotalHotel, GetAllHotel and GetAllHotelByFilter
	 * bound it with BETWEEN and GetMinMaxHotel takes its range, all of which compare numerically
	 * because of that type.
	 */
	public final String price = "price";
	public final String total_price = "total_price";
	public final String regional = "regional";
	public final String name = "name";
	/**
	 * Ties the hotel, facility, photo, room, room facility and room policy rows together. Several
	 * helpers write the literal "hotel_id" in their WHERE clauses instead of this field, so the
	 * two strings must stay identical.
	 */
	public final String hotel_id = "hotel_id";
	public final String rating = "rating";
	/**
	 * An empty string means no promotion to the promo filters of the three hotel queries. A NULL
	 * value matches neither the != '' test nor the = '' test, so a hotel with a NULL promo_name
	 * drops out whenever a promo filter is applied.
	 */
	public final String promo_name = "promo_name";
	/**
	 * InsertHotel leaves this column and description NULL; they are filled only by UpdateHotel, so
	 * GetHotelDetail returns nulls for them until that call has run.
	 */
	public final String primaryPhotos_large = "primaryPhotos_large";
	public final String description = "description";

	// Hotel Facilities
	public final String TABLE_HOTEL_FACILITIES = "TABLE_HOTEL_FACILITIES";
	public final String facility_type = "facility_type";
	public final String facility_name = "facility_name";

	// Hotel Photos
	public final String TABLE_HOTEL_PHOTOS = "TABLE_HOTEL_PHOTOS";
	public final String file_name = "file_name";
	public final String photo_type = "photo_type";

	// Hotel Room
	public final String TABLE_HOTEL_ROOM = "TABLE_HOTEL_ROOM";
	public final String room_id = "room_id";
	public final String minimum_stays = "minimum_stays";
	public final String with_breakfasts = "with_breakfasts";
	public final String all_photo_room = "all_photo_room";
	public final String photo_url = "photo_url";
	public final String room_name = "room_name";
	public final String bookUri = "bookUri";
	public final String room_description = "room_description";
	public final String currency = "currency";
	/**
	 * Mutable state on the shared helper. GetTotalHotel sets it to 0, stores the new count and
	 * returns it, so after each call it equals the value that call returned.
	 */
	public int TOTAL_HOTEL = 0;

	// Hotel Room Facilicity
	public final String TABLE_HOTEL_ROOM_FACILITIY = "TABLE_HOTEL_ROOM_FACILITIY";
	public final String room_facility = "room_facility";

	// Hotel Room Policy
	public final String TABLE_HOTEL_ROOM_POLICY = "TABLE_HOTEL_ROOM_POLICY";
	public final String tier_one = "tier_one";
	public final String tier_two = "tier_two";

	// Hotel Order
	public final String TABLE_ORDER_HOTEL = "TABLE_ORDER_HOTEL";
	public final String order_id = "order_id";
	public final String order_detail_id = "order_detail_id";
	public final String order_type = "order_type";
	public final String order_name = "order_name";
	public final String order_name_detail = "order_name_detail";
	public final String tenor = "tenor";
	public final String total = "total";
	public final String total_tax = "total_tax";
	// Flight order and payment (PaymentAtmTransfer): lower-case keys of GetOrderDataByOrderId
	public final String flight_date = "flight_date";
	/**
	 * These strings equal the ORDER_DATA_* names that GetOrderDataByOrderId uses as keys
	 * (flight_date equals ORDER_DATA_FLIGHT_DATE, for example), so an entry can be fetched with
	 * either field.
	 */
	public final String departure_time = "departure_time";
	public final String arrival_time = "arrival_time";
	public final String price_adult = "price_adult";
	public final String price_child = "price_child";
	public final String infant = "infant";
	public final String price_infant = "price_infant";
	public final String customer_price = "customer_price";
	public final String baggage_fee = "baggage_fee";
	public final String total_without_tax = "total_without_tax";
	public final String checkout = "checkout";
	public final String discount_amount = "discount_amount";

	// Hotel Order Data
	public final String TABLE_ORDER_DATA_HOTEL = "TABLE_ORDER_DATA_HOTEL";
	public final String rooms = "rooms";
	public final String adult = "adult";
	public final String child = "child";
	public final String startdate = "startdate";
	public final String enddate = "enddate";
	public final String nights = "nights";
	public final String order_photo = "order_photo";
	public final String tax = "tax";
	public final String subtotal_and_charge = "subtotal_and_charge";
	public final String delete_uri = "delete_uri";
	public final String price_per_night = "price_per_night";
	// Train payment screens: lower-case keys of GetOrderDataTrainByOrderId
	public final String arrival_code = "arrival_code";
	/**
	 * Each value equals its upper-case twin (ARRIVAL_DATE_TIME, BOOK_CODE and so on) that
	 * GetOrderDataTrainByOrderId uses as keys, so lookups through either field hit the same map
	 * entry.
	 */
	public final String arrival_date_time = "arrival_date_time";
	public final String arrival_name = "arrival_name";
	public final String book_code = "book_code";
	public final String class_name = "class_name";
	public final String departure_code = "departure_code";
	public final String departure_date_time = "departure_date_time";
	public final String departure_name = "departure_name";
	public final String discount_price = "discount_price";
	public final String num_code = "num_code";
	public final String seating = "seating";
	public final String subclass_name = "subclass_name";
	public final String subclass_type = "subclass_type";
	public final String tax_and_charge = "tax_and_charge";
	public final String train_id = "train_id";
	public final String train_name = "train_name";

	// table train station
	public final String TABLE_STATION = "TABLE_STATION";
	public final String STATION_NAME = "station_name";
	public final String CITY_NAME = "city_name";
	public final String STATION_CODE = "station_code";
	public final String LATITUDE = "latitude";
	public final String LONGITUDE = "longitude";

	// table train
	public final String TABLE_TRAIN = "TABLE_TRAIN";
	/**
	 * Declared INTEGER in the train table, so availability counts given as text are stored as
	 * numbers.
	 */
	public final String DETAIL_AVAILABILITY = "detail_availability";
	public final String SCHEDULE_ID = "schedule_id";
	public final String TRAIN_ID = "train_id";
	public final String TRAIN_NAME = "train_name";
	public final String CLASS_NAME = "class_name";
	public final String SUBCLASS = "subclass";
	public final String DETAIL_CLASS_NAME = "detail_class_name";
	public final String SUBCLASS_NAME = "subclass_name";

	// order train
	public final String TABLE_ORDER_TRAIN_TMP = "TABLE_ORDER_TRAIN_TMP";

	// train result
	public final String TABLE_ORDER_TRAIN = "TABLE_ORDER_TRAIN";
	public final String TABLE_ORDER_DATA_TRAIN = "TABLE_ORDER_DATA_TRAIN";
	public final String ARRIVAL_DATE_TIME = "arrival_date_time";
	public final String DEPARTURE_DATE_TIME = "departure_date_time";
	public final String BOOK_CODE = "book_code";
	public final String SEATING = "seating";
	public final String NUM_CODE = "num_code";
	public final String DEPARTURE_NAME = "departure_name";
	public final String ARRIVAL_NAME = "arrival_name";
	public final String SUBCLASS_TYPE = "subclass_type";

	/**
	 * The same string as ORDER_DATA_DELETE_URL and delete_uri, so the event, train, flight and
	 * hotel detail tables share one column name for it.
	 */
	public final String DELETE_URI = "delete_uri";

	public final String DISCOUNT_PRICE = "discount_price";

	// table event
	public final String TABLE_EVENT = "TABLE_EVENT";
	/**
	 * The event tables use upper-case column names, unlike the rest of the schema, and map keys
	 * from the event readers carry the same upper-case strings.
	 */
	public final String BUSINESS_ID = "BUSINESS_ID";
	public final String BUSINESS_NAME = "BUSINESS_NAME";
	public final String BUSINESS_LIVE = "BUSINESS_LIVE";
	public final String BUSINESS_ADDRESS1 = "BUSINESS_ADDRESS1";
	public final String BUSINESS_KECAMATAN = "BUSINESS_KECAMATAN";
	public final String BUSINESS_PROVINCE = "BUSINESS_PROVINCE";
	public final String BUSINESS_COUNTRY = "BUSINESS_COUNTRY";
	public final String FILE_NAME = "FILE_NAME";
	public final String EVENT_IMG = "EVENT_IMG";
	public final String EVENT_START = "EVENT_START";
	public final String EVENT_END = "EVENT_END";
	public final String EVENT_URI = "EVENT_URI";
	public final String EVENT_DESCRIPTION = "EVENT_DESCRIPTION";
	public final String EVENT_TYPE = "EVENT_TYPE";
	public final String EVENT_TYPE_DESCRIPTION = "EVENT_TYPE_DESCRIPTION";
	public final String EVENT_MAP = "EVENT_MAP";
	public final String EVENT_PRIMARY_PHOTO = "EVENT_PRIMARY_PHOTO";
	public final String EVENT_MIN_PRICE = "EVENT_MIN_PRICE";

	// table policy
	public final String TABLE_EVENT_POLICY = "TABLE_EVENT_POLICY";
	public final String DESCRIPTION = "DESCRIPTION";

	// table ticket
	public final String TABLE_EVENT_TICKET = "TABLE_EVENT_TICKET";
	public final String TIKET_ID = "TIKET_ID";
	public final String TIKET_START_SELL = "TIKET_START_SELL";
	public final String TIKET_END_SELL = "TIKET_END_SELL";
	public final String TIKET_SELL_PRICE = "TIKET_SELL_PRICE";
	public final String TIKET_PUBLISH_PRICE = "TIKET_PUBLISH_PRICE";
	public final String TIKET_MIN_PURCHASE = "TIKET_MIN_PURCHASE";
	public final String TIKET_MAX_PURCHASE = "TIKET_MAX_PURCHASE";
	public final String TIKET_AVAILABLE = "TIKET_AVAILABLE";
	public final String TIKET_PRICE = "TIKET_PRICE";
	public final String TIKET_NAME = "TIKET_NAME";
	public final String TIKET_DESCRIPTION = "TIKET_DESCRIPTION";
	public final String EVENT_ADDRESS = "EVENT_ADDRESS";

	// order tiket
	public final String TABLE_ORDER_EVENT_TMP = "TABLE_ORDER_TIKET_TMP";
	public final String TABLE_ORDER_EVENT = "TABLE_ORDER_EVENT";
	public final String TABLE_ORDER_DATA_EVENT = "TABLE_ORDER_DATA_EVENT";
	public final String TIKET_BARCODE = "TIKET_BARCODE";
	public final String TIKET_QUANTITY = "TIKET_QUANTITY";
	public final String ORDER_DISCOUNT = "ORDER_DISCOUNT";
	public final String STATUS = "STATUS";

	// table photo
	public final String TABLE_EVENT_PHOTOS = "TABLE_EVENT_PHOTOS";
	/**
	 * The column is named file_name, the same string as the hotel photos' file_name field, but
	 * GetEventPhotos returns it under this field's key.
	 */
	public final String EVENT_PHOTOS_URL = "file_name";

	// table hotel near
	public final String TABLE_EVENT_NEARBY_HOTEL = "TABLE_EVENT_NEARBY_HOTEL";
	public final String BUSINESS_PRIMARY_PHOTO = "business_primary_photo";
	public final String DISTANCE = "distance";
	public final String HOTEL_NAME = "hotel_name";

	/**
	 * Runs once when the database file is first created, and again at the end of onUpgrade. Every
	 * statement is CREATE TABLE IF NOT EXISTS, so a table that already exists keeps its old shape,
	 * and a new column reaches installed apps only through a version bump. SQLite ignores the
	 * sizes in DECIMAL(10,5) and DOUBLE(10,5): DECIMAL gives NUMERIC affinity and DOUBLE gives
	 * REAL, which is why price and time filters compare as numbers.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		// MASTER EVENT
		String CREATE_TABLE_EVENT = "CREATE TABLE IF NOT EXISTS " + TABLE_EVENT + "(" + BUSINESS_ID + " TEXT, "
				+ BUSINESS_NAME + " TEXT, " + BUSINESS_LIVE + " TEXT, " + BUSINESS_ADDRESS1 + " TEXT, "
				+ BUSINESS_KECAMATAN + " TEXT, " + BUSINESS_PROVINCE + " TEXT, " + BUSINESS_COUNTRY + " TEXT, "
				+ FILE_NAME + " TEXT, " + EVENT_IMG + " TEXT, " + EVENT_START + " TEXT, " + EVENT_END + " TEXT, "
				+ EVENT_URI + " TEXT, " + EVENT_DESCRIPTION + " TEXT, " + EVENT_TYPE + " TEXT, "
				+ EVENT_TYPE_DESCRIPTION + " TEXT, " + EVENT_MAP + " TEXT, " + EVENT_PRIMARY_PHOTO + " TEXT, "
				+ EVENT_MIN_PRICE + " TEXT" + ")";

		// The event table has no primary key, so loading the same event twice stores two rows
		// unless DeleteAllEvent runs first. Its eighteen columns, in this order, are the indices 0
		// to 17 that GetEventDetail reads.
		db.execSQL(CREATE_TABLE_EVENT);

		// TABLE_EVENT_PHOTOS
		String CREATE_TABLE_EVENT_PHOTOS = "CREATE TABLE IF NOT EXISTS " + TABLE_EVENT_PHOTOS + "( " + ID
				+ " INT PRIMARY KEY, " + BUSINESS_ID + " TEXT, " + EVENT_PHOTOS_URL + " TEXT)";

		// In SQLite only the exact type INTEGER PRIMARY KEY makes a column an alias of the rowid.
		// INT PRIMARY KEY is an ordinary unique key, so a row inserted without an id gets NULL in
		// it rather than an automatic number.
		db.execSQL(CREATE_TABLE_EVENT_PHOTOS);

		// TABLE_EVENT_NEARBY_HOTEL
		String CREATE_TABLE_EVENT_NEARBY_HOTEL = "CREATE TABLE IF NOT EXISTS " + TABLE_EVENT_NEARBY_HOTEL + "( " + ID
				+ " INT PRIMARY KEY, " + BUSINESS_ID + " TEXT, " + BUSINESS_PRIMARY_PHOTO + " TEXT, " + DISTANCE
				+ " DOUBLE(10,5), " + HOTEL_NAME + " TEXT)";

		// GetNearbyHotel reads the columns by position in this order: id, business id, photo,
		// distance. DOUBLE gives the distance REAL affinity, so it is stored as a number.
		db.execSQL(CREATE_TABLE_EVENT_NEARBY_HOTEL);

		// POLICY EVENT
		String CREATE_TABLE_EVENT_POLICY = "CREATE TABLE IF NOT EXISTS " + TABLE_EVENT_POLICY + "(" + BUSINESS_ID
				+ " TEXT, " + DESCRIPTION + " TEXT" + ")";

		// Two columns, business id then description, which are the indices GetAllPolicy reads.
		// There is no key, so one business can have many policy rows.
		db.execSQL(CREATE_TABLE_EVENT_POLICY);

		// EVENT_TICKET
		String CREATE_TABLE_EVENT_TICKET = "CREATE TABLE IF NOT EXISTS " + TABLE_EVENT_TICKET + "(" + BUSINESS_ID
				+ " TEXT, " + TIKET_ID + " TEXT, " + TIKET_START_SELL + " TEXT, " + TIKET_END_SELL + " TEXT, "
				+ TIKET_SELL_PRICE + " TEXT, " + TIKET_PUBLISH_PRICE + " TEXT, " + TIKET_MIN_PURCHASE + " TEXT, "
				+ TIKET_MAX_PURCHASE + " TEXT, " + TIKET_AVAILABLE + " TEXT, " + TIKET_PRICE + " TEXT, " + TIKET_NAME
				+ " TEXT, " + TIKET_DESCRIPTION + " TEXT" + ")";

		// All ticket columns are TEXT, so prices and purchase limits are stored as strings. The
		// order here matches the indices 0 to 11 that GetAllTiket reads.
		db.execSQL(CREATE_TABLE_EVENT_TICKET);

		// ORDER_EVENT_TMP
		String CREATE_TABLE_ORDER_EVENT_TMP = "CREATE TABLE IF NOT EXISTS " + TABLE_ORDER_EVENT_TMP + "(" + ID
				+ " INT PRIMARY KEY, " + BUSINESS_ID + " TEXT, " + BUSINESS_NAME + " TEXT, " + EVENT_ADDRESS + " TEXT, "
				+ EVENT_START + " TEXT, " + EVENT_END + " TEXT, " + EVENT_PRIMARY_PHOTO + " TEXT" + ")";

		// InsertOrderEventTmp fills every column except ID; because ID is INT PRIMARY KEY rather
		// than INTEGER, those rows hold NULL there.
		db.execSQL(CREATE_TABLE_ORDER_EVENT_TMP);

		// ORDER_EVENT
		String CREATE_TABLE_ORDER_EVENT = "CREATE TABLE IF NOT EXISTS " + TABLE_ORDER_EVENT + "(" + ORDER_ID
				+ " INT PRIMARY KEY, " + ORDER_TOKEN + " TEXT NOT NULL," + ORDER_TOTAL + " TEXT," + ORDER_TOTAL_TAX
				+ " TEXT," + ORDER_TOTAL_WITHOUT_TAX + " TEXT," + ORDER_DISCOUNT_AMMOUNT + " TEXT," + ORDER_DISCOUNT
				+ " TEXT," + BUSINESS_NAME + " TEXT," + BUSINESS_ID + " TEXT," + EVENT_ADDRESS + " TEXT,"
				+ EVENT_START + " TEXT," + EVENT_END + " TEXT," + EVENT_PRIMARY_PHOTO + " TEXT" + ")";

		// ORDER_ID is the key of the event order header, with a NOT NULL token. The thirteen
		// columns in this order are the indices GetOrderEventByOrderId reads.
		db.execSQL(CREATE_TABLE_ORDER_EVENT);

		// ORDER_DATA_EVENT
		String CREATE_TABLE_ORDER_DATA_EVENT = "CREATE TABLE IF NOT EXISTS " + TABLE_ORDER_DATA_EVENT + "("
				+ ORDER_DATA_DETAIL_ID + " INT PRIMARY KEY, " + ORDER_DATA_ORDER_ID + " INT NOT NULL, "
				+ ORDER_DATA_TYPE + " TEXT, " + ORDER_DATA_NAME + " TEXT, " + ORDER_DATA_NAME_DETAIL + " TEXT, "
				+ TIKET_BARCODE + " TEXT, " + TIKET_QUANTITY + " TEXT, " + TIKET_PRICE + " TEXT, "
				+ ORDER_DATA_TAX_AND_CHARGE + " TEXT, " + ORDER_DATA_SUBTOTAL_AND_CHARGE + " TEXT,"
				+ DISCOUNT_PRICE + " TEXT, " + DELETE_URI + " TEXT, " + STATUS + " TEXT)";

		// Detail rows are keyed by the order detail id and carry their order's id in a NOT NULL
		// column. STATUS is the last column, index 12, and the two-argument reader filters on it.
		db.execSQL(CREATE_TABLE_ORDER_DATA_EVENT);

		// Station TABLE
		String CREATE_TABLE_STATION = "CREATE TABLE IF NOT EXISTS " + TABLE_STATION + "(" + ID
				+ " INTEGER PRIMARY KEY, " + STATION_NAME + " TEXT, " + CITY_NAME + " TEXT, " + STATION_CODE + " TEXT, "
				+ LATITUDE + " TEXT, " + LONGITUDE + " TEXT" + ")";

		// ID is INTEGER PRIMARY KEY here, a rowid alias, so stations get sequential ids
		// automatically. The readers take name, city and code from indices 1 to 3.
		db.execSQL(CREATE_TABLE_STATION);

		// Train TABLE
		String CREATE_TABLE_TRAIN = "CREATE TABLE IF NOT EXISTS " + TABLE_TRAIN + "(" + ID
				+ " INTEGER PRIMARY KEY, " + DETAIL_AVAILABILITY + " INTEGER, " + SCHEDULE_ID + " TEXT, " + TRAIN_ID
				+ " TEXT, " + TRAIN_NAME + " TEXT, " + DEPARTURE_TIME + " TEXT, " + ARRIVAL_TIME + " TEXT, "
				+ CLASS_NAME + " TEXT, " + DETAIL_CLASS_NAME + " TEXT, " + SUBCLASS_NAME + " TEXT, " + IS_PROMO
				+ " TEXT, " + PRICE_ADULT + " DECIMAL(10,5), " + PRICE_CHILD + " DECIMAL(10,5), " + PRICE_INFANT
				+ " DECIMAL(10,5), " + DURATION + " DECIMAL(10,5), " + TYPE + " TEXT, "
				+ TIMESTAMP_DEPARTURE_TIME + " DOUBLE, " + TIMESTAMP_ARRIVAL_TIME + " DOUBLE" + ")";

		// The train table has eighteen columns; the readers copy only the first sixteen, through
		// TYPE. The price columns are DECIMAL, so ORDER BY price_adult sorts numerically, and the
		// departure timestamp is the DOUBLE column that GetAllTrainByFilter bounds.
		db.execSQL(CREATE_TABLE_TRAIN);

		// Order Train TABLE
		String CREATE_TABLE_ORDER_TRAIN = "CREATE TABLE IF NOT EXISTS " + TABLE_ORDER_TRAIN + "(" + ORDER_ID
				+ " INT PRIMARY KEY, " + ORDER_TOKEN + " TEXT NOT NULL," + ORDER_TOTAL + " TEXT,"
				+ ORDER_TOTAL_TAX + " TEXT," + ORDER_TOTAL_WITHOUT_TAX + " TEXT," + ORDER_DISCOUNT_AMMOUNT + " TEXT"
				+ ")";

		// Same shape as TABLE_ORDER_FLIGHT; InsertOrderTrainResult upserts it and
		// GetOrderTrainByOrderId reads it.
		db.execSQL(CREATE_TABLE_ORDER_TRAIN);

		// order TMP TABLE
		String CREATE_TABLE_ORDER_TRAIN_TMP = "CREATE TABLE IF NOT EXISTS " + TABLE_ORDER_TRAIN_TMP + "(" + ID
				+ " INTEGER PRIMARY KEY," + GO_TYPE + " TEXT NULL, " + TRAIN_NAME + " TEXT NOT NULL, "
				+ SUBCLASS_NAME + " TEXT NOT NULL," + DEPARTURE_CODE + " TEXT," + DEPARTURE_DATE + " TEXT,"
				+ DEPARTURE_TIME + " TEXT," + ARRIVAL_CODE + " TEXT," + ARRIVAL_TIME + " TEXT," + DURATION + " TEXT,"
				+ CLASS_NAME + " TEXT," + SCHEDULE_ID + " TEXT," + ADULT + " TEXT," + CHILD + " TEXT," + INFANT
				+ " TEXT," + PRICE_ADULT + " TEXT," + PRICE_CHILD + " TEXT," + PRICE_INFANT + " TEXT," + PRICE_VALUE
				+ " TEXT," + CURRENCY + " TEXT," + TRAIN_ID + " TEXT)";

		// ID is INTEGER PRIMARY KEY, so each InsertOrderTrain call gets a larger id, and
		// GetAllOrderTrain's id DESC ordering relies on that. Train name and subclass name are NOT
		// NULL, so an insert missing either is rejected.
		db.execSQL(CREATE_TABLE_ORDER_TRAIN_TMP);

		// Order Data Train TABLE
		String CREATE_TABLE_ORDER_DATA_TRAIN = "CREATE TABLE IF NOT EXISTS " + TABLE_ORDER_DATA_TRAIN + "("
				+ ORDER_DATA_DETAIL_ID + " INT PRIMARY KEY, " + ORDER_DATA_ORDER_ID + " INT NOT NULL, "
				+ ORDER_DATA_TYPE + " TEXT," + ARRIVAL_DATE_TIME + " TEXT," + DEPARTURE_DATE_TIME + " TEXT,"
				+ ADULT + " TEXT," + CHILD + " TEXT," + INFANT + " TEXT," + BOOK_CODE + " TEXT," + SUBCLASS_NAME
				+ " TEXT," + SEATING + " TEXT," + NUM_CODE + " TEXT," + DEPARTURE_CODE + " TEXT," + DEPARTURE_NAME
				+ " TEXT," + ARRIVAL_CODE + " TEXT," + ARRIVAL_NAME + " TEXT," + TRAIN_NAME + " TEXT,"
				+ SUBCLASS_TYPE + " TEXT," + CLASS_NAME + " TEXT," + ORDER_DATA_TAX_AND_CHARGE + " TEXT,"
				+ ORDER_DATA_SUBTOTAL_AND_CHARGE + " TEXT," + DELETE_URI + " TEXT," + TRAIN_ID + " TEXT, " + PRICE + " TEXT,"+DISCOUNT_PRICE+" TEXT"
				+ ")";

		// Twenty-five columns, all TEXT, whose order gives the indices 0 to 24 used by
		// GetOrderDataTrainByOrderId; InsertOrderDataTrain writes the same set of columns.
		db.execSQL(CREATE_TABLE_ORDER_DATA_TRAIN);

		// ORDER Hotel
		String CREATE_TABLE_ORDER_HOTEL = "CREATE TABLE IF NOT EXISTS " + TABLE_ORDER_HOTEL + "(" + id
				+ " INTEGER PRIMARY KEY, " + order_id + " TEXT," + total + " DECIMAL(10,5), " + total_tax
				+ " DECIMAL(10,5), " + total_without_tax + " DECIMAL(10,5), " + checkout + " TEXT, " + discount_amount
				+ " DECIMAL(10,5)" + ")";

		// Unlike the other order headers, this one has its own INTEGER id and keeps order_id as
		// plain TEXT with no uniqueness, and the amounts are DECIMAL.
		db.execSQL(CREATE_TABLE_ORDER_HOTEL);

		// ORDER DATA Hotel
		String CREATE_TABLE_ORDER_DATA_HOTEL = "CREATE TABLE IF NOT EXISTS " + TABLE_ORDER_DATA_HOTEL + "(" + id
				+ " INTEGER PRIMARY KEY, " + order_id + " TEXT, " + order_detail_id + " TEXT, " + order_type + " TEXT, "
				+ order_name + " TEXT, " + order_name_detail + " TEXT, " + tenor + " TEXT, " + room_id + " TEXT, "
				+ rooms + " TEXT, " + adult + " TEXT, " + child + " TEXT, " + startdate + " TEXT, " + enddate + " TEXT, "
				+ nights + " TEXT, " + price + " DECIMAL(10,5), " + order_photo + " TEXT, " + tax + " DECIMAL(10,5), "
				+ subtotal_and_charge + " DECIMAL(10,5), " + delete_uri + " TEXT, " + price_per_night
				+ " DECIMAL(10,5)" + ")";

		// Twenty columns read by position in GetOrderDataHotelByOrderId. The id is a rowid alias,
		// so ordering by id returns rows in the order they were inserted.
		db.execSQL(CREATE_TABLE_ORDER_DATA_HOTEL);

		// Hotel TABLE
		String CREATE_TABLE_HOTEL = "CREATE TABLE IF NOT EXISTS " + TABLE_HOTEL + "(" + id + " INTEGER, "
				+ room_available + " TEXT," + latitude + " TEXT," + longitude + " TEXT," + star_rating + " INTEGER,"
				+ business_uri + " TEXT," + province_name + " TEXT," + kecamatan_name + " TEXT," + kelurahan_name
				+ " TEXT," + photo_primary + " TEXT," + room_max_occupancies + " TEXT," + room_facility_name + " TEXT,"
				+ oldprice + " TEXT," + address + " TEXT," + wifi + " TEXT," + price
				+ " DECIMAL(10,5),"
				+ total_price + " DECIMAL(10,5)," + regional + " TEXT," + name + " TEXT," + hotel_id + " TEXT," + rating
				+ " TEXT," + promo_name + " TEXT," + primaryPhotos_large + " TEXT," + description + " TEXT" + ")";

		// id is INTEGER without a key, so the hotel table accepts duplicate rows. InsertHotel
		// fills the first twenty-two columns and UpdateHotel the last two. Star rating is INTEGER
		// and price is DECIMAL, so both filters compare numbers.
		db.execSQL(CREATE_TABLE_HOTEL);

		// Hotel Fasilities TABLE
		String CREATE_TABLE_HOTEL_FACILITIES = "CREATE TABLE IF NOT EXISTS " + TABLE_HOTEL_FACILITIES + "(" + ID
				+ " INT PRIMARY KEY, " + hotel_id + " TEXT, " + facility_type + " TEXT," + facility_name + " TEXT" + ")";

		// One row per facility, tagged with its type; GetGroupHotelFacilities groups by
		// facility_type and GetGroupHotelFacilitiesName lists the names within one type.
		db.execSQL(CREATE_TABLE_HOTEL_FACILITIES);

		// Hotel Photos TABLE
		String CREATE_TABLE_HOTEL_PHOTOS = "CREATE TABLE IF NOT EXISTS " + TABLE_HOTEL_PHOTOS + "(" + ID
				+ " INT PRIMARY KEY, " + hotel_id + " TEXT, " + file_name + " TEXT, " + photo_type + " TEXT" + ")";

		// Column order id, hotel id, file name, photo type is what GetHotelPhotos reads at indices
		// 0 to 3.
		db.execSQL(CREATE_TABLE_HOTEL_PHOTOS);

		// Hotel Room TABLE
		String CREATE_TABLE_HOTEL_ROOM = "CREATE TABLE IF NOT EXISTS " + TABLE_HOTEL_ROOM + "(" + id + " INT, "
				+ hotel_id + " TEXT, " + room_available + " TEXT, " + room_id + " TEXT, " + currency + " TEXT, "
				+ minimum_stays + " TEXT, " + with_breakfasts + " TEXT, " + all_photo_room + " TEXT, " + photo_url
				+ " TEXT, " + room_name + " TEXT, " + oldprice + " DECIMAL(10,5), " + price + " DECIMAL(10,5), "
				+ bookUri + " TEXT, " + room_description + " TEXT" + ")";

		// id is INT without a key, so the room table also allows duplicates. Fourteen columns in
		// this order match GetHotelRoom and GetDetailRoom, and both prices are DECIMAL.
		db.execSQL(CREATE_TABLE_HOTEL_ROOM);

		// Hotel Room Fasilitiy TABLE
		String CREATE_TABLE_HOTEL_ROOM_FACILITIY = "CREATE TABLE IF NOT EXISTS " + TABLE_HOTEL_ROOM_FACILITIY + "("
				+ ID + " INT PRIMARY KEY, " + hotel_id + " TEXT, " + room_id + " TEXT," + room_facility + " TEXT" + ")";

		// Room facilities are keyed by both hotel id and room id, which is why
		// DeleteAllHotelRoomFacilitiy needs both values.
		db.execSQL(CREATE_TABLE_HOTEL_ROOM_FACILITIY);

		// Hotel Room Policy TABLE
		String CREATE_TABLE_HOTEL_ROOM_POLICY = "CREATE TABLE IF NOT EXISTS " + TABLE_HOTEL_ROOM_POLICY + "(" + ID
				+ " INT PRIMARY KEY, " + hotel_id + " TEXT," + room_name + " TEXT," + tier_one + " TEXT," + tier_two
				+ " TEXT" + ")";

		// Room policies are matched by hotel id and room name, not room id, and GetRoomHotelPolicy
		// compares the name case-insensitively.
		db.execSQL(CREATE_TABLE_HOTEL_ROOM_POLICY);

		// Policy TABLE
		String CREATE_TABLE_POLICY = "CREATE TABLE IF NOT EXISTS " + TABLE_POLICY + "(" + ID
				+ " INTEGER PRIMARY KEY, " + POLICY_NAME + " TEXT," + POLICY_TEXT + " TEXT," + POLICY_LANG + " TEXT"
				+ ")";

		// Written by InsertPolicy and emptied by DeleteAllPolicy; the id is a rowid alias, so it
		// numbers itself.
		db.execSQL(CREATE_TABLE_POLICY);

		// Airport TABLE
		String CREATE_TABLE_AIRPORT = "CREATE TABLE IF NOT EXISTS " + TABLE_AIRPORT + "(" + ID
				+ " INTEGER PRIMARY KEY, " + AIRPORT_NAME + " TEXT NOT NULL," + AIRPORT_CODE + " TEXT,"
				+ LOCATION_NAME + " TEXT," + COUNTRY_ID + " TEXT" + ")";

		// Airport names are NOT NULL. The readers skip index 0 (id) and read name, code, location
		// and country id from indices 1 to 4.
		db.execSQL(CREATE_TABLE_AIRPORT);

		// Flight TABLE
		String CREATE_TABLE_FLIGHT = "CREATE TABLE IF NOT EXISTS " + TABLE_FLIGHT + "(" + FLIGHT_ID + " TEXT, "
				+ AIRLINE_NAME + " TEXT NOT NULL," + FLIGHT_NUMBER + " TEXT," + TIMESTAMP + " TEXT," + PRICE_VALUE
				+ " DECIMAL(10,5)," + PRICE_ADULT + " DECIMAL(10,5)," + PRICE_CHILD + " DECIMAL(10,5)," + PRICE_INFANT
				+ " DECIMAL(10,5)," + IS_PROMO + " TEXT," + SIMPLE_DEPARTURE_TIME + " TEXT," + TIMESTAMP_DEPARTURE_TIME
				+ " DOUBLE," + SIMPLE_ARRIVAL_TIME + " TEXT," + TIMESTAMP_ARRIVAL_TIME + " DOUBLE," + STOP + " TEXT NULL,"
				+ LONG_VIA + " TEXT NULL," + FULL_VIA + " TEXT NULL," + NEED_BAGGAGE + " TEXT NULL," + DURATION
				+ " TEXT NULL," + IMAGE + " TEXT NULL," + DEPARTURE_CITY + " TEXT NULL," + ARRIVAL_CITY + " TEXT NULL,"
				+ TYPE + " TEXT NULL" + ")";

		// The flight table has no key, so rows build up until DeleteAllFlight runs. The prices are
		// DECIMAL and the two timestamps are DOUBLE, and the twenty-two columns in this order
		// match the indices used by GetAllFlight and GetAllFlightByFilter.
		db.execSQL(CREATE_TABLE_FLIGHT);

		// Flight Nearby TABLE
		String CREATE_TABLE_FLIGHT_NEARBY = "CREATE TABLE IF NOT EXISTS " + TABLE_FLIGHT_NEARBY + "(" + ID
				+ " INTEGER PRIMARY KEY, " + DATE + " TEXT NOT NULL," + PRICE + " TEXT NULL," + TYPE
				+ " TEXT DEFAULT '0'" + ")";

		// The DEFAULT '0' for type applies only when an insert leaves type out; both
		// InsertFlightNearby overloads set it, and the price column is NULL in rows written by the
		// two-argument overload.
		db.execSQL(CREATE_TABLE_FLIGHT_NEARBY);

		// order TABLE
		String CREATE_TABLE_ORDER = "CREATE TABLE IF NOT EXISTS " + TABLE_ORDER + "(" + ID + " INTEGER PRIMARY KEY,"
				+ GO_TYPE + " TEXT NULL, " + AIRLINE_NAME + " TEXT NOT NULL, " + AIRLINE_LOGO + " TEXT NOT NULL,"
				+ DEPARTURE_CODE + " TEXT," + DEPARTURE_DATE + " TEXT," + DEPARTURE_TIME + " TEXT," + ARRIVAL_CODE
				+ " TEXT," + ARRIVAL_TIME + " TEXT," + DURATION + " TEXT," + TRANSIT + " TEXT," + FLIGHT_NUMBER
				+ " TEXT," + ADULT + " TEXT," + CHILD + " TEXT," + INFANT + " TEXT," + PRICE_ADULT + " TEXT,"
				+ PRICE_CHILD + " TEXT," + PRICE_INFANT + " TEXT," + PRICE_VALUE + " TEXT," + CURRENCY + " TEXT,"
				+ FLIGHT_ID + " TEXT)";

		// Airline name and logo are NOT NULL, so InsertOrder with either one null is rejected. The
		// id is a rowid alias, so GetAllOrder can list the newest rows first.
		db.execSQL(CREATE_TABLE_ORDER);

		// Country TABLE
		String CREATE_TABLE_COUNTRY = "CREATE TABLE IF NOT EXISTS " + TABLE_COUNTRY + "(" + COUNTRY_ID
				+ " TEXT PRIMARY KEY, " + COUNTRY_NAME + " TEXT NOT NULL," + COUNTRY_AREA_CODE + " TEXT" + ")";

		// The country id is a TEXT primary key, so inserting an existing id is rejected and
		// db.insert returns -1 instead of adding a duplicate.
		db.execSQL(CREATE_TABLE_COUNTRY);

		// order flight TABLE
		String CREATE_TABLE_ORDER_FLIGHT = "CREATE TABLE IF NOT EXISTS " + TABLE_ORDER_FLIGHT + "(" + ORDER_ID
				+ " INT PRIMARY KEY, " + ORDER_TOKEN + " TEXT NOT NULL," + ORDER_TOTAL + " TEXT,"
				+ ORDER_TOTAL_TAX + " TEXT," + ORDER_TOTAL_WITHOUT_TAX + " TEXT," + ORDER_DISCOUNT_AMMOUNT + " TEXT"
				+ ")";

		// Flight order header keyed by order id; InsertOrderFlight checks whether the key exists
		// so that it updates instead of hitting this key twice.
		db.execSQL(CREATE_TABLE_ORDER_FLIGHT);

		// ORDER DATA TABLE
		String CREATE_TABLE_TABLE_ORDER_DATA = "CREATE TABLE IF NOT EXISTS " + TABLE_ORDER_DATA + "("
				+ ORDER_DATA_DETAIL_ID + " INT PRIMARY KEY, " + ORDER_DATA_ORDER_ID + " INT NOT NULL, "
				+ ORDER_DATA_TYPE + " TEXT, " + ORDER_DATA_CUSTOMER_PRICE + " TEXT, " + ORDER_DATA_NAME + " TEXT, "
				+ ORDER_DATA_NAME_DETAIL + " TEXT, " + ORDER_DATA_STATUS + " TEXT, " + ORDER_DATA_DELETE_URL + " TEXT, "
				+ ORDER_DATA_AIRLINE_NAME + " TEXT, " + ORDER_DATA_FLIGHT_NUMBER + " TEXT, " + ORDER_DATA_PRICE_ADULT
				+ " TEXT, " + ORDER_DATA_PRICE_CHILD + " TEXT, " + ORDER_DATA_PRICE_INFANT + " TEXT, "
				+ ORDER_DATA_FLIGHT_DATE + " TEXT, " + ORDER_DATA_DEPARTURE_TIME + " TEXT, " + ORDER_DATA_ARRIVAL_TIME
				+ " TEXT, " + ORDER_DATA_DEPARTURE_AIRPORT_NAME + " TEXT, " + ORDER_DATA_ARRIVAL_AIRPORT_NAME
				+ " TEXT, " + ORDER_DATA_PHOTO + " TEXT, " + ORDER_DATA_TAX_AND_CHARGE + " TEXT, "
				+ ORDER_DATA_SUBTOTAL_AND_CHARGE + " TEXT, " + ADULT + " TEXT, " + CHILD + " TEXT, " + INFANT + " TEXT, "
				+ CURRENCY + " TEXT, " + ORDER_DATA_BAGGAGE_FEE + " TEXT" + ")";

		// Twenty-six flight detail columns, whose order gives the indices 0 to 25 that
		// GetOrderDataByOrderId reads. The detail id is the primary key, so InsertOrderData
		// decides between update and insert before writing.
		db.execSQL(CREATE_TABLE_TABLE_ORDER_DATA);

	}

	/**
	 * Ignores oldVersion and newVersion. Any upgrade drops each of the twenty-nine tables that
	 * onCreate builds and rebuilds them empty, so cached results, lookup lists and pending orders
	 * are all discarded. Every drop uses IF EXISTS, so a table absent from an older schema does
	 * not halt the sequence.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// MASTER EVENT
		String DROP_TABLE_EVENT = "DROP TABLE IF EXISTS " + TABLE_EVENT;
		db.execSQL(DROP_TABLE_EVENT);

		// MASTER EVENT NEARBY HOTEL
		String DROP_TABLE_EVENT_NEARBY_HOTEL = "DROP TABLE IF EXISTS " + TABLE_EVENT_NEARBY_HOTEL;
		db.execSQL(DROP_TABLE_EVENT_NEARBY_HOTEL);

		// MASTER EVENT_PHOTOS
		String DROP_TABLE_EVENT_PHOTOS = "DROP TABLE IF EXISTS " + TABLE_EVENT_PHOTOS;
		db.execSQL(DROP_TABLE_EVENT_PHOTOS);

		// MASTER EVENT POLICY
		String DROP_TABLE_EVENT_POLICY = "DROP TABLE IF EXISTS " + TABLE_EVENT_POLICY;
		db.execSQL(DROP_TABLE_EVENT_POLICY);

		// MASTER EVENT TIKET
		String DROP_TABLE_EVENT_TICKET = "DROP TABLE IF EXISTS " + TABLE_EVENT_TICKET;
		db.execSQL(DROP_TABLE_EVENT_TICKET);

		// ORDER EVENT TMP
		String DROP_TABLE_ORDER_EVENT_TMP = "DROP TABLE IF EXISTS " + TABLE_ORDER_EVENT_TMP;
		db.execSQL(DROP_TABLE_ORDER_EVENT_TMP);

		// ORDER EVENT
		String DROP_TABLE_ORDER_EVENT = "DROP TABLE IF EXISTS " + TABLE_ORDER_EVENT;
		db.execSQL(DROP_TABLE_ORDER_EVENT);

		// ORDER DATA EVENT
		String DROP_TABLE_ORDER_DATA_EVENT = "DROP TABLE IF EXISTS " + TABLE_ORDER_DATA_EVENT;
		db.execSQL(DROP_TABLE_ORDER_DATA_EVENT);

		String DROP_TABLE_STATION = "DROP TABLE IF EXISTS " + TABLE_STATION;
		db.execSQL(DROP_TABLE_STATION);

		String DROP_TABLE_TRAIN = "DROP TABLE IF EXISTS " + TABLE_TRAIN;
		db.execSQL(DROP_TABLE_TRAIN);

		String DROP_TABLE_ORDER_TRAIN_TMP = "DROP TABLE IF EXISTS " + TABLE_ORDER_TRAIN_TMP;
		db.execSQL(DROP_TABLE_ORDER_TRAIN_TMP);

		String DROP_TABLE_ORDER_TRAIN = "DROP TABLE IF EXISTS " + TABLE_ORDER_TRAIN;
		db.execSQL(DROP_TABLE_ORDER_TRAIN);

		String DROP_TABLE_ORDER_DATA_TRAIN = "DROP TABLE IF EXISTS " + TABLE_ORDER_DATA_TRAIN;
		db.execSQL(DROP_TABLE_ORDER_DATA_TRAIN);

		String DROP_TABLE_ORDER_HOTEL = "DROP TABLE IF EXISTS " + TABLE_ORDER_HOTEL;
		db.execSQL(DROP_TABLE_ORDER_HOTEL);

		String DROP_TABLE_ORDER_DATA_HOTEL = "DROP TABLE IF EXISTS " + TABLE_ORDER_DATA_HOTEL;
		db.execSQL(DROP_TABLE_ORDER_DATA_HOTEL);

		String DROP_TABLE_AIRPORT = "DROP TABLE IF EXISTS " + TABLE_AIRPORT;
		db.execSQL(DROP_TABLE_AIRPORT);

		String DROP_TABLE_FLIGHT = "DROP TABLE IF EXISTS " + TABLE_FLIGHT;
		db.execSQL(DROP_TABLE_FLIGHT);

		String DROP_TABLE_FLIGHT_NEARBY = "DROP TABLE IF EXISTS " + TABLE_FLIGHT_NEARBY;
		db.execSQL(DROP_TABLE_FLIGHT_NEARBY);

		String DROP_TABLE_ORDER = "DROP TABLE IF EXISTS " + TABLE_ORDER;
		db.execSQL(DROP_TABLE_ORDER);

		String DROP_TABLE_COUNTRY = "DROP TABLE IF EXISTS " + TABLE_COUNTRY;
		db.execSQL(DROP_TABLE_COUNTRY);

		String DROP_TABLE_ORDER_FLIGHT = "DROP TABLE IF EXISTS " + TABLE_ORDER_FLIGHT;
		db.execSQL(DROP_TABLE_ORDER_FLIGHT);

		String DROP_TABLE_ORDER_DATA_FLIGHT = "DROP TABLE IF EXISTS " + TABLE_ORDER_DATA;
		db.execSQL(DROP_TABLE_ORDER_DATA_FLIGHT);

		String DROP_TABLE_POLICY = "DROP TABLE IF EXISTS " + TABLE_POLICY;
		db.execSQL(DROP_TABLE_POLICY);

		String DROP_TABLE_HOTEL = "DROP TABLE IF EXISTS " + TABLE_HOTEL;
		db.execSQL(DROP_TABLE_HOTEL);

		String DROP_TABLE_HOTEL_FACILITIES = "DROP TABLE IF EXISTS " + TABLE_HOTEL_FACILITIES;
		db.execSQL(DROP_TABLE_HOTEL_FACILITIES);

		String DROP_TABLE_HOTEL_PHOTOS = "DROP TABLE IF EXISTS " + TABLE_HOTEL_PHOTOS;
		db.execSQL(DROP_TABLE_HOTEL_PHOTOS);

		String DROP_TABLE_HOTEL_ROOM = "DROP TABLE IF EXISTS " + TABLE_HOTEL_ROOM;
		db.execSQL(DROP_TABLE_HOTEL_ROOM);

		String DROP_TABLE_HOTEL_ROOM_FACILITIY = "DROP TABLE IF EXISTS " + TABLE_HOTEL_ROOM_FACILITIY;
		db.execSQL(DROP_TABLE_HOTEL_ROOM_FACILITIY);

		String DROP_TABLE_HOTEL_ROOM_POLICY = "DROP TABLE IF EXISTS " + TABLE_HOTEL_ROOM_POLICY;
		db.execSQL(DROP_TABLE_HOTEL_ROOM_POLICY);

		// Must follow the drops, or the app would find no tables. SQLiteOpenHelper runs onUpgrade
		// inside a transaction, so a failing CREATE here also rolls back the drops above.
		onCreate(db);
	}

	// MASTER EVENT
	public void DeleteAllEvent() {
		// Like every method below, it opens the database, does one job and closes it. Closing
		// shuts the helper's shared connection, and the next getWritableDatabase or
		// getReadableDatabase call reopens it, so callers need no open or close steps of their
		// own.
		SQLiteDatabase db = this.getWritableDatabase();
		// A null where clause deletes every row, so all cached events go while the photo, policy
		// and ticket tables are left as they are.
		db.delete(TABLE_EVENT, null, null);
		db.close();
	}

	// MASTER EVENT PHOTOS
	public List<Map<String, String>> GetEventPhotos(String event_id) {
		List<Map<String, String>> groupData = new ArrayList<Map<String, String>>();

		// Starting with WHERE 1 AND, an always-true test, lets every query in this class append
		// its conditions the same way whether or not earlier ones exist.
		String selectQuery = "SELECT  * FROM " + TABLE_EVENT_PHOTOS + " WHERE 1 AND " + BUSINESS_ID + " = " + event_id;
		Cursor cursor;
		SQLiteDatabase db = this.getReadableDatabase();
		cursor = db.rawQuery(selectQuery, null);

		// moveToFirst returns false on an empty result, so the do-while body runs only when at
		// least one row came back and never reads from an empty cursor.
		if (cursor.moveToFirst()) {
			do {
				HashMap<String, String> curGroupMap = new HashMap<String, String>();
				curGroupMap.put(ID, cursor.getString(0)); // GET ID
				curGroupMap.put(BUSINESS_ID, cursor.getString(1)); // GET BUSINESS_ID
				curGroupMap.put(EVENT_PHOTOS_URL, cursor.getString(2)); // GET PHOTO URL

				groupData.add(curGroupMap);
			} while (cursor.moveToNext());
		}

		cursor.close();
		db.close();

		return groupData;
	}

	// MASTER EVENT NEARBAY HOTEL
	public List<Map<String, String>> GetNearbyHotel(String event_id) {
		List<Map<String, String>> groupData = new ArrayList<Map<String, String>>();

		String selectQuery = "SELECT  * FROM " + TABLE_EVENT_NEARBY_HOTEL + " WHERE 1 AND " + BUSINESS_ID + " = "
				+ event_id;
		Cursor cursor;
		SQLiteDatabase db = this.getReadableDatabase();
		cursor = db.rawQuery(selectQuery, null);

		if (cursor.moveToFirst()) {
			do {
				HashMap<String, String> curGroupMap = new HashMap<String, String>();
				curGroupMap.put(ID, cursor.getString(0)); // GET ID
				curGroupMap.put(BUSINESS_ID, cursor.getString(1)); // GET
																	// BUSINESS_ID
				curGroupMap.put(BUSINESS_PRIMARY_PHOTO, cursor.getString(2)); // GET
																				// PRIMARY
																				// PHOTO
				curGroupMap.put(DISTANCE, cursor.getString(3)); // GET DISTANCE

				groupData.add(curGroupMap);
			} while (cursor.moveToNext());
		}

		cursor.close();
		db.close();

		return groupData;
	}

	// GET MASTER EVENT
	public List<Map<String, String>> GetEventDetail(String businessId) {

		List<Map<String, String>> groupData = new ArrayList<Map<String, String>>();

		String selectQuery = "SELECT  * FROM " + TABLE_EVENT + " WHERE 1 AND " + BUSINESS_ID + " = " + businessId
				+ " LIMIT 1";
		Cursor cursor;
		SQLiteDatabase db = this.getReadableDatabase();
		db.setLockingEnabled(false);
		cursor = db.rawQuery(selectQuery, null);

		if (cursor.moveToFirst()) {
			do {
				HashMap<String, String> curGroupMap = new HashMap<String, String>();
				curGroupMap.put(BUSINESS_ID, cursor.getString(0)); // GET
																	// BUSINESS_ID
				curGroupMap.put(BUSINESS_NAME, cursor.getString(1)); // GET
																		// BUSINESS_NAME
				curGroupMap.put(BUSINESS_LIVE, cursor.getString(2)); // GET
																		// BUSINESS_LIVE
				curGroupMap.put(BUSINESS_ADDRESS1, cursor.getString(3)); // GET
																			// BUSINESS_ADDRESS1
				curGroupMap.put(BUSINESS_KECAMATAN, cursor.getString(4)); // GET
																			// BUSINESS_KECAMATAN
				curGroupMap.put(BUSINESS_PROVINCE, cursor.getString(5)); // GET
																			// BUSINESS_PROVINCE
				curGroupMap.put(BUSINESS_COUNTRY, cursor.getString(6)); // GET
																		// BUSINESS_COUNTRY

				curGroupMap.put(FILE_NAME, cursor.getString(7)); // GET FILE_NAME
				curGroupMap.put(EVENT_IMG, cursor.getString(8)); // GET EVENT_IMG

				curGroupMap.put(EVENT_START, cursor.getString(9)); // GET
																	// EVENT_START
				curGroupMap.put(EVENT_END, cursor.getString(10)); // GET EVENT_END

				curGroupMap.put(EVENT_URI, cursor.getString(11)); // GET EVENT_URI
				curGroupMap.put(EVENT_DESCRIPTION, cursor.getString(12)); // GET
																			// EVENT_DESCRIPTION
				curGroupMap.put(EVENT_TYPE, cursor.getString(13)); // GET
																	// EVENT_TYPE
				curGroupMap.put(EVENT_TYPE_DESCRIPTION, cursor.getString(14)); // GET
																				// EVENT_TYPE_DESCRIPTION

				curGroupMap.put(EVENT_MAP, cursor.getString(15)); // GET EVENT_MAP

				curGroupMap.put(EVENT_PRIMARY_PHOTO, cursor.getString(16)); // GET
																			// EVENT_PRIMARY_PHOTO
				curGroupMap.put(EVENT_MIN_PRICE, cursor.getString(17)); // GET
																		// EVENT_MIN_PRICE

				groupData.add(curGroupMap);
			} while (cursor.moveToNext());
		}

		cursor.close();
		db.close();

		return groupData;
	}

	// MASTER EVENT POLICY
	public List<Map<String, String>> GetAllPolicy(String business_id) {
		List<Map<String, String>> groupData = new ArrayList<Map<String, String>>();

		String selectQuery = "SELECT  * FROM " + TABLE_EVENT_POLICY + " WHERE 1 AND " + BUSINESS_ID + " = "
				+ business_id;
		Cursor cursor;
		SQLiteDatabase db = this.getReadableDatabase();
		cursor = db.rawQuery(selectQuery, null);

		if (cursor.moveToFirst()) {
			do {
				HashMap<String, String> curGroupMap = new HashMap<String, String>();
				curGroupMap.put(BUSINESS_ID, cursor.getString(0)); // GET
																	// BUSINESS_ID
				curGroupMap.put(DESCRIPTION, cursor.getString(1)); // GET
																	// DESCRIPTION

				groupData.add(curGroupMap);
			} while (cursor.moveToNext());
		}

		cursor.close();
		db.close();

		return groupData;
	}

	// Get All Tiket
	public List<Map<String, String>> GetAllTiket(String business_id) {
		List<Map<String, String>> groupData = new ArrayList<Map<String, String>>();

		String selectQuery = "SELECT  * FROM " + TABLE_EVENT_TICKET + " WHERE 1 AND " + BUSINESS_ID + " = "
				+ business_id;
		Cursor cursor;
		SQLiteDatabase db = this.getReadableDatabase();
		cursor = db.rawQuery(selectQuery, null);

		if (cursor.moveToFirst()) {
			do {
				HashMap<String, String> curGroupMap = new HashMap<String, String>();
				curGroupMap.put(BUSINESS_ID, cursor.getString(0)); // GET
																	// BUSINESS_ID
				curGroupMap.put(TIKET_ID, cursor.getString(1)); // GET TIKET_ID
				curGroupMap.put(TIKET_START_SELL, cursor.getString(2)); // GET
																		// TIKET_START_SELL
				curGroupMap.put(TIKET_END_SELL, cursor.getString(3)); // GET
																		// TIKET_END_SELL
				curGroupMap.put(TIKET_SELL_PRICE, cursor.getString(4)); // GET
																		// TIKET_SELL_PRICE
				curGroupMap.put(TIKET_PUBLISH_PRICE, cursor.getString(5)); // GET
																			// TIKET_PUBLISH_PRICE
				curGroupMap.put(TIKET_MIN_PURCHASE, cursor.getString(6)); // GET
																			// TIKET_MIN_PURCHASE
				curGroupMap.put(TIKET_MAX_PURCHASE, cursor.getString(7)); // GET
																			// TIKET_MAX_PURCHASE
				curGroupMap.put(TIKET_AVAILABLE, cursor.getString(8)); // GET
																		// TIKET_AVAILABLE
				curGroupMap.put(TIKET_PRICE, cursor.getString(9)); // GET
																	// TIKET_PRICE
				curGroupMap.put(TIKET_NAME, cursor.getString(10)); // GET
																	// TIKET_NAME
				curGroupMap.put(TIKET_DESCRIPTION, cursor.getString(11)); // GET
																			// TIKET_DESCRIPTION

				groupData.add(curGroupMap);
			} while (cursor.moveToNext());
		}

		cursor.close();
		db.close();

		return groupData;
	}

	// GET ORDER BY ORDER ID
	public List<Map<String, String>> GetOrderEventByOrderId(String order_id) {
		List<Map<String, String>> groupData = new ArrayList<Map<String, String>>();

		String selectQuery = "SELECT  * FROM " + TABLE_ORDER_EVENT + " WHERE 1 AND " + ORDER_ID + " = " + order_id
				+ " LIMIT 1";
		Cursor cursor;
		SQLiteDatabase db = this.getReadableDatabase();
		cursor = db.rawQuery(selectQuery, null);

		if (cursor.moveToFirst()) {
			do {
				HashMap<String, String> curGroupMap = new HashMap<String, String>();
				curGroupMap.put(ORDER_ID, cursor.getString(0)); // GET ORDER_ID
				curGroupMap.put(ORDER_TOKEN, cursor.getString(1)); // GET TOKEN
				curGroupMap.put(ORDER_TOTAL, cursor.getString(2)); // GET TOTAL
				curGroupMap.put(ORDER_TOTAL_TAX, cursor.getString(3)); // GET TOTAL TAX
				curGroupMap.put(ORDER_TOTAL_WITHOUT_TAX, cursor.getString(4)); // GET TOTAL WITHOUT TAX
				curGroupMap.put(ORDER_DISCOUNT_AMMOUNT, cursor.getString(5)); // GET TOTAL DISCOUNT
				curGroupMap.put(ORDER_DISCOUNT, cursor.getString(6)); // GET ORDER_DISCOUNT
				curGroupMap.put(BUSINESS_NAME, cursor.getString(7)); // GET BUSINESS_NAME
				curGroupMap.put(BUSINESS_ID, cursor.getString(8)); // GET BUSINESS_ID
				curGroupMap.put(EVENT_ADDRESS, cursor.getString(9)); // GET EVENT_ADDRESS
				curGroupMap.put(EVENT_START, cursor.getString(10)); // GET EVENT_START
				curGroupMap.put(EVENT_END, cursor.getString(11)); // GET EVENT_END
				curGroupMap.put(EVENT_PRIMARY_PHOTO, cursor.getString(12)); // GET EVENT_PRIMARY_PHOTO

				groupData.add(curGroupMap);
			} while (cursor.moveToNext());
		}

		cursor.close();
		db.close();

		return groupData;
	}

	// GET ORDER DATA EVENT BY ORDER ID
	public List<Map<String, String>> GetOrderDataEventByOrderId(String order_id, String status) {
		List<Map<String, String>> groupData = new ArrayList<Map<String, String>>();

		String selectQuery = "SELECT  * FROM " + TABLE_ORDER_DATA_EVENT + " WHERE 1 AND " + ORDER_DATA_ORDER_ID
				+ " = " + order_id + " AND " + STATUS + " = " + status + " ORDER BY " + ORDER_DATA_DETAIL_ID + " ASC";

		Cursor cursor;
		SQLiteDatabase db = this.getReadableDatabase();
		cursor = db.rawQuery(selectQuery, null);

		if (cursor.moveToFirst()) {
			do {
				HashMap<String, String> curGroupMap = new HashMap<String, String>();
				curGroupMap.put(ORDER_DATA_DETAIL_ID, cursor.getString(0)); // GET ORDER_DATA_DETAIL_ID
				curGroupMap.put(ORDER_DATA_ORDER_ID, cursor.getString(1)); // GET ORDER_DATA_ORDER_ID
				curGroupMap.put(ORDER_DATA_TYPE, cursor.getString(2)); // GET ORDER_DATA_TYPE
				curGroupMap.put(ORDER_DATA_NAME, cursor.getString(3)); // GET ORDER_DATA_NAME
				curGroupMap.put(ORDER_DATA_NAME_DETAIL, cursor.getString(4)); // GET ORDER_DATA_NAME_DETAIL
				curGroupMap.put(TIKET_BARCODE, cursor.getString(5)); // GET TIKET_BARCODE
				curGroupMap.put(TIKET_QUANTITY, cursor.getString(6)); // GET TIKET_QUANTITY
				curGroupMap.put(TIKET_PRICE, cursor.getString(7)); // GET TIKET_PRICE
				curGroupMap.put(ORDER_DATA_TAX_AND_CHARGE, cursor.getString(8)); // GET ORDER_DATA_TAX_AND_CHARGE
				curGroupMap.put(ORDER_DATA_SUBTOTAL_AND_CHARGE, cursor.getString(9)); // GET ORDER_DATA_SUBTOTAL_AND_CHARGE
				curGroupMap.put(DISCOUNT_PRICE, cursor.getString(10)); // GET DISCOUNT_PRICE
				curGroupMap.put(DELETE_URI, cursor.getString(11)); // GET DELETE_URI
				curGroupMap.put(STATUS, cursor.getString(12)); // GET STATUS

				groupData.add(curGroupMap);
			} while (cursor.moveToNext());
		}

		cursor.close();
		db.close();

		return groupData;
	}

	// GET ORDER DATA EVENT BY ORDER ID
	public List<Map<String, String>> GetOrderDataEventByOrderId(String order_id) {
		List<Map<String, String>> groupData = new ArrayList<Map<String, String>>();

		String selectQuery = "SELECT  * FROM " + TABLE_ORDER_DATA_EVENT + " WHERE 1 AND " + ORDER_DATA_ORDER_ID
				+ " = " + order_id + "  ORDER BY " + ORDER_DATA_DETAIL_ID + " ASC";

		Cursor cursor;
		SQLiteDatabase db = this.getReadableDatabase();
		cursor = db.rawQuery(selectQuery, null);

		if (cursor.moveToFirst()) {
			do {
				HashMap<String, String> curGroupMap = new HashMap<String, String>();
				curGroupMap.put(ORDER_DATA_DETAIL_ID, cursor.getString(0)); // GET ORDER_DATA_DETAIL_ID
				curGroupMap.put(ORDER_DATA_ORDER_ID, cursor.getString(1)); // GET ORDER_DATA_ORDER_ID
				curGroupMap.put(ORDER_DATA_TYPE, cursor.getString(2)); // GET ORDER_DATA_TYPE
				curGroupMap.put(ORDER_DATA_NAME, cursor.getString(3)); // GET ORDER_DATA_NAME
				curGroupMap.put(ORDER_DATA_NAME_DETAIL, cursor.getString(4)); // GET ORDER_DATA_NAME_DETAIL
				curGroupMap.put(TIKET_BARCODE, cursor.getString(5)); // GET TIKET_BARCODE
				curGroupMap.put(TIKET_QUANTITY, cursor.getString(6)); // GET TIKET_QUANTITY
				curGroupMap.put(TIKET_PRICE, cursor.getString(7)); // GET TIKET_PRICE
				curGroupMap.put(ORDER_DATA_TAX_AND_CHARGE, cursor.getString(8)); // GET ORDER_DATA_TAX_AND_CHARGE
				curGroupMap.put(ORDER_DATA_SUBTOTAL_AND_CHARGE, cursor.getString(9)); // GET ORDER_DATA_SUBTOTAL_AND_CHARGE
				curGroupMap.put(DISCOUNT_PRICE, cursor.getString(10)); // GET DISCOUNT_PRICE
				curGroupMap.put(DELETE_URI, cursor.getString(11)); // GET DELETE_URI
				curGroupMap.put(STATUS, cursor.getString(12)); // GET STATUS

				groupData.add(curGroupMap);
			} while (cursor.moveToNext());
		}

		cursor.close();
		db.close();

		return groupData;
	}

	// UPDATE ORDER TIKET
	public void UpdateOrderDataEvent(String order_detail_id, String status) {
		SQLiteDatabase db = this.getWritableDatabase();

		ContentValues values = new ContentValues();

		values.put(STATUS, status);

		db.update(TABLE_ORDER_DATA_EVENT, values, ORDER_DATA_DETAIL_ID + " = " + order_detail_id, null);

		Log.e(null, "SUCCESS UPDATE " + TABLE_ORDER_DATA_EVENT);

		db.close();
	}

	// DELETE ORDER TIKET
	public void DeleteOrderEvent(String order_id) {
		SQLiteDatabase db = this.getWritableDatabase();
		db.delete(TABLE_ORDER_EVENT, ORDER_ID + "=" + order_id, null);
		db.close();
	}

	// DELETE ALL ORDER TIKET
	public void DeleteAllOrderEvent() {
		SQLiteDatabase db = this.getWritableDatabase();
		db.delete(TABLE_ORDER_EVENT, null, null);
		db.close();
	}

	// DELETE ORDER TIKET
	public void DeleteOrderDataEvent(String order_detail_id) {
		SQLiteDatabase db = this.getWritableDatabase();
		db.delete(TABLE_ORDER_DATA_EVENT, ORDER_DATA_DETAIL_ID + "=" + order_detail_id, null);
		db.close();
	}

	// DELETE ALL ORDER EVENT
	public void DeleteAllOrderDataEvent() {
		SQLiteDatabase db = this.getWritableDatabase();
		db.delete(TABLE_ORDER_DATA_EVENT, null, null);
		db.close();
	}

	// INSERT ORDER EVENT TMP
	public void InsertOrderEventTmp(String business_id, String event_name, String event_address, String event_start,
			String event_end, String photos) {
		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues values = new ContentValues();

		values.put(BUSINESS_ID, business_id);
		values.put(BUSINESS_NAME, event_name);
		values.put(EVENT_ADDRESS, event_address);
		values.put(EVENT_START, event_start);
		values.put(EVENT_END, event_end);
		values.put(EVENT_PRIMARY_PHOTO, photos);

		db.insert(TABLE_ORDER_EVENT_TMP, null, values);
		Log.e(null, "SUCCESS INSERT TABLE_ORDER_EVENT_TMP");
		db.close();
	}
	// TRAIN STATION------------------------------------------------------------------------------------------------------------------------------

	public List<Map<String, String>> GetAllStationByKeywords(String keywords) {
		List<Map<String, String>> groupData = new ArrayList<Map<String, String>>();

		String selectQuery = "SELECT  * FROM " + TABLE_STATION + " WHERE 1 AND (" + STATION_NAME + " LIKE ? OR "
				+ STATION_CODE + " LIKE ? OR " + CITY_NAME + " LIKE ?) order by " + STATION_NAME + " ASC";
		// Wrapping the keyword in % turns the search into a substring match; a % or _ typed by the
		// user also acts as a wildcard.
		String pattern = "%" + keywords + "%";

		Cursor cursor;
		SQLiteDatabase db = this.getReadableDatabase();
		cursor = db.rawQuery(selectQuery, new String[] { pattern, pattern, pattern });

		if (cursor.moveToFirst()) {
			do {
				HashMap<String, String> curGroupMap = new HashMap<String, String>();

				curGroupMap.put(STATION_NAME, cursor.getString(1)); // STATION_NAME
				curGroupMap.put(CITY_NAME, cursor.getString(2)); // CITY_NAME
				curGroupMap.put(STATION_CODE, cursor.getString(3)); // STATION_CODE

				groupData.add(curGroupMap);
			} while (cursor.moveToNext());
		}

		cursor.close();
		db.close();

		return groupData;
	}

	/**
	 * Returns every station sorted by name, with index 0 (id) left out of the maps.
	 */
	public List<Map<String, String>> GetAllStation() {
		List<Map<String, String>> groupData = new ArrayList<Map<String, String>>();

		String selectQuery = "SELECT  * FROM " + TABLE_STATION + " WHERE 1 ORDER BY " + STATION_NAME + " ASC";

		Cursor cursor;
		SQLiteDatabase db = this.getReadableDatabase();
		cursor = db.rawQuery(selectQuery, null);

		if (cursor.moveToFirst()) {
			do {
				HashMap<String, String> curGroupMap = new HashMap<String, String>();

				curGroupMap.put(STATION_NAME, cursor.getString(1)); // STATION_NAME
				curGroupMap.put(CITY_NAME, cursor.getString(2)); // CITY_NAME
				curGroupMap.put(STATION_CODE, cursor.getString(3)); // STATION_CODE

				groupData.add(curGroupMap);
			} while (cursor.moveToNext());
		}

		cursor.close();
		db.close();

		return groupData;
	}

	// TABLE_TRAIN-----------------------------------------------------------------------------------------------------------------------------
	public void DeleteAllTrain() {
		SQLiteDatabase db = this.getWritableDatabase();
		db.delete(TABLE_TRAIN, null, null);
		db.close();
	}

	/**
	 * type is spliced unquoted, so it must be a bare literal; rows of other types are kept.
	 */
	public void DeleteAllTrain(String type) {
		SQLiteDatabase db = this.getWritableDatabase();
		db.delete(TABLE_TRAIN, TYPE + "=" + type, null);
		db.close();
	}

	/**
	 * Sorts one type's trains by adult price ascending; since price_adult is DECIMAL, 90000 comes
	 * before 150000 rather than after it as text would. The maps carry columns 0 to 15.
	 */
	public List<Map<String, String>> GetAllTrain(String type) {

		List<Map<String, String>> groupData = new ArrayList<Map<String, String>>();

		String selectQuery = "SELECT  * FROM " + TABLE_TRAIN + " WHERE 1 AND " + TYPE + " = " + type + " ORDER BY "
				+ PRICE_ADULT + " ASC ";

		Cursor cursor;
		SQLiteDatabase db = this.getReadableDatabase();
		cursor = db.rawQuery(selectQuery, null);

		if (cursor.moveToFirst()) {
			do {
				HashMap<String, String> curGroupMap = new HashMap<String, String>();

				curGroupMap.put(ID, cursor.getString(0)); // ID
				curGroupMap.put(DETAIL_AVAILABILITY, cursor.getString(1)); // DETAIL_AVAILABILITY
				curGroupMap.put(SCHEDULE_ID, cursor.getString(2)); // SCHEDULE_ID
				curGroupMap.put(TRAIN_ID, cursor.getString(3)); // TRAIN_ID
				curGroupMap.put(TRAIN_NAME, cursor.getString(4)); // TRAIN_NAME
				curGroupMap.put(DEPARTURE_TIME, cursor.getString(5)); // DEPARTURE_TIME
				curGroupMap.put(ARRIVAL_TIME, cursor.getString(6)); // ARRIVAL_TIME
				curGroupMap.put(CLASS_NAME, cursor.getString(7)); // CLASS_NAME
				curGroupMap.put(DETAIL_CLASS_NAME, cursor.getString(8)); // DETAIL_CLASS_NAME
				curGroupMap.put(SUBCLASS_NAME, cursor.getString(9)); // SUBCLASS_NAME
				curGroupMap.put(IS_PROMO, cursor.getString(10)); // IS_PROMO
				curGroupMap.put(PRICE_ADULT, cursor.getString(11)); // PRICE_ADULT
				curGroupMap.put(PRICE_CHILD, cursor.getString(12)); // PRICE_CHILD
				curGroupMap.put(PRICE_INFANT, cursor.getString(13)); // PRICE_INFANT
				curGroupMap.put(DURATION, cursor.getString(14)); // DURATION
				curGroupMap.put(TYPE, cursor.getString(15)); // TYPE

				groupData.add(curGroupMap);
			} while (cursor.moveToNext());
		}

		cursor.close();
		db.close();

		return groupData;
	}

	/**
	 * Example: type 1, prices "100000" and "250000", sort "DESC" keeps trains whose adult price
	 * and departure timestamp fall inside both inclusive ranges, most expensive first. minPrice,
	 * maxPrice, sort and type go into the SQL text unchanged, so sort is expected to be ASC or
	 * DESC.
	 */
	public List<Map<String, String>> GetAllTrainByFilter(String minPrice, String maxPrice, long minTime, long maxTime,
			String sort, String type) {

		List<Map<String, String>> groupData = new ArrayList<Map<String, String>>();

		String selectQuery = "SELECT  * FROM " + TABLE_TRAIN + " WHERE 1 AND " + TYPE + " = " + type + " AND "
				+ PRICE_ADULT + " BETWEEN " + minPrice + " AND " + maxPrice + " AND " + TIMESTAMP_DEPARTURE_TIME
				+ " BETWEEN " + minTime + " AND " + maxTime + " ORDER BY " + PRICE_ADULT + " " + sort;

		Cursor cursor;
		SQLiteDatabase db = this.getReadableDatabase();
		cursor = db.rawQuery(selectQuery, null);

		if (cursor.moveToFirst()) {
			do {
				HashMap<String, String> curGroupMap = new HashMap<String, String>();

				curGroupMap.put(ID, cursor.getString(0)); // ID
				curGroupMap.put(DETAIL_AVAILABILITY, cursor.getString(1)); // DETAIL_AVAILABILITY
				curGroupMap.put(SCHEDULE_ID, cursor.getString(2)); // SCHEDULE_ID
				curGroupMap.put(TRAIN_ID, cursor.getString(3)); // TRAIN_ID
				curGroupMap.put(TRAIN_NAME, cursor.getString(4)); // TRAIN_NAME
				curGroupMap.put(DEPARTURE_TIME, cursor.getString(5)); // DEPARTURE_TIME
				curGroupMap.put(ARRIVAL_TIME, cursor.getString(6)); // ARRIVAL_TIME
				curGroupMap.put(CLASS_NAME, cursor.getString(7)); // CLASS_NAME
				curGroupMap.put(DETAIL_CLASS_NAME, cursor.getString(8)); // DETAIL_CLASS_NAME
				curGroupMap.put(SUBCLASS_NAME, cursor.getString(9)); // SUBCLASS_NAME
				curGroupMap.put(IS_PROMO, cursor.getString(10)); // IS_PROMO
				curGroupMap.put(PRICE_ADULT, cursor.getString(11)); // PRICE_ADULT
				curGroupMap.put(PRICE_CHILD, cursor.getString(12)); // PRICE_CHILD
				curGroupMap.put(PRICE_INFANT, cursor.getString(13)); // PRICE_INFANT
				curGroupMap.put(DURATION, cursor.getString(14)); // DURATION
				curGroupMap.put(TYPE, cursor.getString(15)); // TYPE

				groupData.add(curGroupMap);
			} while (cursor.moveToNext());
		}

		cursor.close();
		db.close();

		return groupData;
	}

	/**
	 * An aggregate without GROUP BY always yields exactly one row, so the list always holds one
	 * map; when the type has no trains both values are null.
	 */
	public List<Map<String, String>> GetMinMaxTrain(String type) {

		List<Map<String, String>> groupData = new ArrayList<Map<String, String>>();

		String selectQuery = "SELECT  MIN(" + PRICE_ADULT + ")," + "MAX(" + PRICE_ADULT + ") FROM " + TABLE_TRAIN
				+ " WHERE 1 AND " + TYPE + " = " + type;

		Cursor cursor;
		SQLiteDatabase db = this.getReadableDatabase();
		cursor = db.rawQuery(selectQuery, null);

		if (cursor.moveToFirst()) {
			do {
				HashMap<String, String> curGroupMap = new HashMap<String, String>();
				// Index 1 is MAX and index 0 is MIN, matching the order of the two aggregates in
				// the SELECT.
				curGroupMap.put(MAX_PRICE, cursor.getString(1)); // GET MAX PRICE
				curGroupMap.put(MIN_PRICE, cursor.getString(0)); // GET MIN PRICE

				groupData.add(curGroupMap);
			} while (cursor.moveToNext());
		}

		cursor.close();
		db.close();

		return groupData;
	}

	// TABLE ORDER TRAIN--------------------------------------------------------------------------------------------------------------------
	public void DeleteAllOrderTrainTmp() {
		SQLiteDatabase db = this.getWritableDatabase();
		db.delete(TABLE_ORDER_TRAIN_TMP, null, null);
		db.close();
	}

	/**
	 * Clears one leg's pending train rows; goType is spliced unquoted.
	 */
	public void DeleteOrderTrainTmpByGoType(String goType) {
		SQLiteDatabase db = this.getWritableDatabase();
		db.delete(TABLE_ORDER_TRAIN_TMP, GO_TYPE + " = " + goType, null);
		db.close();
	}

	/**
	 * Upserts a train order header: looks the order id up first, inserts a new row when it is
	 * absent and otherwise rewrites every field except the id, so repeating the call with fresh
	 * totals refreshes the row instead of failing on the primary key.
	 */
	public void InsertOrderTrainResult(String order_id, String order_token, String order_total, String order_total_tax,
			String order_total_without_tax, String order_discount_amount) {
		SQLiteDatabase db = this.getWritableDatabase();

		// The quoted id still matches the INT key column because SQLite applies the column's
		// integer affinity to the text literal, turning '123' into 123.
		String selectQuery = "SELECT  " + ORDER_ID + " FROM " + TABLE_ORDER_TRAIN + " WHERE " + ORDER_ID + " = '"
				+ order_id + "'";

		Cursor cursor = db.rawQuery(selectQuery, null);

		// No row came back, so this is the first time this order id is stored.
		if (!cursor.moveToFirst()) {

			ContentValues values = new ContentValues();
			values.put(ORDER_ID, order_id);
			values.put(ORDER_TOKEN, order_token);
			values.put(ORDER_TOTAL, order_total);
			values.put(ORDER_TOTAL_TAX, order_total_tax);
			values.put(ORDER_TOTAL_WITHOUT_TAX, order_total_without_tax);
			values.put(ORDER_DISCOUNT_AMMOUNT, order_discount_amount);

			db.insert(TABLE_ORDER_TRAIN, null, values);
			Log.e(null, "SUCCESS INSERT " + TABLE_ORDER_TRAIN + ": " + ORDER_ID + ":" + order_id);

		} else {
			// The update leaves ORDER_ID out because it is the key being matched.
			ContentValues values = new ContentValues();
			values.put(ORDER_TOKEN, order_token);
			values.put(ORDER_TOTAL, order_total);
			values.put(ORDER_TOTAL_TAX, order_total_tax);
			values.put(ORDER_TOTAL_WITHOUT_TAX, order_total_without_tax);
			values.put(ORDER_DISCOUNT_AMMOUNT, order_discount_amount);

			db.update(TABLE_ORDER_TRAIN, values, ORDER_ID + " = " + order_id, null);
			Log.e("MASUK UPDATE", "MASUK UPDATE " + TABLE_ORDER_TRAIN);
		}

		cursor.close();
		db.close();
	}

	/**
	 * Returns the stored train order header as a single map, or an empty list when the id is
	 * unknown.
	 */
	public List<Map<String, String>> GetOrderTrainByOrderId(String order_id) {
		List<Map<String, String>> groupData = new ArrayList<Map<String, String>>();

		String selectQuery = "SELECT  * FROM " + TABLE_ORDER_TRAIN + " WHERE 1 AND " + ORDER_ID + " = " + order_id
				+ " LIMIT 1";

		Cursor cursor;
		SQLiteDatabase db = this.getReadableDatabase();
		cursor = db.rawQuery(selectQuery, null);

		if (cursor.moveToFirst()) {
			do {
				HashMap<String, String> curGroupMap = new HashMap<String, String>();

				curGroupMap.put(ORDER_ID, cursor.getString(0)); // GET ORDER_ID
				curGroupMap.put(ORDER_TOKEN, cursor.getString(1)); // GET TOKEN
				curGroupMap.put(ORDER_TOTAL, cursor.getString(2)); // GET TOTAL
				curGroupMap.put(ORDER_TOTAL_TAX, cursor.getString(3)); // GET
																		// TOTAL
																		// TAX
				curGroupMap.put(ORDER_TOTAL_WITHOUT_TAX, cursor.getString(4)); // GET
																				// TOTAL
																				// WITHOUT
																				// TAX
				curGroupMap.put(ORDER_DISCOUNT_AMMOUNT, cursor.getString(5)); // GET
																				// TOTAL
																				// DISCOUNT

				groupData.add(curGroupMap);
			} while (cursor.moveToNext());
		}

		cursor.close();
		db.close();

		return groupData;
	}

	/**
	 * Always appends a new pending train row with no duplicate check, so two calls for one leg
	 * store two rows. Clearing that go type first with DeleteOrderTrainTmpByGoType replaces the
	 * leg instead.
	 */
	public void InsertOrderTrain(String goType, String trainName, String subclass_name, String departureCode,
			String departureDate, String departureTime, String arrivalCode, String arrivalTime, String duration,
			String className, String scheduleId, String adult, String child, String infant, String priceAdult,
			String priceChild, String priceInfant, String priceValue, String currency, String trainId) {
		SQLiteDatabase db = this.getWritableDatabase();

		ContentValues values = new ContentValues();
		values.put(GO_TYPE, goType);
		values.put(TRAIN_NAME, trainName);
		values.put(SUBCLASS_NAME, subclass_name);
		values.put(DEPARTURE_CODE, departureCode);
		values.put(DEPARTURE_DATE, departureDate);
		values.put(DEPARTURE_TIME, departureTime);
		values.put(ARRIVAL_CODE, arrivalCode);
		values.put(ARRIVAL_TIME, arrivalTime);
		values.put(DURATION, duration);
		values.put(CLASS_NAME, className);
		values.put(SCHEDULE_ID, scheduleId);
		values.put(ADULT, adult);
		values.put(CHILD, child);
		values.put(INFANT, infant);
		values.put(PRICE_ADULT, priceAdult);
		values.put(PRICE_CHILD, priceChild);
		values.put(PRICE_INFANT, priceInfant);
		values.put(PRICE_VALUE, priceValue);
		values.put(CURRENCY, currency);
		values.put(TRAIN_ID, trainId);

		db.insert(TABLE_ORDER_TRAIN_TMP, null, values);

		db.close();
	}

	/**
	 * Because the WHERE fixes go_type to one value, the effective order is id DESC, newest insert
	 * first: rows with ids 1, 2, 3 return as 3, 2, 1. Index 0 (id) is not copied into the maps.
	 */
	public List<Map<String, String>> GetAllOrderTrain(String goType) {

		List<Map<String, String>> groupData = new ArrayList<Map<String, String>>();

		String selectQuery = "SELECT  * FROM " + TABLE_ORDER_TRAIN_TMP + " WHERE 1 AND " + GO_TYPE + " = " + goType
				+ " ORDER BY " + GO_TYPE + " ASC, " + ID + " DESC";

		Cursor cursor;
		SQLiteDatabase db = this.getReadableDatabase();
		cursor = db.rawQuery(selectQuery, null);

		if (cursor.moveToFirst()) {
			do {
				HashMap<String, String> curGroupMap = new HashMap<String, String>();

				curGroupMap.put(GO_TYPE, cursor.getString(1)); // GO_TYPE
				curGroupMap.put(TRAIN_NAME, cursor.getString(2)); // TRAIN_NAME
				curGroupMap.put(SUBCLASS_NAME, cursor.getString(3)); // GET
																		// SUBCLASS_NAME
				curGroupMap.put(DEPARTURE_CODE, cursor.getString(4)); // DEPARTURE_CODE
				curGroupMap.put(DEPARTURE_DATE, cursor.getString(5)); // DEPARTURE_DATE
				curGroupMap.put(DEPARTURE_TIME, cursor.getString(6)); // DEPARTURE_TIME
				curGroupMap.put(ARRIVAL_CODE, cursor.getString(7)); // ARRIVAL_CODE
				curGroupMap.put(ARRIVAL_TIME, cursor.getString(8)); // ARRIVAL_TIME
				curGroupMap.put(DURATION, cursor.getString(9)); // DURATION
				curGroupMap.put(CLASS_NAME, cursor.getString(10)); // CLASS_NAME
				curGroupMap.put(SCHEDULE_ID, cursor.getString(11)); // SCHEDULE_ID
				curGroupMap.put(ADULT, cursor.getString(12)); // ADULT
				curGroupMap.put(CHILD, cursor.getString(13)); // CHILD
				curGroupMap.put(INFANT, cursor.getString(14)); // INFANT
				curGroupMap.put(PRICE_ADULT, cursor.getString(15)); // PRICE_ADULT
				curGroupMap.put(PRICE_CHILD, cursor.getString(16)); // PRICE_CHILD
				curGroupMap.put(PRICE_INFANT, cursor.getString(17)); // PRICE_INFANT
				curGroupMap.put(PRICE_VALUE, cursor.getString(18)); // PRICE_VALUE
				curGroupMap.put(CURRENCY, cursor.getString(19)); // CURRENCY
				curGroupMap.put(TRAIN_ID, cursor.getString(20)); // TRAIN_ID

				groupData.add(curGroupMap);
			} while (cursor.moveToNext());
		}

		cursor.close();
		db.close();

		return groupData;
	}

	// Insert Order data
	public void InsertOrderDataTrain(String order_detail_id, String order_id, String order_type,
			String arrival_datetime, String departure_datetime, String count_adult, String count_child,
			String count_infant, String book_code, String train_subclass, String tiket_seating, String num_code,
			String train_from, String train_from_station, String train_to, String train_to_station, String train_name,
			String subclass_type, String class_name, String tax_and_charge, String subtotal_and_charge,
			String delete_uri, String train_id, String price, String discount_price) {
		SQLiteDatabase db = this.getWritableDatabase();

		// Quoting the id lets the existence check match the INT key by affinity, the same way as
		// in InsertOrderTrainResult.
		String selectQuery = "SELECT  " + ORDER_DATA_DETAIL_ID + " FROM " + TABLE_ORDER_DATA_TRAIN + " WHERE "
				+ ORDER_DATA_DETAIL_ID + " = '" + order_detail_id + "'";

		Cursor cursor = db.rawQuery(selectQuery, null);

		if (!cursor.moveToFirst()) {

			ContentValues values = new ContentValues();
			values.put(ORDER_DATA_DETAIL_ID, order_detail_id);
			values.put(ORDER_DATA_ORDER_ID, order_id);
			values.put(ORDER_DATA_TYPE, order_type);
			values.put(ARRIVAL_DATE_TIME, arrival_datetime);
			values.put(DEPARTURE_DATE_TIME, departure_datetime);
			values.put(ADULT, count_adult);
			values.put(CHILD, count_child);
			values.put(INFANT, count_infant);
			values.put(BOOK_CODE, book_code);
			values.put(SUBCLASS_NAME, train_subclass);
			values.put(SEATING, tiket_seating);
			values.put(NUM_CODE, num_code);
			values.put(DEPARTURE_CODE, train_from);
			values.put(DEPARTURE_NAME, train_from_station);
			values.put(ARRIVAL_CODE, train_to);
			values.put(ARRIVAL_NAME, train_to_station);
			values.put(TRAIN_NAME, train_name);
			values.put(SUBCLASS_TYPE, subclass_type);
			values.put(CLASS_NAME, class_name);
			values.put(ORDER_DATA_TAX_AND_CHARGE, tax_and_charge);
			values.put(ORDER_DATA_SUBTOTAL_AND_CHARGE, subtotal_and_charge);
			values.put(DELETE_URI, delete_uri);
			values.put(TRAIN_ID, train_id);
			values.put(PRICE, price);
			values.put(DISCOUNT_PRICE, discount_price);

			db.insert(TABLE_ORDER_DATA_TRAIN, null, values);
			Log.e(null, "SUCCESS INSERT " + TABLE_ORDER_DATA + ": " + ORDER_DATA_DETAIL_ID + ":" + order_detail_id);

		} else {
			// Unlike the flight detail upsert, this update branch also rewrites
			// ORDER_DATA_ORDER_ID, so a detail row can move to the order id given in the latest
			// call.
			ContentValues values = new ContentValues();
			values.put(ORDER_DATA_ORDER_ID, order_id);
			values.put(ORDER_DATA_TYPE, order_type);
			values.put(ARRIVAL_DATE_TIME, arrival_datetime);
			values.put(DEPARTURE_DATE_TIME, departure_datetime);
			values.put(ADULT, count_adult);
			values.put(CHILD, count_child);
			values.put(INFANT, count_infant);
			values.put(BOOK_CODE, book_code);
			values.put(SUBCLASS_NAME, train_subclass);
			values.put(SEATING, tiket_seating);
			values.put(NUM_CODE, num_code);
			values.put(DEPARTURE_CODE, train_from);
			values.put(DEPARTURE_NAME, train_from_station);
			values.put(ARRIVAL_CODE, train_to);
			values.put(ARRIVAL_NAME, train_to_station);
			values.put(TRAIN_NAME, train_name);
			values.put(SUBCLASS_TYPE, subclass_type);
			values.put(CLASS_NAME, class_name);
			values.put(ORDER_DATA_TAX_AND_CHARGE, tax_and_charge);
			values.put(ORDER_DATA_SUBTOTAL_AND_CHARGE, subtotal_and_charge);
			values.put(DELETE_URI, delete_uri);
			values.put(TRAIN_ID, train_id);
			values.put(PRICE, price);
			values.put(DISCOUNT_PRICE, discount_price);

			db.update(TABLE_ORDER_DATA_TRAIN, values, ORDER_DATA_DETAIL_ID + " = " + order_detail_id, null);
			Log.e("MASUK UPDATE", "MASUK UPDATE " + TABLE_ORDER_DATA + " :" + ORDER_DATA_DETAIL_ID + " = "
					+ order_detail_id);
		}

		cursor.close();
		db.close();
	}

	/**
	 * Returns every ticket detail of one train order sorted by detail id, one map per row with all
	 * twenty-five columns.
	 */
	public List<Map<String, String>> GetOrderDataTrainByOrderId(String order_id) {
		List<Map<String, String>> groupData = new ArrayList<Map<String, String>>();

		String selectQuery = "SELECT  * FROM " + TABLE_ORDER_DATA_TRAIN + " WHERE 1 AND " + ORDER_DATA_ORDER_ID + " = "
				+ order_id + " ORDER BY " + ORDER_DATA_DETAIL_ID + " ASC";

		Cursor cursor;
		SQLiteDatabase db = this.getReadableDatabase();

		cursor = db.rawQuery(selectQuery, null);

		if (cursor.moveToFirst()) {
			do {
				HashMap<String, String> curGroupMap = new HashMap<String, String>();

				curGroupMap.put(ORDER_DATA_DETAIL_ID, cursor.getString(0)); // ORDER_DATA_DETAIL_ID
				curGroupMap.put(ORDER_DATA_ORDER_ID, cursor.getString(1)); // ORDER_DATA_ORDER_ID
				curGroupMap.put(ORDER_DATA_TYPE, cursor.getString(2)); // ORDER_DATA_TYPE
				curGroupMap.put(ARRIVAL_DATE_TIME, cursor.getString(3)); // ARRIVAL_DATE_TIME
				curGroupMap.put(DEPARTURE_DATE_TIME, cursor.getString(4)); // DEPARTURE_DATE_TIME
				curGroupMap.put(ADULT, cursor.getString(5)); // ADULT
				curGroupMap.put(CHILD, cursor.getString(6)); // CHILD
				curGroupMap.put(INFANT, cursor.getString(7)); // INFANT
				curGroupMap.put(BOOK_CODE, cursor.getString(8)); // BOOK_CODE
				curGroupMap.put(SUBCLASS_NAME, cursor.getString(9)); // SUBCLASS_NAME
				curGroupMap.put(SEATING, cursor.getString(10)); // SEATING
				curGroupMap.put(NUM_CODE, cursor.getString(11)); // NUM_CODE
				curGroupMap.put(DEPARTURE_CODE, cursor.getString(12)); // DEPARTURE_CODE
				curGroupMap.put(DEPARTURE_NAME, cursor.getString(13)); // DEPARTURE_NAME
				curGroupMap.put(ARRIVAL_CODE, cursor.getString(14)); // ARRIVAL_CODE
				curGroupMap.put(ARRIVAL_NAME, cursor.getString(15)); // ARRIVAL_NAME
				curGroupMap.put(TRAIN_NAME, cursor.getString(16)); // TRAIN_NAME
				curGroupMap.put(SUBCLASS_TYPE, cursor.getString(17)); // SUBCLASS_TYPE
				curGroupMap.put(CLASS_NAME, cursor.getString(18)); // CLASS_NAME
				curGroupMap.put(ORDER_DATA_TAX_AND_CHARGE, cursor.getString(19)); // ORDER_DATA_TAX_AND_CHARGE
				curGroupMap.put(ORDER_DATA_SUBTOTAL_AND_CHARGE, cursor.getString(20)); // ORDER_DATA_SUBTOTAL_AND_CHARGE
				curGroupMap.put(DELETE_URI, cursor.getString(21)); // DELETE_URI
				curGroupMap.put(TRAIN_ID, cursor.getString(22)); // TRAIN_ID
				curGroupMap.put(PRICE, cursor.getString(23)); // PRICE
				curGroupMap.put(DISCOUNT_PRICE, cursor.getString(24)); // DISCOUNT_PRICE

				groupData.add(curGroupMap);
			} while (cursor.moveToNext());
		}

		cursor.close();
		db.close();

		return groupData;
	}

	/**
	 * Removes only the train order header; its detail rows are removed one at a time by
	 * DeleteOrderDataTrain.
	 */
	public void DeleteOrderTrain(String order_id) {
		SQLiteDatabase db = this.getWritableDatabase();
		db.delete(TABLE_ORDER_TRAIN, ORDER_ID + "=" + order_id, null);
		db.close();
	}

	/**
	 * Deletes one train detail row by its id, spliced unquoted; an unknown id deletes nothing.
	 */
	public void DeleteOrderDataTrain(String order_detail_id) {
		SQLiteDatabase db = this.getWritableDatabase();
		db.delete(TABLE_ORDER_DATA_TRAIN, ORDER_DATA_DETAIL_ID + "=" + order_detail_id, null);
		db.close();
	}

	/**
	 * Empties every hotel order header; detail rows are kept until DeleteAllOrderDataHotel or
	 * DeleteOrderDataHotel runs.
	 */
	public void DeleteAllOrderHotel() {
		SQLiteDatabase db = this.getWritableDatabase();
		db.delete(TABLE_ORDER_HOTEL, null, null);
		db.close();
	}

	/**
	 * The parameter carries an underscore because the field order_id already holds the column name
	 * used on the left of the comparison. The column is TEXT, so an unquoted numeric id is
	 * compared as text.
	 */
	public List<Map<String, String>> GetOrderHotelByOrderId(String _order_id) {
		List<Map<String, String>> groupData = new ArrayList<Map<String, String>>();

		String selectQuery = "SELECT  * FROM " + TABLE_ORDER_HOTEL + " WHERE 1 AND " + order_id + " = " + _order_id
				+ " LIMIT 1";

		Cursor cursor;
		SQLiteDatabase db = this.getReadableDatabase();
		cursor = db.rawQuery(selectQuery, null);

		if (cursor.moveToFirst()) {
			do {
				HashMap<String, String> curGroupMap = new HashMap<String, String>();
				curGroupMap.put(id, cursor.getString(0)); // id
				curGroupMap.put(order_id, cursor.getString(1)); // order_id
				curGroupMap.put(total, cursor.getString(2)); // total
				curGroupMap.put(total_tax, cursor.getString(3)); // total_tax
				curGroupMap.put(total_without_tax, cursor.getString(4)); // total_without_tax
				curGroupMap.put(checkout, cursor.getString(5)); // checkout
				curGroupMap.put(discount_amount, cursor.getString(6)); // discount_amount

				groupData.add(curGroupMap);
			} while (cursor.moveToNext());
		}

		cursor.close();
		db.close();

		return groupData;
	}

	public void DeleteAllOrderDataHotel() {
		SQLiteDatabase db = this.getWritableDatabase();
		db.delete(TABLE_ORDER_DATA_HOTEL, null, null);
		db.close();
	}

	/**
	 * Deletes hotel order details whose order_detail_id matches; that column has no key, so more
	 * than one row can go.
	 */
	public void DeleteOrderDataHotel(String _order_detail_id) {
		SQLiteDatabase db = this.getWritableDatabase();
		db.delete(TABLE_ORDER_DATA_HOTEL, order_detail_id + "=" + _order_detail_id, null);
		db.close();
	}

	/**
	 * Deletes every hotel order header with that order id, since the column has no uniqueness.
	 */
	public void DeleteOrderHotel(String _order_id) {
		SQLiteDatabase db = this.getWritableDatabase();
		db.delete(TABLE_ORDER_HOTEL, order_id + "=" + _order_id, null);
		db.close();
	}

	// GET ORDER DATA HOTEL BY ORDER ID
	public List<Map<String, String>> GetOrderDataHotelByOrderId(String _order_id) {
		List<Map<String, String>> groupData = new ArrayList<Map<String, String>>();

		String selectQuery = "SELECT  * FROM " + TABLE_ORDER_DATA_HOTEL + " WHERE 1 AND " + order_id + " = " + _order_id
				+ " ORDER BY " + id + " ASC";

		Cursor cursor;
		SQLiteDatabase db = this.getReadableDatabase();

		cursor = db.rawQuery(selectQuery, null);

		if (cursor.moveToFirst()) {
			do {
				HashMap<String, String> curGroupMap = new HashMap<String, String>();
				curGroupMap.put(id, cursor.getString(0)); // id
				curGroupMap.put(order_id, cursor.getString(1)); // order_id
				curGroupMap.put(order_detail_id, cursor.getString(2)); // order_detail_id
				curGroupMap.put(order_type, cursor.getString(3)); // order_type
				curGroupMap.put(order_name, cursor.getString(4)); // order_name
				curGroupMap.put(order_name_detail, cursor.getString(5)); // order_name_detail
				curGroupMap.put(tenor, cursor.getString(6)); // tenor
				curGroupMap.put(room_id, cursor.getString(7)); // room_id
				curGroupMap.put(rooms, cursor.getString(8)); // rooms
				curGroupMap.put(adult, cursor.getString(9)); // adult
				curGroupMap.put(child, cursor.getString(10)); // child
				curGroupMap.put(startdate, cursor.getString(11)); // startdate
				curGroupMap.put(enddate, cursor.getString(12)); // enddate
				curGroupMap.put(nights, cursor.getString(13)); // nights
				curGroupMap.put(price, cursor.getString(14)); // price
				curGroupMap.put(order_photo, cursor.getString(15)); // order_photo
				curGroupMap.put(tax, cursor.getString(16)); // tax
				curGroupMap.put(subtotal_and_charge, cursor.getString(17)); // subtotal_and_charge
				curGroupMap.put(delete_uri, cursor.getString(18)); // delete_uri
				curGroupMap.put(price_per_night, cursor.getString(19)); // price_per_night

				groupData.add(curGroupMap);
			} while (cursor.moveToNext());
		}

		cursor.close();
		db.close();

		return groupData;
	}

	/**
	 * Removes every cached room of one hotel before fresh rooms are stored; the where clause uses
	 * the literal column name "hotel_id".
	 */
	public void DeleteAllHotelRoom(String _hotel_id) {
		SQLiteDatabase db = this.getWritableDatabase();
		db.delete(TABLE_HOTEL_ROOM, "hotel_id=" + _hotel_id, null);
		db.close();
	}

	/**
	 * Returns every cached room of one hotel with all fourteen columns, in the order the query
	 * returns them.
	 */
	public List<Map<String, String>> GetHotelRoom(String _hotel_id) {
		List<Map<String, String>> groupData = new ArrayList<Map<String, String>>();

		String selectQuery = "SELECT  * FROM " + TABLE_HOTEL_ROOM + " WHERE 1 AND hotel_id = " + _hotel_id;

		Cursor cursor;
		SQLiteDatabase db = this.getReadableDatabase();
		cursor = db.rawQuery(selectQuery, null);

		if (cursor.moveToFirst()) {
			do {
				HashMap<String, String> curGroupMap = new HashMap<String, String>();

				curGroupMap.put(id, cursor.getString(0)); // id
				curGroupMap.put(hotel_id, cursor.getString(1)); // hotel_id
				curGroupMap.put(room_available, cursor.getString(2)); // room_available
				curGroupMap.put(room_id, cursor.getString(3)); // room_id
				curGroupMap.put(currency, cursor.getString(4)); // currency
				curGroupMap.put(minimum_stays, cursor.getString(5)); // minimum_stays
				curGroupMap.put(with_breakfasts, cursor.getString(6)); // with_breakfasts
				curGroupMap.put(all_photo_room, cursor.getString(7)); // all_photo_room
				curGroupMap.put(photo_url, cursor.getString(8)); // photo_url
				curGroupMap.put(room_name, cursor.getString(9)); // room_name
				curGroupMap.put(oldprice, cursor.getString(10)); // oldprice
				curGroupMap.put(price, cursor.getString(11)); // price
				curGroupMap.put(bookUri, cursor.getString(12)); // bookUri
				curGroupMap.put(room_description, cursor.getString(13)); // room_description

				groupData.add(curGroupMap);
			} while (cursor.moveToNext());
		}

		cursor.close();
		db.close();

		return groupData;
	}

	/**
	 * Both ids are spliced unquoted into TEXT comparisons; LIMIT 1 returns at most one room even
	 * when the table holds duplicates.
	 */
	public List<Map<String, String>> GetDetailRoom(String _hotel_id, String _room_id) {
		List<Map<String, String>> groupData = new ArrayList<Map<String, String>>();

		String selectQuery = "SELECT  * FROM " + TABLE_HOTEL_ROOM + " WHERE 1 AND hotel_id = " + _hotel_id
				+ " AND room_id = " + _room_id + " LIMIT 1";

		Cursor cursor;
		SQLiteDatabase db = this.getReadableDatabase();
		cursor = db.rawQuery(selectQuery, null);

		if (cursor.moveToFirst()) {
			do {
				HashMap<String, String> curGroupMap = new HashMap<String, String>();

				curGroupMap.put(id, cursor.getString(0)); // id
				curGroupMap.put(hotel_id, cursor.getString(1)); // hotel_id
				curGroupMap.put(room_available, cursor.getString(2)); // room_available
				curGroupMap.put(room_id, cursor.getString(3)); // room_id
				curGroupMap.put(currency, cursor.getString(4)); // currency
				curGroupMap.put(minimum_stays, cursor.getString(5)); // minimum_stays
				curGroupMap.put(with_breakfasts, cursor.getString(6)); // with_breakfasts
				curGroupMap.put(all_photo_room, cursor.getString(7)); // all_photo_room
				curGroupMap.put(photo_url, cursor.getString(8)); // photo_url
				curGroupMap.put(room_name, cursor.getString(9)); // room_name
				curGroupMap.put(oldprice, cursor.getString(10)); // oldprice
				curGroupMap.put(price, cursor.getString(11)); // price
				curGroupMap.put(bookUri, cursor.getString(12)); // bookUri
				curGroupMap.put(room_description, cursor.getString(13)); // room_description

				groupData.add(curGroupMap);
			} while (cursor.moveToNext());
		}

		cursor.close();
		db.close();

		return groupData;
	}

	// DELETE HOTEL Room Facilitiy

	public void DeleteAllHotelRoomFacilitiy(String _hotel_id, String _room_id) {
		SQLiteDatabase db = this.getWritableDatabase();
		db.delete(TABLE_HOTEL_ROOM_FACILITIY, room_id + "=" + _room_id + " AND " + hotel_id + " = " + _hotel_id, null);
		db.close();
	}

	/**
	 * Clears one hotel's photo rows, by the same literal "hotel_id" test the other hotel deletes
	 * use.
	 */
	public void DeleteAllHotelPhotos(String _hotel_id) {
		SQLiteDatabase db = this.getWritableDatabase();
		db.delete(TABLE_HOTEL_PHOTOS, "hotel_id=" + _hotel_id, null);
		db.close();
	}

	// GET HOTEL PHOTOS
	public List<Map<String, String>> GetHotelPhotos(String _hotel_id) {
		List<Map<String, String>> groupData = new ArrayList<Map<String, String>>();

		String selectQuery = "SELECT  * FROM " + TABLE_HOTEL_PHOTOS + " WHERE 1 AND hotel_id = " + _hotel_id;

		Cursor cursor;
		SQLiteDatabase db = this.getReadableDatabase();
		cursor = db.rawQuery(selectQuery, null);

		if (cursor.moveToFirst()) {
			do {
				HashMap<String, String> curGroupMap = new HashMap<String, String>();
				curGroupMap.put(ID, cursor.getString(0)); // GET ID
				curGroupMap.put(hotel_id, cursor.getString(1)); // GET hotel_id
				curGroupMap.put(file_name, cursor.getString(2)); // GET file_name
				curGroupMap.put(photo_type, cursor.getString(3)); // GET
																	// photo_type

				groupData.add(curGroupMap);
			} while (cursor.moveToNext());
		}

		cursor.close();
		db.close();

		return groupData;
	}

	// Delete All Group HOTEL FACILITIES
	public void DeleteAllHotelFacilities(String _hotel_id) {
		SQLiteDatabase db = this.getWritableDatabase();
		db.delete(TABLE_HOTEL_FACILITIES, "hotel_id=" + _hotel_id, null);
		db.close();
	}

	// GET HOTEL FACILITIES GROUP NAME
	public List<Map<String, String>> GetGroupHotelFacilities(String _hotel_id) {
		List<Map<String, String>> groupData = new ArrayList<Map<String, String>>();

		String selectQuery = "SELECT  * FROM " + TABLE_HOTEL_FACILITIES + " WHERE 1 AND hotel_id = " + _hotel_id
				+ " GROUP BY " + facility_type;

		Cursor cursor;
		SQLiteDatabase db = this.getReadableDatabase();
		cursor = db.rawQuery(selectQuery, null);

		if (cursor.moveToFirst()) {
			do {
				HashMap<String, String> curGroupMap = new HashMap<String, String>();
				curGroupMap.put(ID, cursor.getString(0)); // GET ID
				curGroupMap.put(hotel_id, cursor.getString(1)); // GET hotel_id
				curGroupMap.put(facility_type, cursor.getString(2)); // GET facility_type
				curGroupMap.put(facility_name, cursor.getString(3)); // GET facility_name

				groupData.add(curGroupMap);
			} while (cursor.moveToNext());
		}

		cursor.close();
		db.close();

		return groupData;
	}

	/**
	 * Matches the room name case-insensitively by lower-casing both sides, for example 'Deluxe
	 * Room' and 'deluxe room'; SQLite's LOWER folds only ASCII letters. _room_name must be
	 * non-null, since toLowerCase is called on it before the query.
	 */
	public List<Map<String, String>> GetRoomHotelPolicy(String _hotel_id, String _room_name) {
		List<Map<String, String>> groupData = new ArrayList<Map<String, String>>();

		String selectQuery = "SELECT  * FROM " + TABLE_HOTEL_ROOM_POLICY + " WHERE 1 AND hotel_id = " + _hotel_id
				+ " AND LOWER(" + room_name + ") = ?";

		Cursor cursor;
		SQLiteDatabase db = this.getReadableDatabase();
		cursor = db.rawQuery(selectQuery, new String[] { _room_name.toLowerCase() });

		if (cursor.moveToFirst()) {
			do {
				HashMap<String, String> curGroupMap = new HashMap<String, String>();
				curGroupMap.put(ID, cursor.getString(0)); // ID
				curGroupMap.put(hotel_id, cursor.getString(1)); // hotel_id
				curGroupMap.put(room_name, cursor.getString(2)); // room_name
				curGroupMap.put(tier_one, cursor.getString(3)); // tier_one
				curGroupMap.put(tier_two, cursor.getString(4)); // tier_two

				groupData.add(curGroupMap);
			} while (cursor.moveToNext());
		}

		cursor.close();
		db.close();

		return groupData;
	}

	// GET GROUP HOTEL FACILITIES NAME

	public List<Map<String, String>> GetGroupHotelFacilitiesName(String _hotel_id, String _fasilitiyType) {
		List<Map<String, String>> groupData = new ArrayList<Map<String, String>>();

		String selectQuery = "SELECT  * FROM " + TABLE_HOTEL_FACILITIES + " WHERE 1 AND hotel_id = " + _hotel_id
				+ " AND " + facility_type + " = ?";

		Cursor cursor;
		SQLiteDatabase db = this.getReadableDatabase();
		cursor = db.rawQuery(selectQuery, new String[] { String.valueOf(_fasilitiyType) });

		if (cursor.moveToFirst()) {
			do {
				HashMap<String, String> curGroupMap = new HashMap<String, String>();
				curGroupMap.put(ID, cursor.getString(0)); // GET ID
				curGroupMap.put(hotel_id, cursor.getString(1)); // GET hotel_id
				curGroupMap.put(facility_type, cursor.getString(2)); // GET facility_type
				curGroupMap.put(facility_name, cursor.getString(3)); // GET facility_name

				groupData.add(curGroupMap);
			} while (cursor.moveToNext());
		}

		cursor.close();
		db.close();

		return groupData;
	}

	// DELETE POLICY
	public void DeleteAllHotelPolicy(String _hotel_id) {
		SQLiteDatabase db = this.getWritableDatabase();
		db.delete(TABLE_HOTEL_ROOM_POLICY, "hotel_id=" + _hotel_id, null);
		db.close();
	}

	// UPDATE HOTEL
	public void UpdateHotel(String hotel_id, String photo_url, String _description) {
		SQLiteDatabase db = this.getWritableDatabase();

		ContentValues values = new ContentValues();

		values.put("primaryPhotos_large", photo_url);

		try {
			values.put("description", URLDecoder.decode(_description, "UTF-8"));
		} catch (UnsupportedEncodingException e) {
			values.put("description", _description);

			e.printStackTrace();
		}

		// TABLE_HOTEL has no key, so every row carrying this hotel id receives the same photo and
		// description.
		db.update(TABLE_HOTEL, values, "hotel_id = " + hotel_id, null);

		db.close();
	}

	// DELETE HOTEL
	public void DeleteAllHotel() {
		SQLiteDatabase db = this.getWritableDatabase();
		db.delete(TABLE_HOTEL, null, null);
		db.close();
	}

	// ADD new Hotel
	public void InsertHotel(String _id, String _room_available, String _latitude, String _longitude,
			String _star_rating, String _business_uri, String _province_name, String _kecamatan_name,
			String _kelurahan_name, String _photo_primary, String _room_max_occupancies, String _room_facility_name,
			String _oldprice, String _address, String _wifi, String _price, String _total_price, String _regional,
			String _name, String _hotel_id, String _rating, String _promo_name) {
		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues values = new ContentValues();

		values.put(id, _id);
		values.put(room_available, _room_available);
		values.put(latitude, _latitude);
		values.put(longitude, _longitude);
		values.put(star_rating, _star_rating);
		values.put(business_uri, _business_uri);
		values.put(province_name, _province_name);
		values.put(kecamatan_name, _kecamatan_name);
		values.put(kelurahan_name, _kelurahan_name);
		values.put(photo_primary, _photo_primary);
		values.put(room_max_occupancies, _room_max_occupancies);

		values.put(room_facility_name, _room_facility_name);
		values.put(oldprice, _oldprice);

		values.put(address, _address);
		values.put(wifi, _wifi);
		values.put(price, _price);
		values.put(total_price, _total_price);
		values.put(regional, _regional);
		values.put(name, _name);
		values.put(hotel_id, _hotel_id);
		values.put(rating, _rating);
		values.put(promo_name, _promo_name);

		db.insert(TABLE_HOTEL, null, values);
		Log.e(null, "SUCCESS INSERT TABLE_HOTEL: id:" + _id);

		db.close();
	}

	/**
	 * Counts hotels with the same optional filters as GetAllHotel, so both agree when given the
	 * same arguments. Example: promo "1", prices "200000" and "500000", empty stars gives COUNT(*)
	 * ... WHERE 1 AND promo_name != '' AND price BETWEEN 200000 AND 500000. All four bounds and
	 * promo must be non-null.
	 */
	public int GetTotalHotel(String minPrice, String maxPrice, String minStar, String maxStar, String promo) {
		List<Map<String, String>> groupData = new ArrayList<Map<String, String>>();

		String selectQuery = "SELECT  COUNT(*) as TOTAL" + " FROM " + TABLE_HOTEL + " WHERE 1";

		// promo "-1" applies no promo filter, "1" keeps hotels with a promotion name, and any
		// other value keeps those whose name is empty.
		if (!promo.equals("-1")) {
			if (promo.equals("1")) {
				selectQuery += " AND " + promo_name + " != ''";

			} else {
				selectQuery += " AND " + promo_name + " = ''";
			}
		}

		// A price range is applied only when both ends are non-empty; leaving out either end drops
		// the whole price filter.
		if (!minPrice.isEmpty() && !maxPrice.isEmpty()) {
			selectQuery += " AND " + price + " BETWEEN " + minPrice + " AND " + maxPrice;
		}

		if (!minStar.isEmpty() && !maxStar.isEmpty()) {
			selectQuery += " AND " + star_rating + " BETWEEN " + minStar + " AND " + maxStar;
		}

		// log
		Log.e(null, "QUERY COUNT FROM HELPER : " + selectQuery);

		Cursor cursor;
		SQLiteDatabase db = this.getReadableDatabase();
		cursor = db.rawQuery(selectQuery, null);
		// Reset before the query so the field never carries an earlier count into this call.
		TOTAL_HOTEL = 0;

		if (cursor.moveToFirst()) {
			do {

				// COUNT(*) returns exactly one row, so this runs once and stores the total, 0 when
				// nothing matches.
				TOTAL_HOTEL = Integer.parseInt(cursor.getString(0));

			} while (cursor.moveToNext());
		}

		cursor.close();
		db.close();

		return TOTAL_HOTEL;
	}

	// GET ALL HOTEL
	public List<Map<String, String>> GetAllHotel(int page, int limit, int pageCount, String minPrice, String maxPrice,
			String minStar, String maxStar, String promo, String order) {

		// page counts from 1: page 3 with limit 20 gives start 40, and the LIMIT below returns
		// rows 41 to 60 of the filtered, sorted result.
		int start = (page - 1) * limit;
		int end = limit;
		List<Map<String, String>> groupData = new ArrayList<Map<String, String>>();
		String selectQuery = "SELECT  * FROM " + TABLE_HOTEL + " WHERE 1 ";

		if (!promo.equals("-1")) {
			if (promo.equals("1")) {
				selectQuery += " AND " + promo_name + " != ''";

			} else {
				selectQuery += " AND " + promo_name + " = ''";
			}
		}

		if (!minPrice.isEmpty() && !maxPrice.isEmpty()) {
			selectQuery += " AND " + price + " BETWEEN " + minPrice + " AND " + maxPrice;
		}

		if (!minStar.isEmpty() && !maxStar.isEmpty()) {
			selectQuery += " AND " + star_rating + " BETWEEN " + minStar + " AND " + maxStar;
		}

		// order "0" and "1" sort by price ascending and descending, "2" and "3" by star rating;
		// "-1" or any other value leaves the order unspecified, so pages may overlap between
		// calls.
		if (!order.equals("-1")) {
			if (order.equals("0")) { // 0
				selectQuery += " ORDER BY " + price + " ASC ";
			} else if (order.equals("1")) { // 1
				selectQuery += " ORDER BY " + price + " DESC ";
			} else if (order.equals("2")) { // 2
				selectQuery += " ORDER BY " + star_rating + " ASC ";
			} else if (order.equals("3")) { // 3
				selectQuery += " ORDER BY " + star_rating + " DESC ";
			}
		}

		// SQLite reads LIMIT a,b as offset a, count b.
		selectQuery += " LIMIT " + start + "," + end;
		// log
		Log.e(null, "QUERY FROM HELPER:" + selectQuery);

		Cursor cursor;
		SQLiteDatabase db = this.getReadableDatabase();
		cursor = db.rawQuery(selectQuery, null);

		if (cursor.moveToFirst()) {
			do {
				HashMap<String, String> curGroupMap = new HashMap<String, String>();
				curGroupMap.put(id, cursor.getString(0)); // id
				curGroupMap.put(room_available, cursor.getString(1)); // room_available
				curGroupMap.put(latitude, cursor.getString(2)); // latitude
				curGroupMap.put(longitude, cursor.getString(3)); // longitude
				curGroupMap.put(star_rating, cursor.getString(4)); // star_rating
				curGroupMap.put(business_uri, cursor.getString(5)); // business_uri
				curGroupMap.put(province_name, cursor.getString(6)); // province_name
				curGroupMap.put(kecamatan_name, cursor.getString(7)); // kecamatan_name
				curGroupMap.put(kelurahan_name, cursor.getString(8)); // kelurahan_name
				curGroupMap.put(photo_primary, cursor.getString(9)); // photo_primary
				curGroupMap.put(room_max_occupancies, cursor.getString(10)); // room_max_occupancies

				curGroupMap.put(room_facility_name, cursor.getString(11)); // room_facility_name
				curGroupMap.put(oldprice, cursor.getString(12)); // oldprice

				curGroupMap.put(address, cursor.getString(13)); // address
				curGroupMap.put(wifi, cursor.getString(14)); // wifi
				curGroupMap.put(price, cursor.getString(15)); // price
				curGroupMap.put(total_price, cursor.getString(16)); // total_price
				curGroupMap.put(regional, cursor.getString(17)); // regional
				curGroupMap.put(name, cursor.getString(18)); // name
				curGroupMap.put(hotel_id, cursor.getString(19)); // hotel_id
				curGroupMap.put(rating, cursor.getString(20)); // rating
				curGroupMap.put(promo_name, cursor.getString(21)); // promo_name

				groupData.add(curGroupMap);
			} while (cursor.moveToNext());
		}

		cursor.close();
		db.close();

		return groupData;
	}

	// GET HOTEL BY ID

	public List<Map<String, String>> GetHotelDetail(String hotelId) {
		List<Map<String, String>> groupData = new ArrayList<Map<String, String>>();

		String selectQuery = "SELECT  * FROM " + TABLE_HOTEL + " WHERE 1 AND hotel_id = " + hotelId + " LIMIT 1";

		Cursor cursor;
		SQLiteDatabase db = this.getReadableDatabase();
		db.setLockingEnabled(false);
		cursor = db.rawQuery(selectQuery, null);

		if (cursor.moveToFirst()) {
			do {
				HashMap<String, String> curGroupMap = new HashMap<String, String>();
				curGroupMap.put(id, cursor.getString(0)); // id
				curGroupMap.put(room_available, cursor.getString(1)); // room_available
				curGroupMap.put(latitude, cursor.getString(2)); // latitude
				curGroupMap.put(longitude, cursor.getString(3)); // longitude
				curGroupMap.put(star_rating, cursor.getString(4)); // star_rating
				curGroupMap.put(business_uri, cursor.getString(5)); // business_uri
				curGroupMap.put(province_name, cursor.getString(6)); // province_name
				curGroupMap.put(kecamatan_name, cursor.getString(7)); // kecamatan_name
				curGroupMap.put(kelurahan_name, cursor.getString(8)); // kelurahan_name
				curGroupMap.put(photo_primary, cursor.getString(9)); // photo_primary
				curGroupMap.put(room_max_occupancies, cursor.getString(10)); // room_max_occupancies

				curGroupMap.put(room_facility_name, cursor.getString(11)); // room_facility_name
				curGroupMap.put(oldprice, cursor.getString(12)); // oldprice

				curGroupMap.put(address, cursor.getString(13)); // address
				curGroupMap.put(wifi, cursor.getString(14)); // wifi
				curGroupMap.put(price, cursor.getString(15)); // price
				curGroupMap.put(total_price, cursor.getString(16)); // total_price
				curGroupMap.put(regional, cursor.getString(17)); // regional
				curGroupMap.put(name, cursor.getString(18)); // name
				curGroupMap.put(hotel_id, cursor.getString(19)); // hotel_id
				curGroupMap.put(rating, cursor.getString(20)); // rating
				curGroupMap.put(promo_name, cursor.getString(21)); // promo_name
				curGroupMap.put(primaryPhotos_large, cursor.getString(22)); // primaryPhotos_large
				curGroupMap.put(description, cursor.getString(23)); // description

				groupData.add(curGroupMap);
			} while (cursor.moveToNext());
		}

		cursor.close();
		db.close();

		return groupData;
	}

	// GET MIN MAX HOTEL
	public List<Map<String, String>> GetMinMaxHotel() {

		List<Map<String, String>> groupData = new ArrayList<Map<String, String>>();

		String selectQuery = "SELECT  MIN(" + price + ")," + "MAX(" + price + ") FROM " + TABLE_HOTEL + " WHERE 1";

		Cursor cursor;
		SQLiteDatabase db = this.getReadableDatabase();
		cursor = db.rawQuery(selectQuery, null);

		if (cursor.moveToFirst()) {
			do {
				HashMap<String, String> curGroupMap = new HashMap<String, String>();
				curGroupMap.put(MAX_PRICE, cursor.getString(1)); // GET MAX PRICE
				curGroupMap.put(MIN_PRICE, cursor.getString(0)); // GET MIN PRICE

				groupData.add(curGroupMap);
			} while (cursor.moveToNext());
		}

		cursor.close();
		db.close();

		return groupData;
	}

	// GET ALL HOTEL BY FILTER
	public List<Map<String, String>> GetAllHotelByFilter(String minPrice, String maxPrice, String minStar,
			String maxStar, String promo) {
		List<Map<String, String>> groupData = new ArrayList<Map<String, String>>();
		String selectQuery = "SELECT  * FROM " + TABLE_HOTEL + " WHERE 1 AND " + price + " BETWEEN " + minPrice
				+ " AND " + maxPrice + " AND " + star_rating + " BETWEEN " + minStar + " AND " + maxStar;

		if (!promo.equals("-1")) {
			if (promo.equals("1")) {
				selectQuery += " AND " + promo_name + " != ''";
			} else {
				selectQuery += " AND " + promo_name + " = ''";
			}
		}

		Log.e(null, "QUERY HOTEL:" + selectQuery);

		Cursor cursor;
		SQLiteDatabase db = this.getReadableDatabase();
		cursor = db.rawQuery(selectQuery, null);

		if (cursor.moveToFirst()) {
			do {
				HashMap<String, String> curGroupMap = new HashMap<String, String>();
				curGroupMap.put(id, cursor.getString(0)); // id
				curGroupMap.put(room_available, cursor.getString(1)); // room_available
				curGroupMap.put(latitude, cursor.getString(2)); // latitude
				curGroupMap.put(longitude, cursor.getString(3)); // longitude
				curGroupMap.put(star_rating, cursor.getString(4)); // star_rating
				curGroupMap.put(business_uri, cursor.getString(5)); // business_uri
				curGroupMap.put(province_name, cursor.getString(6)); // province_name
				curGroupMap.put(kecamatan_name, cursor.getString(7)); // kecamatan_name
				curGroupMap.put(kelurahan_name, cursor.getString(8)); // kelurahan_name
				curGroupMap.put(photo_primary, cursor.getString(9)); // photo_primary
				curGroupMap.put(room_max_occupancies, cursor.getString(10)); // room_max_occupancies

				curGroupMap.put(room_facility_name, cursor.getString(11)); // room_facility_name
				curGroupMap.put(oldprice, cursor.getString(12)); // oldprice

				curGroupMap.put(address, cursor.getString(13)); // address
				curGroupMap.put(wifi, cursor.getString(14)); // wifi
				curGroupMap.put(price, cursor.getString(15)); // price
				curGroupMap.put(total_price, cursor.getString(16)); // total_price
				curGroupMap.put(regional, cursor.getString(17)); // regional
				curGroupMap.put(name, cursor.getString(18)); // name
				curGroupMap.put(hotel_id, cursor.getString(19)); // hotel_id
				curGroupMap.put(rating, cursor.getString(20)); // rating
				curGroupMap.put(promo_name, cursor.getString(21)); // promo_name
				curGroupMap.put(primaryPhotos_large, cursor.getString(22)); // primaryPhotos_large
				curGroupMap.put(description, cursor.getString(23)); // description

				groupData.add(curGroupMap);
			} while (cursor.moveToNext());
		}

		cursor.close();
		db.close();

		return groupData;
	}

	// ADD new Policy
	public void InsertPolicy(String name, String text, String lang) {
		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues values = new ContentValues();

		values.put(POLICY_NAME, name);
		values.put(POLICY_TEXT, text);
		values.put(POLICY_LANG, lang);

		db.insert(TABLE_POLICY, null, values);
		Log.e(null, "SUCCESS INSERT TABLE_POLICY: name:" + name);

		db.close();

	}

	// DELETE POLICY
	public void DeleteAllPolicy() {
		SQLiteDatabase db = this.getWritableDatabase();
		db.delete(TABLE_POLICY, null, null);
		db.close();
	}

	// TABLE ORDER FLIGHT--------------------------------------------------------------------------------------------------------------------

	public void InsertOrderFlight(String order_id, String order_token, String order_total, String order_total_tax,
			String order_total_without_tax, String order_discount_amount) {
		SQLiteDatabase db = this.getWritableDatabase();

		String selectQuery = "SELECT  " + ORDER_ID + " FROM " + TABLE_ORDER_FLIGHT + " WHERE " + ORDER_ID + " = '"
				+ order_id + "'";

		Cursor cursor = db.rawQuery(selectQuery, null);

		if (!cursor.moveToFirst()) {

			ContentValues values = new ContentValues();
			values.put(ORDER_ID, order_id);
			values.put(ORDER_TOKEN, order_token);
			values.put(ORDER_TOTAL, order_total);
			values.put(ORDER_TOTAL_TAX, order_total_tax);
			values.put(ORDER_TOTAL_WITHOUT_TAX, order_total_without_tax);
			values.put(ORDER_DISCOUNT_AMMOUNT, order_discount_amount);

			db.insert(TABLE_ORDER_FLIGHT, null, values);
			Log.e(null, "SUCCESS INSERT " + TABLE_ORDER_FLIGHT + ": " + ORDER_ID + ":" + order_id);

		} else {
			ContentValues values = new ContentValues();
			values.put(ORDER_TOKEN, order_token);
			values.put(ORDER_TOTAL, order_total);
			values.put(ORDER_TOTAL_TAX, order_total_tax);
			values.put(ORDER_TOTAL_WITHOUT_TAX, order_total_without_tax);
			values.put(ORDER_DISCOUNT_AMMOUNT, order_discount_amount);

			db.update(TABLE_ORDER_FLIGHT, values, ORDER_ID + " = " + order_id, null);
			Log.e("MASUK UPDATE", "MASUK UPDATE " + TABLE_ORDER_FLIGHT);
		}

		cursor.close();
		db.close();
	}

	// Get Order ID FLight
	public List<Map<String, String>> GetOrderFlightByOrderId(String order_id) {
		List<Map<String, String>> groupData = new ArrayList<Map<String, String>>();

		String selectQuery = "SELECT  * FROM " + TABLE_ORDER_FLIGHT + " WHERE 1 AND " + ORDER_ID + " = " + order_id
				+ " LIMIT 1";

		Cursor cursor;
		SQLiteDatabase db = this.getReadableDatabase();
		cursor = db.rawQuery(selectQuery, null);

		if (cursor.moveToFirst()) {
			do {
				HashMap<String, String> curGroupMap = new HashMap<String, String>();

				curGroupMap.put(ORDER_ID, cursor.getString(0)); // GET ORDER_ID
				curGroupMap.put(ORDER_TOKEN, cursor.getString(1)); // GET TOKEN
				curGroupMap.put(ORDER_TOTAL, cursor.getString(2)); // GET TOTAL
				curGroupMap.put(ORDER_TOTAL_TAX, cursor.getString(3)); // GET
																		// TOTAL
																		// TAX
				curGroupMap.put(ORDER_TOTAL_WITHOUT_TAX, cursor.getString(4)); // GET
																				// TOTAL
																				// WITHOUT
																				// TAX
				curGroupMap.put(ORDER_DISCOUNT_AMMOUNT, cursor.getString(5)); // GET
																				// TOTAL
																				// DISCOUNT

				groupData.add(curGroupMap);
			} while (cursor.moveToNext());
		}

		cursor.close();
		db.close();

		return groupData;
	}

	// TABLE ORDER DATA FLIGHT--------------------------------------------------------------------------------------------------------------------

	public void InsertOrderData(String order_detail_id, String order_id, String order_data_type,
			String order_data_customer_price, String order_data_name, String order_data_name_detail,
			String order_data_status, String order_data_delete_url, String order_data_airline_name,
			String order_data_flight_number, String order_data_price_adult, String order_data_price_child,
			String order_data_price_infant, String order_data_flight_date, String order_data_departure_time,
			String order_data_arrival_time, String order_data_departure_airport_name,
			String order_data_arrival_airport_name, String order_data_photo, String tax_and_charge,
			String subtotal_and_charge, String adult, String child, String infant, String currency, String baggage_fee) {
		SQLiteDatabase db = this.getWritableDatabase();

		String selectQuery = "SELECT  " + ORDER_DATA_DETAIL_ID + " FROM " + TABLE_ORDER_DATA + " WHERE "
				+ ORDER_DATA_DETAIL_ID + " = '" + order_detail_id + "'";

		Cursor cursor = db.rawQuery(selectQuery, null);

		if (!cursor.moveToFirst()) {

			ContentValues values = new ContentValues();
			values.put(ORDER_DATA_DETAIL_ID, order_detail_id);
			values.put(ORDER_DATA_ORDER_ID, order_id);
			values.put(ORDER_DATA_TYPE, order_data_type);
			values.put(ORDER_DATA_CUSTOMER_PRICE, order_data_customer_price);
			values.put(ORDER_DATA_NAME, order_data_name);
			values.put(ORDER_DATA_NAME_DETAIL, order_data_name_detail);
			values.put(ORDER_DATA_STATUS, order_data_status);
			values.put(ORDER_DATA_DELETE_URL, order_data_delete_url);

			values.put(ORDER_DATA_AIRLINE_NAME, order_data_airline_name); // AIRLINES NAME
			values.put(ORDER_DATA_FLIGHT_NUMBER, order_data_flight_number); // FLIGHT NUMBER
			values.put(ORDER_DATA_PRICE_ADULT, order_data_price_adult); // PRICE ADULT
			values.put(ORDER_DATA_PRICE_CHILD, order_data_price_child); // PRICE CHILD
			values.put(ORDER_DATA_PRICE_INFANT, order_data_price_infant); // PRICE INFANT
			values.put(ORDER_DATA_FLIGHT_DATE, order_data_flight_date); // FLIGHT DATE
			values.put(ORDER_DATA_DEPARTURE_TIME, order_data_departure_time); // DEPARTURE TIME
			values.put(ORDER_DATA_ARRIVAL_TIME, order_data_arrival_time); // ARRIVAL TIME
			values.put(ORDER_DATA_DEPARTURE_AIRPORT_NAME, order_data_departure_airport_name); // DEPARTURE AIRPORT
			values.put(ORDER_DATA_ARRIVAL_AIRPORT_NAME, order_data_arrival_airport_name); // ARRIVAL AIRPORT
			values.put(ORDER_DATA_PHOTO, order_data_photo); // ORDER PHOTO

			values.put(ORDER_DATA_TAX_AND_CHARGE, tax_and_charge); // TAX AND CHARGE
			values.put(ORDER_DATA_SUBTOTAL_AND_CHARGE, subtotal_and_charge); // SUBTOTAL AND CHARGE

			values.put(ADULT, adult); // ADULT COUNT
			values.put(CHILD, child); // CHILD COUNT
			values.put(INFANT, infant); // INFANT COUNT
			values.put(CURRENCY, currency); // CURRENCY
			values.put(ORDER_DATA_BAGGAGE_FEE, baggage_fee); // BAGGAGE FEE

			db.insert(TABLE_ORDER_DATA, null, values);
			Log.e(null, "SUCCESS INSERT " + TABLE_ORDER_DATA + ": " + ORDER_DATA_DETAIL_ID + ":" + order_detail_id);

		} else {
			ContentValues values = new ContentValues();

			values.put(ORDER_DATA_TYPE, order_data_type);
			values.put(ORDER_DATA_CUSTOMER_PRICE, order_data_customer_price);
			values.put(ORDER_DATA_NAME, order_data_name);
			values.put(ORDER_DATA_NAME_DETAIL, order_data_name_detail);
			values.put(ORDER_DATA_STATUS, order_data_status);
			values.put(ORDER_DATA_DELETE_URL, order_data_delete_url);

			values.put(ORDER_DATA_AIRLINE_NAME, order_data_airline_name); // AIRLINES NAME
			values.put(ORDER_DATA_FLIGHT_NUMBER, order_data_flight_number); // FLIGHT NUMBER
			values.put(ORDER_DATA_PRICE_ADULT, order_data_price_adult); // PRICE ADULT
			values.put(ORDER_DATA_PRICE_CHILD, order_data_price_child); // PRICE CHILD
			values.put(ORDER_DATA_PRICE_INFANT, order_data_price_infant); // PRICE INFANT
			values.put(ORDER_DATA_FLIGHT_DATE, order_data_flight_date); // FLIGHT DATE
			values.put(ORDER_DATA_DEPARTURE_TIME, order_data_departure_time); // DEPARTURE TIME
			values.put(ORDER_DATA_ARRIVAL_TIME, order_data_arrival_time); // ARRIVAL TIME
			values.put(ORDER_DATA_DEPARTURE_AIRPORT_NAME, order_data_departure_airport_name); // DEPARTURE AIRPORT
			values.put(ORDER_DATA_ARRIVAL_AIRPORT_NAME, order_data_arrival_airport_name); // ARRIVAL AIRPORT
			values.put(ORDER_DATA_PHOTO, order_data_photo); // ORDER PHOTO

			values.put(ORDER_DATA_TAX_AND_CHARGE, tax_and_charge); // TAX AND CHARGE
			values.put(ORDER_DATA_SUBTOTAL_AND_CHARGE, subtotal_and_charge); // SUBTOTAL AND CHARGE

			values.put(ADULT, adult); // ADULT COUNT
			values.put(CHILD, child); // CHILD COUNT
			values.put(INFANT, infant); // INFANT COUNT
			values.put(CURRENCY, currency); // CURRENCY

			values.put(ORDER_DATA_BAGGAGE_FEE, baggage_fee); // BAGGAGE FEE

			db.update(TABLE_ORDER_DATA, values, ORDER_DATA_DETAIL_ID + " = " + order_detail_id, null);
			Log.e("MASUK UPDATE", "MASUK UPDATE " + TABLE_ORDER_DATA + " :" + ORDER_DATA_DETAIL_ID + " = "
					+ order_detail_id);
		}

		cursor.close();
		db.close();
	}

	// GET ORDER DATA BY ORDER ID
	public List<Map<String, String>> GetOrderDataByOrderId(String order_id) {
		List<Map<String, String>> groupData = new ArrayList<Map<String, String>>();

		String selectQuery = "SELECT  * FROM " + TABLE_ORDER_DATA + " WHERE 1 AND " + ORDER_DATA_ORDER_ID + " = "
				+ order_id + " ORDER BY " + ORDER_DATA_DETAIL_ID + " ASC";

		Cursor cursor;
		SQLiteDatabase db = this.getReadableDatabase();
		cursor = db.rawQuery(selectQuery, null);

		if (cursor.moveToFirst()) {
			do {
				HashMap<String, String> curGroupMap = new HashMap<String, String>();

				curGroupMap.put(ORDER_DATA_DETAIL_ID, cursor.getString(0)); // GET ORDER_DATA_DETAIL_ID
				curGroupMap.put(ORDER_DATA_ORDER_ID, cursor.getString(1)); // GET ORDER_DATA_ORDER_ID
				curGroupMap.put(ORDER_DATA_TYPE, cursor.getString(2)); // GET ORDER_DATA_TYPE
				curGroupMap.put(ORDER_DATA_CUSTOMER_PRICE, cursor.getString(3)); // GET ORDER_DATA_CUSTOMER_PRICE
				curGroupMap.put(ORDER_DATA_NAME, cursor.getString(4)); // GET ORDER_DATA_NAME
				curGroupMap.put(ORDER_DATA_NAME_DETAIL, cursor.getString(5)); // GET ORDER_DATA_NAME_DETAIL
				curGroupMap.put(ORDER_DATA_STATUS, cursor.getString(6)); // GET ORDER_DATA_STATUS
				curGroupMap.put(ORDER_DATA_DELETE_URL, cursor.getString(7)); // GET ORDER_DATA_DELETE_URL

				curGroupMap.put(ORDER_DATA_AIRLINE_NAME, cursor.getString(8)); // GET ORDER_DATA_AIRLINE_NAME
				curGroupMap.put(ORDER_DATA_FLIGHT_NUMBER, cursor.getString(9)); // GET ORDER_DATA_FLIGHT_NUMBER
				curGroupMap.put(ORDER_DATA_PRICE_ADULT, cursor.getString(10)); // GET ORDER_DATA_PRICE_ADULT
				curGroupMap.put(ORDER_DATA_PRICE_CHILD, cursor.getString(11)); // GET ORDER_DATA_PRICE_CHILD
				curGroupMap.put(ORDER_DATA_PRICE_INFANT, cursor.getString(12)); // GET ORDER_DATA_PRICE_INFANT
				curGroupMap.put(ORDER_DATA_FLIGHT_DATE, cursor.getString(13)); // GET ORDER_DATA_FLIGHT_DATE
				curGroupMap.put(ORDER_DATA_DEPARTURE_TIME, cursor.getString(14)); // GET ORDER_DATA_DEPARTURE_TIME
				curGroupMap.put(ORDER_DATA_ARRIVAL_TIME, cursor.getString(15)); // GET ORDER_DATA_ARRIVAL_TIME
				curGroupMap.put(ORDER_DATA_DEPARTURE_AIRPORT_NAME, cursor.getString(16)); // GET ORDER_DATA_DEPARTURE_AIRPORT_NAME
				curGroupMap.put(ORDER_DATA_ARRIVAL_AIRPORT_NAME, cursor.getString(17)); // GET ORDER_DATA_ARRIVAL_AIRPORT_NAME

				curGroupMap.put(ORDER_DATA_PHOTO, cursor.getString(18)); // GET ORDER_DATA_PHOTO

				curGroupMap.put(ORDER_DATA_TAX_AND_CHARGE, cursor.getString(19)); // GET ORDER_DATA_TAX_AND_CHARGE
				curGroupMap.put(ORDER_DATA_SUBTOTAL_AND_CHARGE, cursor.getString(20)); // GET ORDER_DATA_SUBTOTAL_AND_CHARGE
				curGroupMap.put(ADULT, cursor.getString(21)); // GET ADULT
				curGroupMap.put(CHILD, cursor.getString(22)); // GET CHILD
				curGroupMap.put(INFANT, cursor.getString(23)); // GET INFANT
				curGroupMap.put(CURRENCY, cursor.getString(24)); // GET CURRENCY
				curGroupMap.put(ORDER_DATA_BAGGAGE_FEE, cursor.getString(25)); // GET ORDER_DATA_BAGGAGE_FEE

				groupData.add(curGroupMap);
			} while (cursor.moveToNext());
		}

		cursor.close();
		db.close();

		return groupData;
	}

	/**
	 * Removes only the flight order header; detail rows are removed one at a time with
	 * DeleteOrderData.
	 */
	public void DeleteOrderFlight(String order_id) {
		SQLiteDatabase db = this.getWritableDatabase();
		db.delete(TABLE_ORDER_FLIGHT, ORDER_ID + "=" + order_id, null);
		db.close();
	}

	/**
	 * Deletes one flight detail row by its id, spliced unquoted.
	 */
	public void DeleteOrderData(String order_detail_id) {
		SQLiteDatabase db = this.getWritableDatabase();
		db.delete(TABLE_ORDER_DATA, ORDER_DATA_DETAIL_ID + "=" + order_detail_id, null);
		db.close();
	}

	// DELETE ALL COUNTRY--------------------------------------------------------------------------------------------------------
	public void DeleteAllCountry() {
		SQLiteDatabase db = this.getWritableDatabase();

		db.delete(TABLE_COUNTRY, null, null);
		db.close();
	}

	// INSERT COUNTRY------------------------------------------------------------------------------------------------------------------

	public void InsertCountry(String country_id, String country_name, String country_area_code) {
		SQLiteDatabase db = this.getWritableDatabase();

		ContentValues values = new ContentValues();

		values.put(COUNTRY_ID, country_id);
		values.put(COUNTRY_NAME, country_name);
		values.put(COUNTRY_AREA_CODE, country_area_code);

		db.insert(TABLE_COUNTRY, null, values);
		db.close();

		Log.e(null, "SUKSES INSERT COUNTRY ID:" + country_id);

	}

	// GET ALL COUNTRY------------------------------------------------------------------------------------------------------------------
	public List<Map<String, String>> GetAllCountry() {
		List<Map<String, String>> groupData = new ArrayList<Map<String, String>>();

		String selectQuery = "SELECT  * FROM " + TABLE_COUNTRY + " WHERE 1 order by " + COUNTRY_NAME + " ASC";
		Cursor cursor;
		SQLiteDatabase db = this.getReadableDatabase();
		cursor = db.rawQuery(selectQuery, null);

		if (cursor.moveToFirst()) {
			do {
				HashMap<String, String> curGroupMap = new HashMap<String, String>();

				curGroupMap.put(COUNTRY_ID, cursor.getString(0));

				curGroupMap.put(COUNTRY_NAME, cursor.getString(1));

				curGroupMap.put(COUNTRY_AREA_CODE, cursor.getString(2));

				groupData.add(curGroupMap);
			} while (cursor.moveToNext());
		}

		cursor.close();
		db.close();

		return groupData;
	}

	// TABLE ORDER
	// --------------------------------------------------------------------------------------------------------------------

	public void DeleteAllOrder() {
		SQLiteDatabase db = this.getWritableDatabase();

		db.delete(TABLE_ORDER, null, null);
		db.close();
	}

	/**
	 * goType is spliced unquoted and compared against the TEXT go_type column.
	 */
	public void DeleteOrderByGoType(String goType) {
		SQLiteDatabase db = this.getWritableDatabase();

		db.delete(TABLE_ORDER, GO_TYPE + " = " + goType, null);
		db.close();
	}

	/**
	 * Appends one pending flight leg with no duplicate check; clearing its go type first with
	 * DeleteOrderByGoType is how a leg is replaced instead of repeated.
	 */
	public void InsertOrder(String goType, String airlineName, String airlineLogo, String departureCode,
			String departureDate, String departureTime, String arrivalCode, String arrivalTime, String duration,
			String transit, String flightNumber, String adult, String child, String infant, String priceAdult,
			String priceChild, String priceInfant, String priceValue, String currency, String flight_id) {
		SQLiteDatabase db = this.getWritableDatabase();

		ContentValues values = new ContentValues();
		values.put(GO_TYPE, goType);
		values.put(AIRLINE_NAME, airlineName);
		values.put(AIRLINE_LOGO, airlineLogo);
		values.put(DEPARTURE_CODE, departureCode);
		values.put(DEPARTURE_DATE, departureDate);
		values.put(DEPARTURE_TIME, departureTime);
		values.put(ARRIVAL_CODE, arrivalCode);
		values.put(ARRIVAL_TIME, arrivalTime);
		values.put(DURATION, duration);
		values.put(TRANSIT, transit);
		values.put(FLIGHT_NUMBER, flightNumber);
		values.put(ADULT, adult);
		values.put(CHILD, child);
		values.put(INFANT, infant);
		values.put(PRICE_ADULT, priceAdult);
		values.put(PRICE_CHILD, priceChild);
		values.put(PRICE_INFANT, priceInfant);
		values.put(PRICE_VALUE, priceValue);
		values.put(CURRENCY, currency);
		values.put(FLIGHT_ID, flight_id);

		db.insert(TABLE_ORDER, null, values);

		db.close();
	}

	/**
	 * The WHERE fixes go_type, so the ORDER BY reduces to id DESC and the most recently inserted
	 * leg comes first. Index 0 (id) is not copied into the maps.
	 */
	public List<Map<String, String>> GetAllOrder(String goType) {

		List<Map<String, String>> groupData = new ArrayList<Map<String, String>>();

		String selectQuery = "SELECT  * FROM " + TABLE_ORDER + " WHERE 1 AND " + GO_TYPE + " = " + goType
				+ " ORDER BY " + GO_TYPE + " ASC, " + ID + " DESC";

		Cursor cursor;
		SQLiteDatabase db = this.getReadableDatabase();
		cursor = db.rawQuery(selectQuery, null);

		if (cursor.moveToFirst()) {
			do {
				HashMap<String, String> curGroupMap = new HashMap<String, String>();

				curGroupMap.put(GO_TYPE, cursor.getString(1)); // GET GO_TYPE
				curGroupMap.put(AIRLINE_NAME, cursor.getString(2)); // GET AIRLINE NAME
				curGroupMap.put(AIRLINE_LOGO, cursor.getString(3)); // GET AIRLINE LOGO
				curGroupMap.put(DEPARTURE_CODE, cursor.getString(4)); // GET DEPARTURE CODE
				curGroupMap.put(DEPARTURE_DATE, cursor.getString(5)); // GET DEPARTURE DATE
				curGroupMap.put(DEPARTURE_TIME, cursor.getString(6)); // GET DEPARTURE TIME
				curGroupMap.put(ARRIVAL_CODE, cursor.getString(7)); // GET ARRIVAL CODE
				curGroupMap.put(ARRIVAL_TIME, cursor.getString(8)); // GET ARRIVAL TIME
				curGroupMap.put(DURATION, cursor.getString(9)); // GET DURATION
				curGroupMap.put(TRANSIT, cursor.getString(10)); // GET TRANSIT
				curGroupMap.put(FLIGHT_NUMBER, cursor.getString(11)); // GET FLIGHT NUMBER
				curGroupMap.put(ADULT, cursor.getString(12)); // GET ADULT COUNT
				curGroupMap.put(CHILD, cursor.getString(13)); // GET CHILD COUNT
				curGroupMap.put(INFANT, cursor.getString(14)); // GET INFANT COUNT
				curGroupMap.put(PRICE_ADULT, cursor.getString(15)); // GET PRICE
																	// ADULT
				curGroupMap.put(PRICE_CHILD, cursor.getString(16)); // GET PRICE
																	// CHILD
				curGroupMap.put(PRICE_INFANT, cursor.getString(17)); // GET PRICE
																		// INFANT
				curGroupMap.put(PRICE_VALUE, cursor.getString(18)); // GET PRICE
																	// VALUE
				curGroupMap.put(CURRENCY, cursor.getString(19)); // GET CURRENCY
				curGroupMap.put(FLIGHT_ID, cursor.getString(20)); // GET FLIGHT_ID

				groupData.add(curGroupMap);
			} while (cursor.moveToNext());
		}

		cursor.close();
		db.close();

		return groupData;
	}

	// TABLE AIRPORT
	// --------------------------------------------------------------------------------------------------------------------

	public void DeleteAllAirport() {
		SQLiteDatabase db = this.getWritableDatabase();

		db.delete(TABLE_AIRPORT, null, null);
		db.close();
	}

	/**
	 * Adds one airport row; the id numbers itself, and a null airport name is rejected by the NOT
	 * NULL rule.
	 */
	public void InsertReport(String airport_name, String airport_code, String location_name, String country_id) {
		SQLiteDatabase db = this.getWritableDatabase();

		ContentValues values = new ContentValues();

		values.put(AIRPORT_NAME, airport_name);
		values.put(AIRPORT_CODE, airport_code);
		values.put(LOCATION_NAME, location_name);
		values.put(COUNTRY_ID, country_id);

		db.insert(TABLE_AIRPORT, null, values);
		db.close();

	}

	// GET ALL AIRPORT
	public List<Map<String, String>> GetAllAirport() {
		List<Map<String, String>> groupData = new ArrayList<Map<String, String>>();

		String selectQuery = "SELECT  * FROM " + TABLE_AIRPORT + " WHERE 1 order by " + AIRPORT_NAME + " ASC";
		Cursor cursor;
		SQLiteDatabase db = this.getReadableDatabase();
		cursor = db.rawQuery(selectQuery, null);

		if (cursor.moveToFirst()) {
			do {
				HashMap<String, String> curGroupMap = new HashMap<String, String>();

				// Airport Information
				curGroupMap.put(AIRPORT_NAME, cursor.getString(1));

				curGroupMap.put(AIRPORT_CODE, cursor.getString(2));

				curGroupMap.put(LOCATION_NAME, cursor.getString(3));

				curGroupMap.put(COUNTRY_ID, cursor.getString(4));

				groupData.add(curGroupMap);
			} while (cursor.moveToNext());
		}

		cursor.close();
		db.close();

		return groupData;
	}

	// GET ALL AIRPORT BY KEYWORDS
	public List<Map<String, String>> GetAllAirportByKeywords(String keywords) {
		List<Map<String, String>> groupData = new ArrayList<Map<String, String>>();

		String selectQuery = "SELECT  * FROM " + TABLE_AIRPORT + " WHERE 1 AND (" + AIRPORT_NAME + " LIKE ? OR "
				+ AIRPORT_CODE + " LIKE ? OR " + LOCATION_NAME + " LIKE ?) order by " + AIRPORT_CODE + " ASC";
		String pattern = "%" + keywords + "%";

		Cursor cursor;
		SQLiteDatabase db = this.getReadableDatabase();
		cursor = db.rawQuery(selectQuery, new String[] { pattern, pattern, pattern });

		if (cursor.moveToFirst()) {
			do {
				HashMap<String, String> curGroupMap = new HashMap<String, String>();

				// Airport Information
				curGroupMap.put(AIRPORT_NAME, cursor.getString(1));

				curGroupMap.put(AIRPORT_CODE, cursor.getString(2));

				curGroupMap.put(LOCATION_NAME, cursor.getString(3));

				curGroupMap.put(COUNTRY_ID, cursor.getString(4));

				groupData.add(curGroupMap);
			} while (cursor.moveToNext());
		}

		cursor.close();
		db.close();

		return groupData;
	}

	/**
	 * Exact match on the code through a bound parameter, with LIMIT 1; a null code is turned into
	 * the text "null" by String.valueOf, and an empty list means the code is unknown.
	 */
	public List<Map<String, String>> GetAllAirportByCode(String code) {
		List<Map<String, String>> groupData = new ArrayList<Map<String, String>>();

		String selectQuery = "SELECT  * FROM " + TABLE_AIRPORT + " WHERE 1 AND " + AIRPORT_CODE + " = ? LIMIT 1 ";

		Cursor cursor;
		SQLiteDatabase db = this.getReadableDatabase();
		cursor = db.rawQuery(selectQuery, new String[] { String.valueOf(code) });

		if (cursor.moveToFirst()) {
			do {
				HashMap<String, String> curGroupMap = new HashMap<String, String>();

				// Airport Information
				curGroupMap.put(AIRPORT_NAME, cursor.getString(1));

				curGroupMap.put(AIRPORT_CODE, cursor.getString(2));

				curGroupMap.put(LOCATION_NAME, cursor.getString(3));

				curGroupMap.put(COUNTRY_ID, cursor.getString(4));

				groupData.add(curGroupMap);
			} while (cursor.moveToNext());
		}

		cursor.close();
		db.close();

		return groupData;
	}

	// TABLE FLIGHT
	// --------------------------------------------------------------------------------------------------------------------

	public void DeleteAllFlight() {
		SQLiteDatabase db = this.getWritableDatabase();
		db.delete(TABLE_FLIGHT, null, null);
		db.close();
	}

	/**
	 * type is spliced unquoted; rows of other types stay.
	 */
	public void DeleteAllFlight(String type) {
		SQLiteDatabase db = this.getWritableDatabase();
		db.delete(TABLE_FLIGHT, TYPE + "=" + type, null);
		db.close();
	}

	/**
	 * Appends one flight result. The DECIMAL price columns and DOUBLE timestamps turn numeric text
	 * into numbers, which is what lets the sort and the range filters work.
	 */
	public void InsertFlight(String flight_id, String airline_name, String flight_number, String timestamp,
			String price_value, String price_adult, String price_child, String price_infant, String is_promo,
			String simple_departure_time, String timestamp_departure_time, String simple_arrival_time,
			String timestamp_arrival_time, String stop, String long_via, String fullvia, String need_beggage,
			String duration, String image, String departure_city, String arrival_city, String type) {
		SQLiteDatabase db = this.getWritableDatabase();

		ContentValues values = new ContentValues();
		values.put(FLIGHT_ID, flight_id);
		values.put(AIRLINE_NAME, airline_name);
		values.put(FLIGHT_NUMBER, flight_number);
		values.put(TIMESTAMP, timestamp);
		values.put(PRICE_VALUE, price_value);
		values.put(PRICE_ADULT, price_adult);
		values.put(PRICE_CHILD, price_child);
		values.put(PRICE_INFANT, price_infant);
		values.put(IS_PROMO, is_promo);
		values.put(SIMPLE_DEPARTURE_TIME, simple_departure_time);
		values.put(TIMESTAMP_DEPARTURE_TIME, timestamp_departure_time);
		values.put(SIMPLE_ARRIVAL_TIME, simple_arrival_time);
		values.put(TIMESTAMP_ARRIVAL_TIME, timestamp_arrival_time);
		values.put(STOP, stop);
		values.put(LONG_VIA, long_via);
		values.put(FULL_VIA, fullvia);
		values.put(NEED_BAGGAGE, need_beggage);
		values.put(DURATION, duration);
		values.put(IMAGE, image);
		values.put(DEPARTURE_CITY, departure_city);
		values.put(ARRIVAL_CITY, arrival_city);
		values.put(TYPE, type);

		db.insert(TABLE_FLIGHT, null, values);

		db.close();
	}

	/**
	 * Returns one type's flights sorted by total price ascending, compared numerically because of
	 * the DECIMAL column.
	 */
	public List<Map<String, String>> GetAllFlight(String type) {

		List<Map<String, String>> groupData = new ArrayList<Map<String, String>>();

		String selectQuery = "SELECT  * FROM " + TABLE_FLIGHT + " WHERE 1 AND " + TYPE + " = " + type
				+ " ORDER BY " + PRICE_VALUE + " ASC ";

		Cursor cursor;
		SQLiteDatabase db = this.getReadableDatabase();
		cursor = db.rawQuery(selectQuery, null);

		if (cursor.moveToFirst()) {
			do {
				HashMap<String, String> curGroupMap = new HashMap<String, String>();

				curGroupMap.put(FLIGHT_ID, cursor.getString(0)); // GET FLIGHT_ID
				curGroupMap.put(AIRLINE_NAME, cursor.getString(1)); // GET AIRLINE NAME
				curGroupMap.put(FLIGHT_NUMBER, cursor.getString(2)); // GET FLIGHT NUMBER
				curGroupMap.put(TIMESTAMP, cursor.getString(3)); // GET TIMESTAMP
				curGroupMap.put(PRICE_VALUE, cursor.getString(4)); // GET PRICE VALUE
				curGroupMap.put(PRICE_ADULT, cursor.getString(5)); // GET PRICE ADULT
				curGroupMap.put(PRICE_CHILD, cursor.getString(6)); // GET PRICE CHILD
				curGroupMap.put(PRICE_INFANT, cursor.getString(7)); // GET PRICE INFANT
				curGroupMap.put(IS_PROMO, cursor.getString(8)); // GET IS PROMO
				curGroupMap.put(SIMPLE_DEPARTURE_TIME, cursor.getString(9)); // GET SIMPLE DEPARTURE TIME
				curGroupMap.put(TIMESTAMP_DEPARTURE_TIME, cursor.getString(10)); // GET TIMESTAMP DEPARTURE TIME
				curGroupMap.put(SIMPLE_ARRIVAL_TIME, cursor.getString(11)); // GET SIMPLE ARRIVAL TIME
				curGroupMap.put(TIMESTAMP_ARRIVAL_TIME, cursor.getString(12)); // GET TIMESTAMP ARRIVAL TIME
				curGroupMap.put(STOP, cursor.getString(13)); // GET STOP
				curGroupMap.put(LONG_VIA, cursor.getString(14)); // GET LONG VIA
				curGroupMap.put(FULL_VIA, cursor.getString(15)); // GET FULL VIA
				curGroupMap.put(NEED_BAGGAGE, cursor.getString(16)); // GET NEED BAGGAGE
				curGroupMap.put(DURATION, cursor.getString(17)); // GET DURATION
				curGroupMap.put(IMAGE, cursor.getString(18)); // GET IMAGE
				curGroupMap.put(DEPARTURE_CITY, cursor.getString(19)); // GET
																		// DEPARTURE_CITY
				curGroupMap.put(ARRIVAL_CITY, cursor.getString(20)); // GET
																		// ARRIVAL_CITY
				curGroupMap.put(TYPE, cursor.getString(21)); // GET TYPE FLIGHT

				groupData.add(curGroupMap);
			} while (cursor.moveToNext());
		}

		cursor.close();
		db.close();

		return groupData;
	}

	// GET MIN MAX FLIGHT
	public List<Map<String, String>> GetMinMaxFlight(String type) {

		List<Map<String, String>> groupData = new ArrayList<Map<String, String>>();

		String selectQuery = "SELECT  MIN(" + PRICE_VALUE + ")," + "MAX(" + PRICE_VALUE + ") FROM " + TABLE_FLIGHT
				+ " WHERE 1 AND " + TYPE + " = " + type;

		Cursor cursor;
		SQLiteDatabase db = this.getReadableDatabase();
		cursor = db.rawQuery(selectQuery, null);

		if (cursor.moveToFirst()) {
			do {
				HashMap<String, String> curGroupMap = new HashMap<String, String>();
				curGroupMap.put(MAX_PRICE, cursor.getString(1)); // GET MAX PRICE
				curGroupMap.put(MIN_PRICE, cursor.getString(0)); // GET MIN PRICE

				groupData.add(curGroupMap);
			} while (cursor.moveToNext());
		}

		cursor.close();
		db.close();

		return groupData;
	}

	// GET AIRLINE LIST
	public List<Map<String, String>> GetAirlineList(String type) {
		List<Map<String, String>> groupData = new ArrayList<Map<String, String>>();

		String selectQuery = "SELECT " + AIRLINE_NAME + " FROM " + TABLE_FLIGHT + " WHERE 1 AND " + TYPE + " = " + type
				+ " GROUP BY " + AIRLINE_NAME + " ORDER BY " + AIRLINE_NAME + " ASC";
		Cursor cursor;
		SQLiteDatabase db = this.getReadableDatabase();
		cursor = db.rawQuery(selectQuery, null);

		if (cursor.moveToFirst()) {
			do {
				HashMap<String, String> curGroupMap = new HashMap<String, String>();
				curGroupMap.put(AIRLINE_NAME, cursor.getString(0)); // GET AIRLINES NAME

				groupData.add(curGroupMap);
			} while (cursor.moveToNext());
		}

		cursor.close();
		db.close();

		return groupData;
	}

	// TABLE FLIGHT by filter
	public List<Map<String, String>> GetAllFlightByFilter(String minPrice, String maxPrice, long minTime, long maxTime,
			ArrayList<String> arrAirlineResult, String sort, String flightType, String type) {

		// Builds the airline clause: ["A", "B"] becomes " AND airlines_name IN ('A','B'". SQLite
		// treats an empty IN () as false, so an empty list returns no flights.
		String airline = " AND " + AIRLINE_NAME + " IN (";

		for (int i = 0; i < arrAirlineResult.size(); i++) {
			airline += "'" + arrAirlineResult.get(i) + "',";
		}

		// Strips the single trailing comma left by the loop before the closing bracket is added.
		airline = airline.replaceAll(",$", "");
		airline += ")";

		String conditionFlightType = "";
		// flightType "1" keeps direct flights and "2" keeps flights with stops, comparing the
		// lower-cased stop text; any other value adds no condition. With "2", a NULL stop fails
		// both != tests and is excluded.
		if (flightType.equals("1")) {
			conditionFlightType = " AND (lower(" + STOP + ") = 'direct'" + " OR lower(" + STOP + ") = 'langsung' )";
		} else if (flightType.equals("2")) {
			conditionFlightType = " AND lower(" + STOP + ") != 'direct'" + " AND lower(" + STOP + ") != 'langsung'";
		}

		List<Map<String, String>> groupData = new ArrayList<Map<String, String>>();

		String selectQuery = "SELECT  * FROM " + TABLE_FLIGHT + " WHERE 1 AND " + TYPE + " = " + type + " AND "
				+ PRICE_VALUE + " BETWEEN " + minPrice + " AND " + maxPrice + " AND " + TIMESTAMP_DEPARTURE_TIME
				+ " BETWEEN " + minTime + " AND " + maxTime + airline + conditionFlightType + " ORDER BY " + PRICE_VALUE
				+ " " + sort;

		Cursor cursor;
		SQLiteDatabase db = this.getReadableDatabase();
		cursor = db.rawQuery(selectQuery, null);

		if (cursor.moveToFirst()) {
			do {
				HashMap<String, String> curGroupMap = new HashMap<String, String>();

				curGroupMap.put(FLIGHT_ID, cursor.getString(0)); // GET FLIGHT_ID
				curGroupMap.put(AIRLINE_NAME, cursor.getString(1)); // GET AIRLINE NAME
				curGroupMap.put(FLIGHT_NUMBER, cursor.getString(2)); // GET FLIGHT NUMBER
				curGroupMap.put(TIMESTAMP, cursor.getString(3)); // GET TIMESTAMP
				curGroupMap.put(PRICE_VALUE, cursor.getString(4)); // GET PRICE VALUE
				curGroupMap.put(PRICE_ADULT, cursor.getString(5)); // GET PRICE ADULT
				curGroupMap.put(PRICE_CHILD, cursor.getString(6)); // GET PRICE CHILD
				curGroupMap.put(PRICE_INFANT, cursor.getString(7)); // GET PRICE INFANT
				curGroupMap.put(IS_PROMO, cursor.getString(8)); // GET IS PROMO
				curGroupMap.put(SIMPLE_DEPARTURE_TIME, cursor.getString(9)); // GET SIMPLE DEPARTURE TIME
				curGroupMap.put(TIMESTAMP_DEPARTURE_TIME, cursor.getString(10)); // GET TIMESTAMP DEPARTURE TIME
				curGroupMap.put(SIMPLE_ARRIVAL_TIME, cursor.getString(11)); // GET SIMPLE ARRIVAL TIME
				curGroupMap.put(TIMESTAMP_ARRIVAL_TIME, cursor.getString(12)); // GET TIMESTAMP ARRIVAL TIME
				curGroupMap.put(STOP, cursor.getString(13)); // GET STOP
				curGroupMap.put(LONG_VIA, cursor.getString(14)); // GET LONG VIA
				curGroupMap.put(FULL_VIA, cursor.getString(15)); // GET FULL VIA
				curGroupMap.put(NEED_BAGGAGE, cursor.getString(16)); // GET NEED BAGGAGE
				curGroupMap.put(DURATION, cursor.getString(17)); // GET DURATION
				curGroupMap.put(IMAGE, cursor.getString(18)); // GET IMAGE
				curGroupMap.put(DEPARTURE_CITY, cursor.getString(19)); // GET
																		// DEPARTURE_CITY
				curGroupMap.put(ARRIVAL_CITY, cursor.getString(20)); // GET
																		// ARRIVAL_CITY
				curGroupMap.put(TYPE, cursor.getString(21)); // GET TYPE FLIGHT

				groupData.add(curGroupMap);
			} while (cursor.moveToNext());
		}

		cursor.close();
		db.close();

		return groupData;
	}

	// TABLE FLIGHT NEARBY
	// --------------------------------------------------------------------------------------------------------------------

	public void DeleteAllFlightNearby() {
		SQLiteDatabase db = this.getWritableDatabase();
		db.delete(TABLE_FLIGHT_NEARBY, null, null);
		db.close();
	}

	public void DeleteAllFlightNearby(String type) {
		SQLiteDatabase db = this.getWritableDatabase();
		db.delete(TABLE_FLIGHT_NEARBY, TYPE + "=" + type, null);
		db.close();
	}

	/**
	 * Stores one date with its price for one type.
	 */
	public void InsertFlightNearby(String date, String price, String type) {
		SQLiteDatabase db = this.getWritableDatabase();

		ContentValues values = new ContentValues();
		values.put(DATE, date);
		values.put(PRICE, price);
		values.put(TYPE, type);

		db.insert(TABLE_FLIGHT_NEARBY, null, values);

		db.close();
	}

	/**
	 * Leaves price out, so the row holds NULL there and the map from GetAllFlightNearby carries a
	 * null price for that date.
	 */
	public void InsertFlightNearby(String date, String type) {
		SQLiteDatabase db = this.getWritableDatabase();

		ContentValues values = new ContentValues();
		values.put(DATE, date);
		values.put(TYPE, type);

		db.insert(TABLE_FLIGHT_NEARBY, null, values);

		db.close();
	}

	/**
	 * No ORDER BY is given, so the order of the date and price maps is whatever SQLite returns,
	 * not a guaranteed date order.
	 */
	public List<Map<String, String>> GetAllFlightNearby(String type) {

		List<Map<String, String>> groupData = new ArrayList<Map<String, String>>();

		String selectQuery = "SELECT  * FROM " + TABLE_FLIGHT_NEARBY + " WHERE 1 AND " + TYPE + " = " + type;

		Cursor cursor;
		SQLiteDatabase db = this.getReadableDatabase();
		cursor = db.rawQuery(selectQuery, null);

		if (cursor.moveToFirst()) {
			do {
				HashMap<String, String> curGroupMap = new HashMap<String, String>();

				curGroupMap.put(DATE, cursor.getString(1)); // GET DATE
				curGroupMap.put(PRICE, cursor.getString(2)); // GET PRICE

				groupData.add(curGroupMap);
			} while (cursor.moveToNext());
		}

		cursor.close();
		db.close();

		return groupData;
	}

}
