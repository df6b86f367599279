/*
 * Shows every image in dataList as a toggleable grid for one album folder, and lets the user pick
 * up to VellaZaUtils.getSelectPicNum images into the shared Bimp.tempSelectBitmap list. onCreate
 * runs initViews, which registers a broadcast receiver and binds the adapter to both lists. It
 * then runs initEvents, which attaches the toggle and OK handlers. Each toggle adds or removes the
 * tapped item, and isShowOkBt then redraws the count label and enables or disables the preview and
 * OK buttons. The receiver stays registered until onDestroy, and onRestart redraws the buttons
 * from the shared selection.
 */
package com.vellaza.activity.section.picture;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ProgressBar;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.vellaza.R;
import com.vellaza.activity.base.BaseActivity;
import com.vellaza.activity.section.apapter.AlbumGridViewAdapter;
import com.vellaza.activity.util.Bimp;
import com.vellaza.activity.util.VellaZaUtils;
import com.vellaza.db.service.img.ImageItem;

import java.util.ArrayList;

/**
 * 这个是进入相册显示所有图片的界面
 * 
 */
public class ShowAllPhoto extends BaseActivity {
	private Context mContext;
	// 显示手机里的所有图片的列表控件
	private GridView gridView;
	// 进度条
	private ProgressBar progressBar;
	// 所有图片的集合
	public static ArrayList<ImageItem> dataList = new ArrayList<ImageItem>();
	// GridView的图片控件adapter
	private AlbumGridViewAdapter gridImageAdapter;
	
	private Button okButton;
	private Button preview;// 预览按钮

	private Intent intent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.plugin_camera_show_all_photo);
		initViews();
		initEvents();
	}

	/*
	 * 收到广播时刷新适配器
	 */
	private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
		// Any broadcast with action data.broadcast.action redraws the grid from the current lists
		// without rebuilding the adapter.
		public void onReceive(Context context, Intent intent) {
			gridImageAdapter.notifyDataSetChanged();
		}
	};

	@Override
	protected void initViews() {
		// Registered here and unregistered in onDestroy, so the two calls must stay paired.
		IntentFilter intentFilter = new IntentFilter("data.broadcast.action");
		registerReceiver(broadcastReceiver, intentFilter);
		mContext = this;
		preview = (Button) findViewById(R.id.showallphoto_preview);// 预览
		okButton = (Button) findViewById(R.id.showallphoto_ok_button);
		
		intent = getIntent();
		String folderName = intent.getStringExtra("folderName");
		// Names longer than 8 characters keep their first 9 and get an ellipsis, e.g.
		// "Screenshots" (11) becomes "Screensho...".
		if (folderName.length() > 8) {
			folderName = folderName.substring(0, 9) + "...";
		}
		setTitle(folderName);
		
		// 预览按钮
		preview.setOnClickListener(new PreviewListener());
		
		// 进度条
		progressBar = (ProgressBar) findViewById(R.id.showallphoto_progressbar);
		progressBar.setVisibility(View.GONE);// 先让进度条消失掉

		gridView = (GridView) findViewById(R.id.showallphoto_myGrid);
		// Passing the shared selection list gives the adapter the same list that the toggle
		// handler edits.
		gridImageAdapter = new AlbumGridViewAdapter(this, dataList,Bimp.tempSelectBitmap);
		gridView.setAdapter(gridImageAdapter);
		okButton = (Button) findViewById(R.id.showallphoto_ok_button);
		isShowOkBt();
	}

	@Override
	protected void initEvents() {
		/*
		 * 为每一个图片设置选中与取消的监听,控制选择的图片的数量不能大于上限
		 */
		gridImageAdapter
				.setOnItemClickListener(new AlbumGridViewAdapter.OnItemClickListener() {
					@Override
					public void onItemClick(final ToggleButton toggleButton,
							int position, boolean isChecked, Button chooseBt) {
						// At or over the limit, a new check is undone: the toggle is reset, the
						// marker is hidden, a toast is shown and nothing is added. Unchecking
						// still falls through so a slot can be freed. With limit 9 and 9 picked,
						// checking a tenth is rejected, while unchecking one drops the count to 8.
						if (Bimp.tempSelectBitmap.size() >= VellaZaUtils
								.getSelectPicNum(ShowAllPhoto.this)) {
							if (isChecked) {
								chooseBt.setVisibility(View.GONE);
								toggleButton.setChecked(false);
								Toast.makeText(
										ShowAllPhoto.this,
										getResources().getString(
												R.string.only_choose_num),
										Toast.LENGTH_SHORT).show();// 只能选择number张图片
								return;
							}
						}
						if (isChecked) {
							chooseBt.setVisibility(View.VISIBLE);
							Bimp.tempSelectBitmap.add(dataList.get(position));
							okButton.setText(getResources().getString(
									R.string.finish)
									+ "("
									+ Bimp.tempSelectBitmap.size()
									+ "/"
									+ VellaZaUtils.getSelectPicNum(ShowAllPhoto.this)
									+ ")");
						} else {
							chooseBt.setVisibility(View.GONE);
							Bimp.tempSelectBitmap
									.remove(dataList.get(position));
							okButton.setText(getResources().getString(
									R.string.finish)
									+ "("
									+ Bimp.tempSelectBitmap.size()
									+ "/"
									+ VellaZaUtils.getSelectPicNum(ShowAllPhoto.this)
									+ ")");
						}
						isShowOkBt();
					}
				});

		// 点击完成按钮时关闭当前页面
		okButton.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// Disabling the button first means a repeated tap while the activity closes does
				// nothing more.
				okButton.setClickable(false);
				finish();
				overridePendingTransition(R.anim.back_to_left_in,
						R.anim.back_to_right_out);
			}
		});

	}

	// 预览按钮的监听
	private class PreviewListener implements View.OnClickListener {
		public void onClick(View v) {
			// Reuses the intent that opened this screen, so its extras such as folderName go to
			// GalleryActivity along with position "2". With nothing selected, the tap is ignored.
			if (Bimp.tempSelectBitmap.size() > 0) {
				intent.putExtra("position", "2");
				intent.setClass(ShowAllPhoto.this, GalleryActivity.class);
				startActivity(intent);
			}
		}

	}

	/**
	 * Both branches write the same finish(n/limit) label. Only the pressed, clickable and colour
	 * state differ, and the buttons are greyed out and inert while the selection is empty.
	 */
	public void isShowOkBt() {
		if (Bimp.tempSelectBitmap.size() > 0) {
			okButton.setText(getResources().getString(R.string.finish) + "("
					+ Bimp.tempSelectBitmap.size() + "/"
					+ VellaZaUtils.getSelectPicNum(this) + ")");
			preview.setPressed(true);
			okButton.setPressed(true);
			preview.setClickable(true);
			okButton.setClickable(true);
			okButton.setTextColor(Color.WHITE);
			preview.setTextColor(Color.WHITE);
		} else {
			okButton.setText(getResources().getString(R.string.finish) + "("
					+ Bimp.tempSelectBitmap.size() + "/"
					+ VellaZaUtils.getSelectPicNum(this) + ")");
			preview.setPressed(false);
			preview.setClickable(false);
			okButton.setPressed(false);
			okButton.setClickable(false);
			okButton.setTextColor(Color.parseColor("#E1E0DE"));
			preview.setTextColor(Color.parseColor("#E1E0DE"));
		}
	}

	/*
	 * 再次进入的时候刷新按钮状态
	 */
	@Override
	protected void onRestart() {
		// The selection is static and may have changed while another activity was in front, so the
		// label and button state are recomputed each time this one returns.
		isShowOkBt();
		super.onRestart();
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(broadcastReceiver);
		super.onDestroy();
	}

}
