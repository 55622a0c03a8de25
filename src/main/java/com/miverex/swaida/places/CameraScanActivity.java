package com.miverex.swaida.places;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.widget.Toast;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.util.EnumMap;
import java.util.Map;

/**
 * QR code scan, started for result (request code 0) by HomeFragmentCopy and FindPlacesFragment.
 * The picture comes from the camera app (ACTION_IMAGE_CAPTURE, its small bitmap in extra "data");
 * the text of the QR code in it is returned with RESULT_OK in extra "SCAN_RESULT".
 * No picture, or a picture without a code, returns RESULT_CANCELED.
 */
public class CameraScanActivity extends Activity {

	private static final String TAG = "CameraScanActivity";
	private static final int REQUEST_CAPTURE = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// After a re-creation the capture is already running
		if (savedInstanceState != null)
			return;

		try {
			startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), REQUEST_CAPTURE);
		} catch (ActivityNotFoundException e) {
			Log.e(TAG, "No camera app", e);
			Toast.makeText(this, R.string.camera_not_available, Toast.LENGTH_SHORT).show();
			finish();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode != REQUEST_CAPTURE)
			return;

		if (resultCode == RESULT_OK && data != null && data.getExtras() != null) {
			Object picture = data.getExtras().get("data");
			String text = picture instanceof Bitmap ? decodeQRCode((Bitmap) picture) : null;
			if (text != null) {
				Intent result = new Intent();
				result.putExtra("SCAN_RESULT", text);
				setResult(RESULT_OK, result);
			} else {
				Toast.makeText(this, R.string.qr_code_not_found, Toast.LENGTH_SHORT).show();
				setResult(RESULT_CANCELED);
			}
		} else
			setResult(RESULT_CANCELED);

		finish();
	}

	/** The text of the QR code in the picture, or null when there is none **/
	String decodeQRCode(Bitmap picture) {
		int width = picture.getWidth();
		int height = picture.getHeight();
		int[] pixels = new int[width * height];
		picture.getPixels(pixels, 0, width, 0, 0, width, height);

		BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(width, height, pixels)));
		Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
		hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
		try {
			Result result = new QRCodeReader().decode(bitmap, hints);
			return result.getText();
		} catch (ReaderException e) {
			Log.w(TAG, "No QR code in the picture", e);
			return null;
		}
	}
}
