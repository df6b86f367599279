package com.vellaza.activity.util;

import com.vellaza.db.service.img.ImageItem;

import java.util.ArrayList;

/**
 * 选择图片时共用的已选图片列表
 */
public class Bimp {
	/** 已显示的图片数 */
	public static int max = 0;

	/** 已选中的图片 */
	public static ArrayList<ImageItem> tempSelectBitmap = new ArrayList<ImageItem>();
}
