/*
 * Fills a grid with one image per Resource, reading each cell's bitmap from tocUrl joined to the
 * resource's thumbnail. A null list gives an empty grid.
 */
package com.vellaza.activity.mybook.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.vellaza.R;
import com.vellaza.activity.util.VellaZaUtils;
import com.vellaza.db.service.xml.model.Resource;

import java.util.List;

/**
 * 目录中小节资源的网格: 每个资源显示目录包中的缩略图(tocUrl + thumbnail)
 */
public class CatalogueResourceGridAdapter extends BaseAdapter {

	private LayoutInflater mInflater = null;
	private List<Resource> itemList = null;
	/**
	 * Prefix that is concatenated as-is with each thumbnail, with no separator added between them.
	 */
	private String tocUrl = null;

	public CatalogueResourceGridAdapter(Context context, List<Resource> items, String tocUrl) {
		mInflater = LayoutInflater.from(context);
		this.itemList = items;
		this.tocUrl = tocUrl;
	}

	@Override
	public int getCount() {
		return itemList == null ? 0 : itemList.size();
	}

	@Override
	public Object getItem(int position) {
		return itemList == null ? null : itemList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView image;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.book_catalogue_resource_item, parent, false);
		}
		image = (ImageView) convertView.findViewById(R.id.book_catalogue_resource_image);
		Resource resource = (Resource) getItem(position);
		// A null resource or an empty thumbnail falls back to book_default. That fallback also
		// replaces any bitmap left in a recycled cell.
		if (resource != null && !VellaZaUtils.isNull(resource.getThumbnail())) {
			image.setImageBitmap(VellaZaUtils.readBitMap(tocUrl + resource.getThumbnail()));
		} else {
			image.setImageResource(R.drawable.book_default);
		}
		return convertView;
	}
}
