/*
 * Runs the works community screen of one game, with three panes switched by a four-entry tool
 * grid: a works hall (a paged grid with pull-to-refresh), the current user's own statistics and
 * track, and a ranking list with three podium slots. The fourth entry opens a web editor. Each
 * pane loads over HTTP through HttpConnectionUtils; the listener checks for code "200", refills a
 * list in place and notifies the adapter that wraps that same list. The fields isadditem,
 * workpageNo and workpagesize are shared between loadWork, the refresh callbacks and
 * onActivityResult, and they decide whether a response replaces the hall or appends to it.
 * Returning with RESULT_OK from the detail or editor screen reloads the hall or the user's works.
 */
package com.vellaza.activity.game;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.vellaza.R;
import com.vellaza.activity.base.BaseActivity;
import com.vellaza.activity.game.adapter.AdapterCharts;
import com.vellaza.activity.game.adapter.AdapterGameTools;
import com.vellaza.activity.game.adapter.AdapterTimeaxis;
import com.vellaza.activity.game.adapter.AdapterWorks;
import com.vellaza.activity.util.Tookit;
import com.vellaza.activity.util.VellaZaUtils;
import com.vellaza.activity.util.connection.HttpConnectionUtils;
import com.vellaza.activity.util.connection.HttpSucListener;
import com.vellaza.db.service.bean.game.Charts;
import com.vellaza.db.service.bean.game.Timeaxis;
import com.vellaza.db.service.bean.game.Tool;
import com.vellaza.db.service.bean.game.Work;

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
 * 游戏作品
 * @className: GameWorksActivity
 */
public class GameWorksActivity extends BaseActivity implements
		PullToRefreshBase.OnRefreshListener2<GridView>, View.OnClickListener{
	/**
	 * The inner grid of refreshGridView; item clicks use their position to index worklist
	 * directly, because workAdapter is built on that same list.
	 */
	private GridView gridview;

	//当前用户ID
	private String currentUserID;
	//当前用户信息存储
	private SharedPreferences sp;

	//添加作品流水标识 
	public boolean isadditem;
	//服务器id 图片服务器
	private String server_id;

	//构建组件
	private ImageView backImageView, sqtouxiangImageView, nikeimage1ImageView,
			nikeimage2ImageView, nikeimage3IamgeView,oneImageView,
			twoImageView,threeImageView;
	/**
	 * Holds the four entries built in initViews; a clicked position is read by the switch in the
	 * item listener, so list order and case numbers must match.
	 */
	private GridView toolsGridView;
	private ListView timeaxisListView;
	private ListView chartsListView;
	/**
	 * Its refresh callbacks are registered in initEvents; onRefreshComplete is called after every
	 * parsed loadWork response and on the offline path, which hides the pull indicator.
	 */
	private PullToRefreshGridView refreshGridView;
	/**
	 * The first five views show the user's own statistics from loadOwnerInfo; the name, works,
	 * yiyong and learbean views with suffixes 1 to 3 show ranks one to three from loadCharts.
	 */
	private TextView itemNameTextView, titleTextView, linknumberTextView,
			learbeansTextView, zichinumberTextView, lianjienumberTextView,
			pinglunnumberTextView,nikename1TextView,nikename2TextView,
			nikename3TextView,works1TextView,works2TextView,works3TextView,
			yiyong1TextView,yiyong2TextView,yiyong3TextView,learbean1TextView,
			learbean2TextView,learbean3TextView;
	/**
	 * The hall, my-works and ranking panes; a tool click shows one and hides the other two, and a
	 * pane reloads only when it was hidden before the click.
	 */
	private LinearLayout dtpageLayout,zppageLayout,drpageLayout,
			oneareaLayout,twoareaLayout,threeareaLayout;
	//显示学习轨迹
	private AdapterTimeaxis timeAxisAdapter;
	//显示达人页面龙虎榜
	private AdapterCharts chartsAdapter;
	/**
	 * worklist, tslist and chartlist are passed to their adapters by reference, so every load
	 * changes them with clear and addAll; assigning a new list would leave the adapter showing the
	 * old one.
	 */
	private AdapterWorks workAdapter;
	//构造所有工具集合
	private List<Tool> toollist = new ArrayList<Tool>();
	//构造作品集合
	private List<Work> worklist = new ArrayList<Work>();
	//龙虎榜集合
	private List<Charts> chartlist=new ArrayList<Charts>();
	//学习轨迹集合
	private List<Timeaxis> tslist=new ArrayList<Timeaxis>();
	//页面跳转请求码
	public static final int REQUEST_WORK_DETAIL = 2376;
	/**
	 * Both request codes are checked only when the returning screen sets RESULT_OK.
	 */
	public static final int REQUEST_WORK_EDITOR = 2377;
	//作品每页显示条数
	private Integer workpagesize = 10;
	//作品页号
	private Integer workpageNo = 1;
	//书本id 游戏id
	private String bookid, gameid;
	/**
	 * The order matters: initViews finds the views and builds the adapters, initEvents attaches
	 * listeners to those views, and initData starts the first hall load, which needs workAdapter
	 * and refreshGridView.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_gmae_works);
		hideActiconBar();
		initViews();
		initEvents();
		initData();
	}
	@Override
	protected void initViews() {
		// USER_ID falls back to "" when nothing is stored; the value becomes a path segment in
		// loadOwnerInfo's URL.
		sp = this.getSharedPreferences("userInfo", MODE_PRIVATE);
		currentUserID = sp.getString("USER_ID", "");
		// Prefix joined with relative image paths from responses before they are passed to
		// Tookit.display.
		server_id = this.getResources().getString(R.string.server_id);
		backImageView = (ImageView) findViewById(R.id.back);
		toolsGridView = (GridView) findViewById(R.id.tools);
		dtpageLayout = (LinearLayout) findViewById(R.id.dtpage);
		itemNameTextView = (TextView) findViewById(R.id.itemname);
		titleTextView = (TextView) findViewById(R.id.title);
		refreshGridView = (PullToRefreshGridView) findViewById(R.id.works);
		zppageLayout=(LinearLayout)findViewById(R.id.zppage);
		linknumberTextView = (TextView) findViewById(R.id.text1);
		learbeansTextView = (TextView) findViewById(R.id.text2);
		zichinumberTextView = (TextView) findViewById(R.id.textView5);
		lianjienumberTextView = (TextView) findViewById(R.id.textView7);
		pinglunnumberTextView = (TextView) findViewById(R.id.textView9);
		sqtouxiangImageView = (ImageView) findViewById(R.id.sqtouxiang);
		timeaxisListView = (ListView) findViewById(R.id.timeaxis);
		drpageLayout=(LinearLayout)findViewById(R.id.drpage);
		nikeimage1ImageView = (ImageView) findViewById(R.id.nikeimage1);
		nikeimage2ImageView = (ImageView) findViewById(R.id.nikeimage2);
		nikeimage3IamgeView = (ImageView) findViewById(R.id.nikeimage3);
		nikename1TextView=(TextView)findViewById(R.id.nikename1);
		nikename2TextView=(TextView)findViewById(R.id.nikename2);
		nikename3TextView=(TextView)findViewById(R.id.nikename3);
		oneImageView=(ImageView)findViewById(R.id.one);
		twoImageView=(ImageView)findViewById(R.id.two);
		threeImageView=(ImageView)findViewById(R.id.three);
		works1TextView=(TextView)findViewById(R.id.works1);
		works2TextView=(TextView)findViewById(R.id.works2);
		works3TextView=(TextView)findViewById(R.id.works3);
		yiyong1TextView=(TextView)findViewById(R.id.yiyong1);
		yiyong2TextView=(TextView)findViewById(R.id.yiyong2);
		yiyong3TextView=(TextView)findViewById(R.id.yiyong3);
		learbean1TextView=(TextView)findViewById(R.id.learbean1);
		learbean2TextView=(TextView)findViewById(R.id.learbean2);
		learbean3TextView=(TextView)findViewById(R.id.learbean3);
		chartsListView = (ListView) findViewById(R.id.charts);
		oneareaLayout=(LinearLayout)findViewById(R.id.onearea);
		twoareaLayout=(LinearLayout)findViewById(R.id.twoarea);
		threeareaLayout=(LinearLayout)findViewById(R.id.threearea);
		// Both IDs are read once from the launching intent and sent as domainID and gameID in each
		// list request; gameid also goes into the editor and owner-info URLs.
		bookid = this.getIntent().getStringExtra("domainid");
		gameid = this.getIntent().getStringExtra("gameid");
		//构造显示工具图标
		Tool tool=new Tool();
		tool.setName("作品大厅");
		tool.setImage(R.drawable.workhome);
		toollist.add(tool);
		tool=new Tool();
		tool.setName("我的作品");
		tool.setImage(R.drawable.mywork);
		toollist.add(tool);
		tool=new Tool();
		tool.setName("作品达人");
		tool.setImage(R.drawable.workdr);
		toollist.add(tool);
		tool=new Tool();
		tool.setName("我的画板");
		tool.setImage(R.drawable.markwork);
		toollist.add(tool);
		//适配器
		AdapterGameTools agw=new AdapterGameTools(this,toollist);
		toolsGridView.setAdapter(agw);
		// Drawable alpha runs from 0 to 255, so 100 leaves these backgrounds at about 39 percent
		// opacity.
		toolsGridView.getBackground().setAlpha(100);
		dtpageLayout.getBackground().setAlpha(100);
		// 作品数据适配
		gridview = refreshGridView.getRefreshableView();
		workAdapter = new AdapterWorks(this, worklist);
		gridview.setAdapter(workAdapter);
		gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Every value is passed as a string extra; the detail screen needs the IDs, counts
				// and the parent work to show and act on this work.
				Work work = worklist.get(position);
				Map<String, String> intent=new HashMap<String,String>();
				intent.put("nickname", work.getNickname());
				intent.put("nickimage", work.getCommentsImageUrl());
				intent.put("workimage", work.getThumbnail());
				intent.put("workname", work.getWorksName());
				intent.put("workid", work.getWorksID());
				intent.put("userid", work.getUserID());
				intent.put("commentnumber", work.getAcceptCommentNumber());
				intent.put("supportnumber", work.getAcceptSupportNumber());
				intent.put("topicid", work.getTopicID());
				intent.put("parentname",work.getParentWorksName());
				// A missing parent or game ID is sent as "0" rather than null.
				intent.put("parentid", null==work.getParentID()?"0":work.getParentID());
				intent.put("gameid", work.getGameID()==null?"0":work.getGameID());
				// REQUEST_WORK_DETAIL tells onActivityResult to reload the hall when the detail screen
				// returns.
				startActivityForResult(WorkDetailActivity.class, intent, REQUEST_WORK_DETAIL);
			}
		});
		//显示工具图标加入事件
		toolsGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				Tool tool=toollist.get(position);
				switch (position) {
				case 0:
					//显示作品大厅 显示从新加载数据
					if(dtpageLayout.getVisibility()==View.GONE){
						dtpageLayout.setVisibility(View.VISIBLE);
						zppageLayout.setVisibility(View.GONE);
						drpageLayout.setVisibility(View.GONE);
						isadditem=false;
						loadWork();
					}
					break;
				case 1:
					//显示我的作品 切换显示时加载数据
					if(zppageLayout.getVisibility()==View.GONE){
						dtpageLayout.setVisibility(View.GONE);
						zppageLayout.setVisibility(View.VISIBLE);
						drpageLayout.setVisibility(View.GONE);
						//显示作品界面信息和作品轨迹
						loadOwnerInfo();
						loadMyWork();
					}
					break;
				case 2:
					//显示达人页面 切换显示时加载数据
					if(drpageLayout.getVisibility()==View.GONE){
						dtpageLayout.setVisibility(View.GONE);
						zppageLayout.setVisibility(View.GONE);
						drpageLayout.setVisibility(View.VISIBLE);
						//显示达人排行榜
						loadCharts();
					}
					break;
				case 3:
					//进入我的画板
					Map<String,String> values=new HashMap<String,String>();
					String server_id = getResources().getString(R.string.server_id);
					// The current time in milliseconds is appended as a query value, so each
					// opening requests a distinct URL.
					values.put("val", server_id+"/edit_turtle/"+gameid+"/0/0?time="+new Date().getTime());
					// REQUEST_WORK_EDITOR tells onActivityResult to reload the user's works when this
					// screen returns.
					startActivityForResult(WEBViewActivity.class, values,REQUEST_WORK_EDITOR);
					// Replaces the default transition with a fade for this launch only.
					overridePendingTransition(android.R.anim.fade_in,android.R.anim.fade_out);
					break;
				default:
					break;
				}
			}
		});
		//学习轨迹适配
		timeAxisAdapter = new AdapterTimeaxis(this, tslist);
		timeaxisListView.setAdapter(timeAxisAdapter);
		//龙虎榜数据适配
		chartsAdapter = new AdapterCharts(this, chartlist);
		chartsListView.setAdapter(chartsAdapter);
		//加入龙虎榜中item点击事件
		chartsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Sends the same extras as the podium clicks in onClick; the user name goes
				// through VellaZaUtils.getValue before it is passed.
				Charts chart=chartlist.get(position);
				Map<String,String> intent=new HashMap<String,String>();
				intent.put("gameid", chart.getGameID());
				intent.put("userid", chart.getUserID());
				intent.put("nickname", VellaZaUtils.getValue(chart.getUserName()));
				intent.put("nickimage", chart.getCommentsImageUrl());
				startActivity(ChartDetailsActivity.class, intent);
			}
		});
		// Same 100 of 255 alpha as the tool grid, applied to the three podium areas.
		oneareaLayout.getBackground().setAlpha(100);
		twoareaLayout.getBackground().setAlpha(100);
		threeareaLayout.getBackground().setAlpha(100);
	}
	@Override
	public void onClick(View v) {
		// Back closes the screen; each podium area opens the detail of rank one, two or three. The
		// size checks keep a ranking with fewer entries from indexing past the list, so that tap
		// does nothing.
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.onearea:
			if(chartlist.size()>0){
				Charts chart=chartlist.get(0);
				Map<String,String> intent=new HashMap<String,String>();
				intent.put("gameid", chart.getGameID());
				intent.put("userid", chart.getUserID());
				intent.put("nickname", VellaZaUtils.getValue(chart.getUserName()));
				intent.put("nickimage", chart.getCommentsImageUrl());
				startActivity(ChartDetailsActivity.class, intent);
			}
			break;
		case R.id.twoarea:
			if(chartlist.size()>1){
				Charts chart=chartlist.get(1);
				Map<String,String> intent=new HashMap<String,String>();
				intent.put("gameid", chart.getGameID());
				intent.put("userid", chart.getUserID());
				intent.put("nickname", VellaZaUtils.getValue(chart.getUserName()));
				intent.put("nickimage", chart.getCommentsImageUrl());
				startActivity(ChartDetailsActivity.class, intent);
			}
			break;
		case R.id.threearea:
			if(chartlist.size()>2){
				Charts chart=chartlist.get(2);
				Map<String,String> intent=new HashMap<String,String>();
				intent.put("gameid", chart.getGameID());
				intent.put("userid", chart.getUserID());
				intent.put("nickname", VellaZaUtils.getValue(chart.getUserName()));
				intent.put("nickimage", chart.getCommentsImageUrl());
				startActivity(ChartDetailsActivity.class, intent);
			}
			break;
		default:
			break;
		}
	}
	
	/**
	 * The hall is the default pane, so the first load replaces an empty list starting from row 0.
	 */
	private void initData() {
		//加载默认显示作品大厅
		isadditem=false;
		loadWork();
	}
	/**
	 * 加载作品大厅列表
	 */
	public void loadWork() {
		// Filters works by book, game and status "1". pager.startRow is a row offset: 0 for a
		// fresh load, otherwise workpageNo, which the refresh callbacks set to the number of works
		// already shown. For example, with 20 works shown, a pull sends startRow 20 and pageSize
		// 10, and rows 20 to 29 are appended.
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("parameters[domainID]", bookid);
		params.put("parameters[gameID]", gameid);
		params.put("parameters[status]", "1");
		if(isadditem){
			params.put("pager.startRow", workpageNo+"");
		}else{
			params.put("pager.startRow", "0");
		}
		params.put("pager.pageSize", workpagesize+"");
		String url = getResources().getString(R.string.json_user_game_works_api);
		// The pull indicator is also reset when the device is offline.
		HttpConnectionUtils utils = new HttpConnectionUtils(this,
				new HttpSucListener<JSONObject>(this) {
					@Override
					public void onResponse(JSONObject response) {
						// The code value is cast straight to String, so the server must send it as
						// a string for the "200" comparison to match.
						super.onResponse(response);
						try {
							String code=(String) response.get("code");
							if ("200".equals(code)) {
								JSONArray array = response.getJSONArray("rows");
								Gson gson = new Gson();
								Type type = new TypeToken<ArrayList<Work>>() {
								}.getType();
								// A fresh load replaces the list and an additive load appends to
								// it; the same flag was read when startRow was chosen, so both
								// decisions agree.
								if (!isadditem) {
									worklist.clear();
								}
								worklist.addAll((List<Work>) gson.fromJson(array.toString(),
										type));
								workAdapter.notifyDataSetChanged();
							}
							// Runs for any code, not only "200", so a rejected page still hides
							// the indicator; a JSONException skips it.
							refreshGridView.onRefreshComplete();
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}, null);
		// When offline, no request is sent, a toast is shown and the indicator is reset so the
		// grid does not stay in the refreshing state.
		if (utils.isConnect()) {
			utils.get(url, params);
		}else{
			this.showShortToast(R.string.connection_close);
			refreshGridView.onRefreshComplete();
		}
	}
	
	/**
	 * 显示用户当前游戏作品情况
	 */
	public void loadMyWork(){
		// Sends no paging parameters, so the whole track for this book and game is requested in
		// one call.
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("parameters[domainID]", bookid);
		params.put("parameters[gameID]", gameid);
		String url = getResources().getString(R.string.json_self_user_game_works_api);
		HttpConnectionUtils utils = new HttpConnectionUtils(this,
				new HttpSucListener<JSONObject>(this) {
					@Override
					public void onResponse(JSONObject response) {
						super.onResponse(response);
						try {
							String code=(String) response.get("code");
							if ("200".equals(code)) {
								JSONArray array = response.getJSONArray("rows");
								// The list is cleared before the row check, so a response with no
								// rows empties the track list.
								tslist.clear();
								if (null!=array && array.length()>0) {
									// The rows are parsed again from the raw response string with
									// fastjson into Timeaxis objects; the org.json array is used
									// only for the emptiness check.
									tslist.addAll(com.alibaba.fastjson.JSONArray.parseArray(response.getString("rows"),Timeaxis.class));
								}
								timeAxisAdapter.notifyDataSetChanged();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}, null);
		if (utils.isConnect()) {
			utils.get(url, params);
		}else{
			this.showShortToast(R.string.connection_close);
		}
	}
	
	/**
	 * 显示用户当前游戏的详细信息 主要是信息和统计排名 
	 */
	public void loadOwnerInfo(){
		// The user and game IDs go in the URL path instead of query parameters, so utils.get is
		// called without a parameter map.
		String url = getResources().getString(R.string.view_app_user_game_api)+"/"+currentUserID+"/"+gameid;
		HttpConnectionUtils utils = new HttpConnectionUtils(this,
				new HttpSucListener<JSONObject>(this) {
					@Override
					public void onResponse(JSONObject response) {
						super.onResponse(response);
						try {
							String code=(String) response.get("code");
							if ("200".equals(code)) {
								JSONObject json = response.getJSONObject("info");
								//设置或更新信息
								linknumberTextView.setText(json.getString("releaseNumber"));
								learbeansTextView.setText(json.getString("beans"));
								zichinumberTextView.setText(json.getString("acceptSupportNumber"));
								lianjienumberTextView.setText(json.getString("quoteNumber"));
								pinglunnumberTextView.setText(json.getString("acceptCommentNumber"));
								// The avatar is loaded only when VellaZaUtils.isNull says a path
								// is present; otherwise the image view is left as it was.
								if (!VellaZaUtils.isNull(json.getString("commentsImageUrl"))) {
									Tookit.display(GameWorksActivity.this, getResources().getString(R.string.server_id)+json.getString("commentsImageUrl"), sqtouxiangImageView);
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}, null);
		if (utils.isConnect()) {
			utils.get(url);
		}else{
			this.showShortToast(R.string.connection_close);
		}
	}
	
	/**
	 * 加载游戏社区中达人榜
	 */
	public void loadCharts(){
		// Asks for page 1 with 10 rows, so the ranking shows at most the first ten entries, and
		// the podium shows the first three of them.
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("parameters[domainID]", bookid);
		params.put("parameters[gameID]", gameid);
		params.put("pager.pageSize", "10");
		params.put("pager.pageNo", "1");
		params.put("parameters[isAll]", "true");
		String url = getResources().getString(R.string.json_user_game_api);
		HttpConnectionUtils utils = new HttpConnectionUtils(this,
				new HttpSucListener<JSONObject>(this) {
					@Override
					public void onResponse(JSONObject response) {
						super.onResponse(response);
						try {
							String code=(String) response.get("code");
							if ("200".equals(code)) {
								JSONArray array = response.getJSONArray("rows");
								Gson gson = new Gson();
								Type type = new TypeToken<ArrayList<Charts>>() {
								}.getType();
								// The list is replaced on every load, and the same entries feed
								// both the podium views below and chartsAdapter.
								chartlist.clear();
								chartlist.addAll((List<Charts>) gson.fromJson(array.toString(),
										type));
								// Each podium slot is filled only when the list reaches that rank;
								// slots beyond the list size keep whatever they showed before, for
								// example from an earlier load that had more entries.
								if (chartlist.size()>0) {
									if (!VellaZaUtils.isNull(chartlist.get(0).getCommentsImageUrl())) {
										// Uses the server_id field read in initViews;
										// loadOwnerInfo reads the same resource again.
										Tookit.display(GameWorksActivity.this, server_id+chartlist.get(0).getCommentsImageUrl(), nikeimage1ImageView);
									}
									oneImageView.setImageResource(R.drawable.one);
									nikename1TextView.setText(VellaZaUtils.getValue(chartlist.get(0).getUserName()));
									works1TextView.setText("作品总数："+chartlist.get(0).getReleaseNumber());
									yiyong1TextView.setText("引用总数："+chartlist.get(0).getQuoteNumber());
									learbean1TextView.setText("学豆总数:"+chartlist.get(0).getBeans());
								}
								if (chartlist.size()>1) {
									if (!VellaZaUtils.isNull(chartlist.get(1).getCommentsImageUrl())) {
										Tookit.display(GameWorksActivity.this, server_id+chartlist.get(1).getCommentsImageUrl(), nikeimage2ImageView);
									}
									twoImageView.setImageResource(R.drawable.two);
									nikename2TextView.setText(VellaZaUtils.getValue(chartlist.get(1).getUserName()));
									works2TextView.setText("作品总数："+chartlist.get(1).getReleaseNumber());
									yiyong2TextView.setText("引用总数："+chartlist.get(1).getQuoteNumber());
									learbean2TextView.setText("学豆总数:"+chartlist.get(1).getBeans());
								}
								if (chartlist.size()>2) {
									if (!VellaZaUtils.isNull(chartlist.get(2).getCommentsImageUrl())) {
										Tookit.display(GameWorksActivity.this, server_id+chartlist.get(2).getCommentsImageUrl(), nikeimage3IamgeView);
									}
									threeImageView.setImageResource(R.drawable.three);
									nikename3TextView.setText(VellaZaUtils.getValue(chartlist.get(2).getUserName()));
									works3TextView.setText("作品总数："+chartlist.get(2).getReleaseNumber());
									yiyong3TextView.setText("引用总数："+chartlist.get(2).getQuoteNumber());
									learbean3TextView.setText("学豆总数:"+chartlist.get(2).getBeans());
								}
								chartsAdapter.notifyDataSetChanged();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}, null);
		if (utils.isConnect()) {
			utils.get(url, params);
		}else{
			this.showShortToast(R.string.connection_close);
		}
	}
	@Override
	public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {
		// Pulling down and pulling up behave the same way: both set the offset to the current
		// count and append the next page, and neither reloads from row 0.
		workpageNo=worklist.size();
		isadditem=true;
		loadWork();
	}
	@Override
	public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {
		workpageNo=worklist.size();
		isadditem=true;
		loadWork();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled or failed return leaves all lists as they are.
		if (resultCode==Activity.RESULT_OK) {
			//重新加载已显示的全部作品
			if (requestCode == REQUEST_WORK_DETAIL) {
				isadditem = false;
				// The reload starts at row 0 with a page size equal to the number of works shown,
				// so one request returns them all; for example, 30 shown gives startRow 0 and
				// pageSize 30. The new size stays in place for later appends.
				workpagesize = worklist.size();
				loadWork();
			}
			//重新加载我的作品
			if (requestCode == REQUEST_WORK_EDITOR) {
				loadMyWork();
			}
		}
	}
	@Override
	protected void initEvents() {
		// Registers this activity as the click handler for back and the three podium areas and as
		// the refresh listener; the views must already be found by initViews.
		backImageView.setOnClickListener(this);
		oneareaLayout.setOnClickListener(this);
		twoareaLayout.setOnClickListener(this);
		threeareaLayout.setOnClickListener(this);
		refreshGridView.setOnRefreshListener(this);
	}
}
