// Stand-in for ZXing's Barcode Scanner screen (the camera is a device, not rebuilt here): the image
// file named by the system property "capture.frame" stands for the camera frame, and ZXing core
// decodes it. Finishes with RESULT_OK and the extras CONTENT, FORMAT and TYPE (ZXing's parsed
// result type), or with RESULT_CANCELED when the frame holds no code.
package com.google.zxing.client.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.client.result.ResultParser;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

public class CaptureActivity extends Activity {

	public static final String FRAME_PROPERTY = "capture.frame";

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			BufferedImage frame = ImageIO.read(new File(System.getProperty(FRAME_PROPERTY, "")));
			int width = frame.getWidth();
			int height = frame.getHeight();
			int[] pixels = frame.getRGB(0, 0, width, height, null, 0, width);
			Result result = new MultiFormatReader().decode(
					new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(width, height, pixels))));
			Intent data = new Intent();
			data.putExtra("CONTENT", result.getText());
			data.putExtra("FORMAT", result.getBarcodeFormat().toString());
			data.putExtra("TYPE", ResultParser.parseResult(result).getType().toString());
			setResult(RESULT_OK, data);
		} catch (Exception e) {
			// Finishes when the frame holds no code; ZXing's scanner keeps scanning until
			// cancelled.
			setResult(RESULT_CANCELED);
		}
		finish();
	}
}
