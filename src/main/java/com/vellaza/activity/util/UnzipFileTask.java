/*
 * Runs the base player-resource unzip off the UI thread and reports on it through a TextView and a
 * Handler. onPreExecute shows a waiting text and builds the callback that turns the unzip's
 * total/current counts into a percent. doInBackground hands that callback to PlayerService,
 * onProgressUpdate shows each percent, and onPostExecute shows completion and sends GO_SKIP to the
 * handler.
 */
package com.vellaza.activity.util;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.widget.TextView;

import com.vellaza.db.service.PlayerService;

/**
 * 解压初始化文件
 */
public class UnzipFileTask extends AsyncTask<Integer, Integer, String> {

	/* 基础资源初始化完成后发送的消息 */
	private static final int GO_SKIP = 1004;

	private UnzipCallBack callback = null;

	private TextView textView = null;

	private Context context = null;

	private Handler handler = null;

	public UnzipFileTask(Context context, TextView textView, Handler handler) {
		this.context = context;
		this.textView = textView;
		this.handler = handler;
	}

	@Override
	protected void onPreExecute() {
		textView.setText("正在初始化配置文件 , 请稍等...");
		// The callback is built here, on the UI thread, because doInBackground passes this field
		// to PlayerService and it must already be set when that step starts.
		callback = new UnzipCallBack() {
			@Override
			public void pro(int total, int current) {
				// Integer percent: total 40 and current 10 give 1000 / 40 = 25; a total of 0
				// divides by zero and throws ArithmeticException.
				publishProgress(current * 100 / total);
			}
		};
	}

	@Override
	protected String doInBackground(Integer... params) {
		PlayerService playerService = new PlayerService(context, callback);
		playerService.unZipBasePlayerResource();
		// The result is always "suc", and onPostExecute does not read it.
		return "suc";
	}

	@Override
	protected void onProgressUpdate(Integer... values) {
		textView.setText("正在初始化配置文件 : " + values[0] + "%");
	}

	@Override
	protected void onPostExecute(String result) {
		textView.setText("配置文件初始化完成");
		handler.sendEmptyMessage(UnzipFileTask.GO_SKIP);
	}
}
