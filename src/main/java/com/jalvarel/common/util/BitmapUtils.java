/*
 * Static bitmap helpers. One encodes a bitmap as PNG bytes. The others draw a copy with rounded
 * corners by painting a rounded rectangle and then drawing the image through it with an SRC_IN
 * transfer mode.
 */
package com.jalvarel.common.util;

import java.io.ByteArrayOutputStream;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;

/**
 * 图片处理工具
 */
public class BitmapUtils {

	/** 图片转为PNG字节 */
	public static byte[] Bitmap2Bytes(Bitmap bm) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		// PNG is lossless, so the quality value 100 does not affect the output.
		bm.compress(Bitmap.CompressFormat.PNG, 100, baos);
		return baos.toByteArray();
	}

	/** 圆角图片(圆角半径pixels) */
	public static Bitmap getCornerBitmap(Bitmap bitmap, int pixels) {
		// The int radius is widened to float, so both methods give the same result.
		return getRoundedCornerBitmap(bitmap, pixels);
	}

	/** 圆角图片(圆角半径roundPx) */
	public static Bitmap getRoundedCornerBitmap(Bitmap bitmap, float roundPx) {
		if (bitmap == null) return null;
		Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint();
		Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
		paint.setAntiAlias(true);
		// Clears the new bitmap to fully transparent, so only the rounded shape drawn next has any
		// alpha.
		canvas.drawARGB(0, 0, 0, 0);
		paint.setColor(0xff424242);
		canvas.drawRoundRect(new RectF(rect), roundPx, roundPx, paint);
		// SRC_IN keeps image pixels only where the rounded rectangle was drawn, which cuts the
		// corners away.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, rect, rect, paint);
		return output;
	}
}
