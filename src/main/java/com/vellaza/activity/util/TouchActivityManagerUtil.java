/*
 * Keeps app-wide helpers: a singleton registry of open activities keyed by name that can finish
 * one or all of them, two static time gates for click and request throttling, and static getters
 * and setters over several private SharedPreferences files. The files are shared between methods
 * by name: userInfo holds the saved phone, password and login mark, anonInfo the anonymous flag,
 * and accessTokenInfo the token and user type. The time gates keep their state in static fields,
 * so every caller in the process shares one window.
 */
package com.vellaza.activity.util;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;
import android.widget.Toast;

import com.vellaza.R;
import com.vellaza.activity.util.connection.HttpConnectionUtils;
import com.vellaza.activity.util.connection.HttpSucListener;
import com.vellaza.volley.VellaZaQequest;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

public class TouchActivityManagerUtil extends Application {

    /**
     * Registered activities by caller-chosen name, one entry per name; entries are filled by
     * addActivity and removed one at a time only by closeActivity.
     */
    private Map<String, Activity> map;

    /**
     * Set once by getInstance; the registry reached through getInstance is this object's map.
     */
    private static TouchActivityManagerUtil instance;

    /**
     * Epoch milliseconds of the last isConnectionOverdueRequest call; 0 means it was never called.
     */
    private static long lastRequrestTime = 0;

    /**
     * Time of the last click accepted by isFastDoubleClick; it starts at 0, so the first click is
     * never fast.
     */
    private static long lastClickTime = 0;

    private TouchActivityManagerUtil() {
        this.map = new HashMap<>();
    }

    /**
     * synchronized so two threads calling first cannot create two instances.
     */
    public synchronized static TouchActivityManagerUtil getInstance() {
        if (instance == null) {
            instance = new TouchActivityManagerUtil();
        }
        return instance;
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        // Asks the VM for a collection after the framework callback; this is only a hint.
        System.gc();
    }

    /**
     * A name already in use is replaced without finishing the older activity.
     */
    public void addActivity(String antivityName, Activity activity) {
        map.put(antivityName, activity);
    }

    public void closeAll() {
        try {
            // Finishes each registered activity; the entries stay in the map.
            for (String key : map.keySet()) {
                Activity activity = map.get(key);
                if (activity != null) {
                    activity.finish();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Runs in finally, so the process ends even if a finish call throws.
            System.exit(0);
        }
    }

    public void closeActivity(String name) {
        // Removing before finishing means a later getActivity for this name returns null; unknown
        // names do nothing.
        Activity activity = map.remove(name);
        if (activity != null) {
            activity.finish();
        }
    }

    public Activity getActivity(String name) {
        // Null for a name never added or already closed.
        Activity resultActivity = map.get(name);
        if (resultActivity == null) {
            return null;
        }
        return resultActivity;
    }


    public static boolean isFastDoubleClick() {
        boolean flag = false;
        long temptime = System.currentTimeMillis();
        long timeBetween = temptime - lastClickTime;
        // Example: last accepted click at 10000 ms and now 10500 gives 500, so true and
        // lastClickTime stays 10000; a click at 11100 is 1100 after it, so false and it becomes
        // the new start. A gap of 0 or a clock set back counts as not fast.
        if (0 < timeBetween && timeBetween < 1000) {
            flag = true;
        } else {
            lastClickTime = temptime;
        }
        return flag;
    }

    // 首次调用或距上次调用超过 1500000 毫秒时返回 true
    public static boolean isConnectionOverdueRequest() {
        boolean flag = true;
        long temptime = System.currentTimeMillis();
        long timeBetween = temptime - lastRequrestTime;
        // 150 * 10000 is 1,500,000 ms. Every branch stores the current time, so the gap is
        // measured from the previous call, not the previous true: a first call at T is true,
        // T+1,000,000 false, T+2,000,000 false again, T+3,600,000 true.
        if (lastRequrestTime > 0 && timeBetween > 150 * 10000) {
            lastRequrestTime = temptime;
        } else if (lastRequrestTime == 0) {
            lastRequrestTime = temptime;
        } else {
            lastRequrestTime = temptime;
            flag = false;
        }
        return flag;
    }

    /**
     * @param context 上下文对象
     */
    public static void autoLogin(Context context, HttpSucListener<JSONObject> httpSucListener) {
        // Missing phone or password values are sent as empty strings.
        SharedPreferences sp = context.getSharedPreferences("userInfo", Context.MODE_PRIVATE);
        String userName = sp.getString("USER_NAME", "");
        String password = sp.getString("PASSWORD", "");
        Map<String, String> params = new HashMap<>();
        params.put("phone", userName);
        params.put("password", password);
        // context must be an Activity here because it is cast for the URL lookup.
        String url = VellaZaQequest.getUrlFromResources((Activity) context, R.string.login_api);
        HttpConnectionUtils connection = new HttpConnectionUtils(context, httpSucListener, null);
        // The response goes to httpSucListener; without a connection no request is made and a
        // short toast is shown.
        if (connection.isConnect()) {
            connection.post(url, new JSONObject(params));
        } else {
            Toast.makeText(context, R.string.connection_close, Toast.LENGTH_SHORT).show();
        }
    }

    public static boolean hasLogin(Context context) {
        boolean hasLogin = Boolean.FALSE;
        SharedPreferences sp = context.getSharedPreferences("userInfo", Context.MODE_PRIVATE);
        // True only when LOGIN_MARK exists and holds anything other than "no"; signLoginMark
        // writes "yes".
        if (sp.contains("LOGIN_MARK")) {
            String loginmark = sp.getString("LOGIN_MARK", "no");
            if (!"no".equals(loginmark)) {
                hasLogin = Boolean.TRUE;
            }
        }
        return hasLogin;
    }

    // 登陆成功后签上登陆标志
    public static void signLoginMark(Context context) {
        SharedPreferences sp = context.getSharedPreferences("userInfo", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("LOGIN_MARK", "yes");
        // commit writes synchronously; its boolean result is ignored here and in the other
        // setters.
        editor.commit();
    }

    // 匿名登陆
    public static void anonLoginMark(Context context) {
        // Kept in anonInfo, apart from userInfo, so this flag does not affect hasLogin.
        SharedPreferences sp = context.getSharedPreferences("anonInfo", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean("ANON_MARK", true);
        editor.commit();
    }

    // 清除匿名用户标识
    public static void setAnonMark(Context context) {
        SharedPreferences sp = context.getSharedPreferences("anonInfo", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean("ANON_MARK", false);
        editor.commit();
    }

    /**
     * Token and user type go in one commit, so both are saved together.
     */
    public static void saveAccessToken(Context context, String accessToken, String type) {
        SharedPreferences sp = context.getSharedPreferences("accessTokenInfo", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("accessToken", accessToken);
        editor.putString("userType", type);
        editor.commit();
    }

    public static String getAccessToken(Context context) {
        SharedPreferences sp = context.getSharedPreferences("accessTokenInfo", Context.MODE_PRIVATE);
        // Empty string when no token was saved.
        return sp.getString("accessToken", "");
    }

    public static String getUserType(Context context) {
        SharedPreferences sp = context.getSharedPreferences("accessTokenInfo", Context.MODE_PRIVATE);
        return sp.getString("userType", "");
    }


    public static void saveUserPassword(Context context, String password) {
        SharedPreferences sp = context.getSharedPreferences("userInfo", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("PASSWORD", password);
        editor.commit();
    }

    public static boolean isCurrentAnonUser(Context context) {
        SharedPreferences sp = context.getSharedPreferences("anonInfo", Context.MODE_PRIVATE);
        // false until anonLoginMark runs, and false again after setAnonMark.
        return sp.getBoolean("ANON_MARK", false);
    }

    public static void saveBookNumberFormat(Context context, String bookID, String type) {
        SharedPreferences sp = context.getSharedPreferences("bookNumberFormat", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        // One value per book ID; a later save for the same book overwrites it.
        editor.putString(bookID, type);
        editor.commit();
    }

    public static String getBookNumberFormat(Context context, String bookID) {
        SharedPreferences sp = context.getSharedPreferences("bookNumberFormat", Context.MODE_PRIVATE);
        // Empty string for a book never saved.
        return sp.getString(bookID, "");

    }

    public static void saveBookScreenOrientation(Context context, String bookID, String screenOrientation) {
        SharedPreferences sp = context.getSharedPreferences("bookScreenOrientation", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        // Same per-book scheme as the number format, in its own file.
        editor.putString(bookID, screenOrientation);
        editor.commit();
    }

    public static String getBookScreenOrientation(Context context, String bookID) {
        SharedPreferences sp = context.getSharedPreferences("bookScreenOrientation", Context.MODE_PRIVATE);
        return sp.getString(bookID, "");
    }

    public static void setFirstIn(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("first_pref",
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        // Stores false under isFirstIn; none of the code shown reads it.
        editor.putBoolean("isFirstIn", false);
        editor.commit();
    }
    public static void setEncryptFilePath(Context context,Set<String> sets) {
        SharedPreferences preferences = context.getSharedPreferences("encryptFilePathList",
            Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        // Replaces the whole stored set.
        editor.putStringSet("pathList", sets);
        editor.commit();
    }

    public static Set<String> getEncryptFilePath(Context context){
        SharedPreferences sp = context.getSharedPreferences("encryptFilePathList", Context.MODE_PRIVATE);
        // A new empty set when nothing was saved; copy a stored set before changing it, as
        // SharedPreferences requires.
        return  sp.getStringSet("pathList", new HashSet<String>());
    }

    public static void setWebViewTextSize(Context context, int size) {
        SharedPreferences sp = context.getSharedPreferences("userWebviewTextSize", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt("textSize", size);
        editor.commit();
    }

    public static int getWebViewTextSize(Context context) {
        SharedPreferences sp = context.getSharedPreferences("userWebviewTextSize", Context.MODE_PRIVATE);
        // 100 when no size was set.
        return sp.getInt("textSize", 100);
    }

    /**
     * 检查网络是否可用
     */
    public static boolean isConnect(Context context) {
        try {
            ConnectivityManager connectivity = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            if (connectivity != null) {
                NetworkInfo info = connectivity.getActiveNetworkInfo();
                if (info != null && info.isConnected()) {
                    // Both isConnected and a CONNECTED state are required; any exception is logged
                    // and gives false.
                    if (info.getState() == NetworkInfo.State.CONNECTED) {
                        return true;
                    }
                }
            }
        } catch (Exception e) {
            Log.v("error", e.toString());
        }
        return false;
    }
}
