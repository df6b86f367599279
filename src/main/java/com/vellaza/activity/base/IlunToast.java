/*
 * Shows centred text messages with one reusable toast per instance. The first call builds a text
 * view with white text on a rounded background, and later calls only replace its text, so a new
 * message updates the same toast instead of queueing another.
 */
package com.vellaza.activity.base;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;
import android.widget.Toast;

import com.vellaza.R;

/**
 * 悬浮式文本提示
 */
public class IlunToast {
	private Toast toast;
	private Context context;

	public IlunToast(Context context){
		this.context = context;
	}

	/**
	 * 显示提示
	 * @param text 提示文本
	 * @param duration 显示时间 Toast.LENGTH_LONG or Toast.LENGTH_SHORT
	 */
	public void show(String text, int duration){
		// Null or empty text shows nothing and leaves any current toast unchanged.
		if(!TextUtils.isEmpty(text)){
			if(toast != null){
				// The cast holds because the only view ever set on this toast is the TextView
				// built below.
				TextView tv = (TextView)toast.getView();
				tv.setText(text);
			}else{
				toast = new Toast(context);
				TextView tv = new TextView(context);
				tv.setBackgroundResource(R.drawable.shape_corner_progressdialog_bg);
				tv.setGravity(Gravity.CENTER_VERTICAL);
				// These padding values are raw pixels, not dp: 24 on the left and right, 32 on the
				// top and bottom.
				tv.setPadding(24, 32, 24, 32);
				tv.setTextColor(Color.WHITE);
				tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
				tv.setText(text);
				toast.setView(tv);
				toast.setGravity(Gravity.CENTER, 0, 0);
			}
			toast.setDuration(duration);
			toast.show();
		}
	}

	/**
	 * 显示提示
	 * @param text 提示文本
	 */
	public void show(String text){
		this.show(text, Toast.LENGTH_SHORT);
	}
}
