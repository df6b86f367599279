/*
 * Checks a server for newer versions of the reader's player and of the user's saved books, then
 * shows what can be updated and downloads the player on request. loadUpdateData posts the local
 * player version plus each local book's ID, version and encrypt type; the success listener stores
 * the players, books and chapters sections, and signTip sets the activity's update marker. When
 * the page is visible, parseUpdateData builds per-book maps and listMyBook turns them into rows
 * for the adapter. The player download reports back to mHandler, which updates the panel and the
 * saved version. Showing the page or receiving the update broadcast reloads it all.
 */
package com.vellaza.activity.mybook;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.vellaza.R;
import com.vellaza.activity.MainActivity;
import com.vellaza.activity.base.BaseFragment;
import com.vellaza.activity.mybook.adapter.MyBookUpdateViewAdapter;
import com.vellaza.activity.util.TouchActivityManagerUtil;
import com.vellaza.activity.util.VellaZaUtils;
import com.vellaza.activity.util.connection.HttpConnectionUtils;
import com.vellaza.activity.util.connection.HttpDownloadUtils;
import com.vellaza.activity.util.connection.HttpErrListener;
import com.vellaza.activity.util.connection.HttpSucListener;
import com.vellaza.db.entity.UserChapter;
import com.vellaza.db.service.bean.book.Book;
import com.vellaza.db.service.bean.update.UpdateBook;
import com.vellaza.db.service.bean.update.UpdateChapter;
import com.vellaza.db.service.bean.update.UpdateItems;
import com.vellaza.db.service.bean.update.UpdatePlayer;
import com.vellaza.db.service.bean.update.Version;
import com.vellaza.db.service.user.UserBookService;
import com.vellaza.db.service.user.UserChapterService;
import com.vellaza.volley.VellaZaQequest;
import com.umeng.analytics.MobclickAgent;

import java.lang.reflect.Type;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint({"NewApi", "HandlerLeak"})
public class BookUpdateFragment extends BaseFragment {

	// Created and registered in onAttach, unregistered in onDestroyView.
	private UpdateReceiveBroadCast receiveBroadCast;
	private SharedPreferences userPref;
	private UserBookService userbookService = null;    //用户书籍服务类
	private UserChapterService ucservice = null;   //用户章节类
    private String userID = null;  //用户ID
    private ListView listView = null; //书籍的列表
    private LinearLayout emptyView = null; //空视图
    private LinearLayout basicUpdateView = null;
    private Button basicUpdateButton = null;  //播放器是否需要更新
    private Button addButton = null; //添加
    private TextView basicUpdateProgress = null;  //播放器更新显示进度
    private TextView basicUpdateNone = null;
    private ImageView basicUpdateImage = null;
    // Sum of the sizes of every player version in the last response, shown with an "M" suffix.
    private double playerSize = 0.00d; //播放器的Size
    // Installed player version read from preferences, defaulting to "1.0"; it is sent in the
    // request and compared as a plain string with the server version.
    private String playerVersion = "1.0";   //版本号
    // One download URL per player Version, in list order, handed to downloadPlayer.
    private JSONArray playerUrlArray = null; //播放器地址
    // Filled from the database by buildPostParam on each request, then cut down in loadBooksView
    // to the books that have an update.
    private List<Book> bookItem = new ArrayList<Book>();  //书籍集合
    
    // Keyed by book ID and holding only books whose TOC list is not empty; loadBooksView and
    // loadChaptersView both depend on it.
    private Map<String,UpdateBook> updateBooks = null; //书籍需要更新的map
    // Book ID to the download URLs of chapters the user already has and the server lists as
    // changed; books with no such chapter have no entry.
    private Map<String,List<String>> bookUpChapters = null; //需要更新的章节包
    private Map<String,String> bookUpToc = null; //目录包
    // Book ID to the newest TOC size plus the sizes of its changed chapters.
    private Map<String,Double> bookUpSizes = null; //size大小
	// Rows given to the adapter; playerdownloadsuc checks whether it is empty to decide whether to
	// clear the update marker.
	private List<UpdateItems> items = null;  //更新的集合对象
	
	// Set when loadPlayerView finds player versions, passed to the adapter, and cleared after a
	// successful download.
	private boolean playerUP = false; //播放器是否需要更新
	private MyBookUpdateViewAdapter adpater = null;  //适配器
	
	// Raw sections of the last successful response, kept so that signTip and parseUpdateData can
	// both read them.
	private JSONObject playerObj = null;
	private UpdatePlayer updatePlayer = null;
	private JSONArray booksObj = null;
	private JSONArray chapterObj = null;
	
	// Starts true and follows onHiddenChanged; while true, a response only refreshes the update
	// marker and not the list.
	private boolean pagehidden = true;  //隐藏view
	 //匿名内部类
    private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			// Messages from HttpDownloadUtils: 1 is success, 2 is progress and 3 is failure; other
			// what values are ignored.
			switch (msg.what){
    		case 1: //下载成功
    			playerdownloadsuc();
    			break;
    		case 2: //下载进度
    			playerdownloading(msg);
    			break;
    		case 3: //下载失败
    			playerdownloadfail();
    			break;
    		}
		}
	};
    //匿名内部类
	private View.OnClickListener listener = new View.OnClickListener(){

		@Override
		public void onClick(View v) {
			// Repeated fast taps are ignored, so one press cannot start the player download twice.
			if (!TouchActivityManagerUtil.isFastDoubleClick()) {
				int id = v.getId();
				switch (id) {
					case R.id.my_book_update_basic_update_button: //播放器需要更新
						
						// The button is swapped for the progress text before downloading;
						// playerdownloadfail swaps them back.
						basicUpdateButton.setVisibility(View.GONE); 
						basicUpdateProgress.setVisibility(View.VISIBLE);                         
						downloadPlayer();
						
						break;
					case R.id.my_book_update_empty_add_shop_button: 
						((MainActivity)getActivity()).switchContent(R.id.rbTwo);   //这里切换到了商店页面
						break;
				}
			}
		}
	};
	
	
	private HttpSucListener<JSONObject> suclistener = new HttpSucListener<JSONObject>(getActivity()){
		
		@Override
		public void onResponse(JSONObject response) {
			try {
				// The code field is cast to String, so it has to arrive as a JSON string; only
				// "200" counts as success.
				String code = (String)response.get("code");
				if("200".equals(code)){
					Log.d("更新数据", "更新数据返回了~");
					JSONObject jsonInfo = response.getJSONObject("info");
					playerObj = jsonInfo.getJSONObject("players");
					booksObj = jsonInfo.getJSONArray("books");
					chapterObj = jsonInfo.getJSONArray("chapters");
					/*  jsonInfo中包含的播放器players的信息如：
					 *   {"info":{"players":{"version":"2.0",
													"downloadUrl":[...],
													"size":["50.00"],
													"date":["Mon, 06 Oct 2014 17:02:40 +0800"]
												},
								"books":[],
								"chapters":[]},
					 */             
					signTip();  //这里无论播放器和书更不更新都要读取这个函数
					// signTip runs first even when hidden, so the marker stays current in the
					// background; the list is rebuilt only when visible.
					if(!pagehidden){ 
						parseUpdateData();    //将onSucess中的response进行解析
						listMyBook();   //加载我的书籍()
					}
				}
				else{
					// A non-200 code shows the empty view, as a network error does.
					listView.setVisibility(View.GONE);
					emptyView.setVisibility(View.VISIBLE);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	};
	
	private HttpErrListener errListener = new HttpErrListener(getActivity()){
		@Override
		public void onErrorResponse(VolleyError error) {
			listView.setVisibility(View.GONE);
			emptyView.setVisibility(View.VISIBLE);
		}
	};

	 //创建自己的View
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.my_book_update, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		// initView must bind the views before addEvent attaches listeners and before
		// loadUpdateData may touch listView and emptyView.
		super.onActivityCreated(savedInstanceState);
		initView(); //界面初始化
		addEvent();//控件添加事件
		loadUpdateData();

	}
	
	/**
	 * View初始化
	 */
	private void initView() {
		// Navigation and player-panel views are looked up in the activity; the list and empty view
		// come from this fragment's own view.
		TextView navLabel = (TextView) getActivity().findViewById(R.id.navigation_label); 
		navLabel.setText("更新");
		
		Button backButton = (Button) getActivity().findViewById(R.id.navigation_left); //定位navigation_left控件
		backButton.setVisibility(View.GONE);   //设置backButton控件可视属性为View.GONE不可见
		basicUpdateView = (LinearLayout)getActivity().findViewById(R.id.my_book_update_basic_update_view); //定位update的一边
		basicUpdateNone = (TextView)getActivity().findViewById(R.id.my_book_update_basic_update_none);  //定位
		basicUpdateButton = (Button)getActivity().findViewById(R.id.my_book_update_basic_update_button);//定位播放器需要更新
		basicUpdateProgress = (TextView)getActivity().findViewById(R.id.my_book_update_basic_update_progress); //播放器更新的进度
		addButton = (Button)getActivity().findViewById(R.id.my_book_update_empty_add_shop_button);
	
		listView = (ListView)getView().findViewById(R.id.my_book_update_listview);  //定位书籍列表
		emptyView = (LinearLayout)getView().findViewById(R.id.my_book_update_empty);
		
		userPref = getActivity().getSharedPreferences("userInfo", Context.MODE_PRIVATE);
		// The stored user name is the user ID for the database queries; it is an empty string when
		// none has been saved.
		userID = userPref.getString("USER_NAME", "");
		playerVersion = userPref.getString("PLAYER_VERSION", "1.0");
		basicUpdateImage = (ImageView)getActivity().findViewById(R.id.my_book_update_basic_update_image);
		// The launcher icon is found by a name built from the site ID: site ID "abc" gives
		// "ic_abc_launcher".
		int resId = VellaZaUtils.getDrawableResoureByName(getActivity(), "ic_"+VellaZaUtils.getSiteID(getActivity())+"_launcher");
		VellaZaUtils.setBackgroundResource(getActivity(), basicUpdateImage, resId);
		
		ucservice = new UserChapterService(getActivity());
		userbookService = new UserBookService(getActivity());
	}
	
	/**
	 * 事件初始化
	 */
	private void addEvent() {
		
		basicUpdateButton.setOnClickListener(listener);
		addButton.setOnClickListener(listener);
		
	}
	
	/**
	 * 从服务器加载更新数据
	 */
	private void loadUpdateData() {
		String url = VellaZaQequest.getUrlFromResources(getActivity(),R.string.data_update_api);
		HttpConnectionUtils connection = new HttpConnectionUtils(getActivity(),suclistener, errListener);
		// With no connection, no request is made and the empty view is shown.
		if(connection.isConnect()){
			connection.post(url, buildPostParam());
		}
		else{
			listView.setVisibility(View.GONE);
			emptyView.setVisibility(ListView.VISIBLE);
		}
	}
	/**
	 * 播放器是否需要更新  playerObj ,booksObj
	 *
	 */

	private void signTip(){   
		try {
			// For example, local "1.0" and server "2.0" turn on both the marker and the update
			// button, and a book counts as updated when its TOC list has at least one entry.
			String version = playerObj.getString("version");  //播放器版本号
			
			Gson gson = new Gson();
			Type type = new TypeToken<ArrayList<UpdateBook>>() { }.getType();
			List<UpdateBook> bookItems = gson.fromJson(booksObj.toString(),type); /*gson.fromJson(json,type)函数用于将Json类型JSONArray转换为java中的类型
																				  使用Gson调用fromJson就可以了。Gson支持List、数组、内嵌类、基本数据类型和POJO
																				  type=new TypeToken<List<ItemBean>>(){}.getType();泛型这个方法返回的是Type
																				  */
			
			boolean flag = false;
			for(UpdateBook ub : bookItems){
				if(ub.getTocList().size() > 0){
					flag = true;
					break;
				}
			} //增量包
			// This only sets the marker; it is cleared in playerdownloadsuc.
			if(!playerVersion.equals(version) || flag){
                ((MainActivity) getActivity()).signUpdateTip(true);
            }
			if(!playerVersion.equals(version)){
				basicUpdateProgress.setVisibility(View.GONE);
				basicUpdateButton.setVisibility(View.VISIBLE);  //如果播放器和本地的播放器不同那么设置Basci..UpDate为可视化
			}
						} catch (JSONException e) {
			e.printStackTrace();
		} 
	}
	
	private void parseUpdateData() { 
		Log.d("数据解析", "数据解析开始了~");
		Gson gson = new Gson();
		
        //播放器载入
		updatePlayer = gson.fromJson(playerObj.toString(), UpdatePlayer.class);
		
		loadPlayerView(updatePlayer);  
		
		Type type = new TypeToken<ArrayList<UpdateBook>>() {}.getType();
        //书籍载入需要更新数据的数据
		List<UpdateBook> bookItems = gson.fromJson(booksObj.toString(),type);  //这里是把json的数据变成了java对象返回给了bookItems
		
		loadUpdateBookItems(bookItems); //把需要进行更新 的书籍放入到updateBooks的map集合中
		
		loadBooksView(bookItems);
		
		type = new TypeToken<ArrayList<UpdateChapter>>() {}.getType();
		
		List<UpdateChapter> chapterItems = gson.fromJson(chapterObj.toString(),type);
		
		loadChaptersView(chapterItems);  
        //章节载入完成
		Log.d("数据解析", "数据解析结束了~");
		
		// Only an adapter that already exists is refreshed; listMyBook builds a new one right
		// after.
		if(adpater != null){
			adpater.notifyDataSetChanged();
		}
		
	}
	
	/**创建一个JSONObject对象getPostParam
	 * 
	 * @return
	 */
	private JSONObject buildPostParam() {
		// The body has the form {"player": version, "books": [...]}.
		Map<String,Object> params = new HashMap<String,Object>(); //创建一个map集合
		   
		params.put("player", playerVersion);   //将键值对放入到集合中
		JSONObject obj = new JSONObject(params); //JSONObject有自带的转换功能obj是一个只有播放器版本的json
		JSONArray jsonBooks = new JSONArray();  //创建JSONArray对象
		// Reloading here means bookItem lists every local book again before loadBooksView filters
		// it.
		bookItem = userbookService.listUserBook(userID);   //bookItem有数据了
		try {
			

			for(Book book : bookItem) {
				JSONObject item = new JSONObject();
				item.put("bookID",book.getDomainID());  //bookID这个字段
				item.put("version", book.getVersion()); //版本号 
				item.put("encryptType", book.getEncryptType());
				jsonBooks.put(item);
			}	
			obj.put("books", jsonBooks); // [{"bookID":"3","version":"1.0","encryptType":"0"},{"bookID":"2","version":"1.0","encryptType":"0"}]
			return obj;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Reached after a JSONException, returning whatever was added before it, possibly without
		// "books".
		return obj;
	}
	
	/**
	 * 加载播放器
	 * @param updatePlayer
	 */
	private void loadPlayerView(UpdatePlayer updatePlayer) {
		// A missing player or an empty version list hides the download panel.
		if(updatePlayer == null || updatePlayer.getPlayerList().size() == 0){ //这边没有需要更新的播放器
			basicUpdateView.setVisibility(View.GONE);  //就是update的基础部分不可见
			basicUpdateNone.setVisibility(View.VISIBLE); //将basicUpdateNone设置为可见
		}
		else{ 
			// buildPlayerDate must run before initBaseUpdateView, which shows the playerSize it
			// computes.
			buildPlayerDate(updatePlayer);  //生成playerUrlArray集合还有playerSize
			initBaseUpdateView(updatePlayer);  
			basicUpdateNone.setVisibility(View.GONE); //将None设置为不可见
			basicUpdateView.setVisibility(View.VISIBLE); //将下载区域显示出来
			playerUP = true;
		}
		 
	}
	
/*这里 updatePlayer{   版本号
	 *					List<Version>  playerList;
	 *				   }
	 *      
	 */
	/**
	 * 显示播放器更新的版本、大小和日期
	 * @param updatePlayer
	 */
	private void initBaseUpdateView(UpdatePlayer updatePlayer) {
		
		TextView versionView = (TextView)getActivity().findViewById(R.id.my_book_update_basic_update_version); //版本号
		versionView.setText("版本："+updatePlayer.getVersion());
		
		TextView sizeView = (TextView)getActivity().findViewById(R.id.my_book_update_basic_update_size);
		sizeView.setText("大小："+playerSize + "M");
		
		TextView createtimeView = (TextView)getActivity().findViewById(R.id.my_book_update_basic_update_createtime);
		// getCreateTime uses the last version's date; an empty list would give null here.
		createtimeView.setText("日期："+getCreateTime(updatePlayer.getPlayerList()));
		
	}
	
	/**
	 * 生成播放器数据
	 * @param  updatePlayer  
	 */
	private void buildPlayerDate(UpdatePlayer updatePlayer) {
		playerUrlArray = new JSONArray();
		for(Version version : updatePlayer.getPlayerList()){
			playerUrlArray.put(version.getDownloadUrl());  //保存下载播放器的下载的地址
		}
		playerSize = countFileSize(updatePlayer.getPlayerList()); 	//计算出来播放器的大小
	}
	
	/**
	 * 加载需要更新的书籍   updateBooks集合
	 * @param bookItems
	 */
	private void loadUpdateBookItems(List<UpdateBook> bookItems){
		updateBooks = new HashMap<String, UpdateBook>();
		for(UpdateBook item : bookItems){
			// Books with an empty TOC list are left out, so every later map covers only books that
			// have a new TOC.
			if(item.getTocList().size() != 0)updateBooks.put(item.getBookID(), item);
		}
	}
	 
//解析的时候获得了这样的一个chapterItems的集合！，，，webUpdateChapters作为一个映射使用来存储集合，键值映射，
	
	/**
	 * 加载章节集合
	 * @param chapterItems
	 */
	private void loadChaptersView(List<UpdateChapter> chapterItems){
		// Server chapter ID to that chapter's versions.
		Map<String,List<Version>> webUpdateChapters = new HashMap<String,List<Version>>();
		for(UpdateChapter uc : chapterItems){
			webUpdateChapters.put(uc.getChapterID(), uc.getVersionList());
		}
		//webUpdateChapters是一个需要更新的章节数据集合
		/*--------------------------------------------------------------------------------------------*/
		Map<String,List<UserChapter>> userdownchapters = new HashMap<String,List<UserChapter>>();
		// Downloaded chapters are fetched only for books in updateBooks.
		for(String bookid : updateBooks.keySet()){
			userdownchapters.put(bookid, ucservice.listUserDownLoadChapters(userID, bookid));
		}  //调用ucService的方法根据用户ID和bookid获取到章节的List
		//userdownchapters是一个集合map<bookid,<List<Chapter>>>
		/*--------------------------------------------------------------------------------------------*/
		bookUpChapters = new HashMap<String,List<String>>();
		for(String bookid : userdownchapters.keySet()){
			List<String> downloadurls = new ArrayList<String>();
			double upsize = 0.00d;
			for(UserChapter userchapter : userdownchapters.get(bookid)){
				// Each downloaded chapter the server lists adds its size and appends its URLs to
				// the book's single list; putting that same list again leaves the book mapped to
				// all of its URLs.
				if(webUpdateChapters.containsKey(userchapter.getChapter().getId())){
					List<Version> templist = webUpdateChapters.get(userchapter.getChapter().getId());
					upsize =  add(upsize,countFileSize(templist)); 
					bookUpChapters.put(bookid, listChapterDownUrl(downloadurls,templist));
				}
			}
			// Chapter sizes are added only to books that loadBooksView gave a TOC size: TOC 2.5
			// plus chapters of 1.2 and 0.3 gives 4.0.
			if(bookUpSizes.containsKey(bookid)){
				bookUpSizes.put(bookid, add(bookUpSizes.get(bookid),upsize));
			}
		}//bookUpChapters 是一个map<bookid,List<DownloadUrl>>
		/*--------------------------------------------------------------------------------------------*/
	}
	
	
	/**
	 * 将各版本的下载地址加入集合 bookUpChapters 使用
	 */
	
	private List<String> listChapterDownUrl(List<String> items, List<Version> versions){
		// Appends to the list passed in and returns that same list, so repeated calls build it up.
		for(Version version : versions){
			items.add(version.getDownloadUrl());
		}
		return items;
	}
	
	/**
	 * 加载更新详细信息
	 */
	private void loadBooksView(List<UpdateBook> bookItems){
		bookUpSizes = new HashMap<String,Double>();
		bookUpToc = new HashMap<String,String>();
		List<Book> temp = new ArrayList<Book>();
		// The newest version is taken as the last in the TOC list: for versions [1.1, 1.2], the
		// new version, TOC URL and size all come from 1.2.
		for(Book book : bookItem){ // bookItem是从本地的数据库中取出来的书籍
			if(updateBooks.containsKey(book.getDomainID())){  //如果这时候updateBooks这个map中包含了书籍地址的新版本
				List<Version> versionitems = updateBooks.get(book.getDomainID()).getTocList();  //拿到目录文件
				String version = versionitems.get(versionitems.size()-1).getVersion(); 
				book.setNewVersion(version);
				book.setTocName(updateBooks.get(book.getDomainID()).getFileName());
				book.setEncryptType(updateBooks.get(book.getDomainID()).getEncryptType());  
				bookUpToc.put(book.getDomainID(), versionitems.get(versionitems.size()-1).getDownloadUrl());
				bookUpSizes.put(book.getDomainID(), Double.valueOf(versionitems.get(versionitems.size()-1).getSize()));
				temp.add(book); 
			}
		}
		// Replaced in place, so bookItem now holds only the books that can be updated.
		bookItem.clear();  //清零书籍后，将temp中的书籍全部加入到bookItem中
		bookItem.addAll(temp);
	}
	
	/**
	 * 计算size
	 * @param items
	 * @return
	 */
	private double countFileSize(List<Version> items){
		double size = 0.00d;
		for(Version version : items){
			// Sizes arrive as strings; a value that is not a number throws NumberFormatException,
			// and an empty list gives 0.
			size = add(size, Double.parseDouble(version.getSize()));
		}
		return size;
	}
	
	public double add(double d1,double d2){  
		   // Going through Double.toString and BigDecimal keeps decimal sums exact enough: 0.1 +
		   // 0.2 gives 0.3 instead of 0.30000000000000004.
		   BigDecimal b1 = new BigDecimal(Double.toString(d1));  
		   BigDecimal b2 = new BigDecimal(Double.toString(d2)); 
		   return b1.add(b2).doubleValue();  
		}

	
	/**
	 * 获取创建时间
	 * @param items
	 * @return
	 */
	private String getCreateTime(List<Version> items){
		// Null or empty input gives null rather than an exception.
		if(items == null || items.size() == 0){
			return null;
		}
		else{
			return items.get(items.size()-1).getDate();
		}
	}
	
	/**
	 * 下载播放器
	 */
	private void downloadPlayer(){ //如果下载播放器
		HttpDownloadUtils downloadUtil = new HttpDownloadUtils(getActivity(), mHandler); //这个handler是匿名内部类中的定义的
		// Results arrive as messages 1, 2 or 3 on mHandler.
		downloadUtil.download(null, playerUrlArray, false,false,true, "","");  //这里可以进行下载，之后给mHandeler发送消息 playerUrlArray放的是基础包地址
	}
	
	/**
	 * 播放器下载成功
	 */
	private void playerdownloadsuc(){
		// Saving the new version makes the next request and signTip compare against it, so the
		// button will not show again for the same version.
		playerVersion = updatePlayer.getVersion();
		savePlayerVersion(updatePlayer.getVersion());
		basicUpdateView.setVisibility(View.GONE);
		basicUpdateNone.setVisibility(View.VISIBLE);
		playerUP = false;
		if(adpater != null) adpater.updatePlayerStatus();
		// The marker is cleared only when no book rows remain to update.
		if(items.size() == 0) { 
			MainActivity activity = (MainActivity) getActivity();
			activity.signUpdateTip(false);
		}
		
		// Records the completed player update together with the new version.
		VellaZaUtils.saveUserOperation(getActivity(), "0005", playerVersion);
	}
	/**
	 * 播放器更新
	 * @param msg
	 */
	private void playerdownloading(Message msg){
		Bundle bundle = msg.getData();

		double schedule = bundle.getDouble("schedule");
		int index = bundle.getInt("index");
		int length = bundle.getInt("length");

		// The fraction is cut, not rounded: schedule 42.7, index 0 and length 3 show "42% ( 1 / 3
		// )".
		basicUpdateProgress.setText((int)schedule+"%"+ " ( "+(index+1) + " / " + length + " )");
	}
	
	/**
	 * 播放器更新失败
	 */
	private void playerdownloadfail(){
		// Shows the button again so the user can retry.
		basicUpdateProgress.setVisibility(View.GONE);
		basicUpdateButton.setVisibility(View.VISIBLE);
	}
	

	private void savePlayerVersion(String version){
		SharedPreferences.Editor editor = userPref.edit();
		editor.putString("PLAYER_VERSION", version);
		// commit writes synchronously before returning.
		editor.commit();
	}
	


	/**
	 * 加载我的书籍
	 */
	private void listMyBook() {
		// One row per book left in bookItem, with its details looked up by domain ID in the maps
		// built during parsing.
		items = new ArrayList<UpdateItems>();
		for(Book book : bookItem){     //循环对象赋给每个item书籍
			UpdateItems uitem = new UpdateItems();
			uitem.setId(book.getDomainID());
			uitem.setName(book.getDomainName());
			uitem.setImagePath(book.getImagePath());
			
			uitem.setTocName(book.getTocName());
			uitem.setTocUrl(bookUpToc.get(book.getDomainID()));
			uitem.setSize(bookUpSizes.get(book.getDomainID()));
			uitem.setVersion(book.getVersion());
			uitem.setNewVersion(book.getNewVersion());
			uitem.setChapterUrls(bookUpChapters.get(book.getDomainID()));
			uitem.setEncryptType(book.getEncryptType());
			items.add(uitem);
		}
		//------------------------------------------------------------------------------------
		if(items != null && items.size() != 0){
			emptyView.setVisibility(View.GONE);
			listView.setVisibility(View.VISIBLE);
			adpater = new MyBookUpdateViewAdapter(getActivity(), items, userID,playerUP);
			listView.setAdapter(adpater);
			listView.setVerticalScrollBarEnabled(false);
		}
		else{
			listView.setVisibility(View.GONE);
			emptyView.setVisibility(ListView.VISIBLE);
		}
	}
	
	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		// Showing the page reloads from the server; hiding it only records the flag, which also
		// stops responses from rebuilding the list.
		this.pagehidden = hidden;
		if(!hidden){
			loadUpdateData();
		}
	}
	
	/**
	 *广播接收器
	 * 
	 *
	 */
	private class UpdateReceiveBroadCast extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {  //这里表示调用loadUpDate从服务器中获取到信息
			// The broadcast reloads the update data and also uploads logs over Wi-Fi.
			loadUpdateData();
			uploadLogFile();
			uploadCrashLogFile();
		}
		
	}

	@Override
	public void onAttach(Activity activity) {
		receiveBroadCast = new UpdateReceiveBroadCast();
		IntentFilter filter=new IntentFilter("update.book.update.broadcast.action");
		// Registered on the activity itself, so it receives broadcasts until onDestroyView
		// unregisters it.
		activity.registerReceiver(receiveBroadCast, filter);
		super.onAttach(activity);
	}
	
	@Override
	public void onDestroyView() {
		getActivity().unregisterReceiver(receiveBroadCast);
		super.onDestroyView();
	}
	
	private void uploadLogFile(){
		HttpConnectionUtils connection = new HttpConnectionUtils(getActivity());
		// The operation log is uploaded only over Wi-Fi.
		if(connection.isWifiConnected()){
			VellaZaUtils.uploadUserOpertion(getActivity());
		}
	}
	
	private void uploadCrashLogFile(){
		HttpConnectionUtils connection = new HttpConnectionUtils(getActivity());
		// The crash log is uploaded only over Wi-Fi, like the operation log.
		if(connection.isWifiConnected()){
			VellaZaUtils.uploadUserCrashLog(getActivity());
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Starts page timing for the analytics agent; onPause ends it under the same class name.
		MobclickAgent.onPageStart(getClass().getSimpleName());
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(getClass().getSimpleName());
	}
}
