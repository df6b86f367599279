/*
 * Keeps one process-wide LruCache of decoded drawable resources, keyed by resource id. On a miss
 * it decodes through VellaZaUtils.readBitMap, so cached images use the RGB_565 format.
 */
package com.vellaza.activity.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.LruCache;

/**
 * 本地资源图片缓存, 同一资源只读取一次
 */
public class BitmapCacheUtils {

	private static BitmapCacheUtils instance;

	private LruCache<Integer, Bitmap> cache;

	private BitmapCacheUtils() {
		// 使用最大内存的1/8作为缓存
		int maxSize = (int) (Runtime.getRuntime().maxMemory() / 8);
		cache = new LruCache<Integer, Bitmap>(maxSize) {
			@Override
			protected int sizeOf(Integer key, Bitmap value) {
				// Each entry counts by its pixel byte size rather than as 1, which makes maxSize a
				// byte budget.
				return value.getByteCount();
			}
		};
	}

	public static synchronized BitmapCacheUtils getInstance() {
		if (instance == null) {
			instance = new BitmapCacheUtils();
		}
		return instance;
	}

	/**
	 * 取资源图片, 没有缓存时读取并缓存
	 */
	public Bitmap getBitmap(int resId, Context context) {
		Bitmap bitmap = cache.get(resId);
		// A recycled bitmap can no longer be drawn, so it is decoded again and replaces the cached
		// entry.
		if (bitmap == null || bitmap.isRecycled()) {
			bitmap = VellaZaUtils.readBitMap(context, resId);
			if (bitmap != null) {
				cache.put(resId, bitmap);
			}
		}
		return bitmap;
	}
}
