/*
 * Lists the user's own works. Each row shows a server thumbnail, the work name, and delete, edit
 * and publish buttons, and every button first asks for confirmation in a dialog. Confirming delete
 * or publish sends an HTTP request, and on a "200" code the host screen is told to reload.
 * Confirming edit opens a web page for the work. The success callbacks cast the context to
 * GameWorksActivity, and edit casts it to Activity, so the adapter needs that activity as its
 * context for those actions.
 */
package com.vellaza.activity.game.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.vellaza.R;
import com.vellaza.activity.base.IlunAdapter;
import com.vellaza.activity.base.IlunToast;
import com.vellaza.activity.game.GameWorksActivity;
import com.vellaza.activity.game.WEBViewActivity;
import com.vellaza.activity.util.Tookit;
import com.vellaza.activity.util.VellaZaUtils;
import com.vellaza.activity.util.connection.HttpConnectionUtils;
import com.vellaza.activity.util.connection.HttpSucListener;
import com.vellaza.db.service.bean.game.Work;

import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的作品布局adapter
 */
public class AdapterMyWork extends IlunAdapter<Work>  {

	private Context context;
	/**
	 * Shared with the superclass and read by position in getView. The click handlers capture the
	 * Work object itself, not its index.
	 */
	private List<Work> datas;
	public AdapterMyWork(Context context, List<Work> datas) {
		super(context, datas);
		this.context = context;
		this.datas = datas;
	}
	
	@SuppressWarnings("deprecation")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final Work work = datas.get(position);
    	//渲染出指定的也布局
		View view ;
			view = inflater.inflate(R.layout.item_mywork, parent, false);
    	// An alpha of 190 out of 255 makes the row background partly see-through.
    	view.getBackground().setAlpha(190);
    	ImageView image = (ImageView)view.findViewById(R.id.workimage);
    	TextView  tv = (TextView)view.findViewById(R.id.workname);
    	LinearLayout delete = (LinearLayout)view.findViewById(R.id.deletework);
    	LinearLayout edit = (LinearLayout)view.findViewById(R.id.editwork);
    	LinearLayout publicbtn = (LinearLayout)view.findViewById(R.id.publicwork);
    	
    	
    	String thumbnail = work.getThumbnail();
		// Thumbnail paths are relative, so the server_id string is prefixed. Empty paths skip
		// loading.
		String server_id = context.getResources().getString(R.string.server_id);
    	if(!VellaZaUtils.isNull(thumbnail)){
    		Tookit.display(context, server_id+thumbnail, image);
    	}
    	tv.setText(work.getWorksName());
    	
    	// Status "1" hides all three action buttons with INVISIBLE, so the row keeps its spacing.
    	// getStatus must return non-null here because equals is called on it. Rows are freshly
    	// inflated, so other statuses always start with the buttons visible.
    	if(work.getStatus().equals("1")){
    		delete.setVisibility(View.INVISIBLE);
    		edit.setVisibility(View.INVISIBLE);
    		publicbtn.setVisibility(View.INVISIBLE);
    	}
    	
    	//删除
    	delete.setOnClickListener(new View.OnClickListener() {
    		
    		@Override
    		public void onClick(View v) {
    			AlertDialog.Builder build = new AlertDialog.Builder(context);
    			build.setMessage("确认删除此作品吗？");
    			build.setTitle("提示");
    			// Only the positive button triggers the delete; the neutral button just closes the
    			// dialog.
    			build.setPositiveButton("确认",
    					new android.content.DialogInterface.OnClickListener() {
    				@Override
    				public void onClick(DialogInterface dialog,int which) {
    					executionDeleteWork(work);
    				}
    			});
    			build.setNeutralButton("取消",new android.content.DialogInterface.OnClickListener() {
    				@Override
    				public void onClick(DialogInterface dialog, int which) {
    					dialog.dismiss();
    				}
    			});
    			build.create().show();
    		}
    	});
    	
    	//编辑
    	edit.setOnClickListener(new View.OnClickListener() {
    		@Override
    		public void onClick(View v) {
    			AlertDialog.Builder build = new AlertDialog.Builder(context);
    			build.setMessage("确认编辑此作品吗？");
    			build.setTitle("提示");
    			// The same confirm-then-act pattern as delete, leading to executionEditWork.
    			build.setPositiveButton("确认", new android.content.DialogInterface.OnClickListener() {
    				@Override
    				public void onClick(DialogInterface dialog,int which) {
    					executionEditWork(work);
    				}
    			});
    			build.setNeutralButton("取消",new android.content.DialogInterface.OnClickListener() {
    				@Override
    				public void onClick(DialogInterface dialog, int which) {
    					dialog.dismiss();
    				}
    			});
    			build.create().show();
    		}
    	});
    	
    	//发布
    	publicbtn.setOnClickListener(new View.OnClickListener() {
    		@Override
    		public void onClick(View v) {
    			AlertDialog.Builder build = new AlertDialog.Builder(context);
    			build.setMessage("确认发布此作品吗？");
    			build.setTitle("提示");
    			// The same confirm-then-act pattern, leading to executionPublicWork.
    			build.setPositiveButton("确认",new android.content.DialogInterface.OnClickListener() {
    				@Override
    				public void onClick(DialogInterface dialog,int which) {
    					executionPublicWork(work);
    				}
    			});
    			build.setNeutralButton("取消",new android.content.DialogInterface.OnClickListener() {
    				@Override
    				public void onClick(DialogInterface dialog, int which) {
    					dialog.dismiss();
    				}
    			});
    			build.create().show();
    		}
    	});
    	
		return view;
	}
	
	
	/**
	 * 执行编辑作品
	 */
	public void executionEditWork(Work work){
		Intent intent = new Intent(context, WEBViewActivity.class);
		
		String server_id = context.getResources().getString(R.string.server_id);
		// The address passed under the "val" extra is server_id + "/edit_turtle/" + game id +
		// "/0/" + works id, plus a time query holding the current milliseconds, so every opening
		// yields a distinct address. For example, game 3 and work 17 give
		// ".../edit_turtle/3/0/17?time=<ms>".
		intent.putExtra("val", server_id+"/edit_turtle/"+work.getGameID()+"/0/"+work.getWorksID()+"?time="+new Date().getTime());
		// The activity starts first, and then a fade in/out transition is applied through the
		// context cast to Activity.
		context.startActivity(intent);					
		((Activity) context).overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
		return;
	}
	
	
	/**
	 * 执行删除作品
	 */
	public void executionDeleteWork(Work work){
		// The delete endpoint is the API base from resources with the works id appended as its
		// last path segment, sent with HTTP DELETE.
		String url = context.getResources().getString(R.string.delete_user_game_works_api)+"/"+work.getWorksID();
		HttpConnectionUtils connection = new HttpConnectionUtils(context, new HttpSucListener<JSONObject>(context) {
			@Override
			public void onResponse(JSONObject response) {
				super.onResponse(response);
	    		try {
					// A missing "code" key throws JSONException, which is caught and printed, so
					// nothing else happens.
					String code = (String)response.get("code");
					// Only a code of "200" counts as success; it shows a toast and asks
					// GameWorksActivity to reload the works list. Any other code leaves the screen
					// unchanged and shows no message.
					if("200".equals(code)){
						new IlunToast(context).show("删除成功");
						((GameWorksActivity) context).loadMyWork();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}, null);
		// The request goes out only when isConnect reports a connection. Otherwise a short
		// connection_close toast is shown and nothing is sent.
		if(connection.isConnect()){
			connection.delete(url);
		} else {
			Toast.makeText(context, R.string.connection_close, Toast.LENGTH_SHORT).show();
		}
	}
	
	
	/**
	 * 执行发布作品
	 */
	public void executionPublicWork(Work work){
		// Publishing uses a GET on the status-update API with the works id appended.
		String url = context.getResources().getString(R.string.update_user_game_works_status_api)+"/"+work.getWorksID();
		HttpConnectionUtils connection = new HttpConnectionUtils(context, new HttpSucListener<JSONObject>(context) {
    		@Override
			public void onResponse(JSONObject response) {
    			super.onResponse(response);
    			try {
    				String code = (String)response.get("code");
    				// On success, both the works list and the owner info are reloaded, whereas
    				// delete refreshes only the list.
    				if("200".equals(code)){
    					new IlunToast(context).show("发布成功");
    					((GameWorksActivity) context).loadMyWork();
    					((GameWorksActivity) context).loadOwnerInfo();
    				}
    			} catch (JSONException e) {
    				e.printStackTrace();
    			}
    		}
		}, null);
		// Same connectivity guard as delete, but the request is sent as GET.
		if(connection.isConnect()){
			connection.get(url);
		} else {
			Toast.makeText(context, R.string.connection_close, Toast.LENGTH_SHORT).show();
		}
	}

}
