package com.vellaza.activity.mybook;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.vellaza.R;
import com.vellaza.activity.base.BaseActivity;
import com.vellaza.activity.forum.ForumActivity;
import com.vellaza.activity.forum.ForumGroupEclassesActivity;
import com.vellaza.activity.mybook.adapter.CatalogueListViewAdapter;
import com.vellaza.activity.util.PathUtils;
import com.vellaza.activity.util.TouchActivityManagerUtil;
import com.vellaza.activity.util.VellaZaUtils;
import com.vellaza.activity.util.connection.HttpConnectionUtils;
import com.vellaza.activity.util.connection.HttpSucListener;
import com.vellaza.activity.util.download.DownloadManagerUtil;
import com.vellaza.db.entity.BookEntity;
import com.vellaza.db.entity.UserBook;
import com.vellaza.db.entity.UserChapter;
import com.vellaza.db.service.bean.book.Book;
import com.vellaza.db.service.bean.book.Chapter;
import com.vellaza.db.service.bean.book.Section;
import com.vellaza.db.service.bean.download.DownloadFile;
import com.vellaza.db.service.bean.user.UserQuestionAccuracy;
import com.vellaza.db.service.book.BookService;
import com.vellaza.db.service.user.UserBookService;
import com.vellaza.db.service.user.UserChapterService;
import com.vellaza.db.service.user.UserTestService;
import com.vellaza.db.service.xml.SaxService;
import com.vellaza.db.service.xml.model.BookModel;
import com.vellaza.db.service.xml.model.ChapterModel;
import com.vellaza.db.service.xml.model.ExamModel;
import com.vellaza.db.service.xml.model.SectionModel;
import com.vellaza.db.service.xml.model.Title;
import com.vellaza.volley.VellaZaQequest;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 书籍目录: 读取本书的目录文件(encrypt/<书ID>/tocs/BOOKS/<目录名>), 按用户章节记录显示每章的状态
 * (购买, 下载, 下载中, 已下载可展开), 下载单章或全书, 打开小节(BookSectionActivity).
 * 也是本书的学习小组, 老师, 学习报告, 班级(老师)的入口.
 */
public class BookCatalogueActivity extends BaseActivity {

	/** 选择班级(ForumGroupEclassesActivity)的请求码, 该页面以结果码1返回答题正确率 */
	private static final int REQUEST_ECLASS = 1;

	private Book book = null;
	private String userName = null;
	private ExpandableListView listView = null;
	private Button downloadBookBtn = null;
	private TextView teacherView = null;
	private CatalogueListViewAdapter adapter = null;
	private DownloadManagerUtil downloadManagerUtil = null;
	private List<ChapterModel> chapters = new ArrayList<ChapterModel>();
	private Map<String, Integer> groupCheckedStateMap = null;
	private Map<String, View> groupViewHolderMap = new HashMap<String, View>();
	private List<String> noDownloadIDs = new ArrayList<String>();
	/** 正在学习的小节所在章的位置, -1为没有 */
	private int learningGroup = -1;
	private boolean positioned = false;
	private ReceiveBroadCast receiveBroadCast = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.book_catalogue);
		hideActiconBar();
		book = (Book) getIntent().getSerializableExtra("book");
		initViews();
		initEvents();
		loadCatalogue();
		receiveBroadCast = new ReceiveBroadCast();
		registerReceiver(receiveBroadCast, new IntentFilter("reflesh.catelogue.broadcast.action"));
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(receiveBroadCast);
		downloadManagerUtil.release();
		super.onDestroy();
	}

	@Override
	protected void initViews() {
		SharedPreferences sp = getSharedPreferences("userInfo", MODE_PRIVATE);
		userName = sp.getString("USER_NAME", "");
		((TextView) findViewById(R.id.book_catalogue_title)).setText(book.getDomainName());
		teacherView = (TextView) findViewById(R.id.book_catalogue_teacher);
		listView = (ExpandableListView) findViewById(R.id.book_catalogue_list);
		downloadBookBtn = (Button) findViewById(R.id.book_catalogue_download_book);
		// 老师(角色含8)可管理本书的班级和查看班级答题情况
		String roleID = sp.getString("ROLE_ID", "");
		int teacherViews = roleID.contains("8") ? View.VISIBLE : View.GONE;
		findViewById(R.id.book_catalogue_eclass).setVisibility(teacherViews);
		findViewById(R.id.book_catalogue_answer_rate).setVisibility(teacherViews);
		downloadManagerUtil = DownloadManagerUtil.getInstance(2);
	}

	@Override
	protected void initEvents() {
		int[] ids = { R.id.book_catalogue_navigation_left, R.id.book_catalogue_download_book, R.id.book_catalogue_forum,
				R.id.book_catalogue_add_teacher, R.id.book_catalogue_report, R.id.book_catalogue_eclass,
				R.id.book_catalogue_answer_rate };
		for (int id : ids) {
			findViewById(id).setOnClickListener(listener);
		}
		// 只有已下载的章可以展开
		listView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
			@Override
			public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
				Integer state = groupCheckedStateMap.get(chapters.get(groupPosition).getId());
				return state == null || state != 2;
			}
		});
	}

	private View.OnClickListener listener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			Intent intent = null;
			switch (view.getId()) {
			case R.id.book_catalogue_navigation_left:
				back();
				return;
			case R.id.book_catalogue_download_book:
				downloadBook();
				return;
			case R.id.book_catalogue_forum:
				intent = new Intent(BookCatalogueActivity.this, ForumActivity.class);
				intent.putExtra("bookID", book.getDomainID());
				intent.putExtra("bookName", book.getDomainName());
				break;
			case R.id.book_catalogue_add_teacher:
				intent = new Intent(BookCatalogueActivity.this, BookAddTeacherActivity.class);
				intent.putExtra("book", book);
				intent.putExtra("userName", userName);
				break;
			case R.id.book_catalogue_report:
				intent = new Intent(BookCatalogueActivity.this, BookReportActivity.class);
				intent.putExtra("book", book);
				intent.putExtra("userName", userName);
				break;
			case R.id.book_catalogue_eclass:
				intent = new Intent(BookCatalogueActivity.this, TeacherAddEclassActivity.class);
				intent.putExtra("bookID", book.getDomainID());
				break;
			case R.id.book_catalogue_answer_rate:
				intent = new Intent(BookCatalogueActivity.this, ForumGroupEclassesActivity.class);
				intent.putExtra("bookID", book.getDomainID());
				startActivityForResult(intent, REQUEST_ECLASS);
				overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
				return;
			}
			startActivity(intent);
			overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
		}
	};

	/**
	 * 读取目录文件和用户章节记录, 生成各章状态并显示
	 */
	private void loadCatalogue() {
		String bookID = book.getDomainID();
		BookEntity bookEntity = new BookService(this).queryBook(bookID);
		UserBook userBook = new UserBookService(this).queryUserBook(userName, bookID);
		if (bookEntity == null || userBook == null) {
			showShortToast("未下载本书目录,请下载后学习.");
			finish();
			return;
		}
		if (!VellaZaUtils.isNull(userBook.getTeacherName())) {
			teacherView.setText("老师: " + userBook.getTeacherName());
		}
		String cardId = userBook.getLearningId();
		String tocUrl = PathUtils.BOOK_PATH_ENCRYPT + bookID + File.separator + "tocs/";
		BookModel bookModel = null;
		try {
			bookModel = SaxService.readXml(new FileInputStream(tocUrl + "BOOKS/" + bookEntity.getTocName()));
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		chapters = bookModel == null || bookModel.getChapters() == null ? new ArrayList<ChapterModel>() : bookModel.getChapters();

		// 下载中的章保持下载中状态
		groupCheckedStateMap = downloadManagerUtil.getBookGroupCheckedStateMap(bookID);
		noDownloadIDs.clear();
		learningGroup = -1;
		UserChapterService ucService = new UserChapterService(this);
		UserTestService testService = new UserTestService(this);
		for (int i = 0; i < chapters.size(); i++) {
			ChapterModel chapter = chapters.get(i);
			Integer state = groupCheckedStateMap.get(chapter.getId());
			if (state == null || state != 4) {
				UserChapter uc = ucService.queryUserChapter(userName, chapter.getId());
				if (uc != null && uc.getBuy() != 1) {
					state = 1;
				} else if (uc != null && uc.getDownload() == 1) {
					state = 2;
				} else {
					state = 3;
					noDownloadIDs.add(chapter.getId());
				}
				groupCheckedStateMap.put(chapter.getId(), state);
			}
			for (SectionModel section : chapter.getSections()) {
				if (section.getId() != null && section.getId().equals(cardId)) {
					learningGroup = i;
				}
				countExams(testService, section.getId(), section.getExams());
				for (Title title : section.getTitles()) {
					countExams(testService, section.getId(), title.getExamList());
				}
			}
		}
		downloadBookBtn.setVisibility(noDownloadIDs.size() > 0 ? View.VISIBLE : View.GONE);

		adapter = new CatalogueListViewAdapter(this, chapters, book, groupCheckedStateMap, userName, cardId, tocUrl,
				downloadBookBtn, groupViewHolderMap, downloadManagerUtil, noDownloadIDs);
		downloadManagerUtil.setAdapter(this, adapter, groupCheckedStateMap, bookID);
		downloadManagerUtil.setButton(downloadBookBtn, bookID);
		listView.setAdapter(adapter);
		if (learningGroup >= 0 && groupCheckedStateMap.get(chapters.get(learningGroup).getId()) == 2) {
			listView.expandGroup(learningGroup);
		}
	}

	/**
	 * 考试的已答题数和答对数
	 */
	private void countExams(UserTestService service, String sectionID, List<ExamModel> exams) {
		if (exams != null) {
			for (ExamModel exam : exams) {
				exam.setAnswerCount(service.countQuery(userName, sectionID, exam.getId()));
				exam.setRightCount(service.countRightQuery(userName, sectionID, exam.getId()));
			}
		}
	}

	/**
	 * 下载全书: 逐章取下载地址, 交给下载管理器
	 */
	private void downloadBook() {
		if (TouchActivityManagerUtil.isFastDoubleClick()) {
			return;
		}
		HttpConnectionUtils connection = new HttpConnectionUtils(this);
		if (!connection.isConnect()) {
			showShortToast(R.string.connection_close);
			return;
		}
		downloadBookBtn.setEnabled(false);
		downloadBookBtn.setBackgroundColor(getResources().getColor(R.color.gray));
		for (String chapterID : new ArrayList<String>(noDownloadIDs)) {
			Integer state = groupCheckedStateMap.get(chapterID);
			View row = groupViewHolderMap.get(chapterID);
			if (state != null && state == 3) {
				String url = getResources().getString(R.string.chapter_download_api) + "?bookID=" + book.getDomainID()
						+ "&chapterID=" + chapterID;
				new HttpConnectionUtils(this, new ChapterUrlListener(chapterID,
						row == null ? null : (CatalogueListViewAdapter.GroupViewHolder) row.getTag()), null).get(url);
			}
		}
	}

	/**
	 * 章的下载地址返回后, 每个地址加入下载管理器
	 */
	private class ChapterUrlListener extends HttpSucListener<JSONObject> {

		private String chapterID;
		private CatalogueListViewAdapter.GroupViewHolder viewHolder;

		ChapterUrlListener(String chapterID, CatalogueListViewAdapter.GroupViewHolder viewHolder) {
			super(BookCatalogueActivity.this);
			this.chapterID = chapterID;
			this.viewHolder = viewHolder;
		}

		@Override
		public void onResponse(JSONObject response) {
			super.onResponse(response);
			try {
				if (!"200".equals(response.getString("code"))) {
					showShortToast(response.getString("code_msg"));
					return;
				}
				JSONObject info = response.getJSONObject("info");
				JSONArray urls = info.getJSONArray("downloadUrlList");
				for (int i = 0; i < urls.length(); i++) {
					String url = urls.getString(i);
					DownloadFile file = new DownloadFile();
					file.setContext(BookCatalogueActivity.this);
					file.setBookID(book.getDomainID());
					file.setServerURL(VellaZaQequest.getUrlFromResources(BookCatalogueActivity.this, R.string.download_server_id));
					file.setUrl(url);
					file.setFolderPath(PathUtils.BOOK_PATH + "encrypt/" + book.getDomainID() + File.separator);
					file.setFileName(url.substring(url.lastIndexOf("/") + 1));
					file.setUserName(userName);
					file.setEncryptSuffix(VellaZaUtils.getEncryptSuffix(BookCatalogueActivity.this));
					file.setEncryptType(book.getEncryptType());
					file.setChapterID(chapterID);
					file.setUcService(new UserChapterService(BookCatalogueActivity.this));
					file.setVersion(info.optString("version", null));
					file.setGroupViewHolder(viewHolder);
					downloadManagerUtil.addRequest(file);
				}
				groupCheckedStateMap.put(chapterID, 4);
				noDownloadIDs.remove(chapterID);
				if (viewHolder != null) {
					viewHolder.groupDownloadImg.setVisibility(View.GONE);
					viewHolder.downloadProgress.setVisibility(View.VISIBLE);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 选择班级后, 小节页面显示该班级的答题正确率
		if (requestCode == REQUEST_ECLASS && resultCode == 1 && data != null) {
			adapter.setUserQuestionAccuracyList(
					(List<UserQuestionAccuracy>) data.getSerializableExtra("userQuestionAccuracyList"));
			adapter.setEclassIDs(data.getStringArrayListExtra("eclassIDs"));
		}
	}

	public Chapter generateChapter(ChapterModel model) {
		Chapter chapter = new Chapter();
		chapter.setModuleID(model.getId());
		chapter.setModuleName(model.getName());
		chapter.setUrl(model.getUrl());
		chapter.setThumbnail(model.getThumbnail());
		return chapter;
	}

	public Section generateSection(SectionModel model) {
		Section section = new Section();
		section.setArticleID(model.getId());
		section.setArticleName(model.getName());
		section.setUrl(model.getUrl());
		return section;
	}

	/**
	 * 定位到正在学习的章(只在首次展开时)
	 */
	public void positionChapter() {
		if (!positioned && learningGroup >= 0) {
			positioned = true;
			listView.setSelectedGroup(learningGroup);
		}
	}

	/**
	 * 目录刷新: 章的购买/下载状态, 正在学习的小节, 老师, 登录后换用户
	 */
	private class ReceiveBroadCast extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String refleshType = intent.getStringExtra("refleshType");
			if ("learningPath".equals(refleshType)) {
				adapter.setlearningDataSet(intent.getStringExtra("cardId"));
			} else if ("changeTeacher".equals(refleshType)) {
				book.setTeacherName(intent.getStringExtra("teacherName"));
				teacherView.setText("老师: " + intent.getStringExtra("teacherName"));
			} else if ("anonToLogin".equals(refleshType)) {
				userName = getSharedPreferences("userInfo", MODE_PRIVATE).getString("USER_NAME", "");
				loadCatalogue();
			} else if (intent.hasExtra("chapterID")) {
				String chapterID = intent.getStringExtra("chapterID");
				boolean isDownloadView = intent.getBooleanExtra("isDownloadView", false);
				noDownloadIDs.remove(chapterID);
				if (isDownloadView) {
					noDownloadIDs.add(chapterID);
				}
				adapter.setGroupCheckedStatus(chapterID, isDownloadView);
			}
		}
	}
}
