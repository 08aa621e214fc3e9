/*
 * Stand-in for the location SDK: answers each request (and, with a scan span, each span after
 * start) with the device's last known location from
 * Android's LocationManager (GPS, then network), or null when the device has none.
 */
package com.baidu.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {

	private final Context context;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private LocationClientOption option = new LocationClientOption();
	private boolean started;

	public LocationClient(Context context) {
		this.context = context;
	}

	public void setLocOption(LocationClientOption option) {
		this.option = option;
	}

	public void registerLocationListener(BDLocationListener listener) {
		listeners.add(listener);
	}

	public void start() {
		started = true;
		handler.post(scan);
	}

	public void stop() {
		started = false;
		handler.removeCallbacks(scan);
	}

	/** With a scan span of 1000 ms or more, a started client reports a fix every span. */
	private final Runnable scan = new Runnable() {
		@Override
		public void run() {
			if (started && option.scanSpan >= 1000) {
				requestLocation();
				handler.postDelayed(this, option.scanSpan);
			}
		}
	};

	public void requestLocation() {
		if (!started) {
			return;
		}
		final BDLocation fix = lastKnown();
		handler.post(new Runnable() {
			@Override
			public void run() {
				for (BDLocationListener listener : new ArrayList<BDLocationListener>(listeners)) {
					listener.onReceiveLocation(fix);
				}
			}
		});
	}

	private BDLocation lastKnown() {
		LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		Location location = null;
		try {
			location = manager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
			if (location == null) {
				location = manager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
			}
		} catch (SecurityException e) {
			return null;
		}
		if (location == null) {
			return null;
		}
		String address = option.needAddress
				? String.format(java.util.Locale.US, "%.5f, %.5f", location.getLatitude(), location.getLongitude())
				: null;
		return new BDLocation(location.getLatitude(), location.getLongitude(), address);
	}
}
