/*
 * Binds a book's chapters to an expandable list, with one group row per chapter and one child row
 * per section. Each group row shows a status icon chosen from the chapter's code in
 * groupCheckedStateMap. Each child row holds nested lists of titles, references, resources and
 * exams. Tapping a chapter's download icon fetches download URLs from the server and hands them to
 * HttpDownloadUtils; the chapter then moves to state 4 and ends at 2 on success or 3 on failure,
 * and success is recorded in the user's chapter row. Taps on sections and their items open
 * BookSectionActivity with an href unless the chapter is in state 5, which only shows a lock
 * dialog. The state map, the view map and the list of not-downloaded ids are the caller's own
 * objects, and context must be a BookCatalogueActivity.
 */
package com.vellaza.activity.mybook.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.vellaza.R;
import com.vellaza.activity.common.NoScrollGridView;
import com.vellaza.activity.common.NoScrollListView;
import com.vellaza.activity.mybook.BookCatalogueActivity;
import com.vellaza.activity.section.BookSectionActivity;
import com.vellaza.activity.section.BookSectionCardActivity;
import com.vellaza.activity.util.PathUtils;
import com.vellaza.activity.util.TouchActivityManagerUtil;
import com.vellaza.activity.util.VellaZaUtils;
import com.vellaza.activity.util.connection.HttpConnectionUtils;
import com.vellaza.activity.util.connection.HttpDownloadUtils;
import com.vellaza.activity.util.connection.HttpSucListener;
import com.vellaza.activity.util.download.DownloadManagerUtil;
import com.vellaza.db.entity.UserChapter;
import com.vellaza.db.service.bean.book.Book;
import com.vellaza.db.service.bean.user.UserQuestionAccuracy;
import com.vellaza.db.service.user.UserChapterService;
import com.vellaza.db.service.xml.model.ChapterModel;
import com.vellaza.db.service.xml.model.ExamModel;
import com.vellaza.db.service.xml.model.Reference;
import com.vellaza.db.service.xml.model.Resource;
import com.vellaza.db.service.xml.model.SectionModel;
import com.vellaza.db.service.xml.model.Title;
import com.vellaza.ui.roundprogressbar.RoundProgressBar;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 书本目录ListView的适配器
 * 
 */
@SuppressLint({ "NewApi", "HandlerLeak" })
public class CatalogueListViewAdapter extends BaseExpandableListAdapter {

	// 上下文对象
	private Context context = null;

	// book实体
	private Book book = null;

	// 用户名
	private String userName = null;

	// 当前正在学习的卡片标识
	private String cardId = null;

	// 用户做题列表
	private List<UserQuestionAccuracy> userQuestionAccuracyList = new ArrayList<UserQuestionAccuracy>();

	// 考试列表
	private List<String> eclassIDs = new ArrayList<String>();

	// 目录地址
	private String tocUrl = null;

	// 下载BookBtn
	private Button downloadBookBtn = null;

	/**
	 * 组件点击状态<br/>
	 * 0：正常<br/>
	 * 1：购买<br/>
	 * 2：展开<br/>
	 * 3：未下载<br/>
	 * 4：下载中<br/>
	 * 5：加锁<br/>
	 */
	private Map<String, Integer> groupCheckedStateMap = null;

	/**
	 * 小节点击状态<br/>
	 * 0：正常<br/>
	 * 1：学习中<br/>
	 */
	private Map<String, Integer> learningCheckedStateMap = new HashMap<String, Integer>();

	// 布局加载器
	private LayoutInflater inflater;

	// List集合
	private List<ChapterModel> dataList;

	// 章节ID对应的GroupView集合
	private Map<String, View> groupViewHolderMap;

	// 下载工具类
	private DownloadManagerUtil downloadManagerUtil;

	// 未下载的ID集合
	private List<String> noDownloadIDs;

	/**
	 * 构造函数
	 * 
	 * @param context
	 *            上下文对象
	 * @param dataList
	 *            数据集合
	 * @param book
	 *            当前书本
	 * @param groupCheckedStateMap
	 *            点击状态集合
	 * @param userName
	 *            用户名
	 * @param cardId
	 *            当前卡片ID
	 * @param tocUrl
	 *            目录地址
	 * @param downloadBookBtn
	 *            下载图书BTN
	 */
	public CatalogueListViewAdapter(Context context,
			List<ChapterModel> dataList, Book book,
			Map<String, Integer> groupCheckedStateMap, String userName,
			String cardId, String tocUrl, Button downloadBookBtn,
			Map<String, View> groupViewHolderMap,
			DownloadManagerUtil downloadManagerUtil, List<String> noDownloadIDs) {
		// groupCheckedStateMap, groupViewHolderMap and noDownloadIDs keep the caller's own
		// instances, so state written here (such as the 4, 2 or 3 set during a download) is seen
		// by the hosting activity, and its changes are seen here.
		this.context = context;
		this.dataList = dataList;
		this.book = book;
		this.groupCheckedStateMap = groupCheckedStateMap;
		this.userName = userName;
		this.cardId = cardId;
		this.tocUrl = tocUrl;
		this.downloadBookBtn = downloadBookBtn;
		// Seeds the learning highlight. getChildView gives the selected background only to a
		// section whose id equals this cardId.
		this.learningCheckedStateMap.put(cardId, 1);
		this.groupViewHolderMap = groupViewHolderMap;
		this.downloadManagerUtil = downloadManagerUtil;
		this.noDownloadIDs = noDownloadIDs;
		inflater = LayoutInflater.from(context);
	}

	/**
	 * 获取父类对象
	 */
	@Override
	public Object getGroup(int groupPosition) {
		// Returns null only when no list is set; a position past the end throws from List.get.
		return dataList == null ? null : dataList.get(groupPosition);
	}

	/**
	 * 获取父类视图的个数
	 */
	@Override
	public int getGroupCount() {
		// Reports zero groups when no list is set, so an adapter built with a null list shows an
		// empty catalogue.
		return dataList == null ? 0 : dataList.size();
	}

	/**
	 * 获取大类的ID
	 */
	@Override
	public long getGroupId(int groupPosition) {
		// Group ids are plain positions, which matches hasStableIds returning false.
		return groupPosition;
	}

	/**
	 * 获取大类的View
	 */
	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {

		try {
			// 0 is kept when the chapter has no entry in groupCheckedStateMap. No case of the
			// switch below matches 0, so the status icons then keep whatever visibility the row
			// had before.
			int expandableState = 0;

			// 章节节点
			ChapterModel chapterModel = (ChapterModel) dataList
					.get(groupPosition);

			// 章ID
			String chapterID = chapterModel.getId();

			GroupViewHolder viewHolder = null;

			// A new row is inflated once and its holder is cached in the view tag. A recycled row
			// reuses that holder and is rebound below.
			if (convertView == null) {

				viewHolder = new GroupViewHolder();
				convertView = inflater.inflate(
						R.layout.book_catalogue_group_item, null);

				viewHolder.groupNameTV = (TextView) convertView
						.findViewById(R.id.book_catalogue_group_name);
				viewHolder.groupIndexName = (TextView) convertView
						.findViewById(R.id.book_catalogue_group_index_name);
				viewHolder.chapterImage = (ImageView) convertView
						.findViewById(R.id.book_catalogue_group_chapter_image);
				viewHolder.groupBuyImg = (ImageView) convertView
						.findViewById(R.id.book_catalogue_group_buy_img);
				viewHolder.groupDownloadImg = (ImageView) convertView
						.findViewById(R.id.book_catalogue_group_download_img);
				viewHolder.downloadProgress = (RoundProgressBar) convertView
						.findViewById(R.id.book_catalogue_group_download_progress);
				viewHolder.groupLockImg = (ImageView) convertView
						.findViewById(R.id.book_catalogue_group_lock_img);
				viewHolder.expandImage = (ImageView) convertView
						.findViewById(R.id.book_catalogue_group_expand_img);
				viewHolder.selectView = convertView
						.findViewById(R.id.book_catalogue_group_chapter_select_view);
				convertView.setTag(viewHolder);

				// Registration in groupViewHolderMap and with downloadManagerUtil happens only
				// when a row is inflated, keyed by the chapter of that first bind. Integer.valueOf
				// throws for a chapter id that is not numeric, and the catch at the end of this
				// method absorbs it.
				groupViewHolderMap.put(chapterModel.getId(), convertView);

				downloadManagerUtil.setGroupViewHoder(
						Integer.valueOf(chapterID), viewHolder);

			} else {
				viewHolder = (GroupViewHolder) convertView.getTag();
			}

			/**
			 * 展开状态改变背景颜色
			 */
			if (isExpanded) {
				// The highlight colour follows the expanded flag passed in by the list, not the
				// stored chapter state.
				viewHolder.selectView.setBackgroundColor(context.getResources()
						.getColor(R.color.select_chapter_color));
			} else {
				viewHolder.selectView.setBackgroundColor(context.getResources()
						.getColor(R.color.white));
			}

			// New click listeners are attached on every bind, replacing those left by the chapter
			// the row showed before.
			if (chapterModel != null) {

				// 购买图标
				viewHolder.groupBuyImg
						.setOnClickListener(new GroupBuyLayoutOnClickListener(
								chapterModel));

				// 加锁图标
				viewHolder.groupLockImg
						.setOnClickListener(new GroupLockLayoutOnClickListener());

				// 章名称
				viewHolder.groupNameTV.setText(chapterModel.getName());

				// 序号名称
				String index = parseChapterIndex(groupPosition);
				// parseChapterIndex returns "" for position 0 or when numbering is switched off,
				// and the index label is then hidden.
				if (index != null && index.length() > 0) {
					viewHolder.groupIndexName.setText(index);
					viewHolder.groupIndexName.setVisibility(View.VISIBLE);
				} else {
					viewHolder.groupIndexName.setVisibility(View.GONE);
				}

				// 章节图片
				viewHolder.chapterImage.setImageBitmap(getDiskBitmap(new StringBuilder(
						PathUtils.BOOK_PATH_ENCRYPT).append(
						book.getDomainID()).append(File.separator)
						.append("tocs/").append(chapterModel.getThumbnail())
						.toString()));

				// 获取当前组件点击状态
				if (groupCheckedStateMap.size() > 0
						&& groupCheckedStateMap.containsKey(chapterModel
								.getId())) {
					// The containsKey check above keeps a missing key from reaching the unboxing
					// of the stored Integer.
					expandableState = groupCheckedStateMap.get(chapterModel
							.getId());
				}
				// 根据点击状态显示相应的状态图片
				switch (expandableState) {
				// buy
				case 1:
					// 组件共用状态显示
					viewHolder.groupDownloadImg.setVisibility(View.GONE);
					// State 1 shows only the buy icon; its listener opens BookSectionActivity for
					// the whole chapter.
					viewHolder.downloadProgress.setVisibility(View.GONE);
					viewHolder.groupLockImg.setVisibility(View.GONE);
					// 状态显示
					viewHolder.groupBuyImg.setVisibility(View.VISIBLE);
					viewHolder.expandImage.setVisibility(View.GONE);
					break;
				// 打开
				case 2:
					// 组件共用状态显示
					viewHolder.groupBuyImg.setVisibility(View.GONE);
					// State 2 marks an openable chapter. The arrow drawable is chosen by the
					// expanded flag.
					viewHolder.groupDownloadImg.setVisibility(View.GONE);
					viewHolder.downloadProgress.setVisibility(View.GONE);
					viewHolder.groupLockImg.setVisibility(View.GONE);
					// 状态显示
					if (isExpanded) {
						viewHolder.expandImage
								.setBackgroundResource(R.drawable.expand_down);
					} else {
						viewHolder.expandImage
								.setBackgroundResource(R.drawable.expand_up);
					}
					viewHolder.expandImage.setVisibility(View.VISIBLE);
					break;
				// 下载
				case 3:
					// 组件共用状态显示
					viewHolder.groupBuyImg.setVisibility(View.GONE);
					// State 3 shows only the download icon; its click listener is attached after
					// the switch.
					viewHolder.downloadProgress.setVisibility(View.GONE);
					viewHolder.groupLockImg.setVisibility(View.GONE);
					// 状态显示
					viewHolder.groupDownloadImg.setVisibility(View.VISIBLE);
					viewHolder.expandImage.setVisibility(View.GONE);
					break;
				// 下载中
				case 4:
					// 组件共用状态显示
					viewHolder.groupBuyImg.setVisibility(View.GONE);
					// State 4 shows only the round progress bar, which the download handler
					// advances.
					viewHolder.groupDownloadImg.setVisibility(View.GONE);
					viewHolder.groupLockImg.setVisibility(View.GONE);
					// 状态显示
					viewHolder.downloadProgress.setVisibility(View.VISIBLE);
					viewHolder.expandImage.setVisibility(View.GONE);
					break;
				// 锁定
				case 5:
					// 组件共用状态显示
					viewHolder.groupBuyImg.setVisibility(View.GONE);
					// State 5 shows only the lock icon, whose click opens the lock dialog.
					viewHolder.groupDownloadImg.setVisibility(View.GONE);
					viewHolder.downloadProgress.setVisibility(View.GONE);
					// 状态显示
					viewHolder.groupLockImg.setVisibility(View.VISIBLE);
					viewHolder.expandImage.setVisibility(View.GONE);
					break;
				}

				// 定位正在学习中的章
				if (isExpanded) {
					((BookCatalogueActivity) context).positionChapter();

				}

				/**
				 * 下载按钮点击事件
				 */
				viewHolder.groupDownloadImg
						.setOnClickListener(new DownLoadClickListener(
								viewHolder, chapterModel));

			}
		} catch (Exception e) {
			// Any failure while binding is printed and swallowed, so the list still gets a view,
			// possibly only partly filled.
			e.printStackTrace();
		}

		return convertView;
	}

	/**
	 * 父类的ViewHolder
	 * 
	 * 
	 */
	public class GroupViewHolder {
		/**
		 * Kept in the row's tag and also handed to downloadManagerUtil when the row is inflated.
		 */
		public TextView groupNameTV; // 章名
		public TextView groupIndexName; // 序号名称
		public ImageView groupLockImg; // 小锁图标
		public ImageView groupBuyImg; // 购买图标
		public ImageView groupDownloadImg; // 下载图标
		public RoundProgressBar downloadProgress; // 下载进度条
		public ImageView expandImage; // 展开图标
		public View selectView; // 选择图标
		public ImageView chapterImage; // 章图片
	}

	/**
	 * 下载按钮事件
	 * 
	 * 
	 */
	private class DownLoadClickListener implements View.OnClickListener {

		/**
		 * One listener is made per bind. It keeps that bind's holder and chapter, and all download
		 * callbacks below update that holder and that chapter's state.
		 */
		private GroupViewHolder viewHolder = null;
		private View view = null;
		private ChapterModel chapter = null;
		/**
		 * Filled from the server response, and written to the user-chapter record only when the
		 * download succeeds.
		 */
		private String version = null;

		public DownLoadClickListener(GroupViewHolder viewHolder,
				ChapterModel chapter) {
			this.viewHolder = viewHolder;
			this.chapter = chapter;
		}

		@Override
		public void onClick(View view) {
			// Taps flagged by TouchActivityManagerUtil.isFastDoubleClick are ignored.
			if (!TouchActivityManagerUtil.isFastDoubleClick()) {
				// Kept so the response callback can hide the tapped download icon.
				this.view = view;

				// Example: with book domain 12 and chapter id 3, the request goes to the
				// chapter_download_api string followed by ?bookID=12&chapterID=3.
				String downloadApi = new StringBuilder(context.getResources()
						.getString(R.string.chapter_download_api))
						.append("?bookID=").append(book.getDomainID())
						.append("&chapterID=").append(chapter.getId())
						.toString();

				HttpConnectionUtils connection = new HttpConnectionUtils(
						context, listener, null);
				// Without a connection, only a toast is shown and the chapter state is left
				// unchanged.
				if (connection.isConnect()) {
					connection.get(downloadApi);
				} else {
					Toast.makeText(context, R.string.connection_close,
							Toast.LENGTH_SHORT).show();
				}

			}
		}

		/**
		 * 回调函数
		 */
		private HttpSucListener<JSONObject> listener = new HttpSucListener<JSONObject>(
				context) {
			@Override
			public void onResponse(JSONObject result) {
				super.onResponse(result);
				try {
					// A code other than the string "200" shows code_msg as a toast and changes
					// nothing else.
					String code = (String) result.get("code");

					if ("200".equals(code)) {

						JSONObject infoJson = result.getJSONObject("info");

						JSONArray array = null;

						// 下载列表
						if (!infoJson.isNull("downloadUrlList")) {
							// When downloadUrlList is absent or null, array stays null and is
							// still passed to download.
							array = infoJson.getJSONArray("downloadUrlList");
						}

						// 下载版本号
						if (!infoJson.isNull("version")) {
							String version = infoJson.getString("version");
							// The local variable of the same name shadows the field here, so the
							// assignment is qualified with the listener instance.
							DownLoadClickListener.this.version = version;
						}

						// 更改下载按钮状态
						changDownloadBookBtnStatus(false);

						// 下载按钮不可见
						view.setVisibility(View.GONE);
						// 下载进度可见
						viewHolder.downloadProgress.setVisibility(View.VISIBLE);
						// Marks the chapter as downloading, so later rebinds of this row show the
						// progress bar instead of the download icon.
						groupCheckedStateMap.put(chapter.getId(), 4);

						// Starts the transfer; progress and the outcome come back as messages on
						// mHandler.
						download(array);
					} else {
						Toast.makeText(context,
								result.getString("code_msg"),
								Toast.LENGTH_SHORT).show();
					}

				} catch (JSONException e) {
					// A malformed response goes through the enable rules of
					// changDownloadBookBtnStatus. The chapter state is left as it was, because the
					// exception is raised before the state is written.
					e.printStackTrace();
					changDownloadBookBtnStatus(true);

				}
			}
		};

		/**
		 * 更改下载BTN状态
		 * 
		 * @param enabled
		 *            是否可用
		 */
		private void changDownloadBookBtnStatus(boolean enabled) {
			// Enabling is conditional. The button is switched on when downloadManagerUtil reports
			// no ids for this book, or otherwise when noDownloadIDs is null or empty; in every
			// other case it is left as it is.
			if (enabled) {
				if (downloadManagerUtil
						.getDownloadIDs(book.getDomainID()).size() == 0) {
					if (!downloadBookBtn.isEnabled()) {
						downloadBookBtn.setEnabled(enabled);
					}
				} else if (noDownloadIDs == null || noDownloadIDs.size() == 0) {
					if (!downloadBookBtn.isEnabled()) {
						downloadBookBtn.setEnabled(enabled);
					}
				}
			} else {
				// Disabling also paints the button gray. The enable branch sets no colour.
				if (downloadBookBtn.isEnabled()) {
					downloadBookBtn.setEnabled(enabled);
					downloadBookBtn.setBackgroundColor(context.getResources()
							.getColor(R.color.gray));
				}
			}
		}

		/* 下载章节资源 */
		private void download(JSONArray jsonArray) {

			// The handler passed in is this listener's mHandler, so every message from this
			// transfer updates this chapter's holder.
			HttpDownloadUtils downloadUtil = new HttpDownloadUtils(context,
					mHandler);
			downloadUtil.download(book.getDomainID(), jsonArray, true, false,
					false, book.getDomainID(), book.getEncryptType());
		}

		/**
		 * 应用程序Handler事件
		 */
		private Handler mHandler = new Handler() {
			// A Handler built without arguments uses the looper of the thread that creates it.
			// These listeners are created in getGroupView on the UI thread, so the updates below
			// run there. Message 1 calls downloadsuc, 2 calls downloading and 3 calls
			// downloadfail; other codes are ignored.
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 1:
					downloadsuc();
					break;
				case 2:
					downloading(msg);
					break;
				case 3:
					downloadfail();
					break;
				}
			}
		};

		/**
		 * 下载成功
		 */
		private void downloadsuc() {
			// Persists the finished download by setting download to 1 and the captured version on
			// the user's chapter row, then updating it.
			UserChapterService ucService = new UserChapterService(context);
			UserChapter uc = ucService.queryUserChapter(userName,
					chapter.getId());
			uc.setDownload(1);
			uc.setVersion(version);
			ucService.update(uc);
			viewHolder.downloadProgress.setVisibility(View.GONE);
			// State 2 makes the row show the open arrow on the rebind that notifyDataSetChanged
			// triggers.
			groupCheckedStateMap.put(chapter.getId(), 2);
			notifyDataSetChanged();

			// 更改下载按钮状态
			changDownloadBookBtnStatus(true);
			// The button re-check just above runs while this chapter is still in noDownloadIDs.
			// The removal then decides visibility: with ids [3, 5] and chapter 3 finished, the
			// list becomes [5] and the button stays visible; once the list is empty the button is
			// hidden.
			noDownloadIDs.remove(chapter.getId());
			downloadBookBtn.setVisibility(noDownloadIDs.isEmpty() ? View.GONE : View.VISIBLE);

			// 保存用户操作数据
			VellaZaUtils.saveUserOperation(context, "0012", chapter.getId());

		}

		/**
		 * 下载中
		 */
		private void downloading(Message msg) {

			Bundle bundle = msg.getData();
			double schedule = bundle.getDouble("schedule");
			int index = bundle.getInt("index");
			int length = bundle.getInt("length");
			// The double schedule is truncated by the int cast, so 57.8 is shown as 57 on the
			// round bar.
			viewHolder.downloadProgress.setProgress((int) schedule);
		}

		/**
		 * 下载失败
		 */
		private void downloadfail() {
			// Failure returns the chapter to state 3, so the download icon is offered again, and
			// re-checks the book button.
			viewHolder.downloadProgress.setVisibility(View.GONE);
			viewHolder.groupDownloadImg.setVisibility(View.VISIBLE);
			groupCheckedStateMap.put(chapter.getId(), 3);

			// 更改下载按钮状态
			changDownloadBookBtnStatus(true);
		}

	}

	/**
	 * 购买点击事件
	 * 
	 * 
	 */
	private class GroupBuyLayoutOnClickListener implements
			View.OnClickListener {
		private ChapterModel groupItem;

		public GroupBuyLayoutOnClickListener(ChapterModel groupItem) {
			// Stores the chapter bound at the time the listener was made; the bundle is built from
			// it on click.
			this.groupItem = groupItem;
		}

		@Override
		public void onClick(View v) {

			if (!TouchActivityManagerUtil.isFastDoubleClick()) {

				Intent intent = new Intent(context, BookSectionActivity.class);
				Bundle mBundle = new Bundle();
				mBundle.putSerializable("book", book);

				// When the book has no thumbnail but has an image path, the path is copied into
				// the adapter's own Book as its thumbnail, so later uses of book see it too.
				if (book.getThumbnail() == null
						|| book.getThumbnail().length() == 0) {
					if (book.getImagePath() != null
							&& book.getImagePath().length() > 0) {
						book.setThumbnail(book.getImagePath());
					}
				}

				// generateChapter is called on the host activity, so context must be a
				// BookCatalogueActivity.
				mBundle.putSerializable("chapter",
						((BookCatalogueActivity) context)
								.generateChapter(groupItem));
				mBundle.putString("userName", userName);
				mBundle.putSerializable("userQuestionAccuracyList",
						(Serializable) userQuestionAccuracyList);
				// The cast requires eclassIDs to be an ArrayList at this point, although
				// setEclassIDs accepts any List.
				mBundle.putStringArrayList("eclassIDs",
						(ArrayList<String>) eclassIDs);
				intent.putExtras(mBundle);
				((Activity) context).startActivityForResult(intent, 0);
				((Activity) context).overridePendingTransition(
						R.anim.in_from_right, R.anim.out_to_left_fade);
			}
		}

	}

	/**
	 * 跳转页面传送方法
	 * 
	 * @param groupItem
	 *            父类
	 * @param childItem
	 *            子类
	 * @param cardId
	 *            跳转地址
	 */
	private void skipActivity(ChapterModel groupItem, SectionModel childItem,
			String cardId) {
		// Shared by section and item taps. The cardId argument travels as the "href" extra: "" for
		// a plain section tap and the item's href for title, reference, resource and exam taps.
		// Request code 0 sends the result back to the host activity's onActivityResult.
		Intent intent = new Intent(context, BookSectionActivity.class);
		Bundle mBundle = new Bundle();
		mBundle.putSerializable("book", book);
		mBundle.putSerializable("chapter",
				((BookCatalogueActivity) context).generateChapter(groupItem));
		mBundle.putSerializable("section",
				((BookCatalogueActivity) context).generateSection(childItem));
		mBundle.putString("userName", userName);
		mBundle.putString("href", cardId);
		mBundle.putSerializable("userQuestionAccuracyList",
				(Serializable) userQuestionAccuracyList);
		mBundle.putStringArrayList("eclassIDs", (ArrayList<String>) eclassIDs);
		intent.putExtras(mBundle);
		((Activity) context).startActivityForResult(intent, 0);
		((Activity) context).overridePendingTransition(R.anim.in_from_right,
				R.anim.out_to_left_fade);
	}

	/**
	 * 加锁点击事件
	 * 
	 * 
	 */
	private class GroupLockLayoutOnClickListener implements
			View.OnClickListener {

		@Override
		public void onClick(View v) {

			if (!TouchActivityManagerUtil.isFastDoubleClick()) {

				// The positive button's handler is empty; AlertDialog dismisses itself when a
				// button is pressed, so the dialog only informs.
				new AlertDialog.Builder(context).setTitle("提醒")
						.setMessage("本章已加锁，请联系管理员进行解锁")
						.setPositiveButton("确定", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {

							}
						}).show();

			}
		}

	}

	/**
	 * 返回组件的小节个数
	 */
	@Override
	public int getChildrenCount(int groupPosition) {
		// Gives zero children for a null chapter, for null sections, or for an empty section list.
		ChapterModel group = dataList.get(groupPosition);
		return group != null && group.getSections() != null
				&& !group.getSections().isEmpty() ? group.getSections().size()
				: 0;
	}

	/**
	 * 获取组件中的单节点
	 */
	@Override
	public Object getChild(int groupPosition, int childPosition) {
		ChapterModel group = (ChapterModel) dataList.get(groupPosition);
		// Returns null under exactly the conditions where getChildrenCount returns 0.
		return group != null && group.getSections() != null
				&& !group.getSections().isEmpty() ? group.getSections().get(
				childPosition) : null;
	}

	/**
	 * 获取组件中子节点的位置
	 */
	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	/**
	 * 获取组件中子节点的View
	 */
	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {

		// 子实体
		SectionModel childrenItem = (SectionModel) getChild(groupPosition,
				childPosition);

		ChildViewHolder viewHolder = null;

		// Child rows cache their holder in the tag the same way group rows do. Only the widgets
		// are cached; the adapters are rebuilt on every bind.
		if (convertView == null) {
			viewHolder = new ChildViewHolder();
			// 通过inflate方法加载一个View作为列表项素 布局。
			convertView = inflater.inflate(R.layout.book_catalogue_child_item,
					null);
			viewHolder.childrenNameTV = (TextView) convertView
					.findViewById(R.id.book_catalogue_children_name);
			viewHolder.childrenImage = (ImageView) convertView
					.findViewById(R.id.book_catalogue_children_image);
			viewHolder.childrenLayout = (LinearLayout) convertView
					.findViewById(R.id.book_catalogue_children);
			viewHolder.titleList = (NoScrollListView) convertView
					.findViewById(R.id.book_catalogue_children_title_list);
			viewHolder.referenceList = (NoScrollListView) convertView
					.findViewById(R.id.book_catalogue_children_reference_list);
			viewHolder.resourceList = (NoScrollGridView) convertView
					.findViewById(R.id.book_catalogue_children_resource_list);
			viewHolder.examList = (NoScrollListView) convertView
					.findViewById(R.id.book_catalogue_children_exam_list);

			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ChildViewHolder) convertView.getTag();
		}

		// Each bind builds four fresh nested adapters, so the lists reflect the current
		// userQuestionAccuracyList, eclassIDs and chapter state whenever a row is rebound.
		if (childrenItem != null) {
			// 点击状态
			int expandableState = 0;

			// 当前小节对应的父类
			ChapterModel group = dataList.get(groupPosition);

			// 获取父类的点击状态
			expandableState = groupCheckedStateMap.get(group.getId());

			// The state given to the title adapter is unboxed from groupCheckedStateMap just
			// above, so the chapter must have an entry there or the call fails.
			viewHolder.catalogueTitleAdapter = new CatalogueTitleAdapter(
					context, childrenItem.getTitles(), tocUrl,
					childrenItem.getUrl(), expandableState, book, group,
					userQuestionAccuracyList, eclassIDs, userName,
					childrenItem);
			viewHolder.titleList.setAdapter(viewHolder.catalogueTitleAdapter);

			// 参考
			viewHolder.catalogueReferenceAdapter = new CatalogueReferenceAdapter(
					context, childrenItem.getReferences(), tocUrl);
			viewHolder.referenceList
					.setAdapter(viewHolder.catalogueReferenceAdapter);

			// 资源
			viewHolder.catalogueResourceGridAdapter = new CatalogueResourceGridAdapter(
					context, childrenItem.getResources(), tocUrl);
			viewHolder.resourceList
					.setAdapter(viewHolder.catalogueResourceGridAdapter);

			// 考试
			viewHolder.catalogueExamAdapter = new CatalogueExamAdapter(context,
					childrenItem.getExams(), tocUrl);
			viewHolder.examList.setAdapter(viewHolder.catalogueExamAdapter);

			// Example: group position 2, child 0 and name "Cells" give "2.1 Cells", unless the
			// book's number format is "-1".
			viewHolder.childrenNameTV
					.setText(bulidSectionData(groupPosition, childPosition,
							childrenItem.getName()));

			// 小节学习状态
			int learningState = 0;
			// A section is highlighted only when its id is the key stored by the constructor or by
			// setlearningDataSet with value 1; every other section is drawn white.
			if (learningCheckedStateMap.size() > 0) {
				if (learningCheckedStateMap
						.containsKey(childrenItem.getId())) {
					learningState = learningCheckedStateMap
							.get(childrenItem.getId());
				}
			}

			// 根据点击状态显示相应的状态图片
			switch (learningState) {
			// 学习中
			case 1:
				viewHolder.childrenLayout.setBackgroundColor(context
						.getResources().getColor(R.color.toc_selected_bg));
				break;
			default:
				// Resetting to white keeps a recycled row from carrying another section's
				// highlight.
				viewHolder.childrenLayout.setBackgroundColor(context
						.getResources().getColor(R.color.white));
				break;
			}

			/* 给小节增加点击事件 */
			viewHolder.childrenLayout
					.setOnClickListener(new SectionClickListener(viewHolder,
							childrenItem, groupPosition));

			/**
			 * 试题点击事件
			 */
			viewHolder.titleList
					.setOnItemClickListener(new TitleOnItemClickListener(
							childrenItem, groupPosition));

			/**
			 * 参考卡片点击事件
			 */
			viewHolder.referenceList
					.setOnItemClickListener(new CardOnItemClickListener(
							childrenItem, groupPosition));

			/**
			 * 资源点击事件
			 */
			viewHolder.resourceList
					.setOnItemClickListener(new ResourceOnItemClickListener(
							childrenItem, groupPosition));

			/**
			 * 考试点击事件
			 */
			viewHolder.examList
					.setOnItemClickListener(new ExamOnItemClickListener(
							childrenItem, groupPosition));

		}

		return convertView;
	}

	/**
	 * 子类的ViewHolder
	 * 
	 * 
	 */
	public class ChildViewHolder {
		public TextView childrenNameTV;
		public ImageView childrenImage;
		public LinearLayout childrenLayout; // 小节布局
		public NoScrollListView titleList; // 题目列表
		public NoScrollListView referenceList; // 参考列表
		public NoScrollGridView resourceList; // 资源列表
		public NoScrollListView examList; // 考试列表
		public CatalogueTitleAdapter catalogueTitleAdapter;
		public CatalogueReferenceAdapter catalogueReferenceAdapter;
		public CatalogueResourceGridAdapter catalogueResourceGridAdapter;
		public CatalogueExamAdapter catalogueExamAdapter;
	}

	/**
	 * 小节点击事件
	 * 
	 * 
	 */
	private class SectionClickListener implements View.OnClickListener {
		private ChildViewHolder viewHolder = null;
		private SectionModel section = null;
		private int groupPosition;

		public SectionClickListener(ChildViewHolder viewHolder,
				SectionModel section, int groupPosition) {
			this.viewHolder = viewHolder;
			this.section = section;
			// groupPosition is captured at bind time and resolved against dataList on click, so it
			// refers to whatever chapter is at that position at click time.
			this.groupPosition = groupPosition;
		}

		@Override
		public void onClick(View view) {

			// 当前小节对应的父类
			ChapterModel group = dataList.get(groupPosition);

			// 获取父类的点击状态
			int expandableState = groupCheckedStateMap.get(group.getId());

			// State 5 blocks navigation for the whole chapter. Every other state, including 1 and
			// 3, opens the section.
			if (expandableState == 5) {

				lockChapterDialog();
			} else {
				// 跳转方法
				skipActivity(group, section, "");
			}
		}
	}

	/**
	 * 试题点击事件
	 * 
	 * 
	 */
	private class TitleOnItemClickListener implements AdapterView.OnItemClickListener {
		private SectionModel section = null;
		private int groupPosition;

		public TitleOnItemClickListener(SectionModel section, int groupPosition) {
			this.section = section;
			this.groupPosition = groupPosition;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {

			// 当前小节对应的父类
			ChapterModel group = dataList.get(groupPosition);

			// 获取父类的点击状态
			int expandableState = groupCheckedStateMap.get(group.getId());

			// Uses the same lock rule as a section tap; the click position then selects the
			// matching title.
			if (expandableState == 5) {

				lockChapterDialog();
			} else {
				// The position indexes section.getTitles(), the same list given to this row's
				// title adapter, so both see the items in the same order.
				Title title = (Title) section.getTitles().get(position);

				// 跳转方法
				skipActivity(group, section, title.getHref());
			}

		}

	}

	/**
	 * 资源点击事件
	 * 
	 * 
	 */
	private class ResourceOnItemClickListener implements AdapterView.OnItemClickListener {
		private SectionModel section = null;
		private int groupPosition;

		public ResourceOnItemClickListener(SectionModel section,
				int groupPosition) {
			this.section = section;
			this.groupPosition = groupPosition;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {

			// 当前小节对应的父类
			ChapterModel group = dataList.get(groupPosition);

			// 获取父类的点击状态
			int expandableState = groupCheckedStateMap.get(group.getId());

			// Locked chapters show the dialog; otherwise the tapped resource's href becomes the
			// target passed to skipActivity.
			if (expandableState == 5) {

				lockChapterDialog();
			} else {
				// Indexes section.getResources(), the list that backs the resource grid of this
				// row.
				Resource resource = (Resource) section.getResources().get(
						position);

				// 跳转方法
				skipActivity(group, section, resource.getHref());
			}

		}

	}

	/**
	 * 考试点击事件
	 * 
	 * 
	 */
	private class ExamOnItemClickListener implements AdapterView.OnItemClickListener {
		private SectionModel section = null;
		private int groupPosition;

		public ExamOnItemClickListener(SectionModel section, int groupPosition) {
			this.section = section;
			this.groupPosition = groupPosition;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {

			// 当前小节对应的父类
			ChapterModel group = dataList.get(groupPosition);

			// 获取父类的点击状态
			int expandableState = groupCheckedStateMap.get(group.getId());

			// Locked chapters show the dialog; otherwise the tapped exam's href is passed on.
			if (expandableState == 5) {

				lockChapterDialog();
			} else {
				// Indexes section.getExams(), the list given to this row's exam adapter.
				ExamModel exam = (ExamModel) section.getExams().get(
						position);

				// 跳转方法
				skipActivity(group, section, exam.getHref());
			}

		}

	}

	/**
	 * 参考卡片点击事件
	 * 
	 * 
	 */
	private class CardOnItemClickListener implements AdapterView.OnItemClickListener {
		private SectionModel section = null;
		private int groupPosition;

		public CardOnItemClickListener(SectionModel section, int groupPosition) {
			this.section = section;
			this.groupPosition = groupPosition;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {

			// 当前小节对应的父类
			ChapterModel group = dataList.get(groupPosition);

			// 获取父类的点击状态
			int expandableState = groupCheckedStateMap.get(group.getId());

			// Locked chapters show the dialog; otherwise the tapped reference's href is passed on
			// as the card target.
			if (expandableState == 5) {

				lockChapterDialog();
			} else {

				// Indexes section.getReferences(), the list behind this row's reference adapter.
				Reference reference = (Reference) section.getReferences().get(
						position);

				// 对卡片进行跳转
				skipActivity(group, section, reference.getHref());
			}

		}

	}

	/**
	 * 对卡片进行跳转
	 * 
	 * @param url
	 *            卡片地址
	 */
	private void skipCardActivity(String url) {
		// When VellaZaUtils.isNull reports the url, only a toast is shown and nothing is started.
		if (VellaZaUtils.isNull(url)) {
			Toast.makeText(context, "资源地址错误~", Toast.LENGTH_SHORT).show();

		} else {
			Intent intent = new Intent(context, BookSectionCardActivity.class);
			// The url is appended directly to PathUtils.BOOK_PATH with no separator added between
			// them.
			intent.putExtra("url", new StringBuilder(PathUtils.BOOK_PATH)
					.append(url).toString());
			// Started without a request code, unlike skipActivity, so no result comes back to the
			// host.
			context.startActivity(intent);
			// 展示跳转动画
			((Activity) context).overridePendingTransition(
					R.anim.in_from_right, R.anim.out_to_left_fade);
		}
	}

	/**
	 * 提示已对本章进行锁定
	 */
	private void lockChapterDialog() {
		// Shows the same message as the lock icon's dialog, here for taps on sections and their
		// items in a state 5 chapter.
		new AlertDialog.Builder(context).setTitle("提醒").setMessage("本章已加锁，请联系管理员进行解锁")
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {

					}
				}).show();

	}

	/**
	 * 是否具有稳定的ID
	 */
	@Override
	public boolean hasStableIds() {
		// Ids are positions, so they change when dataList is replaced.
		return false;
	}

	/**
	 * 是否选择小节实体的实现
	 */
	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// Child rows stay selectable, so the nested lists and the section layout receive taps.
		return true;
	}

	/**
	 * 更改大类为显示状态
	 * 
	 * @param chapterId
	 *            章节ID
	 * @param isDownload
	 *            是否为下载按钮
	 */
	public void setGroupCheckedStatus(String chapterId, boolean isDownload) {
		// 显示下载按钮
		if (isDownload) {
			// 3 shows the download icon and 2 the open arrow; either way the list refreshes at
			// once.
			groupCheckedStateMap.put(chapterId, 3);
		}
		// 显示打开按钮
		else {
			groupCheckedStateMap.put(chapterId, 2);
		}
		notifyDataSetChanged();
	}

	/**
	 * 构建序号名称
	 * 
	 * @param group
	 *            父类位置
	 * @return
	 */
	private String parseChapterIndex(int group) {
		// 获取当前序号名称格式
		String format = TouchActivityManagerUtil.getBookNumberFormat(context,
				String.valueOf(book.getDomainID()));
		// A format of "-1" switches numbering off and removes the chapter label.
		if (format != null && format.length() > 0 && format.equals("-1")) {
			return "";
		}

		// 构建序号
		String title = "";
		// Position 0 gets no label and other positions use their own index, so position 3 gives
		// "第3章 " with a trailing space.
		if (group != 0) {
			title = "第" + group + "章 ";
		}
		return title;
	}

	/**
	 * 构建小节名称
	 * 
	 * @param group
	 *            父类位置
	 * @param child
	 *            子类位置
	 * @param title
	 *            子类标题
	 * @return
	 */
	private String bulidSectionData(int group, int child, String title) {
		String format = TouchActivityManagerUtil.getBookNumberFormat(context,
				String.valueOf(book.getDomainID()));
		// Uses the same "-1" switch as parseChapterIndex and returns the bare title.
		if (format != null && format.length() > 0 && format.equals("-1")) {
			return title;
		}
		String source = "";
		if (group != 0) {
			// child is shifted by one so sections count from 1, while the chapter part is the raw
			// group position, e.g. 3 and 1 give "3.2 title".
			source = group + "." + (child + 1) + " " + title;
		} else {
			source = title;
		}
		return source;
	}

	/**
	 * 重新构建数据集合
	 * 
	 * @param dataList
	 *            数据集合
	 * @param checkedStateMap
	 *            状态集合
	 */
	public void setDataSet(List<ChapterModel> dataList,
			Map<String, Integer> checkedStateMap) {
		// Neither this setter nor setGroupCheckedStateMap calls notifyDataSetChanged, so the
		// caller must refresh the list to show the new data.
		this.dataList = dataList;
		this.groupCheckedStateMap = checkedStateMap;
	}

	/**
	 * 重新设置点击状态集合
	 * 
	 * @param checkedStateMap
	 *            点击状态集合
	 */
	public void setGroupCheckedStateMap(Map<String, Integer> checkedStateMap) {
		// Replaces the map reference itself, so later writes from download callbacks go to the new
		// map.
		this.groupCheckedStateMap = checkedStateMap;
	}

	/**
	 * 设置学习状态
	 * 
	 * @param cardId
	 *            当前小节卡片ID
	 */
	public void setlearningDataSet(String cardId) {
		// Clearing first keeps at most one section highlighted.
		this.learningCheckedStateMap.clear();

		this.learningCheckedStateMap.put(cardId, 1);
		notifyDataSetChanged();
	}

	/**
	 * 设置用户做题数据列表
	 * 
	 * @param userQuestionAccuracyList
	 *            做题详情
	 */
	public void setUserQuestionAccuracyList(
			List<UserQuestionAccuracy> userQuestionAccuracyList) {
		// Keeps the caller's list as given. It reaches child rows on their next bind and appears
		// in the next navigation bundle.
		this.userQuestionAccuracyList = userQuestionAccuracyList;
	}

	/**
	 * 设置考试列表
	 * 
	 * @param eclassIDs
	 *            考试ID
	 */
	public void setEclassIDs(List<String> eclassIDs) {
		// Should be an ArrayList, since both navigation paths cast it for putStringArrayList.
		this.eclassIDs = eclassIDs;
	}

	/**
	 * 获取ViewHolder集合
	 * 
	 * @return Map集合
	 */
	public Map<String, View> getGroupViewHolderMap() {
		// Returns the same map given to the constructor, filled with rows by chapter id as they
		// are inflated.
		return groupViewHolderMap;
	}

	/**
	 * 从本地路径加载图片文件
	 * 
	 * @param pathString
	 *            文件路径
	 * @return Bitmap对象
	 */
	private Bitmap getDiskBitmap(String pathString) {
		Bitmap bitmap = null;
		try {
			File file = new File(pathString);
			// Called with BOOK_PATH_ENCRYPT, domain id, separator, "tocs/" and the thumbnail name;
			// for example, domain 12 and c1.png end in 12/tocs/c1.png. A missing file yields null,
			// BitmapFactory.decodeFile also returns null for a file it cannot decode, and
			// setImageBitmap(null) then leaves the chapter image empty.
			if (file.exists()) {
				bitmap = BitmapFactory.decodeFile(pathString);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return bitmap;
	}

}
