/*
 * A dialog that shows a titled grid of items with a close image, sized from the screen of the
 * Activity it belongs to. Call setIGAdapter and setTitle before the dialog is first shown, because
 * onCreate reads adapter and titleStr only once when it builds the views. The context given to
 * either constructor must be an Activity, since onCreate uses it to reach the window manager.
 */
package com.vellaza.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.vellaza.R;
import com.vellaza.activity.base.IlunAdapter;

public class IGDialog extends Dialog implements View.OnClickListener {
	public Context context;

	public ImageView quit;
	public TextView titleview;
	public GridView glist;
	public IlunAdapter adapter;
	public String titleStr;

	public void setIGAdapter(IlunAdapter adapter) {
		this.adapter = adapter;
	}
	
	public GridView getGlist() {
		return glist;
	}
	
	public void setTitle(String title) {
		titleStr = title;
	}
	
	public IGDialog(Context context) {
		super(context);
		this.context = context;
	}
	
	public IGDialog(Context context, int theme){
		super(context, theme);
		this.context = context;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialogig);
		
		setCanceledOnTouchOutside(false);
		
		// The stored context is cast to Activity here, so a dialog built with any other kind of
		// Context throws ClassCastException when first shown.
		Display d = ((Activity) context).getWindowManager().getDefaultDisplay();
		Window dialogWindow = this.getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		// Fixed pixel margins: on a 1280x800 display the window becomes 980 wide and 720 high.
		lp.width = d.getWidth() - 300;
		lp.height = d.getHeight() - 80;
		dialogWindow.setAttributes(lp);
		quit = (ImageView) findViewById(R.id.dialogquit);
		titleview = (TextView) findViewById(R.id.dialogtitle);
		glist = (GridView) findViewById(R.id.dialoggridview);
		glist.setAdapter(adapter);
		
		quit.setOnClickListener(this);
		titleview.setText(titleStr);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.dialogquit:
				if (isShowing()) {
					// hide keeps the dialog and its views, so a later show reuses them without
					// running onCreate again.
					hide();
				}
				break;
	
			default:
				break;
		}
	}
}
