/*
 * Base fragment that can log the user in again from stored credentials and then recreate its host
 * activity. refresh reads the phone and password kept in the "userInfo" preferences, posts them as
 * JSON to the login address taken from resources, and shows a toast instead when there is no
 * connection.
 */
package com.vellaza.activity.base;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.support.v4.app.Fragment;
import android.widget.Toast;

import com.vellaza.R;
import com.vellaza.activity.util.connection.HttpConnectionUtils;
import com.vellaza.activity.util.connection.HttpSucListener;
import com.vellaza.volley.VellaZaQequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

@SuppressLint("NewApi")
public class BaseFragment extends Fragment{

	private HttpSucListener<JSONObject> sucListener = new HttpSucListener<JSONObject>(getActivity()){

		@Override
		public void onResponse(JSONObject response) {
			super.onResponse(response);
			// The reply can arrive after the fragment has been detached, and then there is no
			// activity to recreate.
			if(getActivity()!=null){
				getActivity().recreate();
			}
		}
	};

	/**
	 * 重新登录更新
	 */
	public void refresh(){
		autoLogin(sucListener);
	}


	private void autoLogin(HttpSucListener<JSONObject> sucListener) {

		SharedPreferences sp = getActivity().getSharedPreferences("userInfo", Context.MODE_PRIVATE);
		// Missing entries default to empty strings, and these are still posted.
		String userName = sp.getString("USER_NAME", "");
		String password = sp.getString("PASSWORD", "");

		final Map<String, String> params = new HashMap<String, String>();
		params.put("phone", userName);
		params.put("password", password);
		String url = VellaZaQequest.getUrlFromResources(getActivity(), R.string.login_api);
		HttpConnectionUtils connection = new HttpConnectionUtils(getActivity(), sucListener, null);
		// No request is made while offline; the user only sees the connection-closed message.
		if(connection.isConnect()){
			connection.post(url, new JSONObject(params));
		}else {
			Toast.makeText(getActivity(), R.string.connection_close, Toast.LENGTH_SHORT).show();
		}
	}
}
