/*
 * Per-screen setup: beforeFilter keeps the activity, its application context, a UserFunctions
 * helper and a DatabaseHandler in public fields, then applyLanguageAndFont applies the stored
 * language and styles tagged text. The font step looks up R.id.parentLayout in the current content
 * view, so it only has an effect when called after setContentView.
 */
package com.cynotix;

import addon.DatabaseHandler;
import addon.UserFunctions;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Locale;

public class AppController extends Activity{
	public Activity activity;
	public Context context;
	public UserFunctions UserFunctions;
	public DatabaseHandler db;
	static Typeface bahaus;

	public void beforeFilter(Activity act){
		activity = act;
		context = activity.getApplicationContext();
		UserFunctions = new UserFunctions(activity);
		db = new DatabaseHandler(activity);
		applyLanguageAndFont(activity, UserFunctions);
	}

	/** The language and Bauhaus font setup shared with AppControllerFragment. */
	static void applyLanguageAndFont(Activity activity, UserFunctions UserFunctions){
		// The stored language code becomes both the default Locale and the base context's resource
		// configuration, so resources loaded afterwards use that language.
		String lan = UserFunctions.GetLanguage();
		if(lan.equals("id")){
		}
		Locale locale = new Locale(lan);
		Locale.setDefault(locale);
		Configuration config = new Configuration();
		config.locale = locale;
		activity.getBaseContext().getResources().updateConfiguration(config, activity.getBaseContext().getResources().getDisplayMetrics());

		// Kept in a static field because getViewsByTag takes no typeface parameter and reads it
		// from there.
		bahaus = Typeface.createFromAsset(activity.getAssets(), "font/BAUHS93.TTF");
		if(activity.findViewById(R.id.parentLayout) != null){
			ViewGroup parentLayout = (ViewGroup) activity.findViewById(R.id.parentLayout);
			// applies the Bauhaus typeface to every view tagged "bahaus"
			getViewsByTag(parentLayout);
		}
	}

	/**
	 * Walks the tree depth-first, adding a nested group's tagged descendants before the group
	 * itself. Only views with a non-null tag are returned, and any view tagged "bahaus" must be a
	 * TextView to survive the cast.
	 */
	static ArrayList<View> getViewsByTag(ViewGroup root) {
		ArrayList<View> views = new ArrayList<View>();
		final int childCount = root.getChildCount();
		for (int i = 0; i < childCount; i++) {
			final View child = root.getChildAt(i);
			if (child instanceof ViewGroup) {
				views.addAll(getViewsByTag((ViewGroup) child));
			}

			final Object tagObj = child.getTag();
			if (tagObj != null) {
				if(tagObj.equals("bahaus")){
					TextView Child = (TextView) child;
					Child.setTypeface(bahaus);
				}
				views.add(child);
			}

		}
		return views;
	}
}
