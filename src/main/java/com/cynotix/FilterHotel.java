/*
 * Lets the user choose a hotel filter and returns it to the screen that started this one as an
 * activity result. The minPrice and maxPrice extras set the price range bounds; they seed both a
 * RangeSeekBar and the result fields. The star range is fixed at 1 to 5. Slider listeners and
 * three radio listeners update shared result fields as the user acts, and OK packs those fields
 * into the result intent with RESULT_OK; close, cancel and the back key return RESULT_CANCELED
 * with no data.
 */
package com.cynotix;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Locale;

public class FilterHotel extends AppControllerFragment {
    LinearLayout priceLyt;
    TextView priceMinTxt, priceMaxTxt;
    LinearLayout starLyt;
    TextView starMinTxt, starMaxTxt;
    RadioButton promoRdo, noPromoRdo, allRdo;
    Button okButton, cancelButton;
    LinearLayout closeLyt;

    Intent ThisIntent;
    Bundle b;
    /**
     * Bounds for the price slider; each stays 0 when its matching extra is missing.
     */
    double minPrice = 0;
    double maxPrice = 0;
    int minStar = 1;
    int maxStar = 5;
    /**
     * Values returned on OK. They start equal to the bounds and change only when a slider listener
     * fires, so an untouched slider returns its full range.
     */
    double minPriceResult, maxPriceResult;
    int minStarResult = 1;
    int maxStarResult = 5;
    DecimalFormat formatter;
    SimpleDateFormat format, outputFormat;
    DateFormat df;
    DecimalFormatSymbols symbols;
    /**
     * Promo choice, sent back as a string: "1" when promoRdo is checked, "0" for noPromoRdo, and
     * "-1" for allRdo, which is also the default.
     */
    String promo = "-1";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.filter_hotel);
        beforeFilter(this);

        String lan = UserFunctions.GetLanguage();
        ThisIntent = activity.getIntent();
        b = ThisIntent.getExtras();
        if (b == null){
            b = new Bundle();
        }
        if(ThisIntent.hasExtra("minPrice")) {
            // The extras are read as strings and parsed, so a non-numeric value makes parseDouble
            // throw here.
            minPrice = minPriceResult = Double.parseDouble(b.getString("minPrice"));
        }
        if(ThisIntent.hasExtra("maxPrice")) {
            maxPrice = maxPriceResult = Double.parseDouble(b.getString("maxPrice"));
        }

        priceLyt = (LinearLayout) activity.findViewById(R.id.priceLyt);
        priceMinTxt = (TextView) activity.findViewById(R.id.priceMinTxt);
        priceMaxTxt = (TextView) activity.findViewById(R.id.priceMaxTxt);
        starLyt = (LinearLayout) activity.findViewById(R.id.starLyt);
        starMinTxt = (TextView) activity.findViewById(R.id.starMinTxt);
        starMaxTxt = (TextView) activity.findViewById(R.id.starMaxTxt);
        promoRdo = (RadioButton) activity.findViewById(R.id.promoRdo);
        noPromoRdo = (RadioButton) activity.findViewById(R.id.noPromoRdo);
        allRdo = (RadioButton) activity.findViewById(R.id.allRdo);
        closeLyt = (LinearLayout) activity.findViewById(R.id.closeLyt);
        okButton = (Button) activity.findViewById(R.id.okButton);
        cancelButton = (Button) activity.findViewById(R.id.cancelButton);

        // With language "en", prices keep up to two decimals; otherwise they round to whole
        // numbers. Once the space separator below is set, 1234.567 shows as "1 234.57" or as "1
        // 235".
        NumberFormat nf = NumberFormat.getInstance(Locale.US);
        if(lan.equals("en")) {
            nf.setMaximumFractionDigits(2);
        }else {
            nf.setMaximumFractionDigits(0);
        }

        formatter = (DecimalFormat) nf;
        // The symbols come back as a copy, so they must be set on the formatter again for the
        // space separator to take effect.
        symbols = formatter.getDecimalFormatSymbols();
        symbols.setGroupingSeparator(' ');
        formatter.setDecimalFormatSymbols(symbols);

        // filter price
        priceMinTxt.setText(formatter.format(minPrice));
        priceMaxTxt.setText(formatter.format(maxPrice));
        // The slider is created in code with the bounds from the extras and then appended to
        // priceLyt.
        RangeSeekBar<Double> seekBar = new RangeSeekBar<Double>(minPrice, maxPrice, context);
        seekBar.setOnRangeSeekBarChangeListener(new RangeSeekBar.OnRangeSeekBarChangeListener<Double>() {
            @Override
            public void onRangeSeekBarValuesChanged(RangeSeekBar<?> bar, Double minValue, Double maxValue) {
                // Raw slider values are stored and only the labels go through the formatter, so
                // display rounding never changes what is returned.
                minPriceResult = minValue;
                maxPriceResult = maxValue;
                priceMinTxt.setText(formatter.format(minValue));
                priceMaxTxt.setText(formatter.format(maxValue));
            }
        });
        priceLyt.addView(seekBar);

        // filter star
        starMinTxt.setText("1");
        starMaxTxt.setText("5");
        RangeSeekBar<Integer> seekBarStar = new RangeSeekBar<Integer>(Integer.valueOf(minStar), Integer.valueOf(maxStar), context);
        seekBarStar.setOnRangeSeekBarChangeListener(new RangeSeekBar.OnRangeSeekBarChangeListener<Integer>() {
            @Override
            public void onRangeSeekBarValuesChanged(RangeSeekBar<?> bar, Integer minValue, Integer maxValue) {
                minStarResult = minValue;
                maxStarResult = maxValue;
                starMinTxt.setText(String.valueOf(minValue));
                starMaxTxt.setText(String.valueOf(maxValue));
            }
        });
        starLyt.addView(seekBarStar);

        // promo
        promoRdo.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Each listener clears the other two buttons and sets promo only when its own
                // button becomes checked. The uncheck events this causes arrive with isChecked
                // false and leave promo alone, so the last checked button decides the value.
                if(isChecked){
                    noPromoRdo.setChecked(false);
                    allRdo.setChecked(false);
                    promo = "1";
                }
            }
        });
        noPromoRdo.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked){
                    promoRdo.setChecked(false);
                    allRdo.setChecked(false);
                    promo = "0";
                }
            }
        });
        allRdo.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked){
                    promoRdo.setChecked(false);
                    noPromoRdo.setChecked(false);
                    promo = "-1";
                }
            }
        });

        // button
        closeLyt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Close, cancel and the back key all end the same way, with RESULT_CANCELED and no
                // intent, so the caller receives no filter values.
                setResult(Activity.RESULT_CANCELED, null);
                finish();
                // The slide-down animation is set right after finish(), so the screen leaves
                // downward.
                overridePendingTransition(R.anim.slide_out_down_half, R.anim.slide_out_down);
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(Activity.RESULT_CANCELED, null);
                finish();
                overridePendingTransition(R.anim.slide_out_down_half, R.anim.slide_out_down);
            }
        });
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent returnIntent = new Intent();
                Bundle bundle = new Bundle();
                // The keys differ from the incoming extras: prices go back as doubles under
                // minPriceResult and maxPriceResult, not as strings under minPrice and maxPrice.
                bundle.putDouble("minPriceResult", minPriceResult);
                bundle.putDouble("maxPriceResult", maxPriceResult);
                bundle.putInt("minStarResult", minStarResult);
                bundle.putInt("maxStarResult", maxStarResult);
                bundle.putString("promo", promo);
                returnIntent.putExtras(bundle);
                setResult(Activity.RESULT_OK, returnIntent);
                finish();
                overridePendingTransition(R.anim.slide_out_down_half, R.anim.slide_out_down);
            }
        });
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Only key-down events act; the back key cancels the same way as the close button, and
        // every event still reaches super.
        if ((event.getAction() == KeyEvent.ACTION_DOWN)) {
            switch (event.getKeyCode()) {
                case KeyEvent.KEYCODE_MENU:
                    break;
                case KeyEvent.KEYCODE_BACK:
                    setResult(Activity.RESULT_CANCELED, null);
                    finish();
                    overridePendingTransition(R.anim.slide_out_down_half, R.anim.slide_out_down);
                    break;
            }
        }
        return super.dispatchKeyEvent(event);
    }
}
