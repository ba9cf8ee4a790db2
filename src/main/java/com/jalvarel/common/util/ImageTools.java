/*
 * Resolves image Uris from the gallery or camera to file paths and loads scaled bitmaps. getPath
 * handles file Uris directly, document Uris from the external-storage and media providers on API
 * 19 and above, and other content Uris through a query of the MediaStore DATA column; anything
 * else yields null. getSmallBitmap decodes the bounds first to choose a power-of-two sample size,
 * and zoomBitmap rescales to an exact size.
 */
package com.jalvarel.common.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

/**
 * 相册/拍照图片工具
 */
public class ImageTools {

	/**
	 * 由图片Uri得到文件路径(file、content及4.4以上的文档Uri)
	 */
	@SuppressLint("NewApi")
	public static String getPath(Context context, Uri uri) {
		if (uri == null) return null;
		if ("file".equalsIgnoreCase(uri.getScheme())) return uri.getPath();
		// Document Uris are checked before the generic content scheme because they also use
		// content:.
		if (Build.VERSION.SDK_INT >= 19 && DocumentsContract.isDocumentUri(context, uri)) {
			// split[1] is the segment after the first colon of the document id.
			String[] split = DocumentsContract.getDocumentId(uri).split(":");
			if ("com.android.externalstorage.documents".equals(uri.getAuthority()) && split.length > 1) {
				return Environment.getExternalStorageDirectory() + "/" + split[1];
			}
			if ("com.android.providers.media.documents".equals(uri.getAuthority()) && split.length > 1) {
				return queryData(context, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "_id=?", new String[] { split[1] });
			}
			// Document Uris from any other provider are not resolved and give null.
			return null;
		}
		if ("content".equalsIgnoreCase(uri.getScheme())) return queryData(context, uri, null, null);
		return null;
	}

	/** 查询媒体库中的文件路径 */
	private static String queryData(Context context, Uri uri, String selection, String[] args) {
		Cursor cursor = null;
		try {
			cursor = context.getContentResolver().query(uri, new String[] { MediaStore.Images.Media.DATA }, selection, args, null);
			if (cursor != null && cursor.moveToFirst()) {
				// Only the first row's path is returned; a missing row, a query error or a null
				// cursor all end in null.
				return cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// The cursor is closed on every path, including the early return.
			if (cursor != null) cursor.close();
		}
		return null;
	}

	/**
	 * 按480x800压缩读取图片
	 */
	public static Bitmap getSmallBitmap(String filePath) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(filePath, options);
		int inSampleSize = 1;
		// Doubles the sample size while halving again still leaves both sides at least 480 by 800.
		// For 2000x3000: 1000x1500 passes, then 500x750 fails the height test, so inSampleSize is
		// 2. If the bounds decode fails, outWidth is -1 and the loop does not run.
		while (options.outWidth / (inSampleSize * 2) >= 480 && options.outHeight / (inSampleSize * 2) >= 800) {
			inSampleSize *= 2;
		}
		options.inSampleSize = inSampleSize;
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(filePath, options);
	}

	/**
	 * 缩放图片到指定宽高
	 */
	public static Bitmap zoomBitmap(Bitmap bitmap, int width, int height) {
		if (bitmap == null) return null;
		Matrix matrix = new Matrix();
		// Uses separate x and y factors, so the aspect ratio is not kept; 200x100 to 100x100
		// scales x by 0.5 and y by 1.
		matrix.postScale((float) width / bitmap.getWidth(), (float) height / bitmap.getHeight());
		return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
	}
}
