/*
 * A Volley JSON request that sends the stored cookies as headers and saves the cookies from each
 * response. Before parsing, it converts text that VellaZaUtils does not accept as JSON, and it
 * adds a "Cookie" key to the parsed object. The result goes to the listener passed to the
 * constructor.
 */
package com.vellaza.volley;

import android.content.Context;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.JsonObjectRequest;
import com.vellaza.activity.util.CookieUtils;
import com.vellaza.activity.util.VellaZaUtils;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class VellaZaJsonObjectRequest extends JsonObjectRequest {

	private final Response.Listener<JSONObject> sucListener;
	private Context context;
	
	public VellaZaJsonObjectRequest(Context context, int method, String url,
            JSONObject jsonRequest, Response.Listener<JSONObject> listener,
            Response.ErrorListener errorListener) {
		super(method, url, jsonRequest, listener, errorListener);
		
		this.context = context;
		this.sucListener = listener;
	}
	
	public VellaZaJsonObjectRequest(Context context, String url,
            JSONObject jsonRequest, Response.Listener<JSONObject> listener,
            Response.ErrorListener errorListener){
		// Without a method argument the request is a GET.
		this(context, Method.GET, url, jsonRequest, listener, errorListener);
	}
	
	@Override
	protected void deliverResponse(JSONObject response) {
		// Hands the parsed object to the listener kept in this class's own field.
		sucListener.onResponse(response);
	}
	
	@Override
	public Map<String, String> getHeaders() throws AuthFailureError {
		Map<String, String> mHeader = new HashMap<String, String>();
		// Only the cookie entries are sent as extra headers.
		mHeader.putAll(CookieUtils.getInstance(context).getCookieMsg());
		return mHeader;
	}
	
	@Override
	protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
		Response<JSONObject> reJSONObjectResponse = null;  
		try {
			// Cookies are saved before parsing, so a response whose body then fails to parse still
			// updates the stored cookies.
			CookieUtils.getInstance(context).saveCookie(response.headers);
			String jsonString = new String(response.data,
                    HttpHeaderParser.parseCharset(response.headers));
			
			if (!VellaZaUtils.isJsonData(jsonString)) {
				jsonString = VellaZaUtils.parseJsonData(jsonString);
			}
			
			JSONObject jsonObject = new JSONObject(jsonString);
			// This runs after saveCookie, so the "Cookie" value already includes any cookies set
			// by this response.
			jsonObject.put("Cookie", CookieUtils.getInstance(context).getCookies());
			reJSONObjectResponse = Response.success(jsonObject,
                    HttpHeaderParser.parseCacheHeaders(response));  
		} catch (UnsupportedEncodingException e) {
			// Encoding and JSON failures become a ParseError and go to the error listener instead
			// of the success listener.
			reJSONObjectResponse = Response.error(new ParseError(e));  
		} catch (JSONException je) {
			reJSONObjectResponse = Response.error(new ParseError(je));  
		}
		return reJSONObjectResponse;
	}
}
