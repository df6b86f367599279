/*
 * Shows one work's detail screen, filled first from the intent extras that opened it, with a
 * comments tab and a pull-to-refresh grid of works that reference this one. When a topicid extra
 * is present, the comments and the topic's support state and counts are fetched from the server,
 * and each comments load triggers another topic-info load. Toggling support and posting a comment
 * send a POST, then re-fetch topic info or comments on a "200" code. The grid shares worklist,
 * workpageNo and isadditem across loadChildWorks and the pull handlers, which decide whether a
 * response replaces or extends the list. Tapping a grid item opens another instance of this
 * activity with that work's fields as extras.
 */
package com.vellaza.activity.game;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.vellaza.R;
import com.vellaza.activity.base.BaseActivity;
import com.vellaza.activity.game.adapter.AdapterComment;
import com.vellaza.activity.game.adapter.AdapterWorks;
import com.vellaza.activity.util.Tookit;
import com.vellaza.activity.util.VellaZaUtils;
import com.vellaza.activity.util.connection.HttpConnectionUtils;
import com.vellaza.activity.util.connection.HttpSucListener;
import com.vellaza.db.service.bean.game.Comment;
import com.vellaza.db.service.bean.game.Secret;
import com.vellaza.db.service.bean.game.Work;
import com.vellaza.ui.CircularImage;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 作品详情
 */
public class WorkDetailActivity extends BaseActivity implements PullToRefreshBase.OnRefreshListener2<GridView>,View.OnClickListener{
	private TextView zcnumber;
	private TextView plnumber;
	private ImageView workimage;
	private CircularImage nikeimage;
	private TextView nikename;
	private TextView workname;
	private ListView commentlist;
	private PullToRefreshGridView yinyonglist;
	private TextView parentwn;
	private String nickNameStr;
	private String workimageStr;
	private AdapterComment acomment;
	private GridView gridview;
	private ImageView quit;
	private EditText commText;
	private Button submit;
	private AdapterWorks workadapter;
	private SharedPreferences sp;
	private List<Work> worklist=new ArrayList<Work>();
	private List<Comment> workcomment=new ArrayList<Comment>();
	private String currentUserID;
	private String topicid;
	private HttpConnectionUtils httpConnectionUtils;
	private String serverUrl;
	/**
	 * Sent as pager.pageSize on every child-works request.
	 */
	private Integer workpagesize=10;//默认每次请求为10个
	/**
	 * Despite the name, this is sent as pager.startRow, a row offset rather than a page number;
	 * the pull handlers set it to the current list size.
	 */
	private Integer workpageNo=1;//默认1
	/**
	 * When false, loadChildWorks asks from row 0 and clears worklist on success; when true, it
	 * asks from workpageNo and appends.
	 */
	public boolean isadditem;
	private LinearLayout yiyongbtn;
	private LinearLayout zclayout;
	private ImageView zcimage;
	/**
	 * 1 means the current user has supported the topic, as last reported by loadTopicInfo; it
	 * stays 0 until that response arrives, and it decides what like() sends.
	 */
	private int isSuppered;
	private LinearLayout area1;
	private LinearLayout area2;
	private LinearLayout area3;
	/**
	 * 作品id
	 */
	private String workid;
	private String userid;
	/**
	 * 父级作品id
	 */
	private String parentid;
	/**
	 * 游戏id
	 */
	private String gameid;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_workdetail);
		hideActiconBar();
		// initViews must run first because it reads the extras and creates the adapters and
		// httpConnectionUtils that initEvents and initData use.
		initViews();
		initEvents();
		initData();
	}
	@Override
	protected void initViews() {
		this.httpConnectionUtils=new HttpConnectionUtils(this);
		sp=getSharedPreferences("userInfo", MODE_PRIVATE);
		// With no stored user this is "", and that value is still sent as userID and commenterID.
		currentUserID = sp.getString("USER_ID", "");
		serverUrl=getResources().getString(R.string.server_id);
		workimage=(ImageView) findViewById(R.id.workimage);
		nikeimage=(CircularImage) findViewById(R.id.nikeimage);
		nikename=(TextView) findViewById(R.id.nikename);
		workname=(TextView) findViewById(R.id.workname);
		parentwn=(TextView) findViewById(R.id.parent_workname);
		zcnumber=(TextView) findViewById(R.id.zcnumber);
		plnumber=(TextView) findViewById(R.id.plnumber);
		commentlist=(ListView) findViewById(R.id.commentlist);
		yinyonglist=(PullToRefreshGridView) findViewById(R.id.yinyonglist);
		quit=(ImageView) findViewById(R.id.quit);
		commText=(EditText) findViewById(R.id.commenttext);
		submit=(Button) findViewById(R.id.submit);
		yiyongbtn=(LinearLayout) findViewById(R.id.yiyongbtn);
		zclayout=(LinearLayout) findViewById(R.id.zclayout);
		zcimage=(ImageView) findViewById(R.id.zcimage);
		area1=(LinearLayout) findViewById(R.id.area1);
		area2=(LinearLayout) findViewById(R.id.area2);
		area3=(LinearLayout) findViewById(R.id.area3);
		// An alpha of 100 out of 255 leaves these backgrounds partly transparent over the work
		// image.
		zclayout.getBackground().setAlpha(100);
		area2.getBackground().setAlpha(100);
		area3.getBackground().setAlpha(100);
		yiyongbtn.getBackground().setAlpha(100);
		area1.getBackground().setAlpha(100);
		nickNameStr=getIntent().getStringExtra("nickname");
		nikename.setText(nickNameStr);
		if(!VellaZaUtils.isNull(getIntent().getStringExtra("nickimage"))){
			// Image extras hold paths relative to the server, so server_id is prefixed before
			// display.
			Tookit.display(this, serverUrl+getIntent().getStringExtra("nickimage"), nikeimage);
		}
		workimageStr=getIntent().getStringExtra("workimage");
		if(!VellaZaUtils.isNull(workimageStr)){
			Tookit.display(this, serverUrl+workimageStr, workimage);
		}
		workname.setText("作品名称："+getIntent().getStringExtra("workname"));
		// Missing counts show "0" until loadTopicInfo overwrites both with server values.
		zcnumber.setText(getIntent().getStringExtra("supportnumber")==null?"0":getIntent().getStringExtra("supportnumber"));
		plnumber.setText(getIntent().getStringExtra("commentnumber")==null?"0":getIntent().getStringExtra("commentnumber"));
		String parentname;
		if(getIntent().getStringExtra("parentname")==null){
			parentname="无";
		}else{
			parentname=getIntent().getStringExtra("parentname");
		}
		parentwn.setText("引用："+parentname);
		workid=getIntent().getStringExtra("workid");
		userid=getIntent().getStringExtra("userid");
		parentid=getIntent().getStringExtra("parentid");
		gameid=getIntent().getStringExtra("gameid");
		topicid=getIntent().getStringExtra("topicid");
		TabHost mTabHost = (TabHost) findViewById(android.R.id.tabhost);
		mTabHost.setup();
		TabHost.TabSpec ts1 = mTabHost.newTabSpec("tab1");
		ts1.setContent(R.id.tab1);
		ts1.setIndicator("评论");
		TabHost.TabSpec ts2 = mTabHost.newTabSpec("tab2");
		ts2.setContent(R.id.tab2);
		ts2.setIndicator("引用");
		mTabHost.addTab(ts1);
		mTabHost.addTab(ts2);
		TabWidget tabWidget = mTabHost.getTabWidget();
		// updateTab below sets these same titles to size 24 and a serif bold-italic face.
		for (int i = 0; i < tabWidget.getChildCount(); i++) {
			TextView tv = (TextView) tabWidget.getChildAt(i).findViewById(android.R.id.title); 
			tv.setTextSize(20);
		}
		acomment=new AdapterComment(this, workcomment);
		commentlist.setAdapter(acomment);
		gridview=yinyonglist.getRefreshableView();
		workadapter = new AdapterWorks(this, worklist, 2);
		gridview.setAdapter(workadapter);
		// The keys put here match the extras initViews reads, so the opened screen fills itself
		// the same way; a null parent or game id is sent as "0".
		gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Work work=worklist.get(position);
				Map<String, String> params=new HashMap<String, String>();
				params.put("nickname", work.getNickname());
				params.put("nickimage", work.getCommentsImageUrl());
				params.put("workimage", work.getThumbnail());
				params.put("workname", work.getWorksName());
				params.put("workid", work.getWorksID());
				params.put("userid", work.getUserID());
				params.put("commentnumber", work.getAcceptCommentNumber());
				params.put("supportnumber", work.getAcceptSupportNumber());
				params.put("topicid", work.getTopicID());
				params.put("parentname", work.getParentWorksName());
				params.put("parentid", (work.getParentID()==null)?"0":work.getParentID());
				params.put("gameid", (work.getGameID()==null)?"0":work.getGameID());
				startActivity(WorkDetailActivity.class, params);
			}
		});
		updateTab(mTabHost);
		mTabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
			
			@Override
			public void onTabChanged(String tabId) {
				// Returning to the comments tab reloads comments and topic info only for works
				// that have a topic.
				if (tabId.equals("tab1")) {
					isadditem=false;
					if(topicid!=null){
						loadComments();
						loadTopicInfo();
					}
				} else if (tabId.equals("tab2")) {
					// With isadditem false, loadChildWorks sends startRow "0" whatever workpageNo
					// holds, and the list is replaced rather than extended.
					workpageNo=0;
					isadditem=false;
					loadChildWorks();
				}
			}
		});
		
	}

	@Override
	protected void initEvents() {
		quit.setOnClickListener(this);
		yiyongbtn.setOnClickListener(this);
		submit.setOnClickListener(this);
		workimage.setOnClickListener(this);
		zclayout.setOnClickListener(this);
		yinyonglist.setOnRefreshListener(this);
		nikeimage.setOnClickListener(this);
	}

	private void initData() {
		isadditem=false;
		// Without a topic id, nothing is requested, so the counts stay as passed in the extras.
		if(topicid!=null){
			loadComments();
			loadTopicInfo();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.quit:
			// RESULT_OK tells a caller that used startActivityForResult that the screen was closed
			// from its quit button.
			setResult(RESULT_OK);
			finish();
			break;
		case R.id.submit:
			publishComment();
			break;
		case R.id.workimage:
			// Opens the work image in a dialog; tapping the image or outside the dialog closes it.
			final	AlertDialog dlg=new AlertDialog.Builder(this).create();
			dlg.show();
			dlg.getWindow().setContentView(R.layout.view_image);
			dlg.setCanceledOnTouchOutside(true);
			ImageView image=(ImageView) dlg.getWindow().findViewById(R.id.workimage);
			if(!VellaZaUtils.isNull(getIntent().getStringExtra("workimage"))){
				Tookit.display(dlg.getWindow().getContext(), serverUrl+getIntent().getStringExtra("workimage"), image);
			}
			image.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					dlg.dismiss();
				}
			});
			break;
		case R.id.zclayout:
			if(topicid!=null){
				// like() chooses the new support value from the isSuppered field, so a tap before
				// topic info loads sends 1.
				like(topicid,isSuppered);
			}else{
				showShortToast("未发布作品无法点赞");
			}
			break;
		case R.id.yiyongbtn:
			Intent intent=new Intent(this, WEBViewActivity.class);
			// For gameid "3" and workid "17", this yields server_id + "/edit_turtle/3/17/0?time="
			// plus the current milliseconds, so each opened URL differs.
			intent.putExtra("val", serverUrl+"/edit_turtle/"+gameid+"/"+workid+"/0?time="+new Date().getTime());
			startActivity(intent);
			overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
			break;

		default:
			break;
		}
		
	}
	public void loadTopicInfo(){
		// Fetches the topic by id and, on code "200", refreshes isSuppered, both counters and the
		// support icon; other codes leave the screen unchanged.
		String url = getResources().getString(R.string.view_app_topic)+"/"+topicid;
		HttpConnectionUtils connection = new HttpConnectionUtils(this,
				new HttpSucListener<JSONObject>(this) {
					
					@Override
					public void onResponse(JSONObject response) {
						super.onResponse(response);
						try {
							String code = (String) response
									.get("code");
							if ("200"
									.equals(code)) {
								JSONObject items = response
										.getJSONObject("info");
								Gson gson = new Gson();
								Type type = new TypeToken<Secret>() {
								}.getType();
								Secret secret=gson.fromJson(items.toString(), type);
								isSuppered=secret.getIsSupported();
								// Appending to a StringBuilder turns the numeric count into text
								// for setText.
								plnumber.setText(new StringBuilder().append(secret.getCommentNum()).toString());
								zcnumber.setText(new StringBuilder().append(secret.getSupportNum()).toString());
								// The black icon marks a topic the current user already supports.
								if(isSuppered==1){
									zcimage.setImageResource(R.drawable.zichi64_black);
								}else{
									zcimage.setImageResource(R.drawable.zichi64);
								}
								
								
							}

						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}, null);
		if (connection.isConnect()) {
			connection.get(url);
		} else {
			showShortToast(R.string.connection_close);
		}
	
	}
	
	
	/**
	 * 点赞
	 */
	private void like(String topicid,final int isSupport){
		if (!httpConnectionUtils.isConnect()) {
			showShortToast("脱网状态无法进行此操作");
		} else {
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("userID", currentUserID);
			params.put("topicID", topicid);
			// Sends the opposite of the stored state; for example, isSuppered 1 sends isSupport 0,
			// which withdraws the support.
			if(isSuppered==1){
				params.put("isSupport", 0);
			}else{
				params.put("isSupport", 1);
			}
			String url=getResources().getString(R.string.save_topic_support_api);
			HttpConnectionUtils connection = new HttpConnectionUtils(this, new HttpSucListener<JSONObject>(this){
				@Override
				public void onResponse(JSONObject response) {
					super.onResponse(response);
					try {
						String  code=(String) response.get("code");
						if ("200".equals(code)) {
						
							// The counter and icon are not changed locally; they are re-read from
							// the server after a successful toggle.
							loadTopicInfo();
							
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				
			}, null);
			if(connection.isConnect()){
				connection.post(url, new JSONObject(params));
			}else{
				showShortToast(R.string.connection_close);
			}
		}
	
	}
	public void loadChildWorks(){
		// When this check reports offline, nothing is requested; a toast is shown and the refresh
		// indicator stops.
		if (httpConnectionUtils.isConnect()) {
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("parameters[worksID]", workid);
			// Example: with 10 works loaded, a pull sets workpageNo to 10, so the request asks for
			// rows starting at 10 with page size 10.
			if (isadditem) {
				params.put("pager.startRow", "" + workpageNo);
			} else {
				params.put("pager.startRow", "0");
			}
			params.put("pager.pageSize", "" + workpagesize);
			String url = getResources().getString(
					R.string.json_user_game_works_relation_api);
			HttpConnectionUtils connection = new HttpConnectionUtils(this,
					new HttpSucListener<JSONObject>(this) {

						@Override
						public void onResponse(JSONObject response) {
							super.onResponse(response);
							try {
								String code = (String) response
										.get("code");
								if ("200"
										.equals(code)) {
									JSONArray items = response
											.getJSONArray("rows");
									Gson gson = new Gson();
									Type type = new TypeToken<ArrayList<Work>>() {
									}.getType();
									// A fresh load discards old rows before adding; an append
									// keeps them, so the grid grows page by page.
									if (!isadditem) {
										worklist.clear();
									}
									worklist.addAll((List<Work>) gson.fromJson(
											items.toString(), type));
									workadapter.notifyDataSetChanged();
								}
								// The refresh indicator stops after any response whose code could
								// be read, whether or not it was "200".
								yinyonglist.onRefreshComplete();
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}, null);

			if (connection.isConnect()) {
				connection.get(url, params);
			} else {
				showShortToast(R.string.connection_close);
			}
		} else {
			showShortToast(R.string.connection_close);
			yinyonglist.onRefreshComplete();
		}
	}
	public void loadComments() {
		// Offline, this method returns without a request or a message.
		if (httpConnectionUtils.isConnect()) {
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("parameters[topicID]",topicid);
			params.put("parameters[userID]",currentUserID);
			
			// 一次查询最大的数据
			params.put("pager.pageSize", Integer.MAX_VALUE);
			params.put("pageNo", 1);
			params.put("pager.startRow", 0);
			// 时间排序
			params.put("sort", "createDate");
			// 时间倒序
			params.put("direction", "DESC");
			String url = getResources().getString(R.string.json_app_comments_api);
			HttpConnectionUtils connection = new HttpConnectionUtils(this,
					new HttpSucListener<JSONObject>(this) {

						@Override
						public void onResponse(JSONObject response) {
							super.onResponse(response);
							try {
								String code = (String) response
										.get("code");
								if ("200"
										.equals(code)) {
									JSONArray items = response
											.getJSONArray("info");
									Gson gson = new Gson();
									Type type = new TypeToken<ArrayList<Comment>>() {
									}.getType();
									// Comments are replaced as a whole, newest first, as the sort
									// and direction parameters request.
									workcomment.clear();
									workcomment.addAll((List<Comment>) gson.fromJson(
											items.toString(), type));
									acomment.notifyDataSetChanged();
									// Re-reading topic info here updates the comment counter after
									// a new comment; with initData and the tab listener, topic
									// info is thus requested twice per load.
									loadTopicInfo();
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}, null);

			if (connection.isConnect()) {
				connection.get(url, params);
			} else {
				showShortToast(R.string.connection_close);
			}
		}
		
		
	}

	/**
	 * 验证评论数据
	 */
	private String vilidate(){
		// Returns null when the trimmed text is valid, otherwise the message to show.
		String errorMsg = null;
		String commentContent=commText.getText().toString().trim();
		if(TextUtils.isEmpty(commentContent)){
			errorMsg = "请输入评论内容";
		}else if(commentContent.length()>50){
			errorMsg = "评论内容最多不能超过50个字";
		}
		return errorMsg;
	}
	/**
	 * 发表评论
	 */
	private void publishComment(){
		// Comments need a topic, so works opened without a topicid extra cannot be commented on.
		if(topicid==null){
			showShortToast("未发布作品无法评论");
		}else{
			String errorMsg = vilidate();
			if (!TextUtils.isEmpty(errorMsg)) {
				showShortToast(errorMsg);
			} else {
				Map<String, String> param=new HashMap<String, String>();
				param.put("topicID", topicid);
				// The value "1" for isAnonymous is sent with every comment.
				param.put("isAnonymous", "1");
				param.put("commenterID", currentUserID);
				// The text is read and trimmed again here, matching the value vilidate checked.
				param.put("content", commText.getText().toString().trim());
				String url = getResources().getString(R.string.save_app_comments);
				HttpConnectionUtils connection=new HttpConnectionUtils(this, new HttpSucListener<JSONObject>(this){
					@Override
					public void onResponse(JSONObject response) {
						super.onResponse(response);
						try {
							String  code=(String) response.get("code");
							if ("200".equals(code)) {
								// The input is cleared only after the server accepts the comment,
								// so a failed post keeps the typed text.
								commText.setText("");
								loadComments();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}, null);
				if(connection.isConnect()){
					connection.post(url, new JSONObject(param));
				}else{
					showShortToast(R.string.connection_close);
				}
			}
		}
	}
	private void updateTab(final TabHost tabHost) {
		// Runs once during setup, not from the tab-change listener.
		for (int i = 0; i < tabHost.getTabWidget().getChildCount(); i++) {
			tabHost.getTabWidget().getChildAt(i);
			TextView tv = (TextView) tabHost.getTabWidget().getChildAt(i)
					.findViewById(android.R.id.title);
			tv.setTextSize(24);
			tv.setTypeface(Typeface.SERIF, Typeface.BOLD_ITALIC);
			// Both branches set the same white color, so selected and unselected titles look the
			// same.
			if (tabHost.getCurrentTab() == i) {// 选中
				tv.setTextColor(this.getResources().getColorStateList(
						R.color.white));
			} else {// 不选中
				tv.setTextColor(this.getResources().getColorStateList(
						R.color.white));
			}
		}
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {
		// Both pull directions append the next page, starting at the number of works already
		// shown; neither one reloads from row 0.
		workpageNo = worklist.size();
		isadditem = true;
		loadChildWorks();
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {
		// Same as a pull-down: the offset is the current list size, so a pull here also requests
		// rows after those already shown.
		workpageNo = worklist.size();
		isadditem = true;
		loadChildWorks();
	}

	
}
