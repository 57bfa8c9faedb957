package ccm.sys.workplace;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.client.android.CaptureActivity;
import com.google.zxing.common.BitMatrix;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

/** Puts a code in front of the stand-in scanner that the activity started, and hands its answer back. */
final class Scanner {

	private Scanner() {
	}

	/** A null text stands for a frame with no code in it. */
	static void scan(final Activity from, final String text, final BarcodeFormat format) throws Exception {
		BufferedImage frame = new BufferedImage(240, 240, BufferedImage.TYPE_INT_RGB);
		// A BitMatrix with no bits set gives an all-white frame, which holds no code.
		BitMatrix code = text == null ? new BitMatrix(240) : new MultiFormatWriter().encode(text, format, 240, 240);
		for (int y = 0; y < 240; y++) {
			for (int x = 0; x < 240; x++) {
				frame.setRGB(x, y, code.get(x, y) ? 0x000000 : 0xFFFFFF);
			}
		}
		File file = File.createTempFile("frame", ".png");
		file.deleteOnExit();
		ImageIO.write(frame, "png", file);
		// Set before the capture activity is built, because setup() runs its whole start-up at
		// once.
		System.setProperty(CaptureActivity.FRAME_PROPERTY, file.getPath());

		// The activity must already have asked for a scan. A click on its scan button has to come
		// before this call.
		ShadowActivity.IntentForResult request = shadowOf(from).getNextStartedActivityForResult();
		CaptureActivity capture = Robolectric.buildActivity(CaptureActivity.class, request.intent).setup().get();
		// Hands the scanner's result code and intent back as onActivityResult would receive them.
		shadowOf(from).receiveResult(request.intent, shadowOf(capture).getResultCode(),
				shadowOf(capture).getResultIntent());
	}
}
