/*
 * Lists image folders from the media store and hands the chosen folder's images to ShowAllPhoto
 * through its static dataList. loadBuckets runs one query during initViews and groups rows by
 * folder name, and the list shows each name with its count. When ShowAllPhoto returns, this screen
 * closes with RESULT_OK if Bimp.tempSelectBitmap holds any picture, and otherwise stays open.
 */
package com.vellaza.activity.section.picture;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.vellaza.R;
import com.vellaza.activity.base.BaseActivity;
import com.vellaza.activity.util.Bimp;
import com.vellaza.db.service.img.ImageBucket;
import com.vellaza.db.service.img.ImageItem;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 相册: 按文件夹列出手机里的图片, 选择文件夹后进入ShowAllPhoto选图
 */
public class AlbumActivity extends BaseActivity {
	private ListView listView;
	/**
	 * Buckets are kept in the same order as the list rows, so a click position indexes straight
	 * into this list.
	 */
	private List<ImageBucket> buckets = new ArrayList<ImageBucket>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.plugin_camera_album);
		initViews();
		initEvents();
	}

	@Override
	protected void initViews() {
		setTitle("相册");
		listView = (ListView) findViewById(R.id.album_list);
		loadBuckets();
		List<String> names = new ArrayList<String>();
		for (ImageBucket bucket : buckets) {
			names.add(bucket.bucketName + "(" + bucket.count + ")");
		}
		listView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names));
	}

	@Override
	protected void initEvents() {
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				ImageBucket bucket = buckets.get(position);
				// Handed over through a static field rather than the intent, as a copy, so changes
				// in ShowAllPhoto do not alter the bucket.
				ShowAllPhoto.dataList = new ArrayList<ImageItem>(bucket.imageList);
				Intent intent = new Intent(AlbumActivity.this, ShowAllPhoto.class);
				intent.putExtra("folderName", bucket.bucketName);
				startActivityForResult(intent, 0);
				overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left_fade);
			}
		});
	}

	/**
	 * 选好图片后回到上传界面
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The request and result codes are ignored; the decision rests only on the shared
		// selection not being empty.
		if (Bimp.tempSelectBitmap.size() > 0) {
			setResult(RESULT_OK);
			finish();
			overridePendingTransition(R.anim.back_to_left_in, R.anim.back_to_right_out);
		}
	}

	/**
	 * 从媒体库读取图片, 按文件夹分组
	 */
	private void loadBuckets() {
		String[] projection = { MediaStore.Images.Media.DATA, MediaStore.Images.Media.BUCKET_DISPLAY_NAME };
		Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, null, null,
				MediaStore.Images.Media.DATE_MODIFIED + " DESC");
		if (cursor == null) {
			return;
		}
		// LinkedHashMap keeps the order in which folders were first seen. A null folder name is a
		// valid key, so such images are grouped together.
		Map<String, ImageBucket> map = new LinkedHashMap<String, ImageBucket>();
		while (cursor.moveToNext()) {
			String name = cursor.getString(1);
			ImageBucket bucket = map.get(name);
			if (bucket == null) {
				bucket = new ImageBucket();
				bucket.bucketName = name;
				bucket.imageList = new ArrayList<ImageItem>();
				map.put(name, bucket);
			}
			ImageItem item = new ImageItem();
			item.setImagePath(cursor.getString(0));
			bucket.imageList.add(item);
			// count grows with each added image, so it always equals imageList's size.
			bucket.count++;
		}
		cursor.close();
		buckets.addAll(map.values());
	}
}
