/*
 * Runs the QR check screen end to end against a local StandInServer: the guards that must pass
 * before scanning, the scan through the Scanner helper, the report the server receives, and what a
 * successful check leaves in the preferences for ClearQR, CheckLocation and HomeActivity.
 * AsyncTask work is made to run inline, so the network call and its result dialog have finished
 * once a click returns and the looper has idled. Each test starts from the state setUp builds: one
 * known user, network time on, both providers enabled and a stored location fix.
 */
package ccm.sys.workplace;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.location.LocationManager;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.client.android.CaptureActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

import stubserver.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class QrcodeActivityTest {

	private final Context app = RuntimeEnvironment.getApplication();
	private final SharedPreferences settings = app.getSharedPreferences("myprefrences", Context.MODE_PRIVATE);
	private final ShadowLocationManager location = shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE));
	private StandInServer tracker;
	private QrcodeActivity qr;

	@Before
	public void setUp() throws Exception {
		// The server knows only this user and password, which match the user and pass stored
		// below.
		tracker = new StandInServer().addUser("somchai", "Pass42").start();
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		// Network-supplied time must be on, or the check stops before the scan.
		Settings.System.putInt(app.getContentResolver(), Settings.System.AUTO_TIME, 1);
		location.setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
		location.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		// These fix values are sent in the report unchanged.
		settings.edit().putString("user", "somchai").putString("pass", "Pass42").putString("nlat", "13.7563")
				.putString("nlon", "100.5018").putString("nalt", "12.0").putString("nspeed", "0.0")
				.putString("nbear", "90.0").putString("dateUTC", "20261212").putString("timeUTC", "010203").commit();
		// Built after the preferences are written so the screen starts with them.
		qr = Robolectric.buildActivity(QrcodeActivity.class).setup().get();
	}

	@After
	public void tearDown() {
		tracker.stop();
		// Puts back the normal AsyncTask executor so the inline one does not carry into other
		// tests.
		ShadowPausedAsyncTask.reset();
	}

	/**
	 * Reads the message of the newest alert dialog, which is where each outcome of a check is
	 * shown.
	 */
	private static String latestMessage() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
	}

	private static void clickLatest(final int button) {
		ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
		ShadowLooper.idleMainLooper();
	}

	/** Status "ปกติ", button 3, the camera dialog's OK, the scan, and the confirm dialog's OK. */
	private void checkIn(final String code) throws Exception {
		qr.check1.performClick();
		qr.btnQr.performClick();
		clickLatest(DialogInterface.BUTTON_POSITIVE);
		Scanner.scan(qr, code, BarcodeFormat.QR_CODE);
		clickLatest(DialogInterface.BUTTON_POSITIVE);
	}

	@Test
	public void successfulCheckReachesTheTrackerAndHome() throws Exception {
		// Setup already started CheckLocation; clearing that start leaves only the services
		// launched by the check itself.
		shadowOf(qr).clearStartedServices();
		checkIn("GATE-7 B2");

		// The preference fields map to report fields: nlat to latitude, nlon to longitude, nalt to
		// altitude, nspeed to speed, nbear to heading, dateUTC to date and timeUTC to time.
		assertEquals(1, tracker.reports.size());
		Map<String, String> report = tracker.reports.get(0);
		assertEquals("13.7563", report.get("latitude"));
		assertEquals("100.5018", report.get("longitude"));
		assertEquals("12.0", report.get("altitude"));
		assertEquals("0.0", report.get("speed"));
		assertEquals("90.0", report.get("heading"));
		assertEquals("20261212", report.get("date"));
		assertEquals("010203", report.get("time"));
		assertEquals("somchai", report.get("username"));
		// The stored password is not sent as stored; this is the pw value the server receives for
		// it.
		assertEquals("75HHZk", report.get("pw"));
		// Text1 is the scanned text prefixed with QR-, and Text2 the chosen status.
		assertEquals("QR-GATE-7 B2", report.get("Text1"));
		assertEquals("ปกติ", report.get("Text2"));

		assertEquals("Qr-Code", latestMessage());
		// A success sets checkqr to 4, stamps timeqr with the local time of the check (checked to
		// be within a minute of now) and copies nlat and nlon to latitude and longitude.
		assertEquals("4", settings.getString("checkqr", ""));
		String time = settings.getString("timeqr", "");
		assertTrue(Math.abs(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(time).getTime()
				- new Date().getTime()) < 60000);
		assertEquals("13.7563", settings.getString("latitude", ""));
		assertEquals("100.5018", settings.getString("longitude", ""));
		// ClearQR is started first, then CheckLocation is started again.
		assertEquals(ClearQR.class.getName(), shadowOf(qr).getNextStartedService().getComponent().getClassName());
		assertEquals(CheckLocation.class.getName(), shadowOf(qr).getNextStartedService().getComponent().getClassName());

		// A fresh HomeActivity shows the check from these preferences.
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		assertEquals(View.VISIBLE, home.lMap.getVisibility());
		assertEquals("QR - GATE-7 B2\nรายละเอียด - ปกติ\n" + time, home.txt4.getText().toString());
		assertEquals(13.7563, home.mMarker.getPosition().latitude, 0);
		assertEquals(100.5018, home.mMarker.getPosition().longitude, 0);
	}

	@Test
	public void wrongPasswordStoresNoCheck() throws Exception {
		// One character off from the server's password, so the server rejects the check.
		settings.edit().putString("pass", "Pass43").commit();
		checkIn("GATE-7");

		assertEquals("Username หรือ Password ไม่ถูกต้อง", latestMessage());
		assertTrue(tracker.reports.isEmpty());
		// A rejected check leaves checkqr unset.
		assertEquals("", settings.getString("checkqr", ""));
	}

	@Test
	public void noServerShowsDisconnected() throws Exception {
		// With the server down the request fails and no check is stored.
		tracker.stop();
		checkIn("GATE-7");

		assertEquals("Error Server Disconnected.", latestMessage());
		assertEquals("", settings.getString("checkqr", ""));
	}

	@Test
	public void eachCheckBeforeTheScanStopsTheFlow() {
		// The guards run in this order on each press, and each step below clears one failure to
		// reach the next: network location off, GPS off, no status chosen, the other-reason box
		// with an empty reason, network time off, a checkqr that forbids the check, and a blank
		// password.
		location.setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
		qr.btnQr.performClick();
		assertEquals("โปรดตั้งค่าเปิดระบบบอกตำแหน่ง", latestMessage());

		location.setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
		location.setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		qr.btnQr.performClick();
		assertEquals("โปรดตั้งค่าเปิดระบบบอกตำแหน่ง GPS", latestMessage());

		location.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		qr.btnQr.performClick();
		assertEquals("กรุณาเลือกสถานะ", ShadowToast.getTextOfLatestToast());

		qr.findViewById(R.id.checkBox2).performClick();
		qr.btnQr.performClick();
		assertEquals("กรุณาระบุเหตุผลอื่น ๆ", ShadowToast.getTextOfLatestToast());

		qr.edt1.setText("ประชุมนอกสถานที่");
		Settings.System.putInt(app.getContentResolver(), Settings.System.AUTO_TIME, 0);
		qr.btnQr.performClick();
		// The reason text is filled by now, so only the network-time guard is left to fail.
		assertEquals("ใช้เวลาที่เครือข่ายให้มา", latestMessage());

		Settings.System.putInt(app.getContentResolver(), Settings.System.AUTO_TIME, 1);
		location.setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
		location.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		settings.edit().putString("checkqr", "5").commit();
		qr.btnQr.performClick();
		// checkqr 5 makes the screen refuse this check.
		assertEquals("คุณไม่สามารถเลือก 'เข้างาน' ได้", latestMessage());

		// A password of one space counts as missing: the message appears only after the camera
		// dialog's OK, and checkqr is then set to 0.
		settings.edit().putString("checkqr", "").putString("pass", " ").commit();
		qr.btnQr.performClick();
		clickLatest(DialogInterface.BUTTON_POSITIVE);
		assertEquals("กรุณาระบุ Username และ Password", latestMessage());
		assertEquals("0", settings.getString("checkqr", ""));

		settings.edit().putString("pass", "Pass42").commit();
		qr.btnQr.performClick();
		clickLatest(DialogInterface.BUTTON_POSITIVE);
		// With every guard passed, the typed reason is stored as strde and the scanner is started
		// for a result.
		assertEquals("ประชุมนอกสถานที่", settings.getString("strde", ""));
		assertEquals(CaptureActivity.class.getName(),
				shadowOf(qr).getNextStartedActivityForResult().intent.getComponent().getClassName());
	}
}
