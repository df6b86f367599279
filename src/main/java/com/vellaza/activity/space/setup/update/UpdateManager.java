/*
 * Compares the installed versionCode with the one in an AppInfo and, when the server's is higher,
 * shows an update dialog. Accepting it downloads the APK into PathUtils.ROOT_PATH_CACHE and then
 * opens the system installer on that file. For a forced update the dialogs cannot be cancelled and
 * have no "later" button, and this also holds for the retry dialog after a failed download.
 * showNoticeDialog stores the forced state in forceUpdate, and the failure callback reads it
 * later, so checkUpdate has to run before any download starts.
 */
package com.vellaza.activity.space.setup.update;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.vellaza.activity.util.DownloadUtils;
import com.vellaza.activity.util.PathUtils;
import com.vellaza.activity.util.connection.HttpRequestCallBack;
import com.vellaza.db.service.bean.AppInfo;

import java.io.File;

/**
 * 软件更新: 比较服务器版本与安装版本, 有新版本时提示下载并安装。
 * 安装版本不高于 forceUpdateVersion 时必须更新。
 */
public class UpdateManager {

	private static final String APK_NAME = "vellaza.apk";
	private Context context;
	/**
	 * This is kept as a field because the download failure callback runs later and needs it to
	 * build the retry dialog.
	 */
	private boolean forceUpdate;

	public UpdateManager(Context context) {
		this.context = context;
	}

	/**
	 * @return 有新版本返回true
	 */
	public boolean checkUpdate(AppInfo app) {
		int current = getVersionCode();
		// A missing AppInfo, or a server version that is not higher, means there is no update. For
		// example, with 12 installed and 12 on the server the result is false.
		if (app == null || parse(app.getVersionCode()) <= current) {
			return false;
		}
		// The update is forced when the installed version is at or below forceUpdateVersion. With
		// 12 installed and a force version of 12, 12 >= 12 makes it forced.
		showNoticeDialog(app, parse(app.getForceUpdateVersion()) >= current);
		return true;
	}

	private int getVersionCode() {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			// If the package lookup fails, the installed version counts as 0, so any positive
			// server version is treated as newer.
			return 0;
		}
	}

	private static int parse(String number) {
		try {
			// A null or non-numeric string throws here and is caught, so it parses as 0.
			return Integer.parseInt(number.trim());
		} catch (Exception e) {
			return 0;
		}
	}

	private void showNoticeDialog(final AppInfo app, boolean force) {
		forceUpdate = force;
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle("软件更新 " + app.getVersionInfo());
		builder.setMessage(app.getDesc() + (app.getSize() == null ? "" : "\n大小: " + app.getSize()));
		// In a forced update the back key can't close the dialog, and without a negative button
		// the only choice left is to update.
		builder.setCancelable(!force);
		builder.setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The notice dialog is dismissed before the download starts, so only the progress
				// dialog stays on screen.
				dialog.dismiss();
				downloadApk(app.getAppurl());
			}
		});
		if (!force) {
			builder.setNegativeButton("以后再说", null);
		}
		builder.show();
	}

	/**
	 * 下载安装包, 完成后打开安装界面
	 */
	private void downloadApk(final String url) {
		final ProgressDialog progress = new ProgressDialog(context);
		progress.setTitle("正在更新");
		progress.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		// The progress dialog stays up until onSuccess or onFailure dismisses it.
		progress.setCancelable(false);
		progress.show();
		new DownloadUtils(context).download(url, PathUtils.ROOT_PATH_CACHE, APK_NAME, new HttpRequestCallBack<File>() {
			@Override
			public void onLoading(long total, long current, boolean isUploading) {
				// Servers that give no content length report total as 0, and this check skips that
				// case to avoid dividing by zero. For example, 512 of 2048 bytes sets the bar to
				// 25.
				if (total > 0) {
					progress.setProgress((int) (current * 100 / total));
				}
			}

			@Override
			public void onSuccess(ResponseInfo<File> responseInfo) {
				progress.dismiss();
				Intent intent = new Intent(Intent.ACTION_VIEW);
				// Uses the same directory and file name that were passed to download, so the
				// installer opens the file that was just written.
				intent.setDataAndType(Uri.fromFile(new File(PathUtils.ROOT_PATH_CACHE, APK_NAME)), "application/vnd.android.package-archive");
				// This flag is needed when the stored context is not an Activity.
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(intent);
			}

			@Override
			public void onFailure(HttpException exception, String msg) {
				progress.dismiss();
				AlertDialog.Builder builder = new AlertDialog.Builder(context);
				builder.setTitle("更新失败");
				builder.setMessage("下载失败, 请检查网络后重试");
				builder.setCancelable(!forceUpdate);
				builder.setPositiveButton("重试", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						// A retry calls downloadApk again, which opens a fresh progress dialog and
						// downloads the same url into the same file name.
						downloadApk(url);
					}
				});
				if (!forceUpdate) {
					builder.setNegativeButton("以后再说", null);
				}
				builder.show();
			}
		});
	}
}
