/*
 * Renders text into QR code bitmaps with ZXing. The text is encoded into a BitMatrix, each set
 * module becomes an opaque black ARGB pixel, and the pixel array is copied into a new Bitmap. The
 * two-argument overload leaves unset modules transparent and lets WriterException escape. The
 * four-argument overload paints unset modules white and uses the highest error-correction level.
 * It returns null on empty input or an encoding failure, and can pass its result to addLogo, which
 * draws a scaled logo over the centre of a fresh bitmap.
 */
package com.minofen.appbasemodule.thirdparty.qrcode.encoding;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

/**
 * 类功能描述：二维码生成工具类
 */
public class EncodingHandler {

	/**
	 * Opaque black in ARGB: the alpha byte is 0xff, so set modules are fully visible.
	 */
	private static final int BLACK = 0xff000000;

	/**
	 * 内容转二维码
	 * @param content
	 * @param widthAndHeight
	 * @return
	 * @throws WriterException
	 */
	public static Bitmap createQRCode(String content, int widthAndHeight)
			throws WriterException {
		// The UTF-8 hint makes the encoder use UTF-8 bytes, so non-ASCII text such as Chinese
		// survives the encoding.
		Hashtable<EncodeHintType, String> hints = new Hashtable<EncodeHintType, String>();
		hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
		BitMatrix matrix = new MultiFormatWriter().encode(content,
				BarcodeFormat.QR_CODE, widthAndHeight, widthAndHeight, hints);
		// Sizes are read back from the matrix rather than taken from the request, so the pixel
		// array and bitmap match what ZXing produced.
		int width = matrix.getWidth();
		int height = matrix.getHeight();
		// Java zero-fills the array, and 0 is fully transparent in ARGB, so modules that are not
		// set stay transparent rather than white.
		int[] pixels = new int[width * height];
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				if (matrix.get(x, y)) {
					// Row-major index: pixel (x, y) lives at y * width + x, matching the stride
					// given to setPixels below.
					pixels[y * width + x] = BLACK;
				}

			}
		}
		Bitmap bitmap = Bitmap.createBitmap(width, height,
				Bitmap.Config.ARGB_8888);
		bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
		return bitmap;
	}

	/**
	 * 字符串转二维码
	 * @param str
	 * @param widthPix
	 * @param heightPix
	 * @param logoBitmap
	 * @return
	 */
	public static Bitmap createQRCode(String str, int widthPix, int heightPix, Bitmap logoBitmap) {
		try {
			// Null or empty text yields null without calling the encoder.
			if (str == null || "".equals(str)) {
				return null;
			}
			Map<EncodeHintType, Object> hst = new HashMap<EncodeHintType, Object>();
			hst.put(EncodeHintType.CHARACTER_SET, "utf-8");
			// Level H keeps the most recovery data, so the code can still be decoded with its
			// centre covered by a logo.
			hst.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.H);
			BitMatrix bitMatrix = new QRCodeWriter().encode(str, BarcodeFormat.QR_CODE, widthPix, heightPix, hst);
			// Indexed by the requested sizes rather than the matrix's own. Every pixel is written,
			// either black or opaque white, so none stays transparent.
			int[] pixels = new int[widthPix * heightPix];
			for (int y = 0; y < heightPix; y++) {
				for (int x = 0; x < widthPix; x++) {
					if (bitMatrix.get(x, y)){
						pixels[y * widthPix + x] = BLACK;
					}
					else{
						pixels[y * widthPix + x] = 0xffffffff;
					}
				}
			}
			Bitmap bitmap = Bitmap.createBitmap(widthPix, heightPix, Bitmap.Config.ARGB_8888);
			bitmap.setPixels(pixels, 0, widthPix, 0, 0, widthPix, heightPix);
			if (logoBitmap != null)
				return addLogo(bitmap, logoBitmap);
			else
				return bitmap;
		} catch (WriterException e) {
			// An encoding failure is only logged; the method then falls through to return null.
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 在二维码内嵌Logo
	 * @param qrBitmap
	 * @param logoBitmap
	 * @return
	 */
	private static Bitmap addLogo(Bitmap qrBitmap, Bitmap logoBitmap) {
		// A null or zero-sized QR bitmap gives null, while a null or zero-sized logo returns the
		// QR bitmap unchanged.
		if (qrBitmap == null) {
			return null;
		}

		if (logoBitmap == null) {
			return qrBitmap;
		}

		int qrWidth = qrBitmap.getWidth();
		int qrHeight = qrBitmap.getHeight();
		int logoWidth = logoBitmap.getWidth();
		int logoHeight = logoBitmap.getHeight();

		if (qrWidth == 0 || qrHeight == 0) {
			return null;
		}

		if (logoWidth == 0 || logoHeight == 0) {
			return qrBitmap;
		}

		// logo 缩放到二维码宽度的 1/5
		float scaleSize = 1.0f * qrWidth / 5 / logoWidth;

		// Everything is drawn onto a new bitmap, so qrBitmap itself is not altered.
		Bitmap bitmap = Bitmap.createBitmap(qrWidth, qrHeight, Bitmap.Config.ARGB_8888);

		try{
			Canvas canvas = new Canvas(bitmap);
			canvas.drawBitmap(qrBitmap, 0, 0, null);
			canvas.save();
			// Scaling about the centre keeps the logo centred. With a 500 px code and a 200 px
			// square logo, scaleSize is 500 / 5 / 200 = 0.5, so the logo drawn at (150, 150) ends
			// up 100 px wide around the middle. One factor for both axes keeps the logo's aspect
			// ratio.
			canvas.scale(scaleSize, scaleSize, qrWidth / 2, qrHeight / 2);
			canvas.drawBitmap(logoBitmap, (qrWidth - logoWidth) / 2, (qrHeight - logoHeight) / 2, null);
			canvas.restore();
		}catch(Exception e){
			// Any drawing failure yields null rather than a half-drawn bitmap.
			bitmap = null;
			e.printStackTrace();
		}

		return bitmap;
	}
}
