// Stand-in for the Baidu location SDK's client, backed by the device: start() reports to every
// registered listener, before it returns, Android's last known location (providers gps, network,
// passive, the first that has one), or Double.MIN_VALUE (4.9E-324) for both coordinates when
// there is none or the app may not read it.
package com.baidu.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {
	private final Context context;
	private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();

	public LocationClient(Context context) {
		this.context = context;
	}

	public void registerLocationListener(BDLocationListener listener) {
		listeners.add(listener);
	}

	public void start() {
		LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		Location last = null;
		for (String provider : new String[] { LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER,
				LocationManager.PASSIVE_PROVIDER }) {
			try {
				last = last != null ? last : manager.getLastKnownLocation(provider);
			} catch (SecurityException e) {
				// no permission: no fix
			}
		}
		BDLocation fix = last == null ? new BDLocation(Double.MIN_VALUE, Double.MIN_VALUE)
				: new BDLocation(last.getLongitude(), last.getLatitude());
		for (BDLocationListener listener : new ArrayList<BDLocationListener>(listeners)) {
			listener.onReceiveLocation(fix);
		}
	}

	/** Nothing runs between fixes, so there is nothing to stop. */
	public void stop() {
	}

	/** Offline fixes are not kept apart from the device's; answers 0. */
	public int requestOfflineLocation() {
		return 0;
	}
}
