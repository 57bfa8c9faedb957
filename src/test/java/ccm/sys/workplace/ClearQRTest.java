/*
 * Checks that ClearQR leaves checkqr alone until just before the next local midnight, then sets it
 * to 0 and stops itself, using Robolectric's looper clock to jump ahead instead of waiting.
 */
package ccm.sys.workplace;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.Calendar;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class ClearQRTest {

	@Test
	public void clearsTheCheckAtTheNextMidnight() {
		SharedPreferences settings = RuntimeEnvironment.getApplication()
				.getSharedPreferences("myprefrences", Context.MODE_PRIVATE);
		settings.edit().putString("checkqr", "4").commit();
		Calendar midnight = Calendar.getInstance();
		midnight.add(Calendar.DAY_OF_MONTH, 1);
		midnight.set(Calendar.HOUR_OF_DAY, 0);
		midnight.set(Calendar.MINUTE, 0);
		midnight.set(Calendar.SECOND, 0);
		// Unlike the service, milliseconds are left as they are, so this span can be up to 999 ms
		// longer than the service's delay; idling 2000 ms less than it therefore still stops at
		// least a second before the service's midnight.
		long untilMidnight = midnight.getTimeInMillis() - System.currentTimeMillis();

		ClearQR service = Robolectric.buildService(ClearQR.class).create().startCommand(0, 1).get();
		ShadowLooper.idleMainLooper(untilMidnight - 2000, TimeUnit.MILLISECONDS);
		assertEquals("4", settings.getString("checkqr", ""));

		ShadowLooper.idleMainLooper(2000, TimeUnit.MILLISECONDS);
		// The second 2000 ms passes the midnight target, so the posted task has run.
		assertEquals("0", settings.getString("checkqr", ""));
		assertTrue(shadowOf(service).isStoppedBySelf());
	}
}
