/*
 * Runs as a started, unbound service that tracks the device location and reports each fix in two
 * ways. onCreate first calls initLocation to build the listener and provider, then starts updates.
 * Each fix is written to the shared preferences file as strings, along with the fix time as
 * separate UTC date and time strings. The provider and latitude/longitude are also broadcast to
 * receivers in this app's own package. onDestroy stops the updates.
 */
package ccm.sys.workplace;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.StrictMode;

import at.theengine.android.bestlocation.BestLocationListener;
import at.theengine.android.bestlocation.BestLocationProvider;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class CheckLocation extends Service {

	/**
	 * Same preferences file name that HomeActivity opens, so both classes read and write one
	 * store.
	 */
	private static final String PREFRENCES_NAME = "myprefrences";
	BestLocationProvider mBestLocationProvider;
	BestLocationListener mBestLocationListener;

	/**
	 * Action string on every fix broadcast; receivers must filter on it.
	 */
	static final String MY_ACTION = "MY_ACTION";

	@Override
	public IBinder onBind(final Intent arg0) {
		// Returning null means the service cannot be bound and runs only while started.
		return null;
	}

	@SuppressLint("NewApi")
	@Override
	public void onCreate() {
		super.onCreate();
		// Lifts StrictMode thread checks for the main thread on API levels above Gingerbread,
		// where ThreadPolicy is available.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD) {
			StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
			StrictMode.setThreadPolicy(policy);
		}
		// Must run before the next line: both fields are created in initLocation, and the provider
		// would otherwise still be null.
		initLocation();
		mBestLocationProvider.startLocationUpdatesWithListener(mBestLocationListener);
	}

	@Override
	public int onStartCommand(final Intent intent, final int flags, final int startId) {
		return super.onStartCommand(intent, flags, startId);
	}

	public void initLocation() {
		// Both fields are created on the first call only, since the provider check is nested
		// inside this one; later calls change nothing.
		if (mBestLocationListener == null) {
			mBestLocationListener = new BestLocationListener() {
				@Override
				public void onStatusChanged(final String provider, final int status, final Bundle extras) {
				}

				@Override
				public void onProviderEnabled(final String provider) {
				}

				@Override
				public void onProviderDisabled(final String provider) {

				}

				@Override
				public void onLocationUpdateTimeoutExceeded(final BestLocationProvider.LocationType type) {
				}

				@Override
				public void onLocationUpdate(final Location location, final BestLocationProvider.LocationType type,
						final boolean isFresh) {
					SharedPreferences settings = getSharedPreferences(PREFRENCES_NAME, MODE_PRIVATE);
					Date dategps = new Date(location.getTime());
					// Both formatters use GMT, so a fix time of 0 ms is stored as dateUTC
					// "19700101" and timeUTC "000000", whatever the phone's zone.
					SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd");
					SimpleDateFormat timeFormat = new SimpleDateFormat("HHmmss");
					dateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
					timeFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
					String dateUTC = dateFormat.format(dategps);
					String timeUTC = timeFormat.format(dategps);
					// The fix's keys go in one commit, so a reader never sees a new latitude next
					// to an old longitude.
					settings.edit().putString("nlat", location.getLatitude() + "")
							.putString("nlon", location.getLongitude() + "")
							.putString("nalt", location.getAltitude() + "")
							.putString("nspeed", location.getSpeed() + "")
							.putString("nbear", location.getBearing() + "")
							.putString("npro", location.getProvider() + "")
							.putString("dateUTC", dateUTC)
							.putString("timeUTC", timeUTC).commit();
					Intent intent = new Intent();
					intent.setAction(MY_ACTION);
					intent.setPackage(getPackageName());
					// Values travel as strings made by concatenating with "", so a latitude of
					// 13.75 arrives as "13.75".
					intent.putExtra("DATAPASSED", location.getProvider() + "");
					intent.putExtra("datalat", location.getLatitude() + "");
					intent.putExtra("datalon", location.getLongitude() + "");
					sendBroadcast(intent);
				}
			};

			if (mBestLocationProvider == null) {
				// BuildConfig.DEBUG picks the arguments: with it true they are 10000, 1000, 2 and
				// 0; with it false they would be 5000, 0, 0 and 0.
				mBestLocationProvider = new BestLocationProvider(this, BuildConfig.DEBUG, true,
						(BuildConfig.DEBUG ? 10 * 1000 : 5000), (BuildConfig.DEBUG ? 1 * 1000 : 0), (BuildConfig.DEBUG ? 2 : 0), 0);
			}
		}
	}

	@Override
	public void onDestroy() {
		// onCreate always created the provider, so it is non-null here.
		mBestLocationProvider.stopLocationUpdates();
		stopSelf();
		super.onDestroy();
	}

}
