/*
 * Collects static helpers grouped by concern: string and JSON checks, site settings read from app
 * resources, RGB_565 bitmap decoding and JPEG compression, recursive file deletion, and user
 * operation logs. A log entry is recorded by starting OperateLogService with an intent. The log
 * and crash directories are later uploaded one file at a time through DownloadUtils. The user name
 * in both paths comes from the USER_NAME key in the "userInfo" preferences. The only static field
 * is a precompiled phone pattern.
 */
package com.vellaza.activity.util;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;

import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.vellaza.R;
import com.vellaza.activity.util.connection.HttpRequestCallBack;
import com.vellaza.service.OperateLogService;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.regex.Pattern;

import org.json.JSONObject;

/**
 * 公共工具类: 站点设置、字符串、图片、文件和操作日志
 */
public class VellaZaUtils {

	/**
	 * Matches exactly 11 digits: a 1, then a digit from 3 to 9, then nine more. The anchors rule
	 * out partial matches.
	 */
	private static final Pattern MOBILE = Pattern.compile("^1[3-9]\\d{9}$");

	/**
	 * 字符串为null或空
	 */
	public static boolean isNull(String str) {
		// A string of only whitespace counts as empty, so "  " returns true.
		return str == null || str.trim().length() == 0;
	}

	/**
	 * null显示为空字符串
	 */
	public static String getValue(String str) {
		return str == null ? "" : str;
	}

	public static boolean isMobileNO(String mobile) {
		// null is rejected before matching, because matcher() would throw on it.
		return mobile != null && MOBILE.matcher(mobile).matches();
	}

	/**
	 * 逗号分隔的字符串转为列表
	 */
	public static List<String> stringToList(String str) {
		// Pieces are trimmed and blank ones dropped, so " a, ,b " gives [a, b]. Null or blank
		// input gives an empty list, never null.
		List<String> list = new ArrayList<String>();
		if (!isNull(str)) {
			for (String item : str.split(",")) {
				if (!isNull(item)) {
					list.add(item.trim());
				}
			}
		}
		return list;
	}

	/**
	 * 列表转为逗号分隔的字符串
	 */
	public static String listToString(List<String> list) {
		// A comma goes only between items, so [a, b] gives "a,b", and a null or empty list gives
		// "".
		StringBuilder builder = new StringBuilder();
		if (list != null) {
			for (String item : list) {
				if (builder.length() > 0) {
					builder.append(",");
				}
				builder.append(item);
			}
		}
		return builder.toString();
	}

	public static boolean isJsonData(String data) {
		try {
			// Only text that parses as a JSON object returns true. A JSON array, for example,
			// makes this constructor throw.
			new JSONObject(data);
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * 取出包在其它文本中的JSON对象, 如 callback({...})
	 */
	public static String parseJsonData(String data) {
		if (data == null) {
			return null;
		}
		int start = data.indexOf('{');
		int end = data.lastIndexOf('}');
		// Takes everything from the first '{' to the last '}', so "cb({\"a\":1});" gives
		// "{\"a\":1}". Without such a pair, the input is returned unchanged.
		return (start >= 0 && end > start) ? data.substring(start, end + 1) : data;
	}

	// ---------------- 站点设置 ----------------

	public static String getSiteID(Context context) {
		// The site settings that follow are read straight from string, bool, integer and array
		// resources, so changing one means editing the resource files, not this code.
		return context.getString(R.string.site_id);
	}

	public static String getSiteName(Context context) {
		return context.getString(R.string.site_name);
	}

	public static String getSitePinYin(Context context) {
		return context.getString(R.string.site_pinyin);
	}

	public static String getSiteNickName(Context context) {
		return context.getString(R.string.site_nick_name);
	}

	public static String getSiteDesc(Context context) {
		return context.getString(R.string.site_desc);
	}

	public static String getSiteLink(Context context) {
		return context.getString(R.string.site_link);
	}

	public static String getSiteCopyright(Context context) {
		return context.getString(R.string.site_copyright);
	}

	public static String getSiteEnCopyright(Context context) {
		return context.getString(R.string.site_en_copyright);
	}

	public static boolean IsSitePublic(Context context) {
		return context.getResources().getBoolean(R.bool.site_is_public);
	}

	public static String getNoMoreSite(Context context) {
		return context.getString(R.string.no_more_site);
	}

	public static String getAnonPassword(Context context) {
		return context.getString(R.string.anon_password);
	}

	/**
	 * 阅读进度上传间隔(秒)
	 */
	public static int getLearningSyncTime(Context context) {
		return context.getResources().getInteger(R.integer.learning_sync_time);
	}

	/**
	 * 计入阅读的最短时间(秒)
	 */
	public static int getLearningValidTime(Context context) {
		return context.getResources().getInteger(R.integer.learning_valid_time);
	}

	public static String getEncryptSuffix(Context context) {
		return context.getString(R.string.encrypt_suffix);
	}

	public static String getFileDecryptKey(Context context) {
		return context.getString(R.string.file_decrypt_key);
	}

	/**
	 * 一次最多选择的图片数
	 */
	public static int getSelectPicNum(Context context) {
		return context.getResources().getInteger(R.integer.select_pic_num);
	}

	public static boolean isBookSupportChapterBuy(Context context) {
		return context.getResources().getBoolean(R.bool.book_support_chapter_buy);
	}

	/**
	 * 充值方式名称
	 * @param index 从0开始
	 */
	public static String getRechargeStyle(Context context, int index) {
		// index has to lie within the recharge_styles array, and an index out of range throws
		// ArrayIndexOutOfBoundsException.
		return context.getResources().getStringArray(R.array.recharge_styles)[index];
	}

	public static String getAppVersionName(Context context) {
		try {
			// If the package lookup fails, this returns "" rather than null.
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}

	public static int getDrawableResoureByName(Context context, String name) {
		// Finds the drawable by name at run time, and getIdentifier returns 0 when no such
		// drawable exists.
		return context.getResources().getIdentifier(name, "drawable", context.getPackageName());
	}

	// ---------------- 图片 ----------------

	/**
	 * 以最省内存的方式读取本地资源的图片
	 */
	public static Bitmap readBitMap(Context context, int resId) {
		BitmapFactory.Options opt = new BitmapFactory.Options();
		// RGB_565 asks the decoder for 2 bytes per pixel with no alpha channel, half of what
		// ARGB_8888 uses.
		opt.inPreferredConfig = Bitmap.Config.RGB_565;
		InputStream is = context.getResources().openRawResource(resId);
		return BitmapFactory.decodeStream(is, null, opt);
	}

	public static Bitmap readBitMap(Context context, String path) {
		return readBitMap(path);
	}

	public static Bitmap readBitMap(String path) {
		// A blank path or a missing file returns null before any decoding is tried.
		if (isNull(path) || !new File(path).exists()) {
			return null;
		}
		BitmapFactory.Options opt = new BitmapFactory.Options();
		opt.inPreferredConfig = Bitmap.Config.RGB_565;
		return BitmapFactory.decodeFile(path, opt);
	}

	/**
	 * 按最大宽高缩小读取图片(缩小为1/2的幂)
	 */
	public static Bitmap readBitMap(String path, int maxWidth, int maxHeight) {
		BitmapFactory.Options opt = new BitmapFactory.Options();
		// The first pass only fills outWidth and outHeight and allocates no pixels.
		opt.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, opt);
		int sample = 1;
		// The sample keeps doubling while a further halving would still reach the limit in either
		// dimension. With a 1000x800 image and limits of 300x300: 1000/2 = 500 ≥ 300, so the
		// sample becomes 2. Then 1000/4 = 250 and 800/4 = 200 are both below, so the loop stops
		// and the image decodes at about 500x400.
		while (opt.outWidth / (sample * 2) >= maxWidth || opt.outHeight / (sample * 2) >= maxHeight) {
			sample *= 2;
		}
		opt.inJustDecodeBounds = false;
		opt.inSampleSize = sample;
		return BitmapFactory.decodeFile(path, opt);
	}

	public static void setBackgroundResource(Context context, View view, int resId) {
		// 0 is never a valid resource id, so in that case the view keeps its current background.
		if (resId == 0) {
			return;
		}
		view.setBackground(new BitmapDrawable(context.getResources(), readBitMap(context, resId)));
	}

	/**
	 * 按最大宽高缩小图片并以JPEG压缩保存
	 * @return 新文件路径
	 */
	public static String compressImage(Context context, String srcPath, String destDir, String fileName, int quality, int maxWidth, int maxHeight) {
		// The JPEG is encoded from the reduced-size bitmap, not the full image, so both pixel size
		// and quality shrink the output.
		Bitmap bitmap = readBitMap(srcPath, maxWidth, maxHeight);
		File dir = new File(destDir);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		File dest = new File(dir, fileName);
		// A file is written only when decoding succeeded, but dest's absolute path is returned
		// either way.
		if (bitmap != null) {
			try {
				FileOutputStream out = new FileOutputStream(dest);
				bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
				out.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return dest.getAbsolutePath();
	}

	// ---------------- 文件 ----------------

	/**
	 * 删除书籍目录下的文件或文件夹
	 * @param filePath 相对PathUtils.BOOK_PATH的路径
	 */
	public static void deleteLocalFile(String filePath) {
		// The two parts are joined by plain concatenation and no separator is added.
		delete(PathUtils.BOOK_PATH + filePath);
	}

	/**
	 * 删除文件或整个文件夹
	 */
	public static void delete(String path) {
		deleteFile(new File(path));
	}

	private static void deleteFile(File file) {
		// Children are deleted first because File.delete fails on a directory that isn't empty.
		// listFiles returns null on an I/O error, and in that case the children are skipped.
		if (file.isDirectory()) {
			File[] children = file.listFiles();
			if (children != null) {
				for (File child : children) {
					deleteFile(child);
				}
			}
		}
		// The result of delete isn't checked, so a file that can't be removed stays in place
		// silently.
		file.delete();
	}

	// ---------------- 操作日志 ----------------

	/**
	 * 记录当前用户的操作
	 */
	public static void saveUserOperation(Context context, String event, String content) {
		SharedPreferences sp = context.getSharedPreferences("userInfo", Context.MODE_PRIVATE);
		// If USER_NAME is missing, the operation is recorded with an empty user name.
		saveUserOperation(context, sp.getString("USER_NAME", ""), event, content);
	}

	/**
	 * 记录用户操作, 由OperateLogService写入日志文件
	 */
	public static void saveUserOperation(Context context, String userName, String event, String content) {
		Intent intent = new Intent(context, OperateLogService.class);
		intent.putExtra("userName", userName);
		// The timestamp is taken here, when the event happens, not when OperateLogService handles
		// the intent.
		intent.putExtra("time", PathUtils.MILLI_SECOND_BLANK_FORMATTER.format(new Date()));
		intent.putExtra("event", event);
		intent.putExtra("content", content);
		// The call returns as soon as the intent is handed to the service and does not wait for
		// anything to be written.
		context.startService(intent);
	}

	/**
	 * 上传操作日志
	 */
	public static void uploadUserOpertion(Context context) {
		uploadLogFiles(context, PathUtils.ROOT_PATH_LOG, R.string.upload_operation_log_api);
	}

	/**
	 * 上传崩溃日志
	 */
	public static void uploadUserCrashLog(Context context) {
		uploadLogFiles(context, PathUtils.ROOT_PATH_CRASH, R.string.upload_crash_log_api);
	}

	/**
	 * 逐个上传目录下的日志文件, 上传成功后删除
	 */
	private static void uploadLogFiles(Context context, String dirPath, int apiId) {
		// listFiles returns null when the directory doesn't exist or can't be read, and then
		// nothing is uploaded.
		File[] files = new File(dirPath).listFiles();
		if (files == null) {
			return;
		}
		SharedPreferences sp = context.getSharedPreferences("userInfo", Context.MODE_PRIVATE);
		// Each file is sent in its own request, and all requests are started one after another
		// without waiting for earlier ones to finish.
		for (final File file : files) {
			RequestParams params = new RequestParams();
			params.addBodyParameter("userName", sp.getString("USER_NAME", ""));
			params.addBodyParameter("file", file);
			new DownloadUtils(context).upload(params, context.getString(apiId), new HttpRequestCallBack<String>() {
				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					// Only a successful upload deletes the file, so files that failed stay in the
					// directory and are sent again on the next call.
					file.delete();
				}
			});
		}
	}
}
