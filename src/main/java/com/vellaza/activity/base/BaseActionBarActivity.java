/*
 * Common base for the app's screens. On create it sets up the action bar with a back icon and
 * registers the activity under its simple class name. Resume and stop work together through the
 * static flag on the application class to tell when the whole app enters or leaves the foreground:
 * entering sends a broadcast and records "0001", and leaving records "0002", each once per
 * transition. A subclass that assigns gestureDetector has touches routed through it, where a
 * rightward fling closes the screen with the back animation, just as the home button does.
 */
package com.vellaza.activity.base;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.MotionEvent;

import com.vellaza.R;
import com.vellaza.activity.application.VellaZaApplication;
import com.vellaza.activity.util.TouchActivityManagerUtil;
import com.vellaza.activity.util.VellaZaUtils;

import java.util.List;

/**
 * All Activity base of BaseActionBarActivity.
 * 
 */
@SuppressLint("NewApi")
public abstract class BaseActionBarActivity extends ActionBarActivity {
	
	/**
	 * Stays null unless a subclass creates it from onGestureListener; while it is null, touch
	 * events go to the default handling.
	 */
	protected GestureDetector gestureDetector;
	
	/**
	 * Directions passed to doResult; only RIGHT leads to an action.
	 */
	final int RIGHT = 0;
	final int LEFT = 1;
	
	protected ActionBar actionBar;
	
	protected GestureDetector.OnGestureListener onGestureListener = new GestureDetector.SimpleOnGestureListener() {

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {

			// The sign of the horizontal travel picks the direction: a fling from x=100 to x=300
			// gives +200, a right swipe. A purely vertical fling (0) does nothing but still
			// returns true.
			if (e1 != null && e2 != null) {
				float x = e2.getX() - e1.getX();
				if (x > 0) {
					doResult(RIGHT);
				} else if (x < 0) {
					doResult(LEFT);
				}
			} else {
				return false;
			}
			return true;
		}
		
		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
			// Returning false leaves scrolls unconsumed, so only flings count as gestures.
			return false;
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initActionBar();
		TouchActivityManagerUtil.getInstance().addActivity(getClass().getSimpleName(), this);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Only the first resume after the flag was cleared does this work; moving between the
		// app's own activities keeps the flag true and sends nothing.
		if (!VellaZaApplication.isActive) {
			VellaZaApplication.isActive = true;
			
			Log.d("应用监听", "应用进入前台了, 发广播更新数据了~");
			Intent it = new Intent("update.book.update.broadcast.action");
			sendBroadcast(it);
			
			VellaZaUtils.saveUserOperation(this, "0001", "");
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		
		// Checked on every stop because stopping one activity while another of the app takes its
		// place must not count as going to background.
		if (isAppOnForeground() == false) {
			Log.d("应用监听", "应用进入后台了");
			VellaZaApplication.isActive = false;
			
			VellaZaUtils.saveUserOperation(this, "0002", "");
		}
	}
	
	protected abstract void initViews();

	protected abstract void initEvents();

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return gestureDetector == null ? super.onTouchEvent(event) : gestureDetector.onTouchEvent(event);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();

		switch (id) {
			// With no break, control falls through to the superclass call after finishing, using
			// the same animation as back().
			case android.R.id.home: {
				finish();
				overridePendingTransition(R.anim.back_to_left_in, R.anim.back_to_right_out);
			}
		}

		return super.onOptionsItemSelected(item);
	}

	/**
	 * 初始化ActionBar
	 */
	protected void initActionBar() {
		// Runs from onCreate, so subclasses can rely on actionBar being set before they call hide
		// or show.
		actionBar = getActionBar();
		actionBar.setHomeButtonEnabled(true);
		actionBar.setIcon(R.drawable.top_navigation_back_button_style);
	}

	/**
	 * 隐藏ActionBar
	 */
	protected void hideActiconBar() {
		actionBar.hide();
	}

	/**
	 * 显示ActionBar
	 */
	protected void showActionBar() {
		actionBar.show();
	}

	/**
	 * 执行手势动作方法
	 * 
	 * @param action
	 */
	private void doResult(int action) {
		switch (action) {
			case RIGHT: {
				back();
				break;
			}
			case LEFT:
				break;
			default:
		}
	}

	/**
	 * 关闭该页面,加上从左到右的动画效果
	 */
	protected void back() {
		finish();
		overridePendingTransition(R.anim.back_to_left_in, R.anim.back_to_right_out);
	}
	
	/**
     * 判断当前应用程序处于前台还是后台
     */
    private boolean isAppOnForeground() {
        // Returns a list of application processes that are running on the
        // device

        ActivityManager activityManager = (ActivityManager) getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
        String packageName = getApplicationContext().getPackageName();
        List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
        // A null process list is treated as background.
        if (appProcesses == null)
            return false;

        // The app counts as in front only when a process whose name equals the package name has
        // foreground importance; processes with any other name never match.
        for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
            // The name of the process that this object is associated with.
            if (appProcess.processName.equals(packageName) && appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                return true;
            }
        }

        return false;
    }
    
    /**
     * 获取激活状态的应用
     * 
     */
    private String getTopActivity(Activity context){
		String topClassNameString = null;
		ActivityManager am = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
		// Requests at most one task, the one at the top.
		List<ActivityManager.RunningTaskInfo> runningTaskInfos = am.getRunningTasks(1);
		if(runningTaskInfos!=null){
			Log.d("应用监听", "应用被激活了: "+runningTaskInfos.get(0).topActivity.getClassName());
			topClassNameString = runningTaskInfos.get(0).topActivity.getClassName();
		}
		return topClassNameString;
	}
}
