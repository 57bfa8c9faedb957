/*
 * Exercises HomeActivity: the last-check panel built from the stored check values, the info and QR
 * buttons, and the admin-guarded settings dialog whose fields can be filled by scanning a code.
 * Preferences are written before the activity is built or resumed, because the panel is read from
 * them. Dialogs are driven through ShadowAlertDialog, and scans go through the Scanner helper,
 * which encodes a code into a frame and returns the capture result to the activity.
 */
package ccm.sys.workplace;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

	private final SharedPreferences settings = RuntimeEnvironment.getApplication()
			.getSharedPreferences("myprefrences", Context.MODE_PRIVATE);

	@Test
	public void showsTheLastCheckAndHidesItWhenCleared() {
		// A checkqr other than 0, here 4, shows the panel; txt4 joins qr, strde and timeqr on
		// three lines, and the marker sits at the latitude and longitude parsed from their
		// strings.
		settings.edit().putString("checkqr", "4").putString("qr", "GATE-7").putString("strde", "ปกติ")
				.putString("timeqr", "2026-12-12 08:01:02").putString("latitude", "13.75")
				.putString("longitude", "100.5").commit();
		ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup();
		HomeActivity home = controller.get();

		assertEquals("ระบบเข้างาน - ออกงาน", ((TextView) home.findViewById(R.id.txtHeading12)).getText().toString());
		assertEquals(View.VISIBLE, home.lMap.getVisibility());
		assertEquals("QR - GATE-7\nรายละเอียด - ปกติ\n2026-12-12 08:01:02", home.txt4.getText().toString());
		assertEquals(13.75, home.mMarker.getPosition().latitude, 0);
		assertEquals(100.5, home.mMarker.getPosition().longitude, 0);

		// A phone that cannot give the map still shows the panel.
		home.mMap = null;
		// Pausing and resuming re-reads the preferences, which is how each later change reaches
		// the panel.
		controller.pause().resume();
		assertEquals(View.VISIBLE, home.lMap.getVisibility());

		// A check sent before the phone's first location fix stored no position.
		settings.edit().putString("latitude", "").putString("longitude", "").commit();
		// Empty coordinates must not keep the panel text from being set.
		controller.pause().resume();
		assertEquals("QR - GATE-7\nรายละเอียด - ปกติ\n2026-12-12 08:01:02", home.txt4.getText().toString());

		settings.edit().putString("checkqr", "0").commit();
		// checkqr 0 hides the panel and clears its text.
		controller.pause().resume();
		assertEquals(View.INVISIBLE, home.lMap.getVisibility());
		assertEquals("", home.txt4.getText().toString());
	}

	@Test
	public void infoOpensTheVendorPage() {
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		// The info button opens a fixed page in the browser through ACTION_VIEW.
		home.btninfo.performClick();

		Intent browser = shadowOf(home).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals("http://www.workplace-vendor.example/apps/workplace.html", browser.getDataString());
	}

	@Test
	public void qrButtonOpensTheQrScreenAndItsHomeIconClosesIt() {
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		home.btnQr.performClick();

		Intent open = shadowOf(home).getNextStartedActivity();
		assertEquals(QrcodeActivity.class.getName(), open.getComponent().getClassName());
		QrcodeActivity qr = Robolectric.buildActivity(QrcodeActivity.class, open).setup().get();
		// The QR screen's home icon closes it by finishing.
		qr.btnhome.performClick();
		assertTrue(qr.isFinishing());
	}

	/**
	 * Idles the main looper so work posted by the click runs before the caller asserts.
	 */
	private static void clickOk() {
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
	}

	/**
	 * Opens the settings dialog, types the given admin password into its field and confirms; with
	 * the accepted password a second dialog holding the user and password fields becomes the
	 * latest one.
	 */
	private static HomeActivity openSettings(final String adminPassword) {
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		home.btnSetting.performClick();
		((EditText) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.et_admin)).setText(adminPassword);
		clickOk();
		return home;
	}

	@Test
	public void wrongAdminPasswordShowsTheRedToast() {
		openSettings("ccm");

		assertEquals("Password ไม่ถูกต้อง", ShadowToast.getTextOfLatestToast());
		// The toast's view must be a LinearLayout whose first child is the message, the layout the
		// app casts to set the red colour.
		TextView text = (TextView) ((LinearLayout) ShadowToast.getLatestToast().getView()).getChildAt(0);
		assertEquals(Color.RED, text.getCurrentTextColor());
	}

	@Test
	public void adminOpensTheSettingsAndAScanFillsAndSavesThem() throws Exception {
		settings.edit().putString("user", "old").putString("pass", "oldpw").commit();
		HomeActivity home = openSettings("ccmccm");
		// The settings fields start from the stored user and pass.
		assertEquals("old", home.username.getText().toString());
		assertEquals("oldpw", home.password.getText().toString());

		ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.btnScan).performClick();
		// A QR code of the form user/password is split at the slash into the two fields; OK then
		// saves them as user and pass.
		Scanner.scan(home, "name/secret", BarcodeFormat.QR_CODE);
		assertEquals("name", home.username.getText().toString());
		assertEquals("secret", home.password.getText().toString());

		clickOk();
		assertEquals("name", settings.getString("user", ""));
		assertEquals("secret", settings.getString("pass", ""));
	}

	@Test
	public void badScansShowTheToastAndNoCodeChangesNothing() throws Exception {
		HomeActivity home = openSettings("ccmccm");
		// Each case must be refused: no slash, an empty part after the slash, a format other than
		// QR, and a link with several slashes.
		String[][] bad = { { "nopart", "QR_CODE" }, { "name/", "QR_CODE" }, { "name/secret", "CODE_128" },
				{ "http://www.example.com/a", "QR_CODE" } };
		for (String[] scan : bad) {
			// Resetting for each case makes the assertion see only that scan's toast.
			ShadowToast.reset();
			ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.btnScan).performClick();
			Scanner.scan(home, scan[0], BarcodeFormat.valueOf(scan[1]));
			assertEquals(scan[0], "Can't Scan a QR-Code.", ShadowToast.getTextOfLatestToast());
		}

		ShadowToast.reset();
		home.username.setText("kept");
		ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.btnScan).performClick();
		// A frame without any code returns no text: no toast is shown and the fields keep what was
		// typed.
		Scanner.scan(home, null, BarcodeFormat.QR_CODE);
		assertEquals(0, ShadowToast.shownToastCount());
		assertEquals("kept", home.username.getText().toString());
	}
}
