/*
 * Stores accuracy figures per user, section and question through UserQuestionAccuracyDao.
 * saveQuestionAccuracy looks up the row for that triple. It then inserts a new entity built from
 * the bean, or rewrites rate and answer rate when they differ. Deleting every row for a user and
 * section is how UserBookService.deleteUserBook clears accuracy for a removed book.
 */
package com.vellaza.db.service.user;

import android.content.Context;

import com.vellaza.activity.util.VellaZaUtils;
import com.vellaza.db.dao.UserQuestionAccuracyDao;
import com.vellaza.db.entity.SectionEntity;
import com.vellaza.db.entity.UserEntity;
import com.vellaza.db.entity.UserQuestionAccuracyEntity;
import com.vellaza.db.service.bean.user.UserQuestionAccuracy;

import java.util.List;

public class UserQuestionAccuracyService {

	private Context context;
	private UserQuestionAccuracyDao  dao;
	
	public UserQuestionAccuracyService(Context context){
		this.context = context;
		dao = new UserQuestionAccuracyDao(context);
	}
	
	/**
	 * 保存问题正确率
	 * @param userName
	 * @param item
	 */
	public void saveQuestionAccuracy(String userName, UserQuestionAccuracy item){
		
		// An empty user name, a null item, or an empty article or question id makes the call a
		// silent no-op.
		if(VellaZaUtils.isNull(userName) || item == null || VellaZaUtils.isNull(item.getArticleID()) || VellaZaUtils.isNull(item.getQuestionID())){
			return;
		}
		UserQuestionAccuracyEntity entity = queryQuestionAccuracy(userName, item.getArticleID(), item.getQuestionID());
		if(entity == null){
			entity = new UserQuestionAccuracyEntity();
			UserEntity user = new UserEntity();
			user.setUserName(userName);
			entity.setUser(user);
			
			SectionEntity section = new SectionEntity();
			// The bean's article id becomes the section id, the same key that the later lookups
			// and deletes use.
			section.setId(item.getArticleID());
			entity.setSection(section);
			entity.setQuestionID(item.getQuestionID());
			entity.setRate(item.getRate());
			entity.setAnswerRate(item.getAnswerRate());
			dao.save(entity);
		}else{
			// Only writes when one of the != checks sees a difference, so saving the same figures
			// again costs no update.
			boolean isUpdate = false;
			if (entity.getRate() != item.getRate()){
				entity.setRate(item.getRate());
				isUpdate = true;
			}
			if (entity.getAnswerRate()!= item.getAnswerRate()){
			    entity.setAnswerRate(item.getAnswerRate());
			    isUpdate = true;
			}
			if(isUpdate)	updateQuestionAccuracy(entity);
		}
	}
	
	/**
	 * 更新问题正确率
	 * @param item
	 */
	public void updateQuestionAccuracy(UserQuestionAccuracyEntity item){	
		dao.update(item);
	} 
	
	/**
	 * 删除问题正确率
	 * @param item
	 */
	public void deleteQuestionAccuracy(UserQuestionAccuracyEntity item){
		dao.delete(item);
	}
	
	/**
	 * 删除问题正确率
	 * @param userName
	 * @param sectionID
	 */
	public void deleteQuestionAccuracy(String userName,String sectionID){
		// Skips the DAO call when the query finds nothing or returns null.
		List<UserQuestionAccuracyEntity> items = queryQuestionAccuracy(userName,sectionID);
		if(items != null && items.size() > 0){
			dao.delete(items);
		}
	}
	
	/**
	 * saveQuestionAccuracy treats a null result here as "no row yet".
	 */
	public UserQuestionAccuracyEntity queryQuestionAccuracy(String userName, String sectionID, String questionID){		
		return dao.query(userName, sectionID, questionID);
	}
	
	public List<UserQuestionAccuracyEntity> queryQuestionAccuracy(String userName, String sectionID){
		return dao.query(userName, sectionID);				
	}
	
}
