/*
 * Stand-in for com.viewpagerindicator.TabPageIndicator (Jake Wharton's ViewPagerIndicator 2.x,
 * as patched by the app's authors with changeFont/changeFontFace). The served apklib does not
 * compile against SDK 35 and lacks the two font setters, so this small working copy is compiled
 * with the main code. Only the members DetailHotel and DetailEvent call are here.
 *
 * A horizontal row of tab titles, one per page, taken from the pager adapter's getPageTitle.
 * Tapping a tab selects its page; paging the ViewPager moves the selected tab. The listener given
 * to setOnPageChangeListener is told of the pager's page changes, as in the original.
 */
package com.viewpagerindicator;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class TabPageIndicator extends HorizontalScrollView implements ViewPager.OnPageChangeListener {

	private final LinearLayout tabLayout;
	private ViewPager viewPager;
	private ViewPager.OnPageChangeListener listener;
	private int selectedTabIndex;
	private Typeface fontDefault;
	private Typeface fontActive;

	public TabPageIndicator(Context context) {
		this(context, null);
	}

	public TabPageIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		setHorizontalScrollBarEnabled(false);
		tabLayout = new LinearLayout(context);
		tabLayout.setOrientation(LinearLayout.HORIZONTAL);
		addView(tabLayout, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
	}

	/** Binds to the pager: one tab per page, and follows the pager's page changes. */
	public void setViewPager(ViewPager view) {
		if (viewPager == view) {
			return;
		}
		if (viewPager != null) {
			viewPager.setOnPageChangeListener(null);
		}
		if (view.getAdapter() == null) {
			throw new IllegalStateException("ViewPager does not have adapter instance.");
		}
		viewPager = view;
		view.setOnPageChangeListener(this);
		notifyDataSetChanged();
	}

	/** Rebuilds the tabs from the adapter's page titles. */
	public void notifyDataSetChanged() {
		tabLayout.removeAllViews();
		PagerAdapter adapter = viewPager.getAdapter();
		int count = adapter.getCount();
		for (int i = 0; i < count; i++) {
			CharSequence title = adapter.getPageTitle(i);
			final int index = i;
			TextView tab = new TextView(getContext());
			tab.setText(title == null ? "" : title);
			tab.setGravity(Gravity.CENTER);
			tab.setPadding(24, 12, 24, 12);
			tab.setFocusable(true);
			tab.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					int old = viewPager.getCurrentItem();
					viewPager.setCurrentItem(index);
					if (old == index) {
						// The pager fires nothing when the page stays; keep the tab state right.
						setCurrentItem(index);
					}
				}
			});
			tabLayout.addView(tab, new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
		}
		if (selectedTabIndex > count - 1) {
			selectedTabIndex = Math.max(0, count - 1);
		}
		setCurrentItem(selectedTabIndex);
		requestLayout();
	}

	/** Selects the page and its tab. */
	public void setCurrentItem(int item) {
		if (viewPager == null) {
			throw new IllegalStateException("ViewPager has not been bound.");
		}
		selectedTabIndex = item;
		viewPager.setCurrentItem(item);
		int count = tabLayout.getChildCount();
		for (int i = 0; i < count; i++) {
			View child = tabLayout.getChildAt(i);
			boolean selected = (i == item);
			child.setSelected(selected);
			if (selected) {
				final View tab = child;
				post(new Runnable() {
					@Override
					public void run() {
						smoothScrollTo(tab.getLeft() - (getWidth() - tab.getWidth()) / 2, 0);
					}
				});
			}
		}
		applyFonts();
	}

	/** The index of the selected tab. */
	public int getCurrentItem() {
		return selectedTabIndex;
	}

	/** The listener told of the pager's page changes (the indicator itself listens to the pager). */
	public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
		this.listener = listener;
	}

	/** Patched member: all tabs in font_default, the selected one in font_active. */
	public void changeFont(Typeface fontDefault, Typeface fontActive) {
		this.fontDefault = fontDefault;
		this.fontActive = fontActive;
		applyFonts();
	}

	/** Patched member: the tab at position in font_active, every other tab in font_default. */
	public void changeFontFace(int position, Typeface fontDefault, Typeface fontActive) {
		this.fontDefault = fontDefault;
		this.fontActive = fontActive;
		int count = tabLayout.getChildCount();
		for (int i = 0; i < count; i++) {
			TextView tab = (TextView) tabLayout.getChildAt(i);
			tab.setTypeface(i == position ? fontActive : fontDefault);
		}
	}

	private void applyFonts() {
		if (fontDefault == null && fontActive == null) {
			return;
		}
		changeFontFace(selectedTabIndex, fontDefault, fontActive);
	}

	/** The tab title views, left to right (one per page). */
	public TextView getTabView(int index) {
		return (TextView) tabLayout.getChildAt(index);
	}

	public int getTabCount() {
		return tabLayout.getChildCount();
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		if (listener != null) {
			listener.onPageScrollStateChanged(state);
		}
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		if (listener != null) {
			listener.onPageScrolled(position, positionOffset, positionOffsetPixels);
		}
	}

	@Override
	public void onPageSelected(int position) {
		setCurrentItem(position);
		if (listener != null) {
			listener.onPageSelected(position);
		}
	}
}
