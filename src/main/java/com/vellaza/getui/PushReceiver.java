/*
 * Receives push broadcasts, reads an int action code from the extras and branches on it. One code
 * carries a byte payload that becomes a notification; another carries a client ID, which is only
 * logged. The payload is parsed as JSON with title and desc fields, and tapping the notification
 * sends a broadcast to NotificationReceiver.
 */
package com.vellaza.getui;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.vellaza.R;

import org.json.JSONObject;

/**
 *	个推消息接收
 *
 *
 */
public class PushReceiver extends BroadcastReceiver {
	
	@Override
	public void onReceive(Context context, Intent intent) {
		Bundle bundle = intent.getExtras();
		Log.d("GetuiSdkDemo", "onReceive() action=" + bundle.getInt("action"));
		switch (bundle.getInt("action")) {
		case 10001:
			// 获取透传（payload）数据
			byte[] payload = bundle.getByteArray("payload");
			if (payload != null) {
				// The bytes are decoded with the platform default charset.
				String data = new String(payload);   // 透传消息
				showNotification(context, data);
			}
			break;

		case 10002:
			// 获取ClientID(CID)
			String cid = bundle.getString("clientid");
			Log.d("GetuiSdkDemo", "Got ClientID:" + cid);
			break;

		default:
			break;
		}
	}
	
	private void showNotification(Context context, String dataString){
	    try {
	    	// A payload that is not JSON, or that lacks title, desc or url, throws JSONException,
	    	// which is caught below, so no notification is shown for it.
	    	JSONObject data = new JSONObject(dataString);
			String title = data.getString("title");
			String desc = data.getString("desc");
			data.getString("url");
		    Intent intent = new Intent(context, NotificationReceiver.class);
			// FLAG_CANCEL_CURRENT cancels any earlier pending broadcast with request code 0 before
			// creating this one.
			PendingIntent pIntent = PendingIntent.getBroadcast(context, 0,
					intent, PendingIntent.FLAG_CANCEL_CURRENT);
			NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(
					context);
			// 设置消息的属性（标题、内容、内容Intent 、自动关闭，声音,图标）
			mBuilder.setContentTitle(title).setContentText(desc)
					.setContentIntent(pIntent).setAutoCancel(true)
					.setDefaults(Notification.DEFAULT_SOUND)
					.setSmallIcon(R.drawable.ic_shulihua_launcher);
			NotificationManager manager = (NotificationManager) context
					.getSystemService(Context.NOTIFICATION_SERVICE);
			// The fixed id 2 makes each new push replace the previous notification instead of
			// stacking.
			manager.notify(2, mBuilder.build());
	    } catch (Exception e) {
	    	e.printStackTrace();
	    }
	}
}
