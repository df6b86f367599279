/*
 * Lists the references of a catalogue title, one row each, with the reference name and, when it
 * has one, a thumbnail. The thumbnail bitmap is read from the path formed by joining the
 * table-of-contents location with the thumbnail name. Rows are recycled through a tagged holder.
 */
package com.vellaza.activity.mybook.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.vellaza.R;
import com.vellaza.activity.util.VellaZaUtils;
import com.vellaza.db.service.xml.model.Reference;

import java.util.List;

public class CatalogueReferenceAdapter extends BaseAdapter {

	private Context context = null;
	private LayoutInflater mInflater = null;
	private List<Reference> itemList = null; // 目录对象列表
	private String tocUrl = null;
	
	public CatalogueReferenceAdapter(Context context, List<Reference> items, String tocUrl) {
		this.context = context;
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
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
		final ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.book_catalogue_reference_item, parent, false);
			viewHolder.itemName = (TextView) convertView.findViewById(R.id.book_catalogue_reference_name);
			viewHolder.itemImage = (ImageView) convertView.findViewById(R.id.book_catalogue_reference_image);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		Reference reference = (Reference) getItem(position);
		if(reference != null){
			viewHolder.itemName.setText(reference.getName());
			String thumbnail = reference.getThumbnail();
			// A row with no thumbnail has its image cleared, so a recycled row does not keep the
			// previous reference's picture.
			if(!VellaZaUtils.isNull(thumbnail)){
				// The path is a plain string join with no separator added. For example, tocUrl
				// "a/" and thumbnail "b.png" give "a/b.png", so the separator must already be in
				// one of the two parts.
				viewHolder.itemImage.setImageBitmap(VellaZaUtils.readBitMap(tocUrl + thumbnail));
			} else {
				viewHolder.itemImage.setImageBitmap(null);
			}
		}

		return convertView;
	}

	public final class ViewHolder {
		public TextView itemName;
		public ImageView itemImage;
	}

}
