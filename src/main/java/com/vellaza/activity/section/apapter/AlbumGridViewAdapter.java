/*
 * Binds album images to grid cells and marks those found in the caller's selected list. Toggle
 * clicks go to a registered listener. Thumbnails are decoded once and kept on each ImageItem. The
 * adapter only reads selectedDataList; changing it is left to the listener.
 */
package com.vellaza.activity.section.apapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ToggleButton;

import com.vellaza.R;
import com.vellaza.activity.util.VellaZaUtils;
import com.vellaza.db.service.img.ImageItem;

import java.util.ArrayList;

/**
 * 相册图片网格的适配器, 已选中的图片显示选中标记
 */
public class AlbumGridViewAdapter extends BaseAdapter {
	/** 缩略图的最大边长 */
	private static final int THUMBNAIL_SIZE = 200;

	private LayoutInflater inflater;
	private ArrayList<ImageItem> dataList;
	/**
	 * The caller's own list, read on every bind. Membership uses ImageItem's equals through
	 * contains.
	 */
	private ArrayList<ImageItem> selectedDataList;
	private OnItemClickListener mOnItemClickListener;

	public AlbumGridViewAdapter(Context context, ArrayList<ImageItem> dataList, ArrayList<ImageItem> selectedDataList) {
		this.inflater = LayoutInflater.from(context);
		this.dataList = dataList;
		this.selectedDataList = selectedDataList;
	}

	@Override
	public int getCount() {
		return dataList.size();
	}

	@Override
	public Object getItem(int position) {
		return dataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.plugin_camera_select_imageview, parent, false);
		}
		ImageView imageView = (ImageView) convertView.findViewById(R.id.image_view);
		final ToggleButton toggleButton = (ToggleButton) convertView.findViewById(R.id.toggle_button);
		final Button chooseBt = (Button) convertView.findViewById(R.id.choosedbt);

		ImageItem item = dataList.get(position);
		// 显示过的图片保留缩略图, 选中后在上传界面显示
		if (item.getBitmap() == null) {
			// Decoding runs on the UI thread inside getView, but only the first time each item is
			// shown.
			item.setBitmap(VellaZaUtils.readBitMap(item.getImagePath(), THUMBNAIL_SIZE, THUMBNAIL_SIZE));
		}
		imageView.setImageBitmap(item.getBitmap());

		// Selection is worked out again on each bind, because a reused cell may have shown a
		// different position before.
		boolean selected = selectedDataList.contains(item);
		toggleButton.setChecked(selected);
		chooseBt.setVisibility(selected ? View.VISIBLE : View.GONE);
		// A new listener is set on each bind so it captures this position. It reads isChecked
		// after the button has toggled itself, so the listener gets the state after the click.
		toggleButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mOnItemClickListener != null) {
					mOnItemClickListener.onItemClick(toggleButton, position, toggleButton.isChecked(), chooseBt);
				}
			}
		});
		return convertView;
	}

	public void setOnItemClickListener(OnItemClickListener l) {
		mOnItemClickListener = l;
	}

	public interface OnItemClickListener {
		void onItemClick(ToggleButton view, int position, boolean isChecked, Button chooseBt);
	}
}
