/*
 * Shows the classes a teacher has linked to one book, opens another screen to link more, and
 * deletes a class after a long press and a confirmation. The book ID comes from the launching
 * intent and is used both for the GET that fills the list and for the delete POST. Coming back
 * from the add screen with request code 0 reloads the list. A long press stores the row index in
 * the position field, and the delete success callback later removes that index from the adapter,
 * so both steps share that field.
 */
package com.vellaza.activity.mybook;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.vellaza.R;
import com.vellaza.activity.base.BaseActivity;
import com.vellaza.activity.mybook.adapter.TeacherAddEclassAdapter;
import com.vellaza.activity.util.LoadingDialogUtil;
import com.vellaza.activity.util.connection.HttpConnectionUtils;
import com.vellaza.activity.util.connection.HttpErrListener;
import com.vellaza.activity.util.connection.HttpSucListener;
import com.vellaza.db.service.bean.book.BookTeacherEclass;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @功能描述: 增加老师教授班级
 */

public class TeacherAddEclassActivity extends BaseActivity{

	/**
	 * Placeholder shown when the server returns no rows or a non-200 code; it is hidden together
	 * with the list when there is no connection.
	 */
	private LinearLayout emptyView = null;
	
	private ListView listView = null;
	
	/**
	 * Replaced as a whole by each successful load, and a new adapter is built around the new list.
	 */
	private List<BookTeacherEclass> listItem = new ArrayList<BookTeacherEclass>();
	
	private TeacherAddEclassAdapter listItemAdapter = null;
	
	private String bookID = "";
	
	private LoadingDialogUtil loadingDialog = null;
	
	private Button btnAddEclass = null;
	
	private Button btnBack = null;
	
	/**
	 * Row index from the most recent long press; read only when a delete succeeds, so the last
	 * long press decides which row is removed.
	 */
	private int position = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.teacher_add_eclass);
		gestureDetector = new GestureDetector(this, onGestureListener);
    	hideActiconBar();
    	initViews();
    	initEvents();
    	listTeacherEclasses();
	}
	
	/**
	 * @功能描述: 初始化控件
	 */
	@SuppressLint("NewApi")
	@Override
	protected void initViews() {
		emptyView = (LinearLayout)findViewById(R.id.teacher_add_eclass_empty);
		listView = (ListView) findViewById(R.id.my_eclass_list);
		// Null if the launching intent carried no bookID extra.
		bookID = this.getIntent().getStringExtra("bookID");
		btnAddEclass = (Button)findViewById(R.id.teacher_add_eclass_navigation_Right);
		btnBack = (Button)findViewById(R.id.teacher_add_eclass_navigation_left);
	}
	
	/**
	 * @功能描述: 初始化事件处理
	 */
	@Override
	protected void initEvents(){
		btnAddEclass.setOnClickListener(listener);
		btnBack.setOnClickListener(listener);
	}
	
	private View.OnClickListener listener = new View.OnClickListener(){

		@Override
		public void onClick(View v) {
			switch(v.getId()){
			case R.id.teacher_add_eclass_navigation_left:
				finish();
				overridePendingTransition(R.anim.back_to_left_in, R.anim.back_to_right_out);
				break;
			case R.id.teacher_add_eclass_navigation_Right:
				// Opens the add screen for the same book with request code 0, which
				// onActivityResult treats as the signal to reload.
				Intent intent = new Intent(TeacherAddEclassActivity.this, BookAddEclassActivity.class);
		        Bundle mBundle = new Bundle();
		        mBundle.putString("bookID", bookID);
		        intent.putExtras(mBundle);
		        startActivityForResult(intent, 0);
		        overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
				break;
			}
		}
	};
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The result code is not checked, so cancelling the add screen also fetches the list
		// again.
		switch (requestCode) {
		case 0:
			listTeacherEclasses();
			break;
		}
	}
	
	/**
	 * @功能描述: 获得老师可以添加班级列表
	 */
	private void listTeacherEclasses(){
		// Loads this book's classes by GET with bookID as a query parameter; the loading dialog is
		// created once and reused on each reload.
		String url = getResources().getString(R.string.teacher_book_all_eclass_api);
		HttpConnectionUtils conn = new HttpConnectionUtils(this,teacherEclassesSucListener,errorListener);
        if(conn.isConnect()){
        	if(loadingDialog == null){
    			loadingDialog = LoadingDialogUtil.createSquareDialog(this, "正在加载...");
    		}
    		loadingDialog.show();
    		url += ("?bookID=" + this.bookID);
        	conn.get(url);
        }else{
        	// With no connection, both the list and the empty placeholder are hidden, so only the
        	// toast explains the blank screen.
        	listView.setVisibility(View.GONE);
			emptyView.setVisibility(View.GONE);
			showShortToast(getResources().getString(R.string.connection_close));
        }	
	}
	
	private HttpErrListener errorListener = new HttpErrListener(this) {

		@Override
		public void onErrorResponse(VolleyError error) {
			// Closes the spinner and hides the list before the base listener handles the error.
			loadingDialog.dismiss();
			listView.setVisibility(View.GONE);
			super.onErrorResponse(error);
		}
	};
	
	private HttpSucListener<JSONObject> teacherEclassesSucListener = new HttpSucListener<JSONObject>(this){

		@Override
		public void onResponse(JSONObject response) {
			super.onResponse(response);
			
			try {
				String code = (String)response.get("code");
				// The code is compared as a string, so any value other than "200" shows the empty
				// placeholder instead of the list.
				if("200".equals(code)){
					JSONObject infoJson = response.getJSONObject("info");
					JSONArray rowsJson = infoJson.getJSONArray("rows");
					Gson gson = new Gson();
					Type listType = new TypeToken<ArrayList<BookTeacherEclass>>(){}.getType();
					// Gson maps each element of info.rows to a BookTeacherEclass.
					listItem = gson.fromJson(rowsJson.toString(), listType);
					if(listItem.size() == 0){
						listView.setVisibility(View.GONE);
						emptyView.setVisibility(View.VISIBLE);
					}else{
						emptyView.setVisibility(View.GONE);
						listView.setVisibility(View.VISIBLE);
						// A new adapter is created on every load, so listItemAdapter always wraps
						// the latest list.
						listItemAdapter = new TeacherAddEclassAdapter(TeacherAddEclassActivity.this, listItem);
						listView.setAdapter(listItemAdapter);
						listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

							@Override
							public boolean onItemLongClick(AdapterView<?> parent,
									View view, final int position, long id) {
								
								BookTeacherEclass item = (BookTeacherEclass) listItemAdapter.getItem(position);
								String eclassname = item.getEclassName();
								final BookTeacherEclass bookTeacherEclass = item;
								// Saved for deleteTeacherEclassBookSucListener, which removes this
								// index once the server confirms the delete.
								TeacherAddEclassActivity.this.position = position;
								new AlertDialog.Builder(TeacherAddEclassActivity.this).setTitle("删除提示")
								.setMessage("是否要删除班级："+eclassname)
								.setPositiveButton("确定", new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog, int which) {
										deleteTeacherBookEclass(bookTeacherEclass);
									}
								})
								.setNegativeButton("返回", new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog, int which) {
										
									}
								}).show();

								// Returning false leaves the long press unconsumed.
								return false;
							}
						});
					}
				}else{
					listView.setVisibility(View.GONE);
					emptyView.setVisibility(View.VISIBLE);
				}
				// Dismissed for both the 200 and non-200 cases; the catch below also dismisses it
				// when expected keys are missing.
				loadingDialog.dismiss();
			} catch (JSONException e) {
				e.printStackTrace();
				loadingDialog.dismiss();
			}
		}
	};
	
	private void deleteTeacherBookEclass(BookTeacherEclass bookTeacherEclass){
		String eclassId = String.valueOf(bookTeacherEclass.getEclassID());
		if(this.bookID != null && eclassId != null){
			// A one-element array under eclassIDs, so each confirmation deletes exactly one class.
			String[] eclassID = {eclassId};
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("bookID", this.bookID);
			params.put("eclassIDs", eclassID);
			String url = getResources().getString(R.string.delete_teacher_eclass_book_api);
	        HttpConnectionUtils conn = new HttpConnectionUtils(this,deleteTeacherEclassBookSucListener,deleteTeacherEclassBookErrorListener);
	        if(conn.isConnect()){
	        	// The JSON body carries bookID and eclassIDs; no loading dialog is shown for a
	        	// delete.
	        	conn.post(url,new JSONObject(params));
	        }else{
	        	Toast.makeText(this, R.string.connection_close, Toast.LENGTH_SHORT).show();
	        }
	    }else{
	    	Toast.makeText(this, "参数缺失", Toast.LENGTH_SHORT).show();
	    }
	}
	
	private HttpErrListener deleteTeacherEclassBookErrorListener = new HttpErrListener(this) {

		@Override
		public void onErrorResponse(VolleyError error) {
			super.onErrorResponse(error);
		}
	};
	
	private HttpSucListener<JSONObject> deleteTeacherEclassBookSucListener = new HttpSucListener<JSONObject>(this){

		@Override
		public void onResponse(JSONObject response) {
			super.onResponse(response);
			try {
				String code = (String)response.get("code");
				if("200".equals(code)){
					// Removes the row recorded at the long press locally, without fetching the
					// list again.
					listItemAdapter.removeItem(position);
		          } else {
		        	  // On failure the server's code_msg text is shown.
		        	  Toast.makeText(TeacherAddEclassActivity.this,response.getString("code_msg"),Toast.LENGTH_SHORT).show();
		          }
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}
	};
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
