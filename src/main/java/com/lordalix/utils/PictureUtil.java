/*
 * Shrinks a bitmap until its quality-100 JPEG encoding fits a size limit, measuring and rescaling
 * at most ten times.
 */
package com.lordalix.utils;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

public class PictureUtil {

	/**
	 * 把图片压缩到JPEG(质量100)不超过maxKB大小，超出时宽高按sqrt(大小/maxKB)缩小
	 */
	public static Bitmap imageZoom(Bitmap bitmap, double maxKB) {
		if (bitmap == null || maxKB <= 0) {
			return bitmap;
		}
		Bitmap result = bitmap;
		for (int i = 0; i < 10; i++) {
			double kb = jpegSizeKB(result);
			if (kb <= maxKB) {
				break;
			}
			// Assuming size tracks pixel area, dividing each side by sqrt(kb/maxKB) aims at the
			// limit. For example, 400 KB against 100 KB gives a scale of 2, so 800x600 becomes
			// 400x300.
			double scale = Math.sqrt(kb / maxKB);
			int w = Math.max(1, (int) (result.getWidth() / scale));
			int h = Math.max(1, (int) (result.getHeight() / scale));
			// Guarantees progress when the rounded size would not change.
			if (w == result.getWidth() && h == result.getHeight()) {
				w = Math.max(1, w - 1);
				h = Math.max(1, h - 1);
			}
			result = Bitmap.createScaledBitmap(result, w, h, true);
			if (w == 1 && h == 1) {
				break;
			}
		}
		return result;
	}

	private static double jpegSizeKB(Bitmap bitmap) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
		return baos.toByteArray().length / 1024.0;
	}
}
