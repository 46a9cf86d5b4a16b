// Stand-in for the outside location SDK's client (a device's position fix), written from this app's calls.
package com.baidu.location;

import java.util.ArrayList;
import java.util.List;

import android.content.Context;

public class LocationClient {
	private List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();

	public LocationClient(Context context) {
	}

	public void setAK(String key) {
	}

	public void registerLocationListener(BDLocationListener listener) {
		listeners.add(listener);
	}

	// Reports one fix at once; the city comes from the system property baidu.location.city.
	public void start() {
		// The real client delivers fixes later, from its service.
		String city = System.getProperty("baidu.location.city", "沈阳市");
		for (BDLocationListener l : new ArrayList<BDLocationListener>(listeners))
			l.onReceiveLocation(new BDLocation(city));
	}
}
