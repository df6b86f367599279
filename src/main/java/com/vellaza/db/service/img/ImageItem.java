/*
 * One picture from the album: its file path, an optional thumbnail bitmap and a selected flag. The
 * flag can be set but has no getter here.
 */
package com.vellaza.db.service.img;

import android.graphics.Bitmap;

/**
 * 相册中的一张图片
 */
public class ImageItem {

	/** 图片路径 */
	private String imagePath;

	/** 缩略图 */
	private Bitmap bitmap;

	/** 是否已选中 */
	private boolean selected;

	public String getImagePath() {
		return imagePath;
	}

	public void setImagePath(String imagePath) {
		this.imagePath = imagePath;
	}

	public Bitmap getBitmap() {
		return bitmap;
	}

	public void setBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}
}
