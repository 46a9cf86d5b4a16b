// Stand-in for the outside location SDK's geofence client, written from this app's calls.
package com.baidu.location;

import android.content.Context;

public class GeofenceClient {
	public GeofenceClient(Context context) {
	}
}
