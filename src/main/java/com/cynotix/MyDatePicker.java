/*
 * A date picker dialog whose closing is gated by dismiss. The dialog closes only once the negative
 * button, or a back press while cancelable, has set the cancel flag, or when the tracked year is
 * 1994 or earlier. The year is kept current from the constructor, from onDateChanged as the user
 * scrolls, and from the picker in onClick.
 */
package com.cynotix;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;

public class MyDatePicker extends DatePickerDialog {

    /**
     * Set by the negative button or by a back press; nothing resets it, so once true every later
     * dismiss closes the dialog.
     */
    private boolean cancel = false;
    private boolean isCancelable = true;
    public boolean canClose = true;
    private int year;

    public MyDatePicker(Context context, int theme, OnDateSetListener callBack, int year, int monthOfYear,
                        int dayOfMonth) {
        super(context, theme, callBack, year, monthOfYear, dayOfMonth);
        this.year = year;
    }

    public MyDatePicker(Context context, OnDateSetListener callBack, int year, int monthOfYear,
                        int dayOfMonth) {
        super(context, callBack, year, monthOfYear, dayOfMonth);
        this.year = year;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Replacing the negative button's listener sends it through dismiss with cancel already
        // set, so it closes whatever year is chosen.
        Button btn = getButton(DialogInterface.BUTTON_NEGATIVE);
        if (btn != null) {
            btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    cancel = true;
                    dismiss();
                }
            });
        }
    }

    @Override
    public void setCancelable(boolean flag) {
        isCancelable = flag;
        super.setCancelable(flag);
    }

    @Override
    public void onBackPressed() {
        // Back closes the dialog only while isCancelable is true, which setCancelable(false) turns off.
        cancel = isCancelable;
        super.onBackPressed();
    }

    private  boolean isOldEnough() {
        return year <= 1994;
    }


    /**
     * When canClose is false the base handling, including the date-set callback, is skipped.
     */
    public void onClick(DialogInterface dialog, int which) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            DatePicker dp = getDatePicker();
            year = dp.getYear();
        }
        Log.e("canClose", canClose +"");
        if (canClose){
            super.onClick(dialog, which);
        }

    }

    @Override
    public void onDateChanged(DatePicker view, int year, int month, int day) {
        this.year = year;
        super.onDateChanged(view, year, month, day);
    }

    @Override
    public void dismiss() {
        // With 2000 selected and no cancel, the call is ignored and the dialog stays open; with
        // 1990 it closes.
        if (cancel || isOldEnough()) {
            super.dismiss();
        }
    }
}
