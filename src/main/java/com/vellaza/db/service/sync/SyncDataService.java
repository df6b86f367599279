/*
 * Moves reading progress between local storage and JSON for syncing, using UserBookService for
 * per-book progress and UserSectionService for per-article progress. The two-argument listSyncData
 * builds one book's object with its article list, and the one-argument version wraps one such
 * object per book of the user under "rows". updateSyncData merges incoming progress, only raising
 * stored values and never lowering them.
 */
package com.vellaza.db.service.sync;

import android.content.Context;

import com.vellaza.activity.util.VellaZaUtils;
import com.vellaza.db.entity.UserBook;
import com.vellaza.db.entity.UserSectionEntity;
import com.vellaza.db.service.bean.book.Book;
import com.vellaza.db.service.bean.record.BookLearningInfo;
import com.vellaza.db.service.bean.record.SectionLearningInfo;
import com.vellaza.db.service.user.UserBookService;
import com.vellaza.db.service.user.UserSectionService;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 负责同步数据的Service
 *
 */
public class SyncDataService {

	private Context context;

	private UserBookService ubService;
	private UserSectionService usService;

	public SyncDataService(Context context) {
		this.context = context;
		ubService = new UserBookService(context);
		usService = new UserSectionService(context);
	}

	/**
	 * 封装某本图书和其子文章的进度信息，并返回到函数调用者
	 * @param userName
	 * @param bookID
	 * @return
	 */
	public JSONObject listSyncData(String userName, String bookID) {
		UserBook userBook = ubService.queryUserBook(userName, bookID);
		if (userBook == null)
			return null;
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("bookID", userBook.getBook().getBookId());
		params.put("readPer", String.valueOf(userBook.getBookSchedule()));
		JSONObject obj = new JSONObject(params);

		List<UserSectionEntity> userSectionItems = usService
				.listBookSections(userName, bookID);
		JSONArray articleList = new JSONArray();
		try {
			for (UserSectionEntity entity : userSectionItems) {
				JSONObject item = new JSONObject();
				item.put("articleID", entity.getSection().getId());
				item.put("duration", String.valueOf(entity.getReadtime()));
				// A finished article reports the string "4" and any other article reports the
				// integer 1, so the JSON value type differs between the two cases.
				item.put("progressStatus", entity.isOver() ? "4" : 1);
				articleList.put(item);
			}
			obj.put("articleList", articleList);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return obj;
	}

	public JSONObject listSyncData(String userName) {
		if(!VellaZaUtils.isNull(userName)){
			JSONObject obj = new JSONObject();
			List<Book> books = ubService.listUserBook(userName);
			JSONArray rows = new JSONArray();
			JSONObject jsonObj = null;
			for(Book book : books){
				// A book with no UserBook record yields null here, and that null is still put into
				// rows.
				jsonObj = listSyncData(userName, book.getDomainID());
				rows.put(jsonObj);
			}
			try {
				obj.put("rows", rows);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return obj;
		}
		
		return null;
	}

	/**
	 * 更新本地进度信息
	 * @param userName
	 * @param items
	 */
	public void updateSyncData(String userName, List<BookLearningInfo> items) {
		if(userName == null || items == null)
			return ;
		UserBook ub;
		for (BookLearningInfo item : items) {
			boolean upBook = false;
			String bookID = item.getBookID();
			ub = ubService.queryUserBook(userName, bookID);
			if(ub != null){
				// An empty stored schedule, or one below the incoming percentage, is replaced. For
				// example, a stored "40" with an incoming 65 becomes "65", while an incoming 30
				// leaves "40". Integer.parseInt throws if the stored value is not numeric.
				if(VellaZaUtils.isNull(ub.getBookSchedule()) || Integer.parseInt(ub.getBookSchedule()) < item.getReadPer()){
					upBook = true;
					ub.setBookSchedule(String.valueOf(item.getReadPer()));
				}
				if(upBook)
					ubService.update(ub);
				// Articles are merged only when the book record exists; article rows missing
				// locally are skipped, not created.
				for(SectionLearningInfo info : item.getArticleList()){
					boolean upUserSection = false;
					UserSectionEntity usEntity = usService.queryUserSections(userName,
							info.getArticleID());
					
					if(usEntity != null){
						// Read time only grows: a stored 120 with an incoming 90 keeps 120.
						if(usEntity.getReadtime() < info.getDuration()){
							usEntity.setReadtime(info.getDuration());
							upUserSection = true;
						}
						// Status 4 marks the article finished; other statuses never clear a
						// finished flag that is already set.
						if(info.getProgressStatus() == 4){
							usEntity.setOver(true);
							upUserSection = true;
						}
						if(upUserSection)
							usService.update(usEntity);
					}
				}
			}
			
		}
		
	}
}
