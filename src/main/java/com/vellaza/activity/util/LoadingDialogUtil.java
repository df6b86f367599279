package com.vellaza.activity.util;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.vellaza.R;

/**
 * Custom wait dialog class, unified style
 */
public class LoadingDialogUtil extends Dialog {
	
	//Control variable
	private static LoadingDialogUtil customProgressDialog = null;
	
	/**
	 * Set only by the one-argument constructor; the themed constructor used by the factories
	 * leaves it null.
	 */
	private Context context = null;
	
	public LoadingDialogUtil(Context context) {
		super(context);
		this.context = context;
	}
		
	/**
	 * Rewrite the constructor creates dialog
	 * 
	 * @param context
	 * @param theme
	 */
	public LoadingDialogUtil(Context context, int theme) {
		super(context, theme);
	}

	/**
	 * Create the dialog box
	 * 
	 */
	public static LoadingDialogUtil createDialog(Context context) {
		// Each factory replaces the static dialog, so setTitile returns the most recently
		// created dialog, not the instance it is called on.
		customProgressDialog = new LoadingDialogUtil(context,R.style.alertdialogstyle);
		customProgressDialog.setContentView(R.layout.base_loading);
		customProgressDialog.getWindow().getAttributes().gravity = Gravity.CENTER;

		return customProgressDialog;
	}
	
	/**
	 * Create the dialog box with text
	 * 
	 */
	public static LoadingDialogUtil createDialog(Context context, String msg) {
		customProgressDialog = new LoadingDialogUtil(context, R.style.alertdialogstyle);
		customProgressDialog.setContentView(R.layout.base_loading);
		customProgressDialog.getWindow().getAttributes().gravity = Gravity.CENTER;
		
		// base_loading dialogs show their text in txtLoading; square dialogs use id_tv_loadingmsg
		// instead.
		TextView loadingMsg = (TextView) customProgressDialog.findViewById(R.id.txtLoading);
		loadingMsg.setText(msg);	
		
		return customProgressDialog;
	}

	/**
	 * Create the dialog boxes, text
	 * @param context
	 * @param msg
	 * @param isShowIco 
	 * @return
	 */
	public static LoadingDialogUtil createDialog(Context context, String msg, boolean isShowIco) {
		customProgressDialog = new LoadingDialogUtil(context, R.style.alertdialogstyle);
		customProgressDialog.setContentView(R.layout.base_loading);
		customProgressDialog.getWindow().getAttributes().gravity = Gravity.CENTER;
		
		TextView loadingMsg = (TextView) customProgressDialog.findViewById(R.id.txtLoading);
		loadingMsg.setText(msg);
		
		ProgressBar progressBar = (ProgressBar) customProgressDialog.findViewById(R.id.progressBar1);
		if(isShowIco){
			progressBar.setVisibility(View.VISIBLE);
		}else{
			// GONE removes the bar from the layout, so the text takes its space.
			progressBar.setVisibility(View.GONE);
		}
		
		return customProgressDialog;
	}
	
	/**
	 * Square dialog box
	 * @param context
	 * @return
	 */
	public static LoadingDialogUtil createSquareDialog(Context context){
		customProgressDialog = new LoadingDialogUtil(context, R.style.progress_dialog);
		customProgressDialog.setContentView(R.layout.base_square_dialog);
		customProgressDialog.getWindow().getAttributes().gravity = Gravity.CENTER;
		// A transparent window background lets only the square layout itself show.
		customProgressDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
	
		return customProgressDialog;
	}
	
	
	/**
	 * With text Square Dialog
	 * @param context
	 * @return
	 */
	public static LoadingDialogUtil createSquareDialog(Context context,String msg){
		customProgressDialog = new LoadingDialogUtil(context, R.style.progress_dialog);
		customProgressDialog.setContentView(R.layout.base_square_dialog);
		customProgressDialog.getWindow().getAttributes().gravity = Gravity.CENTER;
		customProgressDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		
		TextView loadingMsg = (TextView) customProgressDialog.findViewById(R.id.id_tv_loadingmsg);
		loadingMsg.setText(msg);
	
		return customProgressDialog;
	}
	
	/**
	 * With text Square Dialog
	 * @param context
	 * @return
	 */
	public static LoadingDialogUtil createSquareDialog(Context context,String msg,boolean isShowIco){
		customProgressDialog = new LoadingDialogUtil(context, R.style.progress_dialog);
		customProgressDialog.setContentView(R.layout.base_square_dialog);
		customProgressDialog.getWindow().getAttributes().gravity = Gravity.CENTER;
		customProgressDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		
		TextView loadingMsg = (TextView) customProgressDialog.findViewById(R.id.id_tv_loadingmsg);
		loadingMsg.setText(msg);
		
		ProgressBar progressBar = (ProgressBar) customProgressDialog.findViewById(R.id.id_pg_loadingbar);
		if(isShowIco){
			progressBar.setVisibility(View.VISIBLE);
		}else{
			progressBar.setVisibility(View.GONE);
		}
	
		return customProgressDialog;
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {

		if (customProgressDialog == null) {
			return;
		}
	}

	/**
	 * The title is not shown; returns the current dialog
	 */
	public LoadingDialogUtil setTitile(String strTitle) {
		// strTitle is ignored; this returns the static dialog.
		return customProgressDialog;
	}

	/**
	 * Set the text information
	 */
	public LoadingDialogUtil setMessage(String strMessage) {
		TextView tvMsg = (TextView) findViewById(R.id.txtLoading);
		// Square dialogs show their text in id_tv_loadingmsg instead.
		if (tvMsg == null) {
			tvMsg = (TextView) findViewById(R.id.id_tv_loadingmsg);
		}

		if (tvMsg != null) {
			tvMsg.setText(strMessage);
		}

		return this;
	}
	
}
