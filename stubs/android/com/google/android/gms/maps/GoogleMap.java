/*
 * Stand-in for com.google.android.gms.maps.GoogleMap (Google Play services maps, not served).
 * Keeps the markers, the camera and the open info window the code sets, and calls the code's
 * adapter and listeners as the real map does: the info window comes from the InfoWindowAdapter
 * (getInfoWindow, else getInfoContents in a frame, else the title); a tap on a marker opens its
 * window; a tap on the window calls OnInfoWindowClickListener; a camera that really moved is
 * reported to OnCameraChangeListener after the move, on the main thread. Its view is a plain
 * frame with one icon per marker, placed by a Mercator projection around the camera.
 */
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public final class GoogleMap implements Marker.Host {
	public interface OnCameraChangeListener {
		void onCameraChange(CameraPosition position);
	}

	public interface InfoWindowAdapter {
		View getInfoWindow(Marker marker);

		View getInfoContents(Marker marker);
	}

	public interface OnInfoWindowClickListener {
		void onInfoWindowClick(Marker marker);
	}

	private final List<Marker> markers = new ArrayList<Marker>();
	private final Handler handler = new Handler(Looper.getMainLooper());
	private CameraPosition camera = new CameraPosition(new LatLng(0, 0), 2);
	private boolean myLocationEnabled;
	private OnCameraChangeListener cameraChangeListener;
	private InfoWindowAdapter infoWindowAdapter;
	private OnInfoWindowClickListener infoWindowClickListener;
	private int nextId;
	private Marker shown;
	private View infoWindow;
	private MapView view;

	GoogleMap() {
	}

	public void setMyLocationEnabled(boolean enabled) {
		myLocationEnabled = enabled;
	}

	public void setOnCameraChangeListener(OnCameraChangeListener listener) {
		cameraChangeListener = listener;
	}

	public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
		infoWindowAdapter = adapter;
	}

	public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
		infoWindowClickListener = listener;
	}

	public void moveCamera(CameraUpdate update) {
		setCamera(update.apply(camera));
	}

	/** The animation ends at once; the change is reported as after a move. */
	public void animateCamera(CameraUpdate update) {
		setCamera(update.apply(camera));
	}

	public Marker addMarker(MarkerOptions options) {
		Marker marker = new Marker("m" + nextId++, options, this);
		markers.add(marker);
		render();
		return marker;
	}

	public void clear() {
		removeInfoWindow();
		markers.clear();
		render();
	}

	private void setCamera(final CameraPosition position) {
		if (position.equals(camera)) {
			return;
		}
		camera = position;
		render();
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (cameraChangeListener != null) {
					cameraChangeListener.onCameraChange(position);
				}
			}
		});
	}

	@Override
	public void showInfoWindow(final Marker marker) {
		if (!markers.contains(marker)) {
			return;
		}
		removeInfoWindow();
		View window = infoWindowAdapter == null ? null : infoWindowAdapter.getInfoWindow(marker);
		if (window == null) {
			View contents = infoWindowAdapter == null ? null : infoWindowAdapter.getInfoContents(marker);
			if (contents == null && view != null) {
				TextView title = new TextView(view.getContext());
				title.setText(marker.getTitle());
				title.setTextColor(Color.BLACK);
				contents = title;
			}
			if (contents != null && view != null) {
				FrameLayout frame = new FrameLayout(view.getContext());
				frame.setBackgroundColor(Color.WHITE);
				frame.setPadding(12, 12, 12, 12);
				frame.addView(contents);
				window = frame;
			} else {
				window = contents;
			}
		}
		if (window != null) {
			window.setClickable(true);
			window.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (infoWindowClickListener != null) {
						infoWindowClickListener.onInfoWindowClick(marker);
					}
				}
			});
		}
		infoWindow = window;
		shown = marker;
		render();
	}

	@Override
	public void hideInfoWindow(Marker marker) {
		if (shown == marker) {
			removeInfoWindow();
			render();
		}
	}

	@Override
	public boolean isInfoWindowShown(Marker marker) {
		return shown == marker;
	}

	private void removeInfoWindow() {
		if (infoWindow != null && infoWindow.getParent() instanceof FrameLayout) {
			((FrameLayout) infoWindow.getParent()).removeView(infoWindow);
		}
		infoWindow = null;
		shown = null;
	}

	View createView(Context context) {
		if (view != null && view.getParent() != null) {
			((FrameLayout) view.getParent()).removeView(view);
		}
		view = new MapView(context);
		render();
		return view;
	}

	/** Lays the marker icons and the open info window out on the map view. */
	private void render() {
		if (view == null) {
			return;
		}
		view.removeAllViews();
		int width = view.getWidth() > 0 ? view.getWidth() : 480;
		int height = view.getHeight() > 0 ? view.getHeight() : 800;
		double scale = 256 * Math.pow(2, camera.zoom);
		for (final Marker marker : markers) {
			ImageView icon = new ImageView(view.getContext());
			int resource = BitmapDescriptorFactory.resourceOf(marker.getIcon());
			if (resource != 0) {
				icon.setImageResource(resource);
			} else {
				icon.setBackgroundColor(Color.RED);
			}
			icon.setContentDescription(marker.getTitle());
			icon.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showInfoWindow(marker);
				}
			});
			int x = (int) Math.round(width / 2.0 + (x(marker.getPosition()) - x(camera.target)) * scale);
			int y = (int) Math.round(height / 2.0 + (y(marker.getPosition()) - y(camera.target)) * scale);
			FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(40, 40, Gravity.TOP | Gravity.LEFT);
			params.leftMargin = x - 20;
			params.topMargin = y - 40;
			view.addView(icon, params);
			if (marker == shown && infoWindow != null) {
				FrameLayout.LayoutParams windowParams = new FrameLayout.LayoutParams(
						FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.LEFT);
				windowParams.leftMargin = Math.max(0, x - width / 3);
				windowParams.topMargin = Math.max(0, y - 40 - height / 4);
				if (infoWindow.getParent() instanceof FrameLayout) {
					((FrameLayout) infoWindow.getParent()).removeView(infoWindow);
				}
				view.addView(infoWindow, windowParams);
			}
		}
	}

	private static double x(LatLng point) {
		return (point.longitude + 180) / 360;
	}

	private static double y(LatLng point) {
		double sin = Math.sin(Math.toRadians(Math.max(-85, Math.min(85, point.latitude))));
		return 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
	}

	private class MapView extends FrameLayout {
		MapView(Context context) {
			super(context);
			setBackgroundColor(Color.rgb(0xCF, 0xE8, 0xD0));
		}

		@Override
		protected void onSizeChanged(int w, int h, int oldw, int oldh) {
			super.onSizeChanged(w, h, oldw, oldh);
			post(new Runnable() {
				@Override
				public void run() {
					render();
				}
			});
		}
	}
}
