/*
 * Shows the signed-in user's bookshelf and starts downloads of books that are not yet on the
 * device. Books come from the local database, drawn as a grid or a list with a trailing "add"
 * placeholder, above a card for the book the reading log names. Tapping a book not yet downloaded
 * asks the server for its table-of-contents info and then queues a zip download in
 * ThinDownloadManager. Per-download state sits in SparseArrays keyed by download ID or book ID
 * until the listener finishes the book. Each resume pulls the cloud purchase list and stores
 * missing books locally, then sends a refresh broadcast that this fragment's own receiver answers
 * by reloading the shelf; the same receiver also closes the delete dialog.
 */
package com.vellaza.activity.mybook;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.util.SparseArray;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.vellaza.R;
import com.vellaza.activity.MainActivity;
import com.vellaza.activity.game.GameActivity;
import com.vellaza.activity.mybook.adapter.MyBookViewAdapter;
import com.vellaza.activity.section.BookSectionActivity;
import com.vellaza.activity.space.cloudstore.CloudBookStoreActivity;
import com.vellaza.activity.util.ImageLoadUtil;
import com.vellaza.activity.util.LoadingDialogUtil;
import com.vellaza.activity.util.PathUtils;
import com.vellaza.activity.util.TouchActivityManagerUtil;
import com.vellaza.activity.util.VellaZaUtils;
import com.vellaza.activity.util.ZipUtils;
import com.vellaza.activity.util.connection.HttpConnectionUtils;
import com.vellaza.activity.util.connection.HttpDownloadUtils;
import com.vellaza.activity.util.connection.HttpErrListener;
import com.vellaza.activity.util.connection.HttpSucListener;
import com.vellaza.db.entity.BookEntity;
import com.vellaza.db.entity.ChapterEntity;
import com.vellaza.db.entity.ChapterSection;
import com.vellaza.db.entity.SectionEntity;
import com.vellaza.db.entity.UserBook;
import com.vellaza.db.entity.UserChapter;
import com.vellaza.db.entity.UserEntity;
import com.vellaza.db.service.ParseTocService;
import com.vellaza.db.service.base.TouchServiceRegistry;
import com.vellaza.db.service.bean.book.Book;
import com.vellaza.db.service.bean.book.Chapter;
import com.vellaza.db.service.bean.book.CloudBook;
import com.vellaza.db.service.bean.book.Section;
import com.vellaza.db.service.bean.log.ReadingLog;
import com.vellaza.db.service.bean.record.BookLearningInfo;
import com.vellaza.db.service.bean.record.SectionLearningInfo;
import com.vellaza.db.service.bean.update.UpdateBook;
import com.vellaza.db.service.book.BookService;
import com.vellaza.db.service.book.ChapterSectionService;
import com.vellaza.db.service.sync.SyncDataService;
import com.vellaza.db.service.user.ReadingLogService;
import com.vellaza.db.service.user.UserBookService;
import com.vellaza.db.service.user.UserChapterService;
import com.vellaza.service.BookDeleteService;
import com.vellaza.thin.downloadmanager.DownloadRequest;
import com.vellaza.thin.downloadmanager.DownloadStatusListener;
import com.vellaza.thin.downloadmanager.ThinDownloadManager;
import com.vellaza.volley.VellaZaQequest;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的书架
 */
@SuppressLint("InlinedApi")
public class MyBook extends Fragment {

	/**
	 * Two download threads for the ThinDownloadManager, which initView creates and onDestroyView
	 * releases.
	 */
	private static final int DOWNLOAD_THREAD_POOL_SIZE = 2;
	private ThinDownloadManager downloadManager;
	
	private SharedPreferences sp = null;
	private GridView gridview = null;
	private ListView listView = null;
	private Book book = null;
	private String userName = null;
	private boolean isGridView = true;
	private MyBookViewAdapter myBookAdapter;//adapter设为全局变量，便于布局改变后刷新adapter内部数据之后进行调用
	private TouchServiceRegistry serviceRegistry = null;
	/**
	 * Holds the user's books from the database plus, once loadMybookList finds any, one trailing
	 * placeholder whose thumbnail is "icon_add_book". Adapter positions index this list directly,
	 * so a shelf of 3 books has positions 0 to 2 plus the placeholder at 3.
	 */
	private List<Book> bookItem = new ArrayList<Book>();
	private List<Book> listBookItem = new ArrayList<Book>();
	private LinearLayout emptyView = null;
	private LinearLayout listaddView = null;
	private RelativeLayout readingView = null;
	private LinearLayout readingViewEmpty = null;
	private LoadingDialogUtil diglog = null;
	
	private BookService bookService;
	private UserBookService userbookService;
	private ReceiveBroadCast receiveBroadCast;
 
	/**
	 * Set by the latest grid or list tap. downloadToc, cancelTocDownload and the Handler path act
	 * on whichever book was tapped last.
	 */
	private Book selectitemBook = null;
	private JSONArray chapterItems = null;
	private String fileName = null;
	private String version = null;
	private JSONObject recordObj = null;
	private MyBookViewAdapter.ViewHolder viewHolder = null;
	private int selectPosition = 0;
	//当前的服务器路径
	private String serverURL; 
	
	private MyDownloadStatusListener myDownloadStatusListener =  new MyDownloadStatusListener();
	/**
	 * Arrays keyed by the ID that downloadManager.add returns hold the per-download values:
	 * updateBookArray, downloadIDArray, fileNameArray, chapterItemArray and recordObjArray.
	 * bookArray and downloadViewArray are keyed by the numeric book ID, and downloadIDArray maps a
	 * download ID back to that book ID.
	 */
	private SparseArray<UpdateBook> updateBookArray = new SparseArray<UpdateBook>();
	private SparseArray<String> downloadIDArray = new SparseArray<String>();
	private SparseArray<Book> bookArray = new SparseArray<Book>();
	private SparseArray<MyBookViewAdapter.ViewHolder> downloadViewArray = new SparseArray<MyBookViewAdapter.ViewHolder>();
	private SparseArray<String> fileNameArray = new SparseArray<String>();
	private SparseArray<JSONArray> chapterItemArray = new SparseArray<JSONArray>();
	private SparseArray<JSONObject> recordObjArray = new SparseArray<JSONObject>();
	/**
	 * Filled by the getCloudBooks response; only buyBookitems drives syncLocalBooks.
	 */
	private List<CloudBook> buyBookitems = null;
	private List<CloudBook> readBookitems = null;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.my_book, container, false);
		return root;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Needed so that onCreateOptionsMenu is called for this fragment.
		setHasOptionsMenu(true);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// initView must run first, because it sets userName, serviceRegistry and the views that
		// addEvent and loadMybookList use.
		initView();
		addEvent();
		loadMybookList();
	}
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.home_menu, menu);
		super.onCreateOptionsMenu(menu, inflater);
    }

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
        // Only the activity entry is handled here; every item, including that one, is still passed
        // to super.
        switch (id){
		    case R.id.action_activity:
		        Intent intent=new Intent(getActivity(), GameActivity.class);
		        startActivity(intent);
		        // 设置切换动画，从右边进入，左边退出
		        getActivity().overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
		    break;
        }
		return super.onOptionsItemSelected(item);
	}
	
	@Override
	public void onAttach(Activity activity) {
		// Listens for the same action that syncLocalBooks sends. It is registered on the activity
		// here and unregistered in onDestroyView.
		receiveBroadCast = new ReceiveBroadCast();
		IntentFilter filter = new IntentFilter("reflesh.mylearning.broadcast.action");
		activity.registerReceiver(receiveBroadCast, filter);
		super.onAttach(activity);
	}
	
	/**
	 * 加载正在学习的书
	 */
	private void loadLearningBook(){
		// Finds the book named in the user's reading log among bookItem and fills the "now
		// reading" card from it. The book field it sets is what the cover click and the continue
		// button use.
		ReadingLogService rlservice = new ReadingLogService(this.getActivity());
		ReadingLog readingLog = rlservice.getUserReadingLog(userName);
		// Without a log or a book ID, the method returns before book is reset, so the field keeps
		// its earlier value.
		if(null == readingLog || (null != readingLog && null == readingLog.getBookId())){
			readingView.setVisibility(View.GONE);//正在在学习的书
			readingViewEmpty.setVisibility(View.VISIBLE);//正在在学习的书为空
			return;
		}else{
			readingViewEmpty.setVisibility(View.GONE);
			readingView.setVisibility(View.VISIBLE);
		}
		// The match is by domain ID against the current shelf, so a book that was removed from the
		// shelf gives the empty card.
		String bookId = readingLog.getBookId();
		book = null;
		for (Book item : bookItem) {
			if(bookId.equals(item.getDomainID())){
				book = item;
				break;
			}
		}
		
		if(null == book){
			readingView.setVisibility(View.GONE);//正在在学习的书
			readingViewEmpty.setVisibility(View.VISIBLE);//正在在学习的书为空
			return;
		}
		//封面图片
		ImageLoadUtil image = new ImageLoadUtil(this.getActivity());
		String path = null;
		if (null != book.getImagePath()){
			// The cover path is relative to the book folder; for example, ID "57" and image
			// "c.png" give "57/tocs/c.png". It is passed to the loader with the thumbnail URL and
			// a 160x196 size.
			path = book.getDomainID() + File.separator + "tocs/" + book.getImagePath();
		}
		ImageView bookImage = (ImageView)this.getView().findViewById(R.id.my_book_reading_book_image);
		image.loadBookImageByVolley(bookImage, book.getThumbnail(), path, 160, 196);
		
        TextView bookTitle = (TextView)this.getView().findViewById(R.id.my_book_reading_book_title);
        bookTitle.setText(book.getDomainName());
        
        TextView bookscheduleNum = (TextView)this.getView().findViewById(R.id.my_book_reading_book_schedule_num);
        bookscheduleNum.setText("已读: "+book.getTaskProgress()+"%");
        
        TextView bookPath = (TextView)this.getView().findViewById(R.id.my_book_reading_book_schedule);
        // The card name may be stored as the literal text "null", which counts as not studied yet,
        // the same as an empty name.
        if(VellaZaUtils.isNull(book.getCardName()) || "null".equals(book.getCardName())){
        	bookPath.setText("未学习");
        }else{
            bookPath.setText("在学: "+book.getCardName());
        }
	}
	
	/**
	 * Reads the server URL prefix, the user name and the services, finds the views, and sets up
	 * the grid/list toggle. The chosen style is stored per user in the reading log.
	 */
	private void initView() {
		//获得下载服务器地址在volley框架中的相对位置
		serverURL = VellaZaQequest.getUrlFromResources(getActivity(), R.string.download_server_id);
		// serverURL is later prefixed to the relative download URL that the table-of-contents
		// response returns.
		downloadManager = new ThinDownloadManager(DOWNLOAD_THREAD_POOL_SIZE);
		
		emptyView = (LinearLayout)getActivity().findViewById(R.id.my_book_empty);
		//获取当前登陆用户信息
		sp = getActivity().getSharedPreferences("userInfo",Context.MODE_PRIVATE);
		// Falls back to an empty string when no user name is stored; every query below is keyed on
		// this value.
		userName = sp.getString("USER_NAME", "");
		
		serviceRegistry = new TouchServiceRegistry(getActivity());
		
		readingView = (RelativeLayout)this.getView().findViewById(R.id.my_book_reading_book_view);
		readingViewEmpty = (LinearLayout)this.getView().findViewById(R.id.my_book_reading_book_view_none_remind);
		bookService = new BookService(getActivity());
		userbookService = new UserBookService(getActivity());
		if(null != readingView || null != readingViewEmpty){
			VellaZaUtils.setBackgroundResource(getActivity(), readingView, R.drawable.icon_learning_bg);
			VellaZaUtils.setBackgroundResource(getActivity(), readingViewEmpty, R.drawable.icon_learning_bg);
		}
		
		gridview = (GridView)this.getView().findViewById(R.id.my_book_gridview);
		listView = (ListView)this.getView().findViewById(R.id.my_book_listview);
		// The saved style is "0" for list; any other value, or no log at all, keeps the grid.
		ReadingLog readingLog = serviceRegistry.getReadingLogService().getUserReadingLog(userName);
		if(null != readingLog && "0".equals(readingLog.getIsThumbnail())){
			isGridView = false;
		}
		
		final RadioGroup radioGroup = (RadioGroup)this.getView().findViewById(R.id.my_book_shelf_view_style);
		final RadioButton listview = (RadioButton)this.getView().findViewById(R.id.my_book_shelf_listview);
		final RadioButton thumbnailview = (RadioButton)this.getView().findViewById(R.id.my_book_shelf_thumbnail);
		listaddView = (LinearLayout)getActivity().findViewById(R.id.my_book_listview_add_shop_view);
		if(isGridView ){
			//表格式视图
			thumbnailview.setChecked(true);
		}else{
			//列表式视图
			listview.setChecked(true);
		}
		// Returning true marks touch events that reach the group view itself as consumed.
		radioGroup.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});
		// Maps the checked button to isGridView, rebuilds the shelf, then stores the choice as "1"
		// for grid or "0" for list, which initView reads on the next start.
		radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(final RadioGroup group, int checkedId) {
                int id = group.getCheckedRadioButtonId();
                switch (id){
                	case R.id.my_book_shelf_listview:
                		isGridView = false;//列表样式
                		break;
                	case R.id.my_book_shelf_thumbnail:
                		isGridView = true;//表格样式
                		break;
                }
                if(isGridView ){
        			//表格式视图
        			thumbnailview.setChecked(true);
        		}else{
        			//列表式视图
        			listview.setChecked(true);
        		}
                updateLayout();
                //保存当前用户选择的视图样式
        		ReadingLog readingLog = new ReadingLog();
        		// The saved log carries only the user name and the style flag.
        		readingLog.setUserName(userName);
        		readingLog.setIsThumbnail(isGridView ? "1" : "0");
        		serviceRegistry.getReadingLogService().saveUserReadingLog(readingLog);
            }
        });
	}
	
	/**
	 * 绑定控件事件
	 */
	private void addEvent() {
		//点击封面，进入图书
		ImageView book = (ImageView)this.getView().findViewById(R.id.my_book_reading_book_image);
		// The cover and the continue button are null-checked; the three add buttons are assumed to
		// be present in the layout.
		if(null != book){
			book.setOnClickListener(listener);
		}
		//继续学习
		Button readingButton = (Button)this.getView().findViewById(R.id.my_book_reading_book_continue_reading);
		if(null != readingButton){
			readingButton.setOnClickListener(listener);
		}
		Button addshopButton = (Button)this.getView().findViewById(R.id.my_book_empty_add_shop_button);
		addshopButton.setOnClickListener(listener);
		Button addcloudButton = (Button)this.getView().findViewById(R.id.my_book_empty_add_cloud_button);
		addcloudButton.setOnClickListener(listener);
		Button listaddButton = (Button)this.getView().findViewById(R.id.my_book_listview_add_shop_button);
		listaddButton.setOnClickListener(listener);
	}
	
	/**
	 * Shared click handler for the reading card and the add buttons. The cover and continue
	 * actions use the book field that loadLearningBook set.
	 */
	private View.OnClickListener listener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			Intent intent = null;
			Bundle mBundle = null;
			int id = view.getId();
			switch (id){
				case R.id.my_book_reading_book_image:
					//正在学习的书的封面
					intent = new Intent(getActivity(), BookCatalogueActivity.class);
					mBundle = new Bundle();
					mBundle.putSerializable("book", book);
					intent.putExtras(mBundle);
					startActivity(intent);
					getActivity().overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
					break;
				case R.id.my_book_reading_book_continue_reading:
					//继续阅读按钮
					continueReading(book);
					break;
				case R.id.my_book_listview_add_shop_button:
				case R.id.my_book_empty_add_shop_button:
					/*我的资料的添加按钮
					 *进入书城
					 */
					
					MainActivity mainActivity = (MainActivity)getActivity();
					// Casts the host to MainActivity and switches it to the store tab.
					mainActivity.switchContent(R.id.rbTwo);
					break;
				case R.id.my_book_empty_add_cloud_button:
					/*我的书籍为空时的下载按钮
					 *下载按钮，进入书籍下载界面
					 */
					intent = new Intent(getActivity(), CloudBookStoreActivity.class);
					startActivity(intent);
					getActivity().overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
					break;
			}
		}
	};
	
	/*
	 * 从数据库重新加载当前用户的书籍列表并刷新界面
	 */
	public void loadMybookList(){
		// Replaces bookItem with a fresh database list. A non-empty list then gets the placeholder
		// appended, so n books show as n+1 cells; an empty list shows only the empty view.
		bookItem = serviceRegistry.getUserBookService().listUserBook(userName);
		if(bookItem.size() == 0){
			//当把所以书籍退出以后，我的书籍页面变为空
			gridview.setVisibility(View.GONE);
			listView.setVisibility(View.GONE);
			listaddView.setVisibility(View.GONE);
			emptyView.setVisibility(View.VISIBLE);
		}else{
			emptyView.setVisibility(View.GONE);
			addShopButton();
			updateLayout();
		}
		// The reading card is refreshed on every reload, so a removed book also clears the card.
		if(null != readingView || null != readingViewEmpty){
			loadLearningBook();
		}
	}
	
	//添加书城按钮
	private void addShopButton(){
		// The placeholder is told apart only by its thumbnail value, which getItem and
		// ItemClickListener check; it has no domain ID.
		Book shopButton = new Book();
		shopButton.setThumbnail("icon_add_book");
		shopButton.setDomainName("");
		shopButton.setTaskProgress(0);
		bookItem.add(shopButton);
	}
	/*
	 * 根据当前所选布局刷新布局
	 */
	private void updateLayout(){
		// A new adapter is built over the same bookItem on each call, and the listeners are
		// attached again. List mode also gives the adapter its ListView so it can set the list
		// height, and shows the add row under the list.
		if(bookItem.size() == 0){
			//无书籍则停止该方法
			return;
		}
		if(isGridView ){
			//表格式视图
			if(null == gridview){
				gridview = (GridView)this.getView().findViewById(R.id.my_book_gridview);
			}
			gridview.setVisibility(View.VISIBLE);
			myBookAdapter = new MyBookViewAdapter(this.getActivity(), bookItem, isGridView);
			gridview.setAdapter(myBookAdapter);
			gridview.setVerticalScrollBarEnabled(false);
			gridview.setOnItemClickListener(new ItemClickListener());
			gridview.setOnItemLongClickListener(new ItemLongClickListener());
			gridview.setOnCreateContextMenuListener(new CreateContextMenuListener());
			listView.setVisibility(View.GONE);
			listaddView.setVisibility(View.GONE);
		}else{
			//列表式视图
			if(null == listView){
				listView = (ListView)this.getView().findViewById(R.id.my_book_listview);
			}
			listView.setVisibility(View.VISIBLE);
			myBookAdapter = new MyBookViewAdapter(this.getActivity(), bookItem, isGridView);
			listView.setAdapter(myBookAdapter);
			myBookAdapter.setListView(listView);
			myBookAdapter.setListViewHeight();
			listView.setVerticalScrollBarEnabled(false);  
			listView.setOnItemClickListener(new ItemClickListener());
			listView.setOnItemLongClickListener(new ItemLongClickListener());
			listView.setOnCreateContextMenuListener(new CreateContextMenuListener());
			gridview.setVisibility(View.GONE);
			listaddView.setVisibility(View.VISIBLE);
		}
	}
	
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// The menu position indexes bookItem. Item IDs 0 and 1 match the two entries that
		// CreateContextMenuListener adds.
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)item.getMenuInfo();
		Book book = getItem(info.position);
		
		switch (item.getItemId()){
		    case 0:
		    	//继续学习
		    	continueReading(book);
		    	break;
		    case 1:
		    	//删除书籍
		    	deleteBook(book);
		    	break;
		}
		// Returning false leaves the event open to other handlers.
		return false;
	}
	
	/**
	 * 删除书籍
	 */
	private void deleteBook(Book book) {
		// The loading dialog is created once and reused. ReceiveBroadCast dismisses it when the
		// refresh broadcast arrives.
		if(null == diglog){
			diglog = LoadingDialogUtil.createSquareDialog(getActivity(), "正在删除...");
		}
		diglog.show();
		//由后台服务执行删除
		Intent it = new Intent(this.getActivity(),BookDeleteService.class);
		it.putExtra("userName", userName);
		//要删除的书的id
		it.putExtra("bookID", book.getDomainID());
		//要删除的书籍路径
		it.putExtra("filePath", "encrypt/"+book.getDomainID());
		// The removal runs in BookDeleteService with the user, the book ID and a path relative to
		// the book store; for example, ID "57" gives "encrypt/57".
		this.getActivity().startService(it);
	}

	/**
	 * Looks up the chapter and section for the book's domain ID and card ID. If none exists, it
	 * shows a toast. Otherwise it copies the entities into the serializable beans that
	 * BookSectionActivity reads.
	 */
	private void continueReading(Book book){
		ChapterSectionService service = new ChapterSectionService(getActivity());
		ChapterSection cs = service.listBookSectionItem(book.getDomainID(), book.getCardID());
		if(cs ==null){
			Toast.makeText(this.getActivity(), "未下载本书任何章节,请下载后学习.", Toast.LENGTH_SHORT).show();
		}else{
			//章节实体
			ChapterEntity chapterEntity = cs.getChapter();
			Chapter chapter = new Chapter();
			chapter.setModuleID(chapterEntity.getId());
			chapter.setUrl(chapterEntity.getUrl());
			chapter.setModuleName(chapterEntity.getName());
			//专题实体
			SectionEntity sectionEntity = cs.getSection();
			Section section = new Section();
			section.setArticleID(sectionEntity.getId());
			section.setUrl(sectionEntity.getUrl());
			section.setArticleName(sectionEntity.getName());
			//进入具体的学习界面
			Intent intent = new Intent(this.getActivity(),BookSectionActivity.class);
	        Bundle mBundle = new Bundle();
	        mBundle.putSerializable("book", book);
	        mBundle.putSerializable("chapter", chapter);
	        mBundle.putSerializable("section", section);
	        mBundle.putString("userName", userName);
	        intent.putExtras(mBundle);
	        startActivity(intent);
	        // 设置切换动画，从右边进入，左边退出
	    	getActivity().overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
		}
	}
	
	/**
	 * Returns null for the placeholder cell so that callers can tell it from a real book.
	 */
	private Book getItem(int postion){
		Book book = bookItem.get(postion);
		if("icon_add_book".equals(book.getThumbnail())){
			//点击添加按钮，书籍为null
			book = null;
		}
		return book;
	}
	
	/**
	 * Builds a two-entry menu titled with the book name. Placeholder cells never get here, because
	 * ItemLongClickListener consumes their long press.
	 */
	private class CreateContextMenuListener implements View.OnCreateContextMenuListener{

		@Override
		public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
			AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)menuInfo;
			
			menu.setHeaderTitle(getItem(info.position).getDomainName());
			menu.add(0, 0, 0, "继续学习");
			menu.add(0, 1, 0, "移除书籍");
		}
		
	}
	
	/*将匿名用户选中的书转给登录账号*/
	private void updateUserBookToLoginUser(String anonUserName,String loginUserName,String buyBookIDs){
		// Moves the given books from the anonymous name to the login name. The receiver calls this
		// before it replaces userName.
		UserBookService ubService = new UserBookService(getActivity());
		ubService.updateAnonToLogin(anonUserName, loginUserName, buyBookIDs);
	}
	
	/**
	 * Handles three cases: the placeholder opens the store, a book with status "1" opens its
	 * catalogue, and any other status starts a table-of-contents request.
	 */
	private class ItemClickListener implements AdapterView.OnItemClickListener{

		@Override
		@SuppressWarnings("unchecked")
		public void onItemClick(AdapterView<?> view, View arg1, int position, long arg3) {
			selectitemBook = (Book)view.getItemAtPosition(position);
			selectPosition = position;
			if("icon_add_book".equals(selectitemBook.getThumbnail())){
				/*
				 * 点击加载按钮，进入书城
				 */
				MainActivity mainActivity = (MainActivity)getActivity();
				mainActivity.switchContent(R.id.rbTwo);
			}else{
				/*
				 * 该书籍已经下载完成进入该书所在专题的目录列表页面
				 */
				if(!selectitemBook.getStatus().equals("1"))//未下载完成
				{
					// Domain IDs must be numeric strings; Integer.valueOf throws on anything else.
					int bookID = Integer.valueOf(selectitemBook.getDomainID());  
					// A book key in downloadViewArray means its download has started. Tapping the
					// same book again does nothing until onDownloadComplete, onDownloadFailed or
					// cancelTocDownload removes the key.
					if(null != downloadViewArray && downloadViewArray.indexOfKey(bookID) < 0)
					{
						// When offline, nothing is recorded, so tapping again retries from
						// scratch.
						if(TouchActivityManagerUtil.isConnect(getActivity()))
						{
							// The row's holder is stored under the book ID so that download
							// callbacks can update that row later.
							viewHolder = (MyBookViewAdapter.ViewHolder)arg1.getTag();
							
							downloadViewArray.put(bookID, viewHolder);
							bookArray.put(bookID, selectitemBook);
							
							// The progress ring replaces the cloud icon before the request goes
							// out; cancelTocDownload and the failure callbacks swap them back.
							viewHolder.cloudDowanloadImage.setVisibility(View.GONE);
							viewHolder.roundProgressBar.setVisibility(View.VISIBLE); 
							
							downloadToc();
						}
						else
						{
							Toast.makeText(getActivity(), R.string.connection_close, Toast.LENGTH_SHORT).show();
						}
					}
					
					
					return;
				}else{
					// Status "1" marks a book whose table of contents has already been downloaded
					// and parsed.
					Intent intent = new Intent(getActivity(), BookCatalogueActivity.class);
			        Bundle mBundle = new Bundle();
			        mBundle.putSerializable("book", selectitemBook);
			        intent.putExtras(mBundle);
			        startActivity(intent);
			        // 设置切换动画，从右边进入，左边退出
			        getActivity().overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
				}
			}
		}
	}

	private class ItemLongClickListener implements AdapterView.OnItemLongClickListener{

		@Override
		public boolean onItemLongClick(AdapterView<?> adapter, View view,int position, long id) {
			// Returning true for the placeholder consumes the long press, so no context menu opens
			// for it.
			if(null == getItem(position)){
				//本书是添加按钮，则不构建长按菜单
				return true;
			}
			return false;
		}
		
	}
	
	
	
	@Override
	public void onDestroyView() {
		// Undoes the registration made in onAttach, then stops the download threads.
		getActivity().unregisterReceiver(receiveBroadCast);
		super.onDestroyView();
		downloadManager.release();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Runs on every resume, so returning to the shelf pulls the purchase list again.
		getCloudBooks();
		MobclickAgent.onPageStart(this.getClass().getSimpleName());
	}
	
	@Override
	public void onStart() {
		super.onStart();
	}
	
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(getClass().getSimpleName());
	}

	
	/**
	 * 获取目录信息
	 */
	private void downloadToc(){
		
		// The book ID is passed as a query parameter; for example, ID 57 appends "?bookID=57" to
		// the API address.
		String url = getActivity().getResources().getString(R.string.book_toc_download_api) + "?bookID=" + selectitemBook.getDomainID();
		// A request error restores the row before the default error handling runs.
		HttpConnectionUtils connection  = new HttpConnectionUtils(getActivity(), downloadListener, new HttpErrListener(getActivity()) {
			@Override
			public void onErrorResponse(VolleyError error) {
				cancelTocDownload();
				super.onErrorResponse(error);
			}
		});
		if (connection.isConnect())
		{
			connection.get(url);
		}
		else
		{
			Toast.makeText(getActivity(), R.string.connection_close, Toast.LENGTH_SHORT).show();
		}
	}


	
	
	/**
	 * Handles the table-of-contents info. On code "200" it creates the book folder and queues the
	 * zip download; any other code, or a JSON error, resets the row through cancelTocDownload.
	 */
	private HttpSucListener<JSONObject> downloadListener  = new HttpSucListener<JSONObject>(this.getActivity()){

		@Override
		public void onResponse(JSONObject response) {
			super.onResponse(response);
			try {
				String code = (String)response.get("code");
				if("200".equals(code)){
					JSONObject result = response.getJSONObject("info");
					
					String bookID = result.getString("bookID");
					//章节下载链接
					String url = null;
					// Missing or null downloadUrl, fileName and version keys leave those fields as
					// they were. chapterItems and recordObj are null when their keys are missing.
					if(!result.isNull("downloadUrl")){
						url = result.getString("downloadUrl");
					}
					//章节名称
					if(!result.isNull("fileName")){
						fileName = result.getString("fileName");
					}
					//目录版本号
					if(!result.isNull("version")){
						version = result.getString("version");
					}
					// Cleared first so that a previous book's chapter list or read record is never
					// reused when these keys are absent.
					chapterItems = null;
					recordObj = null;
					if(!result.isNull("bookInfo")){
						chapterItems = result.getJSONArray("bookInfo");
					}
					if(!result.isNull("readRecord")){
						recordObj = result.getJSONObject("readRecord");
					}
					UpdateBook updateBook = new UpdateBook();
					updateBook.setBookID(bookID);
					updateBook.setFileName(fileName);
					updateBook.setVersion(version);
					
					//创建文件目录
					String folderPath = PathUtils.BOOK_PATH + "encrypt/"+ bookID + File.separator;
			        File folderFile = new File(folderPath);
			        if(!folderFile.exists()) 
			        	folderFile.mkdirs();
			        
					//开始下载
					String fileName = url.substring(url.lastIndexOf("/")).replaceAll("/", "");
					
					// The on-disk name is the last URL segment; for example, "/files/57/toc.zip"
					// gives "toc.zip". This local shadows the fileName field: the field keeps the
					// server's "fileName" value for UpdateBook, while this local goes into
					// fileNameArray.
					Uri downloadUri = Uri.parse(serverURL+ url);
					Uri destinationUri = Uri.parse(folderPath+fileName);
					DownloadRequest downloadRequest = new DownloadRequest(downloadUri)
					        .setDestinationURI(destinationUri).setPriority(DownloadRequest.Priority.LOW)
					        .setDownloadListener(myDownloadStatusListener);
					// The returned ID keys all five per-download arrays below, so later taps that
					// overwrite the shared fields do not change this download's data.
					int downloadID = downloadManager.add(downloadRequest);
					
					downloadIDArray.put(downloadID, bookID);
					updateBookArray.put(downloadID, updateBook);
					fileNameArray.put(downloadID, fileName);
					chapterItemArray.put(downloadID, chapterItems);
					recordObjArray.put(downloadID, recordObj);
				}else{
					cancelTocDownload();
					String code_msg = response.getString("code_msg");
					Toast.makeText(getActivity(), code_msg, Toast.LENGTH_SHORT).show();
				}
			} catch (JSONException e) {
				e.printStackTrace();
				cancelTocDownload();
			}
		}
		
	};
	
	/**
	 * 目录请求失败时恢复下载按钮，允许再次点击下载
	 */
	private void cancelTocDownload(){
		// Uses selectitemBook, so it resets whichever book was tapped last. Removing both book
		// keys lets the next tap start a new request.
		int bookID = Integer.valueOf(selectitemBook.getDomainID());
		MyBookViewAdapter.ViewHolder holder = downloadViewArray.get(bookID);
		if(null != holder){
			holder.cloudDowanloadImage.setVisibility(View.VISIBLE);
			holder.roundProgressBar.setVisibility(View.GONE);
		}
		downloadViewArray.remove(bookID);
		bookArray.remove(bookID);
	}
	
	/**
	 * 下载zip
	 * @param downLoadLink
	 */
	private void download(String downLoadLink){
		// Wraps the single link in a JSONArray and hands it to HttpDownloadUtils, which reports
		// back through mHandler.
		HttpDownloadUtils downloadUtil = new HttpDownloadUtils(getActivity(), mHandler);
		
		JSONArray items = new JSONArray();
		items.put(downLoadLink);
		
		//下载目标，下载链接，下载是否全部，下载是否存到当前专题名称目录，下载是否解压，下载文件的名称
		downloadUtil.download(selectitemBook.getDomainID(), items, false,false, true, selectitemBook.getDomainID(),selectitemBook.getEncryptType());
	}
	
	
	//下载单个
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// The message codes are 1 for done, 2 for progress (a "schedule" double in the data)
			// and 3 for failure. All three act on the single viewHolder field, not on the
			// per-download arrays.
			switch (msg.what) {
			case 1: // 下载完成
				downloadsuc();
				break;
			case 2: // 下载中
				downloading(msg);
				break;
			case 3:// 下载失败
				downloadfail();
				break;
			default:
				break;
			}
		}
	};
	
	/**
	 * 下载完成
	 * **/
	private void downloadsuc() {
		//解析目录生成专题树形结构
		Book item = new Book();
		// The template Book copies the tapped book's teacher, purchase and sequence fields with
		// status "1", and ParseTocService uses it when it stores the parsed tree.
		item.setTeacherID(selectitemBook.getTeacherID());
		item.setTeacherName(selectitemBook.getTeacherName());
		item.setTeacherPhone(selectitemBook.getTeacherPhone());
		item.setStatus("1");
		item.setIsBuy(selectitemBook.getIsBuy());
		item.setSequence(selectitemBook.getSequence());
		// The TOC name and version come from the shared fileName and version fields, so they
		// describe the last table-of-contents response.
		ParseTocService service = new ParseTocService(this.getActivity(),userName, item);
		service.parseToc(selectitemBook.getDomainID(),fileName, version, false);
		viewHolder.roundProgressBar.setVisibility(View.GONE);
        viewHolder.bgDowanloadImage.setVisibility(View.GONE);
        ((Book)myBookAdapter.getItem(selectPosition)).setStatus("1");
        // The adapter item is marked at the tapped position so the shelf shows the book as
        // downloaded.
        selectitemBook.setStatus("1");
        selectitemBook.setTocName(fileName);
        
        // A null chapter list is skipped inside updateChapterBuyInfo.
        updateChapterBuyInfo(chapterItems);
        
        // parseReadRecord keys the record to the book field set by loadLearningBook, not to
        // selectitemBook.
        parseReadRecord(recordObj);
        // Records operation "0011" against the downloaded book's ID.
        VellaZaUtils.saveUserOperation(this.getActivity(), "0011", selectitemBook.getDomainID());
        
		Intent intent = new Intent(this.getActivity(),BookCatalogueActivity.class);
        Bundle mBundle = new Bundle();
        mBundle.putSerializable("book", selectitemBook);
        intent.putExtras(mBundle);
        startActivity(intent);
        // 设置切换动画，从右边进入，左边退出
        getActivity().overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
	}
	
	/**
	 * 下载中
	 * **/
	private void downloading(Message msg) {
		// The double is truncated for the ring; 42.7 becomes 42.
		double schedule = msg.getData().getDouble("schedule");
		viewHolder.roundProgressBar.setProgress((int)schedule);
	}
	
	/**
	 * 下载失败
	 * **/
	private void downloadfail(){
		// Restores the cloud icon so the user can tap to download again.
		viewHolder.cloudDowanloadImage.setVisibility(View.VISIBLE);
		viewHolder.roundProgressBar.setVisibility(View.GONE); 
	}
	
	/*
	 * 根据服务器返回的章节信息更新本地章节的购买状态，
	 * 本地不存在的章节忽略
	 */
	@SuppressWarnings("unchecked")
	private void updateChapterBuyInfo(JSONArray items){
		// Only chapters already stored for this user change; a chapter ID with no local row is
		// skipped. A JSON error on one item is logged and the loop goes on to the next.
		if(null != items){
			JSONObject obj = null;
			UserChapterService ucservice = new UserChapterService(this.getActivity());
			for(int i = 0;i < items.length();i++){
				try {
					obj = (JSONObject) items.get(i);
					long chapterID = obj.getLong("chapterID");
					long status = obj.getLong("status");
					// The numeric chapter ID is turned into a string for the lookup; 301 becomes
					// "301".
					UserChapter uc = ucservice.queryUserChapter(userName, chapterID+"");
					if(null != uc){
						// Any download value other than 1 is set to 0; for example, 2 becomes 0
						// and 1 stays 1.
						if(1 != uc.getDownload()){
							uc.setDownload(0);
						}
						// Server status 1 or 2 sets the chapter as bought; other values leave the
						// local buy flag as it was.
						if(status == 1 || status == 2){
							uc.setBuy(1);
						}
						ucservice.update(uc);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * Turns a read record of readPer plus an articleList into a one-entry BookLearningInfo list
	 * and hands it to SyncDataService for the current user.
	 */
	private void parseReadRecord(JSONObject obj){
		if(null != book){
			String bookID = book.getDomainID();
			try {
				// A missing "readPer" or "articleList" key throws JSONException, which is logged,
				// and nothing is synced.
				int readPer = obj.getInt("readPer");
				JSONArray items = obj.getJSONArray("articleList");
				Gson gson = new Gson();
		        Type type = new TypeToken<ArrayList<SectionLearningInfo>>() {}.getType();  
		        List<SectionLearningInfo> results = gson.fromJson(items.toString(), type); 
				BookLearningInfo info = new BookLearningInfo();
				info.setBookID(bookID);
				info.setReadPer(readPer);
				info.setArticleList(results);
				List<BookLearningInfo> lists = new ArrayList<BookLearningInfo>();
				lists.add(info);
				SyncDataService syncService = new SyncDataService(getActivity());
				syncService.updateSyncData(userName, lists);
			} catch (JSONException e) { 
				e.printStackTrace();
			}
		}
	}
	
	/** 
	    * 复制单个文件 
	    * @param oldPath String 原文件路径
	    * @param newPath String 复制后路径
	    */ 
	   private void copyFile(String oldPath, String newPath) { 
	       // Copies in 1444-byte chunks. Errors are printed and swallowed, so the caller gets no
	       // signal of failure.
	       try { 
	           int bytesum = 0; 
	           int byteread = 0; 
	           File oldfile = new File(oldPath);
	           File newfile = new File(newPath);
	           // The target is created before the source is checked, so a missing source leaves an
	           // empty target file.
	           if (!newfile.exists()) { //如果文件不存在时
        	   newfile.createNewFile();//按照前面定义的newPath位置创建文件
           }
	           if (oldfile.exists()) { //文件存在时 
	               InputStream inStream = new FileInputStream(oldPath); //读入原文件 
	               FileOutputStream fs = new FileOutputStream(newPath); 
	               byte[] buffer = new byte[1444]; 
	               while ( (byteread = inStream.read(buffer)) != -1) { 
	                   bytesum += byteread; //字节数 文件大小 
	                   fs.write(buffer, 0, byteread); 
	               } 
	               inStream.close(); 
	           } 
	       } 
	       catch (Exception e) { 
	           System.out.println("复制单个文件操作出错"); 
	           e.printStackTrace(); 
	       } 

	   }
	
	/**
	 * Copies the app's "vellaza.db" file to the root of external storage under the same name.
	 */
	private void copyDBToSDcrad(){
		 //将数据库里面的文件拷贝到sd卡上
        String DATABASE_NAME = "vellaza.db";
        // 含义是/data/data/应用的包名/databases/vellaza.db
        String oldPath = "data/data/com.vellaza/databases/" + DATABASE_NAME;

        // SDcard路径
        String newPath =  Environment.getExternalStorageDirectory() + File.separator + DATABASE_NAME;
        
        // 从内部存储器拷贝到SDcard
        copyFile(oldPath, newPath);
	}
	
	
	/**
	 * Fetches the user's bought and read book lists. On code "200" both lists are parsed with Gson
	 * and syncLocalBooks runs; other codes and request errors are only logged.
	 */
	private void getCloudBooks() {
		Log.d("vellaza", "getCloudBooks");
		String url = getResources().getString(R.string.app_user_book_list_api);
		HttpConnectionUtils connection  = new HttpConnectionUtils(this.getActivity(), new HttpSucListener<JSONObject>(this.getActivity()){
			@Override
			public void onResponse(JSONObject response) {
				super.onResponse(response);
				try {
					String code = (String)response.get("code");
					if("200".equals(code)){
						//已购书列表
						JSONObject json = response.getJSONObject("info");
						JSONArray buyItems = json.getJSONArray("buyBookList");
						JSONArray readItems = json.getJSONArray("readBookList");
						Gson gson = new Gson();
				        Type type = new TypeToken<ArrayList<CloudBook>>() {}.getType();  
				        // Both JSON arrays are parsed with the same CloudBook list type.
				        buyBookitems = gson.fromJson(buyItems.toString(), type);
				        readBookitems = gson.fromJson(readItems.toString(), type);
				        syncLocalBooks();
					}else{
						Log.d("error", response.toString());
					}
				} catch (JSONException e) {
					Log.d("error", e.toString());
				}
			}
		}, new HttpErrListener(this.getActivity()) {
		    @Override
		    public void onErrorResponse(VolleyError error) {
		    	Log.d("error", error.toString());
		    }
		});
		
		connection.get(url);
	}
	
	
	//同步已经购买的我的书籍
	private void syncLocalBooks() {
		// Adds every bought book whose ID is not already on the shelf. The placeholder's null ID
		// is in the compared list but never equals a server ID.
		if(buyBookitems.size() > 0){
			//首先判断本地是否已经存在
			List<String> localBookIDList = new ArrayList<String>();
			boolean isSyc = false;
			// The local ID list is built once and is not extended inside the loop below.
			if(null != bookItem && bookItem.size() > 0){
				for (int i = 0; i < bookItem.size(); i++) {
					localBookIDList.add(bookItem.get(i).getDomainID());
				}
			}
			for (int i = 0; i < buyBookitems.size(); i++) {
				CloudBook cloudBook = buyBookitems.get(i);
				String bookID = cloudBook.getDomainID();
				// For each missing book, a BookEntity and a UserBook for the current user are
				// saved, and optional teacher, purchase and sequence fields are set only when
				// non-empty.
				if(!localBookIDList.contains(bookID)){
					isSyc = true;
					BookEntity bookEntity = new BookEntity();
					bookEntity.setBookId(cloudBook.getDomainID());
					bookEntity.setBookName(cloudBook.getDomainName());
					// imageUrl is set only for a non-empty thumbnail, while imagePath below takes
					// the thumbnail as it is.
					if(!VellaZaUtils.isNull(cloudBook.getThumbnail())){
						bookEntity.setImageUrl(cloudBook.getThumbnail());
					}
					bookEntity.setImagePath(cloudBook.getThumbnail());
					bookEntity.setEncryptType(cloudBook.getEncryptType());
					bookService.saveBook(bookEntity);
					UserEntity user = new UserEntity();
					user.setUserName(userName);
					UserBook userbook = new UserBook();
					userbook.setBook(bookEntity);
					userbook.setUser(user);
					userbook.setVersion(cloudBook.getVersion());
					if(!VellaZaUtils.isNull(cloudBook.getTeacherID())){
						userbook.setTeacherID(cloudBook.getTeacherID());
					}
					if(!VellaZaUtils.isNull(cloudBook.getTeacherName())){
						userbook.setTeacherName(cloudBook.getTeacherName());
					}
					if(!VellaZaUtils.isNull(cloudBook.getTeacherPhone())){
						userbook.setTeacherPhone(cloudBook.getTeacherPhone());
					}
					if(!VellaZaUtils.isNull(cloudBook.getIsBuy())){
						// isBuy and sequence must be integer strings for Integer.valueOf.
						userbook.setIsbuy(Integer.valueOf(cloudBook.getIsBuy()));
					}
					if(!VellaZaUtils.isNull(cloudBook.getSequence())){
						userbook.setIndex(Integer.valueOf(cloudBook.getSequence()));
					}
					userbookService.save(userbook);
					// The bare Book holds only the ID; the broadcast below makes ReceiveBroadCast
					// reload bookItem from the database.
					Book sycBook = new Book();
					sycBook.setDomainID(bookID);
					bookItem.add(sycBook);
				}
			}
			// A broadcast goes out only when at least one book was added, so an unchanged purchase
			// list causes no reload.
			if(isSyc){
				Intent intent = new Intent("reflesh.mylearning.broadcast.action");
				getActivity().sendBroadcast(intent);
			}
		}
	}
	
	//用于刷新adapter中数据库
	private class ReceiveBroadCast extends BroadcastReceiver{
		/**
		 * Runs for every broadcast of the refresh action: this fragment's own sync and any other
		 * sender.
		 */
		@Override
		public void onReceive(Context context, Intent intent) {
			// The "anonToLogin" type moves the anonymous user's books to the current login name
			// before the reload, so the reload queries the new name.
			if(null != intent && intent.hasExtra("refleshType")){
				String refleshType = intent.getStringExtra("refleshType");
				if("anonToLogin".equals(refleshType)){
					String buyBookIDs = intent.getStringExtra("buyBookIDs");
					//更新为当前登录的用户名
					sp = getActivity().getSharedPreferences("userInfo",Context.MODE_PRIVATE);
					String currentUserName = sp.getString("USER_NAME", "");
					// Must run before userName is replaced, because the old value is the anonymous
					// name whose books are moved.
					updateUserBookToLoginUser(userName,currentUserName,buyBookIDs);
					userName = currentUserName;
				}
				
			}
			// The delete dialog is dismissed after every reload, whatever triggered it.
			loadMybookList();
			if(null != diglog){
				diglog.dismiss();
			}
		}
	}
	

    /**
     * Every callback gets a download ID and turns it into a book ID through downloadIDArray to
     * reach the row and the Book.
     */
    class MyDownloadStatusListener implements DownloadStatusListener {

        @Override
        public void onDownloadComplete(int id) {
        	// Keyed by download ID; the book-keyed arrays need the numeric form of the ID, so "57"
        	// becomes 57.
        	String fileName = fileNameArray.get(id);
        	String bookID = downloadIDArray.get(id);
			Book downloadBook = bookArray.get(Integer.valueOf(bookID));
			UpdateBook updateBook = updateBookArray.get(id);
			
			MyBookViewAdapter.ViewHolder downloadViewHolder = downloadViewArray.get(Integer.valueOf(bookID));
			
			// Relative paths under the book store; for example, "encrypt/57/toc.zip" is unzipped
			// into "encrypt/57/tocs/" using the book's encrypt type.
			String filePath = "encrypt/" + bookID
					+ File.separator + fileName;
			String folderPath = "encrypt/" + bookID + File.separator + "tocs/";
			// The unzip must finish before ParseTocService reads the table of contents.
			ZipUtils.upZipFile(filePath, folderPath, "", true, getActivity(), bookID,downloadBook.getEncryptType());
			
			Book item = new Book();
			item.setTeacherID(downloadBook.getTeacherID());
			item.setTeacherName(downloadBook.getTeacherName());
			item.setTeacherPhone(downloadBook.getTeacherPhone());
			item.setStatus("1");
			item.setIsBuy(downloadBook.getIsBuy());
			item.setSequence(downloadBook.getSequence());
			ParseTocService service = new ParseTocService(getActivity(),userName, item);
			// Passes the server's file name and the version stored for this download, not the
			// on-disk zip name.
			service.parseToc(downloadBook.getDomainID(),updateBook.getFileName(), updateBook.getVersion(), false);
			
			
			downloadViewHolder.roundProgressBar.setVisibility(View.GONE);
			downloadViewHolder.bgDowanloadImage.setVisibility(View.GONE);
			downloadBook.setStatus("1");
			downloadBook.setTocName(updateBook.getFileName());

			// Uses this download's own chapter list, so a later tap cannot swap in another book's
			// list.
			updateChapterBuyInfo(chapterItemArray.get(id));

			JSONObject obj = recordObjArray.get(id);
			// The read record is optional. When it is present, progress is synced and the row
			// shows it; for example, readPer 35 shows "已读: 35%".
			if (null != obj) {
				try {
					int readPer = obj.getInt("readPer");
					JSONArray items = obj.getJSONArray("articleList");
					Gson gson = new Gson();
			        Type type = new TypeToken<ArrayList<SectionLearningInfo>>() {}.getType();  
			        List<SectionLearningInfo> results = gson.fromJson(items.toString(), type); 
					BookLearningInfo info = new BookLearningInfo();
					info.setBookID(bookID);
					info.setReadPer(readPer);
					info.setArticleList(results);
					List<BookLearningInfo> lists = new ArrayList<BookLearningInfo>();
					lists.add(info);
					SyncDataService syncService = new SyncDataService(getActivity());
					syncService.updateSyncData(userName, lists);
					downloadBook.setTaskProgress(readPer);
					downloadViewHolder.schedule.setText("已读: " + readPer + "%");
				} catch (JSONException e) { 
					e.printStackTrace();
				}
			}
			
			
			VellaZaUtils.saveUserOperation(getActivity(), "0011", downloadBook.getDomainID());
			
			
			// Clears all seven entries for this download, so the tap guard no longer sees the
			// book. Its status is now "1", so a later tap opens the catalogue instead.
			downloadIDArray.remove(id);
			updateBookArray.remove(id);
			bookArray.remove(Integer.valueOf(bookID));
			downloadViewArray.remove(Integer.valueOf(bookID));
			fileNameArray.remove(id);
			chapterItemArray.remove(id);
			recordObjArray.remove(id);
        }

        @Override
        public void onDownloadFailed(int id, int errorCode, String errorMessage) {
        	// Only the view entry is removed, and that entry is what ItemClickListener checks
        	// before starting a new download.
        	String bookID = downloadIDArray.get(id);
        	MyBookViewAdapter.ViewHolder downloadViewHolder = downloadViewArray.get(Integer.valueOf(bookID));
        	downloadViewHolder.cloudDowanloadImage.setVisibility(View.VISIBLE);
        	downloadViewHolder.roundProgressBar.setVisibility(View.GONE);
        	// 清除本次下载, 再次点击可重新下载
        	downloadViewArray.remove(Integer.valueOf(bookID));
        }
        

        @Override
        public void onProgress(int id, long totalBytes, long downloadedBytes, int progress) {
        	// The manager's progress percentage goes straight to the ring.
        	String bookID = downloadIDArray.get(id);
        	MyBookViewAdapter.ViewHolder downloadViewHolder = downloadViewArray.get(Integer.valueOf(bookID));
        	downloadViewHolder.roundProgressBar.setProgress(progress);
        }

		@Override
		public void onDownloadTimeOut(int id, int errorCode, String errorMessage) {
			// A timeout shows a network toast and then gets the same row reset as a failure.
			Toast.makeText(getActivity(), "网络异常，请检查网络", Toast.LENGTH_SHORT).show();
			onDownloadFailed(id, errorCode, errorMessage);
		}

    }
}
