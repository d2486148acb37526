/*
 * Draws a track with a highlighted span between two round thumbs and turns horizontal drags into a
 * numeric range. The selection is kept as two fractions in [0,1]. onTouchEvent picks the thumb
 * nearest the touch, trackTouch moves that thumb without letting it cross the other, and valueOf
 * maps each fraction back to the bounds' type for the listener. Drawing and touch handling both go
 * through toScreen and toNormalized, so they share the same padded width.
 */
package com.cynotix;

import java.math.BigDecimal;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

/**
 * A bar with two thumbs between an absolute minimum and maximum. Dragging a thumb reports the
 * selected range, in the type of the bounds, through the listener. With min == max both thumbs sit
 * on that one value.
 */
public class RangeSeekBar<T extends Number> extends View {
	public interface OnRangeSeekBarChangeListener<T> {
		void onRangeSeekBarValuesChanged(RangeSeekBar<?> bar, T minValue, T maxValue);
	}

	private final T absoluteMin, absoluteMax;
	/**
	 * The bounds as doubles, used for the linear mapping in valueOf.
	 */
	private final double absMin, absMax;
	/**
	 * Fractions of the track that start as the full range; trackTouch keeps normalizedMin <=
	 * normalizedMax.
	 */
	private double normalizedMin = 0d, normalizedMax = 1d;
	/**
	 * -1 means no drag is in progress, so MOVE and UP events leave the values unchanged.
	 */
	private int pressedThumb = -1; // 0 = min thumb, 1 = max thumb
	private OnRangeSeekBarChangeListener<T> listener;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final float density;

	public RangeSeekBar(T absoluteMinValue, T absoluteMaxValue, Context context) {
		super(context);
		absoluteMin = absoluteMinValue;
		absoluteMax = absoluteMaxValue;
		absMin = absoluteMinValue.doubleValue();
		absMax = absoluteMaxValue.doubleValue();
		density = context.getResources().getDisplayMetrics().density;
		setFocusable(true);
		setFocusableInTouchMode(true);
	}

	public void setOnRangeSeekBarChangeListener(OnRangeSeekBarChangeListener<T> listener) {
		this.listener = listener;
	}

	private float thumbRadius() {
		return 12 * density;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Takes the given width unless the mode is UNSPECIFIED, in which case it uses 200 dp. The
		// height is the thumb diameter plus 8 dp, which is 32 dp, unless an exact height is given.
		int width = MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.UNSPECIFIED
			? MeasureSpec.getSize(widthMeasureSpec) : (int) (200 * density);
		int height = (int) (thumbRadius() * 2 + 8 * density);
		if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY) {
			height = MeasureSpec.getSize(heightMeasureSpec);
		}
		setMeasuredDimension(width, height);
	}

	private float padding() {
		// Keeps the thumb radius plus 2 dp free at each end, so a thumb at 0 or 1 is drawn whole.
		return thumbRadius() + 2 * density;
	}

	private float toScreen(double normalized) {
		// With width 300 px at density 1 the padding is 14, so 0.5 maps to 14 + 0.5 * 272 = 150.
		return (float) (padding() + normalized * (getWidth() - 2 * padding()));
	}

	private double toNormalized(float x) {
		float width = getWidth() - 2 * padding();
		// A view not yet laid out, or narrower than both paddings together, maps every touch to 0
		// instead of dividing by zero or a negative width.
		if (width <= 0) {
			return 0d;
		}
		// Clamped so a drag past an end pins the thumb there: in the example above, x = 290 gives
		// 276 / 272, which becomes 1.
		return Math.min(1d, Math.max(0d, (x - padding()) / width));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float cy = getHeight() / 2f;
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(0xFFBDBDBD);
		// The whole track is drawn first, then the selected span over it, then the thumbs on top,
		// so later shapes cover earlier ones.
		canvas.drawRect(padding(), cy - 2 * density, getWidth() - padding(), cy + 2 * density, paint);
		float left = toScreen(normalizedMin), right = toScreen(normalizedMax);
		paint.setColor(0xFF1565C0);
		canvas.drawRect(left, cy - 2 * density, right, cy + 2 * density, paint);
		for (float x : new float[] { left, right }) {
			paint.setColor(0xFFFFFFFF);
			canvas.drawCircle(x, cy, thumbRadius(), paint);
			paint.setColor(0xFF1565C0);
			canvas.drawCircle(x, cy, thumbRadius() * 0.6f, paint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled()) {
			return false;
		}
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			float x = event.getX();
			// Measures the distance from the touch to each thumb's centre; the nearer thumb takes
			// the drag.
			float dMin = Math.abs(x - toScreen(normalizedMin)), dMax = Math.abs(x - toScreen(normalizedMax));
			// On a tie (thumbs together) the side of the touch decides which thumb moves.
			if (dMin < dMax || (dMin == dMax && x < toScreen(normalizedMin))) {
				pressedThumb = 0;
			} else {
				pressedThumb = 1;
			}
			setPressed(true);
			if (getParent() != null) {
				// Keeps a scrolling parent from taking over the horizontal drag.
				getParent().requestDisallowInterceptTouchEvent(true);
			}
			// The DOWN position already moves the chosen thumb, so a tap without a drag makes it
			// jump there.
			trackTouch(event);
			return true;
		case MotionEvent.ACTION_MOVE:
			if (pressedThumb >= 0) {
				trackTouch(event);
			}
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (pressedThumb >= 0) {
				trackTouch(event);
			}
			pressedThumb = -1;
			setPressed(false);
			return true;
		default:
			return super.onTouchEvent(event);
		}
	}

	private void trackTouch(MotionEvent event) {
		double value = toNormalized(event.getX());
		if (pressedThumb == 0) {
			// A min thumb dragged past the max thumb stops on it instead of the two thumbs
			// swapping roles.
			normalizedMin = Math.min(value, normalizedMax);
		} else {
			normalizedMax = Math.max(value, normalizedMin);
		}
		invalidate();
		if (listener != null) {
			// The listener is called on every DOWN, MOVE and UP of a drag, not only when the drag
			// ends.
			listener.onRangeSeekBarValuesChanged(this, valueOf(normalizedMin), valueOf(normalizedMax));
		}
	}

	/** The value at a normalized position, in the bounds' own number type. */
	@SuppressWarnings("unchecked")
	private T valueOf(double normalized) {
		// The ends return the bound objects themselves, so the extremes are exact. Equal bounds
		// always give the minimum, which avoids the mapping below.
		if (normalized <= 0d || absMax == absMin) {
			return absoluteMin;
		}
		if (normalized >= 1d) {
			return absoluteMax;
		}
		// Bounds 100 to 500 at 0.25 give 200.0. Long, Integer, Short and Byte round this value;
		// Float and BigDecimal keep the fraction; Double and any other type get a Double.
		double v = absMin + normalized * (absMax - absMin);
		Number n;
		if (absoluteMin instanceof Long) {
			n = Long.valueOf(Math.round(v));
		} else if (absoluteMin instanceof Integer) {
			n = Integer.valueOf((int) Math.round(v));
		} else if (absoluteMin instanceof Short) {
			n = Short.valueOf((short) Math.round(v));
		} else if (absoluteMin instanceof Byte) {
			n = Byte.valueOf((byte) Math.round(v));
		} else if (absoluteMin instanceof Float) {
			n = Float.valueOf((float) v);
		} else if (absoluteMin instanceof BigDecimal) {
			n = BigDecimal.valueOf(v);
		} else {
			n = Double.valueOf(v);
		}
		return (T) n;
	}
}
