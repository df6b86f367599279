/*
 * Lists the titles of a book section. Each row holds three nested non-scrolling views, filled by
 * fresh child adapters on every bind: a reference list, a resource grid and an exam list. A click
 * on any child item first checks the chapter status, and a status of 5 shows a locked-chapter
 * dialog instead of opening anything. Otherwise, references and resources open BookSectionActivity
 * with a bundle of book, chapter, section and user data, and exams open BookSectionCardActivity
 * with a path under the book directory. The Context must be a BookCatalogueActivity, because
 * skipActivity casts to it to build the chapter and section it sends.
 */
package com.vellaza.activity.mybook.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.vellaza.R;
import com.vellaza.activity.common.NoScrollGridView;
import com.vellaza.activity.common.NoScrollListView;
import com.vellaza.activity.mybook.BookCatalogueActivity;
import com.vellaza.activity.section.BookSectionActivity;
import com.vellaza.activity.section.BookSectionCardActivity;
import com.vellaza.activity.util.PathUtils;
import com.vellaza.activity.util.VellaZaUtils;
import com.vellaza.db.service.bean.book.Book;
import com.vellaza.db.service.bean.user.UserQuestionAccuracy;
import com.vellaza.db.service.xml.model.ChapterModel;
import com.vellaza.db.service.xml.model.ExamModel;
import com.vellaza.db.service.xml.model.Reference;
import com.vellaza.db.service.xml.model.Resource;
import com.vellaza.db.service.xml.model.SectionModel;
import com.vellaza.db.service.xml.model.Title;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class CatalogueTitleAdapter extends BaseAdapter {

	/**
	 * The child adapters are kept on the holder, but getView replaces all three on every bind, so
	 * they always match the title currently shown.
	 */
	final public class ViewHolder {
		public TextView itemTitle;
		public NoScrollListView referenceListView;
		public NoScrollListView examListView;
		public NoScrollGridView resourceGridView;
		public CatalogueResourceGridAdapter catalogueResourceGridAdapter;
		public CatalogueReferenceAdapter catalogueReferenceAdapter;
		public CatalogueExamAdapter catalogueExamAdapter;
	}

	private Context context = null;
	private LayoutInflater mInflater = null;
	private List<Title> itemList = null; // 目录对象列表
	private String tocUrl = "";
	private String sectionUrl = "";
	/**
	 * Only the value 5 changes behaviour: it blocks every child click. Any other value lets items
	 * open.
	 */
	private int status = 0;
	private Book book = null;
	private String userName = "";
	/**
	 * These defaults are replaced by the constructor arguments. skipActivity later casts the lists
	 * to Serializable and ArrayList, so callers must pass lists of those kinds.
	 */
	private List<UserQuestionAccuracy> userQuestionAccuracyList = new ArrayList<UserQuestionAccuracy>();
	private List<String> eclassIDs = new ArrayList<String>();
	private ChapterModel chapter = null;
	private SectionModel section = null;

	public CatalogueTitleAdapter(Context context, List<Title> items,
			String tocUrl, String sectionUrl, int status, Book book, ChapterModel chapter, 
			List<UserQuestionAccuracy> userQuestionAccuracyList, 
			List<String> eclassIDs, String userName, SectionModel section) {
		this.context = context;
		mInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.itemList = items;
		this.tocUrl = tocUrl;
		this.sectionUrl = sectionUrl;
		this.status = status;
		this.book = book;
		this.chapter = chapter;
		this.userQuestionAccuracyList = userQuestionAccuracyList;
		this.eclassIDs = eclassIDs;
		this.userName = userName;
		this.section = section;
		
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
			convertView = mInflater.inflate(R.layout.book_catalogue_title_item,
					parent, false);
			viewHolder.itemTitle = (TextView) convertView
					.findViewById(R.id.book_catalogue_title_name);
			viewHolder.referenceListView = (NoScrollListView) convertView
					.findViewById(R.id.book_catalogue_title_reference_list);
			viewHolder.examListView = (NoScrollListView) convertView
					.findViewById(R.id.book_catalogue_title_exam_list);
			viewHolder.resourceGridView = (NoScrollGridView) convertView
					.findViewById(R.id.book_catalogue_title_resource_list);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		Title title = (Title)getItem(position);
		if(title != null){
			// A new child adapter is built for each bind because a recycled row may have shown a
			// different title, and reusing the old adapter would show that title's children.
			viewHolder.catalogueReferenceAdapter = new CatalogueReferenceAdapter(
					context, title.getReferenceList(), tocUrl);
			viewHolder.referenceListView.setAdapter(viewHolder.catalogueReferenceAdapter);
			
			viewHolder.catalogueResourceGridAdapter = new CatalogueResourceGridAdapter(
					context, title.getResourceList(), tocUrl);
			viewHolder.resourceGridView.setAdapter(viewHolder.catalogueResourceGridAdapter);
			
			viewHolder.catalogueExamAdapter = new CatalogueExamAdapter(
					context, title.getExamList(), tocUrl);
			viewHolder.examListView.setAdapter(viewHolder.catalogueExamAdapter);
			
			viewHolder.itemTitle.setText(title.getName());
			// Each listener keeps the bound title, so a click's position indexes that title's own
			// list. This is the same list the child adapter was built from, so position n is the
			// item shown at row n.
			viewHolder.referenceListView.setOnItemClickListener(new CardOnItemClickListener(title));
			viewHolder.resourceGridView.setOnItemClickListener(new ResourceOnItemClickListener(title));
			viewHolder.examListView.setOnItemClickListener(new ExamOnItemClickListener(title));
		}

		return convertView;
	}
	
	private class CardOnItemClickListener implements AdapterView.OnItemClickListener{

		private Title title = null;
		
		public CardOnItemClickListener(Title title){
			this.title = title;
		}
		
		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			// status 5: chapter is locked
			if(status == 5){
				lockChapterDialog();
			}else{
				// References open the section reader with the reference's href. The chapter and
				// section are the adapter's own fields, not per-title values.
				skipActivity(chapter, section, ((Reference)title.getReferenceList().get(position)).getHref());
			}
		}
		
	}
	
	private class ExamOnItemClickListener implements AdapterView.OnItemClickListener{

		private Title title = null;
		
		public ExamOnItemClickListener(Title title){
			this.title = title;
		}
		
		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			if(status == 5){
				lockChapterDialog();
			}else{
				// Exams go to the card screen instead of the section reader, and pass only the
				// exam href.
				skipCardActivity(((ExamModel)title.getExamList().get(position)).getHref());
			}
		}
		
	}
	
	private class ResourceOnItemClickListener implements AdapterView.OnItemClickListener{

		private Title title = null;
		
		public ResourceOnItemClickListener(Title title){
			this.title = title;
		}
		
		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			if(status == 5){
				lockChapterDialog();
			}else{
				skipActivity(chapter, section, ((Resource)title.getResourceList().get(position)).getHref());
			}
		}
		
	}
	
	
	/**
	 * A null or empty url gives a toast and no navigation. Otherwise the url is prefixed with
	 * PathUtils.BOOK_PATH, so an href "x/y" becomes BOOK_PATH + "x/y".
	 */
	private void skipCardActivity(String url) {
		if (VellaZaUtils.isNull(url)) {
			Toast.makeText(context, "资源地址错误~", Toast.LENGTH_SHORT).show();
		} else {
			Intent intent = new Intent(context, BookSectionCardActivity.class);
			intent.putExtra("url", PathUtils.BOOK_PATH + url);
			context.startActivity(intent);
			((Activity)context).overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left_fade);
		}
	}
	
	/**
	 * The only button has an empty handler, so the dialog just informs the user and closes.
	 */
	private void lockChapterDialog(){
		new AlertDialog.Builder(context)
		.setTitle("提醒")
		.setMessage("本章已加锁，请联系管理员进行解锁")
		.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		})
		.show();
	}
	
	/**
	 * Builds the extras bundle that BookSectionActivity reads. The chapter and section are
	 * converted by the hosting BookCatalogueActivity before being put in the bundle.
	 */
	private void skipActivity(ChapterModel groupItem, SectionModel section, String href){
		Intent intent = new Intent(context, BookSectionActivity.class);
		
		Bundle mBundle = new Bundle();
		mBundle.putSerializable("book", book);
		mBundle.putSerializable("chapter", ((BookCatalogueActivity)context).generateChapter(groupItem));
		mBundle.putSerializable("section", ((BookCatalogueActivity)context).generateSection(section));
		mBundle.putString("userName", userName);
		mBundle.putString("href", href);
		mBundle.putSerializable("userQuestionAccuracyList", (Serializable)userQuestionAccuracyList);
		// This cast needs eclassIDs to be an actual ArrayList; any other List type throws
		// ClassCastException here.
		mBundle.putStringArrayList("eclassIDs", (ArrayList<String>)eclassIDs);
		
		// The screen is started for a result with request code 0, so its result goes to the
		// hosting activity's onActivityResult.
		intent.putExtras(mBundle);
		
		((Activity)context).startActivityForResult(intent, 0);
		((Activity)context).overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left_fade);
	}

}
