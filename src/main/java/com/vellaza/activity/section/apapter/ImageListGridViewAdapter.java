/*
 * Supplies one ImageView per local image path for a Gallery. Each view is sized from the static
 * screen dimensions on BookSectionImageListActivity, which must be set before the first getView.
 */
package com.vellaza.activity.section.apapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import com.vellaza.activity.section.BookSectionImageListActivity;
import com.vellaza.activity.util.VellaZaUtils;

/**
 * 本地图片列表(Gallery)的适配器, 每张图片占满屏幕
 */
@SuppressWarnings("deprecation")
public class ImageListGridViewAdapter extends BaseAdapter {
	private Context context;
	private String[] images;

	public ImageListGridViewAdapter(Context context, String[] images) {
		this.context = context;
		this.images = images;
	}

	@Override
	public int getCount() {
		return images.length;
	}

	@Override
	public Object getItem(int position) {
		return images[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView imageView = convertView == null ? new ImageView(context) : (ImageView) convertView;
		imageView.setLayoutParams(new Gallery.LayoutParams(BookSectionImageListActivity.screenWidth, BookSectionImageListActivity.screenHeight));
		imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		// The bitmap is decoded again on every bind; nothing is kept between calls, not even for a
		// reused view.
		imageView.setImageBitmap(VellaZaUtils.readBitMap(images[position]));
		return imageView;
	}
}
