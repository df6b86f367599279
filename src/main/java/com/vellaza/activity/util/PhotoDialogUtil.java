/*
 * Opens a full-width dialog that offers the gallery or the camera, then starts the matching system
 * activity for a result. The hosting Activity receives that result in onActivityResult under
 * request code 0 or 1, and it can pass the chosen image to startPhotoZoom, whose crop comes back
 * under code 2. showPhotoDialog creates the dialog field, so it must run before on_click.
 */
package com.vellaza.activity.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.vellaza.R;

import java.io.File;

/**
 * 头像选择对话框: 相册(请求码0)、拍照(1)和裁剪(2)。对话框按钮的 android:onClick="on_click"
 * 由所在页面转给 {@link #on_click(View)}。
 */
public class PhotoDialogUtil {

	/** 拍照保存的临时文件 */
	public static final String IMAGE_FILE_NAME = "temp_faceImage.jpg";

	/**
	 * This field is public so the host can close the dialog, and it stays null until
	 * showPhotoDialog runs.
	 */
	public Dialog dialog;
	private Activity activity;

	public PhotoDialogUtil(Activity activity) {
		this.activity = activity;
	}

	/**
	 * 从底部弹出选择对话框
	 */
	public void showPhotoDialog() {
		View view = activity.getLayoutInflater().inflate(R.layout.photo_choose_dialog, null);
		dialog = new Dialog(activity, R.style.transparentFrameWindowStyle);
		dialog.setContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		Window window = dialog.getWindow();
		// Sets a full width, a wrapped height and a zero x/y offset on the dialog's window itself,
		// not just on its content view.
		WindowManager.LayoutParams wl = window.getAttributes();
		wl.x = 0;
		wl.y = 0;
		wl.width = WindowManager.LayoutParams.MATCH_PARENT;
		wl.height = WindowManager.LayoutParams.WRAP_CONTENT;
		dialog.onWindowAttributesChanged(wl);
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
	}

	public void on_click(View v) {
		switch (v.getId()) {
		case R.id.openPhones:
			Intent pick = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
			pick.setType("image/*");
			activity.startActivityForResult(pick, 0);
			// The dialog is dismissed after the pick is launched, so it is gone when the user
			// comes back.
			dialog.dismiss();
			break;
		case R.id.openCamera:
			File dir = new File(PathUtils.ROOT_PATH_CACHE);
			// The camera app can only save to a folder that already exists.
			if (!dir.exists()) {
				dir.mkdirs();
			}
			Intent camera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			// Because EXTRA_OUTPUT is set, the camera writes the photo to this file. The host
			// should read the result for code 1 from IMAGE_FILE_NAME in the cache folder, not from
			// the returned intent.
			camera.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(dir, IMAGE_FILE_NAME)));
			activity.startActivityForResult(camera, 1);
			dialog.dismiss();
			break;
		case R.id.cancel:
			// Unlike dismiss, cancel also triggers any OnCancelListener set on the dialog.
			dialog.cancel();
			break;
		}
	}

	/**
	 * 裁剪图片, 结果以 data 位图返回(请求码2)
	 */
	public void startPhotoZoom(Uri uri) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		// The 1:1 aspect ratio with a 160x160 output yields a square picture. Because return-data
		// is true, the cropped Bitmap comes back in the result extras under "data".
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 160);
		intent.putExtra("outputY", 160);
		intent.putExtra("return-data", true);
		activity.startActivityForResult(intent, 2);
	}
}
