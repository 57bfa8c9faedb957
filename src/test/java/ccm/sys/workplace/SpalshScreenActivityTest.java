/*
 * Checks the splash screen's version check against a local StandInServer: after three seconds it
 * either goes to HomeActivity or, when the server publishes another version, offers a download.
 * AsyncTask work runs inline, so idling the main looper for the three seconds also completes the
 * request and its result handling.
 */
package ccm.sys.workplace;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.concurrent.TimeUnit;

import stubserver.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class SpalshScreenActivityTest {

	private StandInServer server;

	@Before
	public void setUp() throws Exception {
		// Started with no version published; each test publishes its own or stops the server.
		server = new StandInServer().start();
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
	}

	@After
	public void tearDown() {
		server.stop();
		ShadowPausedAsyncTask.reset();
	}

	private SpalshScreenActivity launchAfterCheck() {
		SpalshScreenActivity splash = Robolectric.buildActivity(SpalshScreenActivity.class).setup().get();
		// Three seconds of looper time pass the splash delay; the inline executor makes the check
		// finish in the same idle.
		ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
		return splash;
	}

	/**
	 * Going home means finishing the splash and starting HomeActivity.
	 */
	private static void assertGoesHome(final SpalshScreenActivity splash) {
		assertTrue(splash.isFinishing());
		assertEquals(HomeActivity.class.getName(),
				shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void sameVersionOrNoAnswerGoesHome() {
		server.publishVersion("1.0");
		assertGoesHome(launchAfterCheck());

		// With the server stopped there is no answer, which also leads home.
		server.stop();
		assertGoesHome(launchAfterCheck());
	}

	@Test
	public void leavingWithinTheThreeSecondsChecksNothing() {
		server.publishVersion("2.0");
		ActivityController<SpalshScreenActivity> controller = Robolectric.buildActivity(SpalshScreenActivity.class)
				.setup();
		// Finishing and destroying the screen before the delay must cancel the check: no dialog
		// appears and no activity is started.
		controller.get().finish();
		controller.pause().stop().destroy();
		ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);

		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		assertNull(shadowOf(controller.get()).getNextStartedActivity());
	}

	@Test
	public void otherVersionOffersTheDownload() {
		server.publishVersion("2.0");
		SpalshScreenActivity splash = launchAfterCheck();

		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// The dialog's message names the published version in brackets.
		assertTrue(((TextView) dialog.findViewById(android.R.id.message)).getText().toString().contains("(2.0)"));
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();

		Intent browser = shadowOf(splash).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		// OK opens the download in the browser and finishes the splash.
		assertEquals("http://www.updates.example/download/workplace.apk", browser.getDataString());
		assertTrue(splash.isFinishing());
	}

	@Test
	public void cancellingTheUpdateGoesHome() {
		server.publishVersion("2.0");
		SpalshScreenActivity splash = launchAfterCheck();

		// Cancelling the dialog falls back to home.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertGoesHome(splash);
	}
}
