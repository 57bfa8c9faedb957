package ccm.sys.workplace;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.concurrent.TimeUnit;

import stubserver.StandInServer;

/**
 * Starts the app under Robolectric: the launcher SpalshScreenActivity, with the stand-in update
 * server up (it publishes the app's own version), then the screen it goes on to; prints what each
 * shows. Run it with: mvn -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() throws Exception {
		StandInServer server = new StandInServer().publishVersion("1.0").start();
		// Runs each AsyncTask on the calling thread, so the version request has finished by the
		// time the looper is idled.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		try {
			SpalshScreenActivity splash = Robolectric.buildActivity(SpalshScreenActivity.class).setup().get();
			System.out.println("Splash: " + ((TextView) splash.findViewById(R.id.logo)).getText());
			// The splash waits three seconds before it checks the version and starts the next
			// screen.
			ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
			Intent next = shadowOf(splash).getNextStartedActivity();
			System.out.println("After the version check: " + next.getComponent().getShortClassName());

			// Built from the intent the splash started, so HomeActivity sees the same extras as on
			// a device.
			HomeActivity home = Robolectric.buildActivity(HomeActivity.class, next).setup().get();
			System.out.println("Home header: " + ((TextView) home.findViewById(R.id.txtHeading12)).getText());
			System.out.println("Home buttons: " + ((TextView) home.findViewById(R.id.textView5)).getText() + " | "
					+ ((TextView) home.findViewById(R.id.textView6)).getText() + " | " + home.btninfo.getText());
			System.out.println("Last check panel: "
					+ (home.lMap.getVisibility() == View.VISIBLE ? home.txt4.getText() : "hidden (no check today)"));
		} finally {
			// In finally so that a failure here does not leave the inline executor in place for
			// later tests in the same JVM.
			ShadowPausedAsyncTask.reset();
			server.stop();
		}
	}
}
