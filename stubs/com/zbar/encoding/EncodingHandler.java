// Stand-in for the ZBar scan/encode library's EncodingHandler: makes a real QR code bitmap with zxing core
// (QRCodeWriter -> BitMatrix -> Bitmap), with the logo drawn in the centre.
package com.zbar.encoding;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import java.util.EnumMap;
import java.util.Map;

public class EncodingHandler {

	public static Bitmap createQRCode(String content, int widthAndHeight, Bitmap logo) throws WriterException {
		Map<EncodeHintType, Object> hints = new EnumMap<EncodeHintType, Object>(EncodeHintType.class);
		hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
		// 高纠错级别，中间盖上logo仍可识别
		hints.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.H);
		BitMatrix matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, widthAndHeight, widthAndHeight, hints);
		int w = matrix.getWidth();
		int h = matrix.getHeight();
		int[] pixels = new int[w * h];
		for (int y = 0; y < h; y++) {
			for (int x = 0; x < w; x++) {
				pixels[y * w + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
			}
		}
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
		if (logo != null) {
			// logo占二维码边长的1/5
			int size = w / 5;
			int left = (w - size) / 2;
			int top = (h - size) / 2;
			new Canvas(bitmap).drawBitmap(logo, null, new Rect(left, top, left + size, top + size), null);
		}
		return bitmap;
	}
}
