// Replacement for the android-bestlocation library (not in a registry): takes real updates from
// LocationManager's GPS and network providers and hands each fix on with its type and whether it
// is fresh (younger than that type's maximum update timespan). When a type that is in use has sent
// no fresh fix within its timespan, the listener hears of it once.
package at.theengine.android.bestlocation;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

public class BestLocationProvider {

	public enum LocationType {
		GPS, CELL, UNKNOWN
	}

	private final LocationManager mLocationManager;
	private final boolean mUseGPSLocation;
	private final boolean mUseCellLocation;
	private final long mMaxGPSLocationUpdateTimespan;
	private final long mMaxCellLocationUpdateTimespan;
	private final long mMinTime;
	private final float mMinDistance;
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private BestLocationListener mListener;
	private LocationListener mLocationListener;

	public BestLocationProvider(final Context context, final boolean useGPSLocation, final boolean useCellLocation,
			final long maxGPSLocationUpdateTimespan, final long maxCellLocationUpdateTimespan, final long minTime,
			final float minDistance) {
		mLocationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		mUseGPSLocation = useGPSLocation;
		mUseCellLocation = useCellLocation;
		mMaxGPSLocationUpdateTimespan = maxGPSLocationUpdateTimespan;
		mMaxCellLocationUpdateTimespan = maxCellLocationUpdateTimespan;
		mMinTime = minTime;
		mMinDistance = minDistance;
	}

	public void startLocationUpdatesWithListener(final BestLocationListener listener) {
		stopLocationUpdates();
		mListener = listener;
		mLocationListener = new LocationListener() {
			@Override
			public void onLocationChanged(final Location location) {
				LocationType type = typeOf(location.getProvider());
				boolean isFresh = System.currentTimeMillis() - location.getTime() < timespanOf(type);
				if (isFresh) {
					watchTimeout(type);
				}
				mListener.onLocationUpdate(location, type, isFresh);
			}

			@Override
			public void onStatusChanged(final String provider, final int status, final Bundle extras) {
				mListener.onStatusChanged(provider, status, extras);
			}

			@Override
			public void onProviderEnabled(final String provider) {
				mListener.onProviderEnabled(provider);
			}

			@Override
			public void onProviderDisabled(final String provider) {
				mListener.onProviderDisabled(provider);
			}
		};
		if (mUseGPSLocation) {
			mLocationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, mMinTime, mMinDistance,
					mLocationListener, Looper.getMainLooper());
			watchTimeout(LocationType.GPS);
		}
		if (mUseCellLocation) {
			mLocationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, mMinTime, mMinDistance,
					mLocationListener, Looper.getMainLooper());
			watchTimeout(LocationType.CELL);
		}
	}

	public void stopLocationUpdates() {
		mHandler.removeCallbacksAndMessages(null);
		if (mLocationListener != null) {
			mLocationManager.removeUpdates(mLocationListener);
			mLocationListener = null;
		}
	}

	private void watchTimeout(final LocationType type) {
		mHandler.removeCallbacksAndMessages(type);
		mHandler.postAtTime(new Runnable() {
			@Override
			public void run() {
				mListener.onLocationUpdateTimeoutExceeded(type);
			}
		}, type, android.os.SystemClock.uptimeMillis() + timespanOf(type));
	}

	private long timespanOf(final LocationType type) {
		return type == LocationType.GPS ? mMaxGPSLocationUpdateTimespan : mMaxCellLocationUpdateTimespan;
	}

	private static LocationType typeOf(final String provider) {
		if (LocationManager.GPS_PROVIDER.equals(provider)) {
			return LocationType.GPS;
		}
		if (LocationManager.NETWORK_PROVIDER.equals(provider)) {
			return LocationType.CELL;
		}
		return LocationType.UNKNOWN;
	}
}
