package ccm.sys.workplace;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

	private final SharedPreferences settings = RuntimeEnvironment.getApplication()
			.getSharedPreferences("myprefrences", Context.MODE_PRIVATE);

	@Test
	public void showsTheLastCheckAndHidesItWhenCleared() {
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

		settings.edit().putString("checkqr", "0").commit();
		controller.pause().resume();
		assertEquals(View.INVISIBLE, home.lMap.getVisibility());
		assertEquals("", home.txt4.getText().toString());
	}

	@Test
	public void infoOpensTheVendorPage() {
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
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
		qr.btnhome.performClick();
		assertTrue(qr.isFinishing());
	}
}
