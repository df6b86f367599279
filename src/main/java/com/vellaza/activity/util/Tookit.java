/*
 * Holds small UI helpers, including asynchronous loading of web images into views.
 */
package com.vellaza.activity.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.android.volley.Response;
import com.android.volley.toolbox.ImageRequest;
import com.vellaza.volley.VellaZaQequest;

/**
 * 界面小工具
 */
public class Tookit {

	/**
	 * 加载网络图片到ImageView, 失败时保持原图
	 */
	public static void display(Context context, String url, final ImageView imageView) {
		// Volley calls the listener on the main thread, so the view can be updated from it
		// directly.
		ImageRequest request = new ImageRequest(url, new Response.Listener<Bitmap>() {
			@Override
			public void onResponse(Bitmap bitmap) {
				imageView.setImageBitmap(bitmap);
			}
		}, 0, 0, Bitmap.Config.RGB_565, null);
		// The request goes into the queue that VellaZaQequest.getInstance returns for this
		// context.
		VellaZaQequest.getInstance(context).addToRequestQueue(request);
	}
}
