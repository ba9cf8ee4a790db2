/*
 * Adapts a fixed corner radius to the ImageProcessor interface, so each processImage call passes
 * the bitmap and stored radius to BitmapUtils.getRoundedCornerBitmap.
 */
package com.jalvarel.common.image;

import android.graphics.Bitmap;

import com.jalvarel.common.util.BitmapUtils;

public class RoundedCornerImageProcessor implements ImageProcessor {
	private float mRoundPx;

	public RoundedCornerImageProcessor(float pixel) {
		super();
		this.mRoundPx = pixel;
	}

	public Bitmap processImage(Bitmap bitmap) {
		return BitmapUtils.getRoundedCornerBitmap(bitmap, mRoundPx);
	}

}
