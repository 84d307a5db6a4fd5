/*
 * Stand-in for the map vendor's location SDK (LocationClient), which can't be had here.
 * Positioning is the device's: this hands on to Android's LocationManager (GPS), giving the last
 * known fix on requestLocation and, once started, the device's updates at the scan span, each to
 * the registered listeners as a BDLocation.
 */
package com.baidu.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {
	private LocationManager locationManager;
	private LocationClientOption option = new LocationClientOption();
	private List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();

	private LocationListener updates = new LocationListener() {
		@Override
		public void onLocationChanged(Location location) {
			deliver(location);
		}
	};

	public LocationClient(Context context) {
		locationManager = (LocationManager) context
				.getSystemService(Context.LOCATION_SERVICE);
	}

	public void setLocOption(LocationClientOption option) {
		this.option = option;
	}

	public void registerLocationListener(BDLocationListener listener) {
		listeners.add(listener);
	}

	/** Chooses the vendor's map coordinates; no effect here. */
	public void setForBaiduMap(boolean forBaiduMap) {
	}

	public void start() {
		locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER,
				option.scanSpan, 0, updates);
	}

	public void requestLocation() {
		Location last = locationManager
				.getLastKnownLocation(LocationManager.GPS_PROVIDER);
		if (last != null) {
			deliver(last);
		}
	}

	private void deliver(Location location) {
		for (BDLocationListener listener : listeners) {
			listener.onReceiveLocation(new BDLocation(location));
		}
	}
}
