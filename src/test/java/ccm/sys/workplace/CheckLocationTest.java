/*
 * Drives the CheckLocation service through simulated GPS and network fixes and checks that each
 * fix is written to the shared preferences and shown on the QR screen. The service is built from
 * the start intent that QrcodeActivity sends on setup, so the screen and the service run together
 * in one test. Idling the main looper lets each queued location callback run before the assertions
 * that follow it. The default time zone is switched for the test and put back afterwards.
 */
package ccm.sys.workplace;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowLooper;

import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class CheckLocationTest {

	private final Context app = RuntimeEnvironment.getApplication();
	private final SharedPreferences settings = app.getSharedPreferences("myprefrences", Context.MODE_PRIVATE);
	private final ShadowLocationManager locationManager = shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE));
	/**
	 * Saved at construction so restoreZone can undo the zone change; the default zone is JVM-wide
	 * and would otherwise carry into later tests.
	 */
	private final TimeZone zone = TimeZone.getDefault();

	@After
	public void restoreZone() {
		TimeZone.setDefault(zone);
	}

	/**
	 * Builds a fix with fixed altitude, speed and bearing, so the nalt, nspeed and nbear values
	 * asserted below are the string forms of 15, 1.5 and 45 as floats.
	 */
	private static Location fix(final String provider, final double lat, final double lon, final long time) {
		Location location = new Location(provider);
		location.setLatitude(lat);
		location.setLongitude(lon);
		location.setAltitude(15);
		location.setSpeed(1.5f);
		location.setBearing(45);
		location.setTime(time);
		return location;
	}

	@Test
	public void fixesReachThePreferencesAndTheQrScreen() {
		// A zone west of UTC makes the local calendar date differ from the UTC one for the first
		// fix, so dateUTC and timeUTC show that the service formats the fix time in UTC rather
		// than in the default zone.
		TimeZone.setDefault(TimeZone.getTimeZone("America/Los_Angeles"));
		// Both providers are enabled before the screen is built; the service is then created from
		// the intent the screen started.
		locationManager.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		locationManager.setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
		QrcodeActivity qr = Robolectric.buildActivity(QrcodeActivity.class).setup().get();
		ServiceController<CheckLocation> service = Robolectric
				.buildService(CheckLocation.class, shadowOf(qr).getNextStartedService()).create();

		// 2026-12-11 00:05:09 GMT, still the 10th in Los Angeles
		locationManager.simulateLocation(fix(LocationManager.GPS_PROVIDER, 13.7563, 100.5018, 1796947509000L));
		// Runs the queued location callback before the stored values are read.
		ShadowLooper.idleMainLooper();
		assertEquals("13.7563", settings.getString("nlat", ""));
		assertEquals("100.5018", settings.getString("nlon", ""));
		assertEquals("15.0", settings.getString("nalt", ""));
		assertEquals("1.5", settings.getString("nspeed", ""));
		assertEquals("45.0", settings.getString("nbear", ""));
		assertEquals("gps", settings.getString("npro", ""));
		assertEquals("20261211", settings.getString("dateUTC", ""));
		assertEquals("000509", settings.getString("timeUTC", ""));
		// A GPS fix labels the status as GPS, shows only the GPS icon and moves the marker to the
		// fix.
		assertEquals("Location : GPS", qr.txtStatus.getText().toString());
		assertEquals(View.VISIBLE, qr.imgGps.getVisibility());
		assertEquals(View.INVISIBLE, qr.imgNetwork.getVisibility());
		assertEquals(13.7563, qr.mMarker.getPosition().latitude, 0);

		locationManager.simulateLocation(fix(LocationManager.NETWORK_PROVIDER, 13.8, 100.6, 1796990400000L));
		ShadowLooper.idleMainLooper();
		assertEquals("network", settings.getString("npro", ""));
		// This fix is 42,891,000 ms after the first: 11 h 54 min 51 s added to 00:05:09 gives
		// 12:00:00 UTC.
		assertEquals("120000", settings.getString("timeUTC", ""));
		// A network fix switches the label to Cell ID and swaps which icon is visible.
		assertEquals("Location : Cell ID", qr.txtStatus.getText().toString());
		assertEquals(View.VISIBLE, qr.imgNetwork.getVisibility());
		assertEquals(View.INVISIBLE, qr.imgGps.getVisibility());
		assertEquals(100.6, qr.mMarker.getPosition().longitude, 0);

		// A phone that cannot give the map still shows where the fix came from.
		qr.mMap = null;
		Location later = fix(LocationManager.GPS_PROVIDER, 13.7, 100.4, 1796990460000L);
		later.setElapsedRealtimeNanos(TimeUnit.SECONDS.toNanos(2));
		locationManager.simulateLocation(later);
		ShadowLooper.idleMainLooper();
		// With no map the status label still follows the provider of the fix.
		assertEquals("Location : GPS", qr.txtStatus.getText().toString());

		// Destroying the service must unregister every location listener it added.
		service.destroy();
		assertTrue(locationManager.getLocationUpdateListeners().isEmpty());
	}
}
