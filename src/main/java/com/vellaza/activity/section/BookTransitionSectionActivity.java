/*
 * Loading screen shown while a chapter opens. It reads the book, chapter, section, user name and
 * turn direction from the intent, then finds the chapters before and after the current one. If the
 * user's chapter record marks the chapter as not downloaded, it goes to BuyBookActivity. Otherwise
 * it decrypts the chapter in an AsyncTask; FileDecryptService reports through the handler, and
 * success opens BookSectionActivity. Both targets get the same extras through skipViewPage, and
 * this screen then finishes.
 */
package com.vellaza.activity.section;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.TextView;

import com.vellaza.R;
import com.vellaza.activity.mybook.BuyBookActivity;
import com.vellaza.activity.util.VellaZaUtils;
import com.vellaza.db.entity.UserChapter;
import com.vellaza.db.service.FileDecryptService;
import com.vellaza.db.service.bean.book.Book;
import com.vellaza.db.service.bean.book.Chapter;
import com.vellaza.db.service.bean.book.Section;
import com.vellaza.db.service.book.BookChapterService;
import com.vellaza.db.service.user.UserChapterService;

import java.util.List;

/**
 * 课文加载过渡页
 */
@SuppressLint({ "NewApi", "HandlerLeak" })
public class BookTransitionSectionActivity extends Activity {
	private String userName = null;
	private Book book = null;
	private Chapter chapter = null;
	private Section section = null;
	private String turnType = null;
	
	private Chapter upChapter = null;
	private Chapter nextChapter = null;
	
	private TextView remindView = null;
	// Message codes the handler expects from FileDecryptService: progress is only logged, success
	// opens the section page, and failure shows an error text.
	public static final int DECRYPT_ING = 1001;
	public static final int DECRYPT_SUC = 1002;
	public static final int DECRYPT_FAIL = 1003;
	
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case DECRYPT_ING:
				decryptIng(msg);
				break;
			case DECRYPT_SUC:
				decryptSuc();
				break;
			case DECRYPT_FAIL:
				remindView.setText("加载失败：" + chapter.getModuleName());
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.book_section_transition);
		initView();
	}

	private void initView() {
		ActionBar actionBar = getActionBar();
		actionBar.hide();
		
		book = (Book) getIntent().getSerializableExtra("book");
		chapter = (Chapter) getIntent().getSerializableExtra("chapter");
		section = (Section) getIntent().getSerializableExtra("section");
		userName = getIntent().getStringExtra("userName");
		turnType = getIntent().getStringExtra("turnType");
		// Neighbouring chapters must be resolved before any navigation, because skipViewPage
		// forwards upChapter and nextChapter.
		loadBotherChapter();
		
		remindView = (TextView)findViewById(R.id.book_section_transition_remind);
		remindView.setText("正在加载：" + chapter.getModuleName() + "\n请稍等..");
		
		if (checkChapterDownload()) {
			DecryptAsyncTask task = new DecryptAsyncTask();
			task.execute();
		}else {
			loadDownLoadViewPage();
		}
	}
	
	/**
	 * 进入到章节下载界面
	 */
	private void loadDownLoadViewPage(){
		Intent intent = new Intent(BookTransitionSectionActivity.this, BuyBookActivity.class);
		skipViewPage(intent);
	}
	
	/**
	 * 进入到webView界面
	 */
	private void loadWebViewPage(){
		Intent intent = new Intent(BookTransitionSectionActivity.this, BookSectionActivity.class);
		 skipViewPage(intent);
	}
	
	private void skipViewPage(Intent intent){
		Bundle mBundle = new Bundle();
		mBundle.putSerializable("book", book);
		mBundle.putSerializable("chapter", chapter);
		mBundle.putSerializable("up_chapter", upChapter);
		mBundle.putSerializable("next_chapter", nextChapter);
		mBundle.putSerializable("section", section);
		mBundle.putString("userName", userName);
		intent.putExtras(mBundle);    			
		startActivity(intent);
		finish();
		// A turnType of "UP" slides the next screen in from the left; any other value, including
		// null, slides it in from the right.
		if (!VellaZaUtils.isNull(turnType) && "UP".equals(turnType)) {
			overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right_fade);
			
		}else {
			overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left_fade);
		}
	}
	
	/**
	 * 查找软件书籍上一章和下一章内容
	 */
	private void loadBotherChapter(){
		String bookid = book.getDomainID();
		BookChapterService bcService = new BookChapterService(BookTransitionSectionActivity.this);
		List<Chapter> items = bcService.listBookChapter(bookid);
		// With a single chapter there are no neighbours. Otherwise, position becomes the last
		// index whose module id matches, and stays 0 if none match. For example, with 5 chapters
		// and a match at index 4, upChapter is items[3] and nextChapter is null.
		if (items.size() == 1) {
			upChapter = null;
			nextChapter = null;
		}else {
			int position = 0;
			for(int index = 0; index<items.size(); index++){
				if(chapter.getModuleID().equals(items.get(index).getModuleID())){
					position = index;
				}
			}
			if (position == 0) {
				upChapter = null;
				nextChapter = items.get(position+1);
			}else if ((position+1) == items.size()) {
				upChapter = items.get(position-1);
				nextChapter = null;
			}else {
				upChapter = items.get(position-1);
				nextChapter = items.get(position+1);
			}
		}
	}
	
	private boolean checkChapterDownload(){
		boolean result = false;
		UserChapterService ucService = new UserChapterService(
				BookTransitionSectionActivity.this);
		UserChapter uc = ucService.queryUserChapter(userName,
				chapter.getModuleID());
		// A chapter counts as downloaded when there is no record or its download flag is nonzero;
		// only a record with flag 0 leads to the purchase screen.
		if (uc==null || uc.getDownload() != 0) {
			result = true;
		}
		return result;
	}
	
	// 解密异步方法
	private class DecryptAsyncTask extends AsyncTask<Integer, Integer, String> {
		@Override
		protected void onPreExecute() {

		}

		@Override
		protected String doInBackground(Integer... params) {
			FileDecryptService service = new FileDecryptService(
					BookTransitionSectionActivity.this, handler, book, chapter);
			try {
				service.DecryptFile();
			} catch (Exception e) {
				e.printStackTrace();
				return "error";
			}
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (result != null) {
				remindView.setText("加载失败：" + chapter.getModuleName());
			}
		}
	}
	
	private void decryptSuc(){
		loadWebViewPage();
	}
	
	private void decryptIng(Message msg){
		Bundle bundle = msg.getData();
		int count = bundle.getInt("count");
		int length = bundle.getInt("length");
		// Progress is scaled to 360 for a circle and to 100 for a percent. For example, count 50
		// of length 200 gives 90 and "25%"; both values are only logged.
		int pro = (int) (count * 360 / length);
		Log.d("解密", "解密进度-- 圆形：" + pro);
		String progress = (int) (count * 100 / length) + "%";
		Log.d("解密", "解密进度-- 进度：" + progress);
	}
}
