/*
 * A single-method contract for turning one bitmap into another, such as rounding its corners.
 */
package com.jalvarel.common.image;

import android.graphics.Bitmap;

/**
 * 图片加工(如圆角处理)
 */
public interface ImageProcessor {
	public Bitmap processImage(Bitmap bitmap);
}
