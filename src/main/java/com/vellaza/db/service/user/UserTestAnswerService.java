/*
 * Saves and reads one answer string per section for the user named under USER_NAME in the
 * "userInfo" preferences. That name is read once, in the constructor. A service created before
 * that key is set keeps a null name and ignores saves and queries. deleteUserTest takes an
 * explicit user name instead, which UserBookService.deleteUserBook supplies.
 */
package com.vellaza.db.service.user;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.vellaza.activity.util.VellaZaUtils;
import com.vellaza.db.dao.UserTestAnswerDao;
import com.vellaza.db.entity.SectionEntity;
import com.vellaza.db.entity.UserEntity;
import com.vellaza.db.entity.UserTestAnswerEntity;

import java.util.List;

public class UserTestAnswerService {
	private Context context;

	/**
	 * Cached at construction, so later changes to the preference are not seen by this instance.
	 */
	private String userName = null;

	private UserTestAnswerDao answerDao = null;

	public UserTestAnswerService(Context context) {
		this.context = context;
		answerDao = new UserTestAnswerDao(context);
		SharedPreferences sp = context.getSharedPreferences("userInfo",
				Activity.MODE_PRIVATE);
		userName = sp.getString("USER_NAME", null);
	}
	public void saveTestAnswer(String sectionId, String answer) {
		
		// A missing user, an empty answer or an empty section id makes the call a silent no-op.
		if(userName == null || (VellaZaUtils.isNull(answer) || VellaZaUtils.isNull(sectionId))){
			return;
		}
		// Insert-or-update: an existing answer for the section is overwritten, not appended.
		UserTestAnswerEntity ut = queryTestAnswer(sectionId);
		if(ut == null){
			SectionEntity section = new SectionEntity();
			section.setId(sectionId);
			UserEntity user = new UserEntity();
			user.setUserName(userName);
			
			UserTestAnswerEntity entity = new UserTestAnswerEntity();
			entity.setAnswer(answer);
			entity.setUser(user);
			entity.setSection(section);
			answerDao.saveAnswer(entity);
		}else{
			ut.setAnswer(answer);
			answerDao.updateAnswer(ut);
		}
		
	}
	
	public UserTestAnswerEntity queryTestAnswer(String sectionId){
		
		UserTestAnswerEntity entity = null;
		// Returns null when there is no cached user, the id is empty, or no row matches; otherwise
		// it returns the first row.
		if(userName == null || (VellaZaUtils.isNull(sectionId))){
			return entity;
		}
		List<UserTestAnswerEntity> results = answerDao.queryAnswer(userName, sectionId);
		if(results == null || results.size() == 0){
			return entity;
		}
		return results.get(0);
	}
	
	/**
	 * 删除图书的时候，把用户做题的记录也删掉。
	 * @param userName
	 * @param sectionID
	 */
	public void deleteUserTest(String userName,String sectionID){
		// Does not use the cached user name, so it works for whichever user is passed in.
		answerDao.deleteAnswer(userName, sectionID);		
	}	
}
