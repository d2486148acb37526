package com.cynotix;

import addon.DatabaseHandler;
import addon.UserFunctions;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * Base of the screens that host support fragments: the same setup as AppController, plus the
 * dialog, date and name helpers the screens share.
 */
public class AppControllerFragment extends FragmentActivity{
	public Activity activity;
	public Context context;
	public UserFunctions UserFunctions;
	public DatabaseHandler db;
	Typeface RobotoBold;

	static final String[] monthLongIn = {"Januari", "Februari", "Maret", "April", "Mei", "Juni", "Juli", "Agustus", "September", "Oktober", "November", "Desember"};
	static final String[] monthIn = {"Jan", "Feb", "Mar", "Apr", "Mei", "Jun", "Jul", "Agu", "Sep", "Okt", "Nov", "Des"};
	static final String[] dayIn = {"Minggu", "Senin", "Selasa", "Rabu", "Kamis", "Jumat", "Sabtu"};

	public void beforeFilter(Activity act){
		activity = act;
		context = activity.getApplicationContext();
		UserFunctions = new UserFunctions(activity);
		db = new DatabaseHandler(activity);
		AppController.applyLanguageAndFont(activity, UserFunctions);
		RobotoBold = Typeface.createFromAsset(activity.getAssets(), "font/Roboto-Bold.ttf");
	}

	static ArrayList<View> getViewsByTag(ViewGroup root) {
		return AppController.getViewsByTag(root);
	}

	public void showAlertDialog(String title, String message, Boolean status) {
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(activity);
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

	/** Reformats a date from one pattern to another in the default locale; "" when it does not parse. */
	public String convertDate(String value, String inPattern, String outPattern){
		try{
			return new SimpleDateFormat(outPattern).format(new SimpleDateFormat(inPattern).parse(value));
		}catch(Exception e){
			return "";
		}
	}

	public int dpToPx(int dp){
		return Math.round(dp * getResources().getDisplayMetrics().density);
	}

	/** Whole days from one date to another, negative when the second is earlier. */
	public int getSignedDiffInDays(Date from, Date to){
		return (int) Math.round((to.getTime() - from.getTime()) / 86400000.0);
	}
}
