/*
 * Screen for creating a study group tied to a book, with two tabs that each host a child activity:
 * one for picking students and one for picking a class. The book comes from the launching intent's
 * extras or from a SelectBookActivity result. When the finish button is pressed, the child
 * activity of the visible tab is reached through the LocalActivityManager to read a member list or
 * a class ID. createStudyGroup then posts these with the book and access token, and a response
 * code of "200" closes the screen.
 */
package com.vellaza.activity.forum;

import android.app.LocalActivityManager;
import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.vellaza.R;
import com.vellaza.activity.util.LoadingDialogUtil;
import com.vellaza.activity.util.TouchActivityManagerUtil;
import com.vellaza.activity.util.connection.HttpErrListener;
import com.vellaza.activity.util.connection.HttpForumConnectionUtils;
import com.vellaza.activity.util.connection.HttpSucListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class ForumCreateTeamActivity extends TabActivity{

	private Button backBtn;
	private Button finishBtn;
	private TextView setupTextView;
	
	/**
	 * Null or empty means no book is chosen; initEvents and the finish button both test for this.
	 */
	private String bookID = "";
	private String bookName = "";
	
	/**
	 * Replaced by the students tab's list on each finish press rather than appended to.
	 */
	private List<String> selectUserList = new ArrayList<String>();
	private String eclassID = "";
	
	private Intent addStudentsIntent;
	private Intent addEclassIntent;

	/**
	 * Gives access to the child activity of the visible tab, which the finish handler casts by tab
	 * index.
	 */
	private LocalActivityManager localActivityManager = null;

	private TabHost tabHost;
	
	/**
	 * Created on the first request, then reused; both listeners dismiss it.
	 */
	private LoadingDialogUtil loadingDialog = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.forum_create_team);
		
		initViews();
		initEvents();
	}

	private void initViews() {
		getActionBar().hide();
		
		backBtn = (Button) findViewById(R.id.forum_create_team_navigation_left);
		finishBtn = (Button) findViewById(R.id.forum_create_team_navigation_right);
		setupTextView = (TextView) findViewById(R.id.forum_create_team_setup);

		// A book passed in by the caller is fixed: initEvents then leaves the setup label without
		// a click listener, so it cannot be changed here.
		if (getIntent().hasExtra("bookID")) {
			bookID = getIntent().getStringExtra("bookID");
			bookName = getIntent().getStringExtra("bookName");
			setupTextView.setText(bookName);
		}
		
		tabHost = getTabHost();

		addStudentsIntent = new Intent(this, ForumCreateTeamAddStudentsActivity.class);
		addEclassIntent = new Intent(this, ForumCreateTeamAddEclassActivity.class);

		// Tab order is relied on: index 0 must host the students activity and index 1 the class
		// activity, or the casts in the finish handler fail.
		tabHost.addTab(tabHost.newTabSpec("addStudents")
				.setIndicator("添加学生").setContent(addStudentsIntent));

		tabHost.addTab(tabHost.newTabSpec("addEclass").setIndicator("添加班级")
				.setContent(addEclassIntent));

		tabHost.setCurrentTab(0);

		localActivityManager = getLocalActivityManager();

	}
	
	private void initEvents(){
		backBtn.setOnClickListener(listener);
		finishBtn.setOnClickListener(listener);
		if (bookID == null || bookID.length() == 0) {
			setupTextView.setOnClickListener(listener);
		}
	}
	
	private View.OnClickListener listener = new View.OnClickListener() {
		public void onClick(View view){
			int id = view.getId();
			switch(id){
			case R.id.forum_create_team_navigation_left:
				finish();
				break;
			case R.id.forum_create_team_setup:
				Intent intent = new Intent(ForumCreateTeamActivity.this,
						SelectBookActivity.class);
				startActivityForResult(intent, 1);
				overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
				
				break;
			case R.id.forum_create_team_navigation_right:
				if (bookID == null || bookID.length() == 0) {
					showShortToast("请选择书籍");
				
				} else {
					// The book check runs first, so the member or class checks are reached only
					// once a book exists.
					int index = tabHost.getCurrentTab();
	
					if (index == 0) {
						ForumCreateTeamAddStudentsActivity currentActivity = (ForumCreateTeamAddStudentsActivity) localActivityManager
								.getCurrentActivity();
	
						// getPhoneUserList is read only at this moment, so the students tab's
						// selection is taken as it stands when finish is pressed.
						selectUserList = currentActivity.getPhoneUserList();
						if (selectUserList == null || selectUserList.size() <= 0) {
							showShortToast("请选择一个或多个学生！");
						} else {
							// pickType 1 sends members and 2 sends a class; see createStudyGroup.
							createStudyGroup(1);
						}
						
					} else if (index == 1) {
						ForumCreateTeamAddEclassActivity currentActivity = (ForumCreateTeamAddEclassActivity) localActivityManager
								.getCurrentActivity();
	
						eclassID = currentActivity.getSelectEclass();
	
						if (eclassID == null || eclassID.length() <= 0) {
							showShortToast("请选择一个班级！");
						} else {
							createStudyGroup(2);
						}
					}
				}
				break;
					
			default:
				break;
			}
		}
	};
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// resultCode is not checked: any returned data replaces the book, while null data keeps
		// the current one.
		switch (requestCode) {
		
		case 1: // 选择图书
			if (data != null) {

				bookID = data.getStringExtra("bookID");
				bookName = data.getStringExtra("bookName");
				setupTextView.setText(bookName);
			}
			break;

		default:
			break;
		}
	}
	
	/**
	 * Both memberID and eclassID are always sent for pickType 1 or 2. For example, pickType 2 with
	 * class "x" sends eclassID "x" and an empty memberID list, while pickType 1 sends the chosen
	 * member list and eclassID "".
	 */
	private void createStudyGroup(int pickType){
		String postURL = getResources().getString(R.string.create_study_group_api);
		
		HttpForumConnectionUtils conn = new HttpForumConnectionUtils(this, sucListener, errorListener);
		
		// With no connection only a toast is shown; no dialog opens and nothing is sent.
		if(conn.isConnect()){
			if(loadingDialog == null){
				loadingDialog = LoadingDialogUtil.createSquareDialog(this, "正在加载...");
			}
			loadingDialog.show();
			
			Map<String,Object> params = new HashMap<String,Object>();  
			params.put("bookID", bookID);
			params.put("bookName", bookName);
			
			if (pickType == 1){
				params.put("memberID", selectUserList);
				params.put("eclassID", "");
			} else if (pickType == 2){
				params.put("eclassID", eclassID);
				List<String> blank = new ArrayList<String>();
				params.put("memberID", blank);
			}
			
			params.put("accesstoken", TouchActivityManagerUtil.getAccessToken(this));
			conn.post(postURL, new JSONObject(params));
		}else{
			showShortToast(this.getResources().getString(R.string.connection_close));
		}
	}
	
	private HttpSucListener<JSONObject>  sucListener = new HttpSucListener<JSONObject>(this){
		@Override
		public void onResponse(JSONObject response) {
			super.onResponse(response);
			
			try{
				// A non-string code throws, and the catch below only dismisses the dialog, so the
				// screen stays open.
				String code = (String) response.get("code");
				
				if ("200".equals(code)){
					
					// Success closes this screen and returns to the caller.
					finish();
				}else{
					showShortToast("创建协作小组失败!");
					
				}
				loadingDialog.dismiss();
			}catch(Exception e){
				e.printStackTrace();
				loadingDialog.dismiss();
			}
			
		}
	};
	
	private HttpErrListener errorListener = new HttpErrListener(this){
        @Override
        public void onErrorResponse(VolleyError error) {
        	// The dialog is dismissed before the base error handling runs.
        	loadingDialog.dismiss();
            super.onErrorResponse(error);
        }
    };
    
    private void  showShortToast(String text){
    	Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
    }
}
