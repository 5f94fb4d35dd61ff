/*
 * Stand-in for the AMap location SDK's com.amap.api.location.LocationManagerProxy (not served by any Maven
 * registry): hands on the fixes of Android's own LocationManager (GPS and network providers) as AMapLocation,
 * on the main looper. A request first delivers the newest last known fix, if there is one.
 */
package com.amap.api.location;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

public class LocationManagerProxy {

	private static final String[] PROVIDERS = { LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER };

	private final LocationManager mLocationManager;
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private final Map<AMapLocationListener, List<LocationListener>> mListeners = new HashMap<AMapLocationListener, List<LocationListener>>();

	private LocationManagerProxy(Context context) {
		mLocationManager = (LocationManager) context.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
	}

	public static LocationManagerProxy getInstance(Context context) {
		return new LocationManagerProxy(context);
	}

	/** provider为"lbs"(混合定位)等, 这里都从GPS和网络两个来源取位置 */
	public void requestLocationUpdates(String provider, long minTime, float minDistance, final AMapLocationListener listener) {
		removeUpdates(listener);
		List<LocationListener> registered = new ArrayList<LocationListener>();
		mListeners.put(listener, registered);

		Location last = null;
		for (String p : PROVIDERS) {
			Location l = null;
			try {
				l = mLocationManager.getLastKnownLocation(p);
			} catch (RuntimeException e) {
				// 没有这个来源或没有权限
			}
			if (l != null && (last == null || l.getTime() > last.getTime())) {
				last = l;
			}
		}
		if (last != null) {
			final AMapLocation fix = new AMapLocation(last);
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					if (mListeners.containsKey(listener)) {
						listener.onLocationChanged(fix);
					}
				}
			});
		}

		for (String p : PROVIDERS) {
			LocationListener relay = new LocationListener() {
				@Override
				public void onLocationChanged(Location location) {
					if (mListeners.containsKey(listener)) {
						// Each fix from Android's GPS or network provider is wrapped as it is.
						// City code and district therefore come only from whatever extras that fix
						// carries, whereas the AMap SDK fills them in from its own location
						// service.
						listener.onLocationChanged(new AMapLocation(location));
					}
				}
			};
			try {
				mLocationManager.requestLocationUpdates(p, minTime, minDistance, relay, Looper.getMainLooper());
				registered.add(relay);
			} catch (RuntimeException e) {
				// 没有这个来源或没有权限
			}
		}
	}

	public void removeUpdates(AMapLocationListener listener) {
		List<LocationListener> registered = mListeners.remove(listener);
		if (registered != null) {
			for (LocationListener relay : registered) {
				mLocationManager.removeUpdates(relay);
			}
		}
	}

	/** 释放全部监听 (SDK原有的拼写) */
	public void destory() {
		for (AMapLocationListener listener : new ArrayList<AMapLocationListener>(mListeners.keySet())) {
			removeUpdates(listener);
		}
	}
}
