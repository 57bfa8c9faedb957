package ccm.sys.workplace;

import android.content.Context;
import android.widget.Toast;
import android.widget.ToastPresenter;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;

/**
 * Gives a text toast the legacy view (a LinearLayout whose first child is the message) that a
 * device gives an app targeting below API 30, as the app casts it.
 */
@Implements(Toast.class)
public class LegacyToastShadow extends ShadowToast {

	@Implementation
	protected static Toast makeText(final Context context, final CharSequence text, final int duration) {
		Toast toast = ShadowToast.makeText(context, text, duration);
		// Without a view set here, a toast from an app targeting API 30 or above returns null from
		// getView and the app's cast fails.
		toast.setView(ToastPresenter.getTextToastView(context, text));
		return toast;
	}
}
