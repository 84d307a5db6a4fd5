package com.zentenia.app.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

import java.io.ByteArrayOutputStream;
import java.net.URLDecoder;
import java.util.ArrayList;

public class Utils {

	/**
	 * Splits value on the first separator, then each piece on the second; all pieces in order.
	 */
	public static ArrayList<String> ToArrayList(String value, String first,
			String second) {
		ArrayList<String> list = new ArrayList<String>();
		for (String piece : value.split(first)) {
			for (String item : piece.split(second)) {
				list.add(item);
			}
		}
		return list;
	}

	/**
	 * The number, or 0 for null or anything that is not one.
	 */
	public static int SalfToInt(String value) {
		try {
			return Integer.parseInt(value.trim());
		} catch (Exception e) {
			return 0;
		}
	}

	/**
	 * URL-decodes the text a page link carries; gives it back unchanged when it can't.
	 */
	public static String decodeSolve(String value) {
		try {
			return URLDecoder.decode(value, "UTF-8");
		} catch (Exception e) {
			return value;
		}
	}

	public static byte[] bmpToByteArray(Bitmap bmp, boolean needRecycle) {
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		bmp.compress(Bitmap.CompressFormat.PNG, 100, output);
		if (needRecycle) {
			bmp.recycle();
		}
		return output.toByteArray();
	}

	public static byte[] drawableToByte(Drawable drawable) {
		Bitmap bmp = Bitmap.createBitmap(drawable.getIntrinsicWidth(),
				drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bmp);
		drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
		drawable.draw(canvas);
		return bmpToByteArray(bmp, true);
	}
}
