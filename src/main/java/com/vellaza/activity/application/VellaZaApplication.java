/*
 * Sets up process-wide state at startup: it installs the crash handler, stores the package name in
 * a static field, and creates one location client with the inner listener registered on it.
 * Location results return through that listener, which turns them into text via logMsg. That text
 * appears in mTv whenever a view has been assigned there. The static isActive flag is shared with
 * the activity base class, which uses it to track foreground state across screens.
 */
package com.vellaza.activity.application;

import android.app.Application;
import android.os.Vibrator;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.BDNotifyListener;
import com.baidu.location.LocationClient;
import com.vellaza.activity.util.VellaZaUtils;
import com.vellaza.exception.CrashHandler;

public class VellaZaApplication extends Application {
	private String mData;
	/**
	 * Static so that every activity reads the same value; the activity base sets it on resume and
	 * clears it on stop, so the first resume after a return from background is detected only once.
	 */
	public static boolean isActive = false;
	public static String packageName = null;
	public TextView mTv;
	public LocationClient mLocationClient = null;
	public Vibrator mVibrator01;
	private boolean tempTestServer = false;
	
	/**
	 * Created during field initialisation, before onCreate runs, so it already exists when
	 * initViews registers it.
	 */
	public MyLocationListenner myListener = new MyLocationListenner();
	public NotifyLister mNotifyer=null;
	
	@Override
	public void onCreate() {
		super.onCreate();
		initViews();
	}

	private void initViews() {
		CrashHandler crashHandler = CrashHandler.getInstance();
		crashHandler.init(getApplicationContext());
		
		packageName = getPackageName();
		
		// The client is only created and given its listener here; starting it is left to callers,
		// and the listener stops it after the first complete address.
		mLocationClient = new LocationClient(getApplicationContext());
		mLocationClient.registerLocationListener( myListener );
	}
	
	/**
	 * Always stores the text in mData, but skips the view update while mTv is null, so messages
	 * that arrive before a view is attached are kept but not shown.
	 */
	public void  logMsg(String str) {
		try {
 			mData=str;
			if ( mTv != null )
				mTv.setText(mData);
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}
	}
	
	public class MyLocationListenner implements BDLocationListener {
		@Override
		public void onReceiveLocation(BDLocation location) {
			if (location == null)
				return ;

			if ( location.getLocType() == BDLocation.TypeGpsLocation){
			} else if ( location.getLocType() == BDLocation.TypeNetWorkLocation) {
			}
			
			// A result is used only when province, city and district are all non-empty, giving
			// text such as "Province/City/District". The client is stopped right after, so one
			// good fix ends updates; a partial result leaves it running and shows the failure text
			// instead.
			if(!VellaZaUtils.isNull(location.getProvince()) && !VellaZaUtils.isNull(location.getCity()) && !VellaZaUtils.isNull(location.getDistrict())){
				logMsg(location.getProvince()+"/"+location.getCity()+"/"+location.getDistrict());
				mLocationClient.stop();
			}else{
				logMsg("定位失败,请检查网络是否连接.");
			}
		}
		/**
		 * Builds a multi-line report of time, type code, coordinates and radius, and adds the
		 * address line only for network fixes.
		 */
		public void onReceivePoi(BDLocation poiLocation) {
			if (poiLocation == null){
	            return ;
	        }
	        StringBuffer sb = new StringBuffer(256); 
			sb.append("Poi time : ");
			sb.append(poiLocation.getTime());
			sb.append("\nerror code : ");
			sb.append(poiLocation.getLocType());
			sb.append("\nlatitude : ");
			sb.append(poiLocation.getLatitude());
			sb.append("\nlontitude : ");
			sb.append(poiLocation.getLongitude());
			sb.append("\nradius : ");
			sb.append(poiLocation.getRadius());
			if (poiLocation.getLocType() == BDLocation.TypeNetWorkLocation){
				sb.append("\naddr : ");
				sb.append(poiLocation.getAddrStr());
			} 
			logMsg(sb.toString());
		}
	}

	public class NotifyLister extends BDNotifyListener{
		@Override
		public void onNotify(BDLocation mlocation, float distance){
			// Vibrates for 1000 ms, so mVibrator01 has to be assigned before any notification
			// arrives.
			mVibrator01.vibrate(1000);
		}
	}

	public boolean isTempTestServer() {
		return tempTestServer;
	}

	public void setTempTestServer(boolean tempTestServer) {
		this.tempTestServer = tempTestServer;
	}
}
