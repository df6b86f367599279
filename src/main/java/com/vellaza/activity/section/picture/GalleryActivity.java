/*
 * Pages through the pictures in the static Bimp.tempSelectBitmap and lets the user remove the
 * current one. The pager adapter reads that list directly, so every page is rebuilt after a
 * deletion. The finish button shows the selected count against the limit from
 * VellaZaUtils.getSelectPicNum.
 */
package com.vellaza.activity.section.picture;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.vellaza.R;
import com.vellaza.activity.base.BaseActivity;
import com.vellaza.activity.util.Bimp;
import com.vellaza.activity.util.VellaZaUtils;

/**
 * 预览已选的图片, 可删除
 */
public class GalleryActivity extends BaseActivity {
	private ViewPager pager;
	private Button delButton;
	private Button finishButton;
	private GalleryAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.plugin_camera_gallery);
		initViews();
		initEvents();
	}

	@Override
	protected void initViews() {
		setTitle("预览");
		pager = (ViewPager) findViewById(R.id.gallery01);
		delButton = (Button) findViewById(R.id.gallery_del);
		finishButton = (Button) findViewById(R.id.send_button);
		adapter = new GalleryAdapter();
		pager.setAdapter(adapter);
		// The ID extra picks the starting page, and 0 is used when it is absent.
		pager.setCurrentItem(getIntent().getIntExtra("ID", 0));
		showCount();
	}

	@Override
	protected void initEvents() {
		delButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (Bimp.tempSelectBitmap.size() > 0) {
					// The pager's current index matches the list index, because the adapter maps
					// pages one to one onto the list.
					Bimp.tempSelectBitmap.remove(pager.getCurrentItem());
					Bimp.max--;
					// 通知选图界面刷新
					sendBroadcast(new Intent("data.broadcast.action"));
				}
				// Removing the last picture leaves the screen, because the pager would have no
				// pages left.
				if (Bimp.tempSelectBitmap.size() == 0) {
					back();
				} else {
					adapter.notifyDataSetChanged();
					showCount();
				}
			}
		});
		finishButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				back();
			}
		});
	}

	private void showCount() {
		// With 3 pictures selected and a limit of 9, the button reads the finish text followed by
		// "(3/9)".
		finishButton.setText(getResources().getString(R.string.finish) + "(" + Bimp.tempSelectBitmap.size() + "/"
				+ VellaZaUtils.getSelectPicNum(this) + ")");
	}

	private class GalleryAdapter extends PagerAdapter {
		@Override
		public int getCount() {
			return Bimp.tempSelectBitmap.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			ImageView imageView = new ImageView(GalleryActivity.this);
			imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
			imageView.setImageBitmap(Bimp.tempSelectBitmap.get(position).getBitmap());
			container.addView(imageView);
			return imageView;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public int getItemPosition(Object object) {
			// 删除图片后重建所有页
			return POSITION_NONE;
		}
	}
}
