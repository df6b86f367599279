/*
 * Records user operation events as comma-separated lines appended to a log file on external
 * storage. As an IntentService, it handles each start request in onHandleIntent, which needs a
 * non-empty "userName" extra and reads the time, event and content extras. For event codes 0001,
 * 0002 and 0004 it appends OS version, device id, model and a public IP and area fetched by
 * getNetIp to the content. saveLogInfo2File then writes the line to the file chosen by
 * buildLogFileName, which reuses a file stamped with today's date if one exists.
 */
package com.vellaza.service;

import android.annotation.SuppressLint;
import android.app.IntentService;
import android.content.Intent;
import android.os.Environment;
import android.os.IBinder;
import android.util.Log;

import com.vellaza.R;
import com.vellaza.activity.util.DeviceUtil;
import com.vellaza.activity.util.PathUtils;
import com.vellaza.activity.util.VellaZaUtils;
import com.vellaza.activity.util.connection.HttpConnectionUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Date;

import org.json.JSONObject;

/**
 * 操作Log处理服务Service<BR>
 * 用于记录客户端用户的操作事件
 */
@SuppressLint({ "SimpleDateFormat", "SdCardPath" })
public class OperateLogService extends IntentService {
	private static final String TAG = "OperateLogService";

	public OperateLogService() {
		// IntentService uses this name for its worker thread.
		super("OperateLogService");
	}

	/**
	 * 服务处理方法
	 */
	@Override
	protected void onHandleIntent(Intent intent) {
		// Intents without a non-empty userName are dropped and nothing is logged.
		if (intent != null && intent.hasExtra("userName") && !VellaZaUtils.isNull(intent.getStringExtra("userName"))) {
			String userName = intent.getStringExtra("userName");

			// These extras may be null; the StringBuffer in saveLogInfo2File then writes them as
			// "null".
			String time = intent.getStringExtra("time");
			String event = intent.getStringExtra("event");
			String oper = intent.getStringExtra("content");

			if (!VellaZaUtils.isNull(event)) {
				// The match uses the trimmed code, but the untrimmed event is what gets logged.
				String operateID = event.trim();
				if (operateID.equals("0004") || operateID.equals("0001") || operateID.equals("0002")) {
					String ip = getNetIp();
					StringBuilder deviceInfo = new StringBuilder();
					deviceInfo.append("Android " + DeviceUtil.getBuildVersion()).append("|");// 操作系统版本信息
					deviceInfo.append(DeviceUtil.getDeviceId(this)).append("|");// 设备信息
					deviceInfo.append(DeviceUtil.getPhoneModel()).append("|");// 设备名称
					deviceInfo.append(ip);
					// For example, content "x" becomes "x|Android
					// <version>|<deviceId>|<model>|<ip>|<area>", since getNetIp returns two
					// fields.
					oper += "|" + deviceInfo.toString();
				}
			}

			// The argument order is the column order of the log line: time, user, event, content.
			saveLogInfo2File(time, userName, event, oper);
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		return super.onStartCommand(intent, flags, startId);
	}

	/**
	 * 获得设备外网IP地址
	 */
	private String getNetIp() {
		// Both fields stay empty on any failure, so the result is then "|" and the field count is
		// kept.
		String ip = "";
		String area = "";
		try {
			HttpConnectionUtils connectionUtils = new HttpConnectionUtils(getApplicationContext());
			if (connectionUtils.isConnect()) {
				String address = getString(R.string.net_ip_address);
				URL url = new URL(address);
				HttpURLConnection connection = (HttpURLConnection) url.openConnection();
				try {
					connection.setUseCaches(false);

					// A non-200 response leaves ip and area empty.
					if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
						InputStream in = connection.getInputStream();
						BufferedReader reader = new BufferedReader(new InputStreamReader(in));
						try {
							String tmpString = null;
							StringBuilder retJSON = new StringBuilder();
							while ((tmpString = reader.readLine()) != null) {
								retJSON.append(tmpString + "");
							}
							// The body must be a JSON object with "ip" and "address"; if "address"
							// is missing, ip is already set and is kept while area stays empty.
							JSONObject jsonObject = new JSONObject(retJSON.toString());
							ip = jsonObject.getString("ip");
							area = jsonObject.getString("address");
						} finally {
							reader.close();
						}
					}
				} finally {
					// Runs even when reading or parsing throws.
					connection.disconnect();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return (ip + "|" + area);
	}

	/**
	 * 保存将输出的Log信息
	 * 
	 * @param logInfos
	 *            时间、用户名、事件、操作内容
	 */
	private void saveLogInfo2File(String... logInfos) {
		File logFile;
		StringBuffer sb = new StringBuffer();
		// At least four arguments are needed, and this runs outside the try; each line ends with
		// CRLF.
		sb.append(logInfos[0]).append("," + logInfos[1]).append("," + logInfos[2]).append("," + logInfos[3]).append("\r\n");
		try {
			// When storage is not mounted, the line is discarded.
			if (Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED)) {
				String path = PathUtils.ROOT_PATH + "log/";// 创建LOG文件保存路径
				File dir = new File(path);
				if (!dir.exists()) {
					dir.mkdirs();
				}

				String fileName = buildLogFileName(dir);

				logFile = new File(path + fileName);
				if (!logFile.exists()) {// 检查当前文件是否存在
					logFile.createNewFile();
				}

				// Seeking to the current length makes each call append rather than overwrite.
				RandomAccessFile randomFile = new RandomAccessFile(path + fileName, "rw");
				// 文件长度，字节数
				long fileLength = randomFile.length();
				// 将写文件指针移到文件尾。
				randomFile.seek(fileLength);
				randomFile.write(sb.toString().getBytes("UTF-8"));
				randomFile.close();
			}
		} catch (Exception e) {
			// Errors are logged and not rethrown, so the service carries on.
			Log.e(TAG, "an error occured while writing file...", e);
		}
	}

	private String buildLogFileName(File dir) {
		// The new name is used only when no file for today is found; for later calls that day to
		// find it, its millisecond stamp must begin with the day stamp.
		String fileName = "android-" + PathUtils.MILLI_SECOND_FORMATTER.format(new Date()) + ".log";
		File files[] = dir.listFiles();
		for (File file : files) {
			// The first match in listFiles order is reused.
			if (file.getName().startsWith("android-" + PathUtils.DAY_FORMATTER.format(new Date()))) {
				fileName = file.getName();
				break;
			}
		}
		return fileName;
	}

}
