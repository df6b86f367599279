/*
 * Deletes everything under PathUtils.ROOT_PATH on a background thread, then sends message 4001 to
 * the given handler once the task finishes, so the caller can update its screen.
 */
package com.vellaza.activity.util;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.Log;
import android.widget.TextView;

import java.io.File;

/**
 * 本地数据清理
 */
public class FileDeleteTask extends AsyncTask<Integer, Integer, String> {

	private Context context = null;
	/**
	 * Message code the caller's handler checks to know that the cleanup has finished.
	 */
	private static final int GO_FILE_DELETE = 4001;
	private TextView textView = null;
	private Handler handler = null;
	

	public FileDeleteTask(Context context, TextView textView, Handler handler) {
		this.context = context;
		this.textView = textView;
		this.handler = handler;
	}

	@Override
	protected void onPreExecute() {
		Log.d("数据清理", "本地数据开始清理~");
	}

	@Override
	protected String doInBackground(Integer... params) {
		
		File folder = new File(PathUtils.ROOT_PATH);
		// A missing root folder is skipped, and the handler is still notified.
		if(folder.exists()){
			deleteRecursive(folder);
		}
		
		return null;
	}

	@Override
	protected void onProgressUpdate(Integer... values) {
	}

	@Override
	protected void onPostExecute(String result) {
		Log.d("数据清理", "本地数据结束清理~");
		
		handler.sendEmptyMessage(GO_FILE_DELETE);
	}

	
    /**
     * 数据清理
     * @param fileOrDirectory
     */
    private void deleteRecursive(File fileOrDirectory) {
        // Children are deleted first, so each directory is empty by the time it is removed itself.
        if (fileOrDirectory.isDirectory()) 
            for (File child : fileOrDirectory.listFiles()) 
                deleteRecursive(child);
        
        // Each entry is renamed to a timestamp-suffixed name before delete, which frees the
        // original path at once.
        File file = new File(fileOrDirectory.getAbsolutePath()+System.currentTimeMillis());
		fileOrDirectory.renameTo(file);
		file.delete();
    }

}
