/*
 * Lets the user pick or photograph pictures for a test answer and returns them to the caller as
 * JSON. The chosen images live in the shared static list Bimp.tempSelectBitmap. That list is
 * cleared when the screen opens, filled by AlbumActivity or GalleryActivity (request code 0) or by
 * the camera (request code 1), and shown in a grid. Until the limit from
 * VellaZaUtils.getSelectPicNum is reached, the grid's last cell is an add button. On confirm, the
 * image paths and the fields of the incoming UserTestAnswer are copied into a TestAnswer,
 * serialized with Gson, and handed back under "json".
 */
package com.vellaza.activity.section;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;

import com.google.gson.Gson;
import com.vellaza.R;
import com.vellaza.activity.base.BaseActivity;
import com.vellaza.activity.section.picture.AlbumActivity;
import com.vellaza.activity.section.picture.GalleryActivity;
import com.vellaza.activity.util.Bimp;
import com.vellaza.activity.util.PathUtils;
import com.vellaza.activity.util.PhotoDialogUtil;
import com.vellaza.activity.util.VellaZaUtils;
import com.vellaza.db.service.bean.user.TestAnswer;
import com.vellaza.db.service.bean.user.UserTestAnswer;
import com.vellaza.db.service.img.ImageItem;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class BookSectionUploadPictureActivity extends BaseActivity {
	
	private PhotoDialogUtil photoDialog;//photo dialog utils
	/**
	 * The camera writes each capture to this single cache file, overwriting the previous one,
	 * before it is compressed into the upload folder.
	 */
	private static final String IMAGE_FILE_NAME_TEMP = "touch_study.JPEG";
	private static final String IMAGE_TEMP = PathUtils.ROOT_PATH_CACHE + IMAGE_FILE_NAME_TEMP;
	private GridView gridview;
	private GridAdapter adapter;
	private View parentView;
	public static Bitmap bimap ;
	private Button confirmButton;
	/**
	 * The answer passed in under the extra "item"; when it is null, the confirm button does
	 * nothing.
	 */
	private UserTestAnswer item;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		gestureDetector = new GestureDetector(this, onGestureListener);
		parentView = getLayoutInflater().inflate(R.layout.select_picture, null);
	    setContentView(parentView);
	    
	    initViews();
	    initEvents();
	}

	@Override
	protected void initViews() {
		setTitle("选择");
		
		// Resets the shared selection and its counter so that pictures from an earlier visit do
		// not reappear; GridAdapter.loading compares Bimp.max against the list size.
		Bimp.tempSelectBitmap.clear();
		Bimp.max = 0;
		
		confirmButton = (Button)findViewById(R.id.select_pic_over);
		
		bimap  = VellaZaUtils.readBitMap(this, R.drawable.icon_addpic_unfocused);
		photoDialog = new PhotoDialogUtil(this);
		
		gridview = (GridView) findViewById(R.id.select_pic_gridview);
		adapter = new GridAdapter(this);
		adapter.update();
		gridview.setAdapter(adapter);
		gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
				// The position equal to the list size is the trailing add cell, so it opens the
				// source dialog. Any other cell opens GalleryActivity at that index with request
				// code 0, so returning from it refreshes and compresses like an album pick.
				if (position == Bimp.tempSelectBitmap.size()) {
					photoDialog.showPhotoDialog();
				} else {
					Intent intent = new Intent(BookSectionUploadPictureActivity.this,GalleryActivity.class);
					intent.putExtra("position", "1");
					intent.putExtra("ID", position);
					startActivityForResult(intent, 0);
				}
			}
		});
		
		// Opens the source dialog immediately, so the user is asked for a picture on entry.
		photoDialog.showPhotoDialog();
		
		item = (UserTestAnswer) getIntent().getSerializableExtra("item");
	}

	@Override
	protected void initEvents() {
		
		confirmButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (item==null) {
					return;
				} 
				// Disabling the button keeps a second tap before finish from sending the result
				// twice.
				v.setClickable(false);
				
				List<String> list = new ArrayList<String>();
				
				for (ImageItem image : Bimp.tempSelectBitmap) {
					list.add("file://"+image.getImagePath());
				}
				item.setImageUrl(list);
				
				TestAnswer ta = new TestAnswer();
				ta.setImageUrl(item.getImageUrl());
				
				// Gson leaves out null fields by default, so each string field that
				// VellaZaUtils.isNull flags is set to "" to keep its key in the JSON. Score,
				// otherText, uploadDesc and fileUrl are copied as they are.
				if (VellaZaUtils.isNull(item.getAnswer())) {
					ta.setAnswer("");
				}else {
					ta.setAnswer(item.getAnswer());
				}
				if (VellaZaUtils.isNull(item.getIsCorrect())) {
					ta.setIsCorrect("");
				}else {
					ta.setIsCorrect(item.getIsCorrect());
				}
				if (VellaZaUtils.isNull(item.getQuestionID())) {
					ta.setQuestionID("");
				}else {
					ta.setQuestionID(item.getQuestionID());
				}
				if (VellaZaUtils.isNull(item.getReflect())) {
					ta.setReflect("");
				}else {
					ta.setReflect(item.getReflect());
				}
				if (VellaZaUtils.isNull(item.getTestID())) {
					ta.setTestID("");
				}else {
					ta.setTestID(item.getTestID());
				}
				ta.setScore(item.getScore());
				ta.setOtherText(item.getOtherText());
				ta.setUploadDesc(item.getUploadDesc());
				ta.setFileUrl(item.getFileUrl());
				
				Gson gson = new Gson();
				String json = gson.toJson(ta);
				//回传数据
				Intent intent = new Intent();  
                intent.putExtra("json", json);
                // The result code is 1, not Activity.RESULT_OK, so the caller has to test for 1.
                setResult(1, intent);
                finish();
                overridePendingTransition(R.anim.back_to_left_in, R.anim.back_to_right_out);
			}
		});
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.book_section_upload_pic_menu, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		
		switch (id) {
		case R.id.action_pic_edit:
			// The edit action opens the album only when at least one picture is already selected;
			// otherwise it shows a toast.
			if (Bimp.tempSelectBitmap.size()>0) {
				openPhones();
			}else{
				showShortToast("请添加图片");
			}
			break;
		default:
			break;
		}
		
		return super.onOptionsItemSelected(item);
	}
	
	/**
	 * Dispatches clicks from the source dialog by view id: album, camera, or cancelling the
	 * dialog.
	 */
	public void on_click(View v){
		switch (v.getId()) {
		case R.id.openPhones:
			openPhones();
			break;
		case R.id.openCamera:
			openCamera();
			break;
		case R.id.cancel:// 取消
			photoDialog.dialog.cancel();
			break;
		}
	}
	
	// 打开相机
	public void openCamera() {
		Intent openCameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// Creates the cache folder so the camera app has a place to write IMAGE_TEMP.
		File file = new File(PathUtils.ROOT_PATH_CACHE);
		if (!file.exists())
			file.mkdirs();
		openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(IMAGE_TEMP)));
		// Request code 1 routes the result into the camera branch of onActivityResult.
		startActivityForResult(openCameraIntent, 1);
		photoDialog.dialog.dismiss();
	}
	
	// 打开本地相册
	private void openPhones() {
		Intent intent = new Intent(this, AlbumActivity.class);
		// Request code 0 routes the result into the album branch, which compresses any new picks.
		startActivityForResult(intent, 0);

		overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left_fade);
		
		photoDialog.dialog.dismiss();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data){
		switch (requestCode) {
		case 0:// 选择本地图片返回
			// This branch runs for any result code, including cancel. Each item whose path is not
			// yet under ROOT_PATH_UPLOAD is compressed into that folder under a millisecond-based
			// name, and its path is rewritten, so a later return skips it.
			adapter.notifyDataSetChanged();
			for (ImageItem item : Bimp.tempSelectBitmap) {
				if(!item.getImagePath().contains(PathUtils.ROOT_PATH_UPLOAD)){
					String newFileName = String.valueOf(System.currentTimeMillis())+".JPEG";
					VellaZaUtils.compressImage(this, item.getImagePath(), PathUtils.ROOT_PATH_UPLOAD,newFileName, 50, 480, 800);
					item.setImagePath(PathUtils.ROOT_PATH_UPLOAD+ newFileName);
				}
			}
			
			break;
		case 1:
			// A photo is kept only when the capture succeeded and the list is below the limit; for
			// example, with a limit of 3 and 3 already chosen, the shot is dropped.
			if (Bimp.tempSelectBitmap.size()<VellaZaUtils.getSelectPicNum(this) && resultCode==Activity.RESULT_OK){
				String fileName = String.valueOf(System.currentTimeMillis())+".JPEG";
				// The bitmap is read from the path returned by compressImage, while the stored
				// path is built from the upload folder and fileName.
				String newFilePath=VellaZaUtils.compressImage(this, IMAGE_TEMP, PathUtils.ROOT_PATH_UPLOAD,fileName, 50, 480, 800);
				ImageItem takePhoto = new ImageItem();
				takePhoto.setBitmap(VellaZaUtils.readBitMap(this, newFilePath));
				takePhoto.setImagePath(PathUtils.ROOT_PATH_UPLOAD+ fileName);
				takePhoto.setSelected(true);
				Bimp.tempSelectBitmap.add(takePhoto);
				adapter.notifyDataSetChanged();
			}
			
			break;
		default:
			break;
		}
	}
	
	@SuppressLint("HandlerLeak") 
	public class GridAdapter extends BaseAdapter {
		private LayoutInflater inflater;
		private int selectedPosition = -1;
		private boolean shape;
		public boolean isShape() {
			return shape;
		}

		public void setShape(boolean shape) {
			this.shape = shape;
		}

		public GridAdapter(Context context) {
			inflater = LayoutInflater.from(context);
		}

		public void update() {
			loading();
		}

		public int getCount() {
			// With a limit of 3, two pictures give 3 cells (two images plus the add cell); three
			// pictures give exactly 3 cells and no add cell.
			return (Bimp.tempSelectBitmap.size() == VellaZaUtils.getSelectPicNum(BookSectionUploadPictureActivity.this)) ? (Bimp.tempSelectBitmap.size()) : (Bimp.tempSelectBitmap.size() + 1);
		}

		/**
		 * The grid's click handler uses only the position, so getItem and getItemId return
		 * placeholders.
		 */
		public Object getItem(int arg0) {
			return null;
		}

		public long getItemId(int arg0) {
			return 0;
		}

		public void setSelectedPosition(int position) {
			selectedPosition = position;
		}

		public int getSelectedPosition() {
			return selectedPosition;
		}

		/**
		 * GridView Item设置
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			if (convertView == null) {

				convertView = inflater.inflate(R.layout.item_published_grida,parent, false);
				holder = new ViewHolder();
				holder.image = (ImageView) convertView.findViewById(R.id.item_grida_image);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// The cell at the list size shows the add icon; it is hidden when that position equals
			// the limit.
			if (position == Bimp.tempSelectBitmap.size()) {
				holder.image.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.icon_addpic_unfocused));
				if (position == VellaZaUtils.getSelectPicNum(BookSectionUploadPictureActivity.this)) {
					holder.image.setVisibility(View.GONE);
				}
			} else {
				holder.image.setImageBitmap(Bimp.tempSelectBitmap.get(position).getBitmap());
			}
			return convertView;
		}

		public class ViewHolder {
			public ImageView image;
		}

		/**
		 * A no-argument Handler binds to the looper of the thread that creates the adapter, here
		 * the UI thread, so refreshes posted from loading run there.
		 */
		private Handler handler = new Handler() {
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 1:
					adapter.notifyDataSetChanged();
					break;
				}
				super.handleMessage(msg);
			}
		};

		/**
		 * A background thread raises Bimp.max one step at a time until it equals the list size,
		 * posting a refresh for each step and one at the end. Right after initViews resets both to
		 * 0, it posts a single refresh.
		 */
		public void loading() {
			new Thread(new Runnable() {
				public void run() {
					while (true) {
						if (Bimp.max == Bimp.tempSelectBitmap.size()) {
							Message message = new Message();
							message.what = 1;
							handler.sendMessage(message);
							break;
						} else {
							Bimp.max += 1;
							Message message = new Message();
							message.what = 1;
							handler.sendMessage(message);
						}
					}
				}
			}).start();
		}
	}
	
}
