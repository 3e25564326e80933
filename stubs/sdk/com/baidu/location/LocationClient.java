// Stand-in for the Baidu location SDK class com.baidu.location.LocationClient (no registry serves the SDK);
// only the members the app calls. Instead of Baidu's positioning it reports the last known location that
// Android's LocationManager holds.
package com.baidu.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * While started, reads the last known location of the GPS (when the option opens GPS) and network
 * providers on the main thread right after start() and then every scan span, and passes the newest one to
 * the registered listeners. Nothing is reported while LocationManager holds no location. The address
 * comes from android.location.Geocoder (null when it has none); the coordinates are not converted to
 * the option's coordinate type.
 */
public class LocationClient {
	private final Context context;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final List<BDLocationListener> listeners = new CopyOnWriteArrayList<BDLocationListener>();
	private volatile LocationClientOption option = new LocationClientOption();
	private volatile boolean started = false;
	/** Last geocoded position and its address, so an unchanged position is not looked up again. */
	private double geoLat = Double.NaN, geoLng = Double.NaN;
	private String geoAddr;

	private final Runnable scan = new Runnable() {
		@Override
		public void run() {
			if (!started) {
				return;
			}
			report();
			int span = option.getScanSpan();
			if (span >= 1000) {
				handler.postDelayed(this, span);
			}
		}
	};

	public LocationClient(Context context) {
		Context app = context.getApplicationContext();
		this.context = app != null ? app : context;
	}

	/** Adds a listener; one already registered is not added twice. */
	public void registerLocationListener(BDLocationListener listener) {
		if (listener != null && !listeners.contains(listener)) {
			listeners.add(listener);
		}
	}

	/** Takes effect from the next scan. */
	public void setLocOption(LocationClientOption option) {
		if (option != null) {
			this.option = option;
		}
	}

	/** Starts scanning; the first check runs on the main thread as soon as it is free. */
	public void start() {
		if (started) {
			return;
		}
		started = true;
		handler.post(scan);
	}

	/** Stops scanning; nothing more is reported until start() again. */
	public void stop() {
		started = false;
		handler.removeCallbacks(scan);
	}

	public boolean isStarted() {
		return started;
	}

	private void report() {
		Location fix = lastKnownLocation();
		// Baidu's client still calls its listeners with a fix that marks the failure. Here, when
		// no location is held, the listeners get no call at all.
		if (fix == null || listeners.isEmpty()) {
			return;
		}
		BDLocation location = new BDLocation();
		location.set(fix.getLatitude(), fix.getLongitude(), fix.hasBearing() ? fix.getBearing() : -1,
				fix.hasAccuracy() ? fix.getAccuracy() : 0, address(fix.getLatitude(), fix.getLongitude()));
		for (BDLocationListener listener : listeners) {
			listener.onReceiveLocation(location);
		}
	}

	/** Newest of the providers' last known locations (the more accurate one when equally new), or null. */
	private Location lastKnownLocation() {
		LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		if (manager == null) {
			return null;
		}
		String[] providers = option.isOpenGps()
				? new String[] { LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER }
				: new String[] { LocationManager.NETWORK_PROVIDER };
		Location best = null;
		for (String provider : providers) {
			Location fix;
			try {
				fix = manager.getLastKnownLocation(provider);
			} catch (SecurityException e) {
				fix = null; // 未授予定位权限
			} catch (IllegalArgumentException e) {
				fix = null; // 设备没有该定位源
			}
			if (fix == null) {
				continue;
			}
			if (best == null || fix.getTime() > best.getTime()
					|| (fix.getTime() == best.getTime() && fix.hasAccuracy()
							&& (!best.hasAccuracy() || fix.getAccuracy() < best.getAccuracy()))) {
				best = fix;
			}
		}
		return best;
	}

	/** Address of the position from Geocoder, or null when there is none. */
	private String address(double lat, double lng) {
		if (lat == geoLat && lng == geoLng) {
			return geoAddr;
		}
		String text = null;
		try {
			if (Geocoder.isPresent()) {
				List<Address> found = new Geocoder(context, Locale.getDefault()).getFromLocation(lat, lng, 1);
				if (found != null && !found.isEmpty()) {
					text = addressText(found.get(0));
				}
			}
		} catch (Exception e) {
			// 地址解析失败：地址未知
			return null;
		}
		geoLat = lat;
		geoLng = lng;
		geoAddr = text;
		return text;
	}

	private static String addressText(Address address) {
		if (address.getMaxAddressLineIndex() >= 0) {
			String line = address.getAddressLine(0);
			if (line != null && line.trim().length() > 0) {
				return line;
			}
		}
		StringBuilder text = new StringBuilder();
		String[] parts = { address.getCountryName(), address.getAdminArea(), address.getLocality(),
				address.getSubLocality(), address.getThoroughfare(), address.getSubThoroughfare() };
		for (String part : parts) {
			if (part != null) {
				text.append(part);
			}
		}
		return text.length() > 0 ? text.toString() : null;
	}
}
