package ccm.sys.workplace;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;

import java.util.Calendar;

/**
 * Service started after a successful QR check. It waits until the day of the check is over (the
 * next local midnight), then sets checkqr to "0" so that the home screen hides the last check, and
 * stops itself.
 */
public class ClearQR extends Service {

	private static final String PREFRENCES_NAME = "myprefrences";
	private final Handler handler = new Handler();
	private final Runnable clear = new Runnable() {
		@Override
		public void run() {
			getSharedPreferences(PREFRENCES_NAME, MODE_PRIVATE).edit().putString("checkqr", "0").commit();
			stopSelf();
		}
	};

	@Override
	public IBinder onBind(final Intent arg0) {
		return null;
	}

	@Override
	public int onStartCommand(final Intent intent, final int flags, final int startId) {
		// Takes the local time, so a check at 14:20 gives a delay of 9 h 40 min. add() carries
		// over month and year ends.
		Calendar midnight = Calendar.getInstance();
		midnight.add(Calendar.DAY_OF_MONTH, 1);
		midnight.set(Calendar.HOUR_OF_DAY, 0);
		midnight.set(Calendar.MINUTE, 0);
		midnight.set(Calendar.SECOND, 0);
		midnight.set(Calendar.MILLISECOND, 0);
		// A repeated start replaces the pending clear instead of queueing a second one.
		handler.removeCallbacks(clear);
		handler.postDelayed(clear, midnight.getTimeInMillis() - System.currentTimeMillis());
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		// The handler outlives the service, so without this a service stopped before midnight
		// would still write checkqr and call stopSelf later.
		handler.removeCallbacks(clear);
		super.onDestroy();
	}
}
