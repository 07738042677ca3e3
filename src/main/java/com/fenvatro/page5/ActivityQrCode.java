/*
 * Encodes SHARE_URL into a QR code and shows it. onCreate builds a 400×400 bit matrix and copies
 * it into a bitmap one pixel at a time. If encoding fails, the image is left empty.
 */
package com.fenvatro.page5;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.galbelia.mm.App;
import com.galbelia.mm.R;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

/**
 * Shows the app's QR code: the share link the share screen sends, drawn with zxing.
 */
public class ActivityQrCode extends Activity implements View.OnClickListener {
	/**
	 * Public so that other screens can share the same text that this QR code encodes.
	 */
	public static final String SHARE_URL = "www.sample-shop.example";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_qrcode);
		((TextView) findViewById(R.id.title)).setText(R.string.qr_title);
		View back = findViewById(R.id.back);
		back.setVisibility(View.VISIBLE);
		back.setOnClickListener(this);
		try {
			// The bitmap below takes its size from the matrix, not from these requested 400×400.
			BitMatrix matrix = new QRCodeWriter().encode(SHARE_URL, BarcodeFormat.QR_CODE, 400, 400);
			// RGB_565 has no alpha channel, which is enough for pure black and white.
			Bitmap bitmap = Bitmap.createBitmap(matrix.getWidth(), matrix.getHeight(), Bitmap.Config.RGB_565);
			for (int x = 0; x < matrix.getWidth(); x++) {
				for (int y = 0; y < matrix.getHeight(); y++) {
					// Set bits become black and clear bits white; at 400×400 that is 160,000
					// setPixel calls.
					bitmap.setPixel(x, y, matrix.get(x, y) ? Color.BLACK : Color.WHITE);
				}
			}
			((ImageView) findViewById(R.id.qr)).setImageBitmap(bitmap);
		} catch (WriterException e) {
			// The image view is left without a bitmap; the error is only logged.
			App.getInstance().Log.e(e);
		}
	}

	@Override
	public void onClick(View v) {
		finish();
	}
}
