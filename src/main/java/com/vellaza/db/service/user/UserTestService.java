/*
 * Stores and reads a user's test answers through UserTestDao, converting between the
 * UserTestAnswer bean that callers use and the UserTestEntity record. saveTest looks up an
 * existing record by user, article, test and question ID via queryTestAnswer, inserts a new entity
 * when none is found, and otherwise updates only the fields that changed. listTestAnswer turns
 * stored records back into beans, splitting the comma-joined image and file URL columns into
 * lists. The delete and count methods pass straight through to the DAO.
 */
package com.vellaza.db.service.user;

import android.content.Context;

import com.vellaza.activity.util.VellaZaUtils;
import com.vellaza.db.dao.UserTestDao;
import com.vellaza.db.entity.SectionEntity;
import com.vellaza.db.entity.UserEntity;
import com.vellaza.db.entity.UserTestEntity;
import com.vellaza.db.service.bean.user.UserTestAnswer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class UserTestService {

	private Context context;

	private UserTestDao testDao;

	/**
	 * The DAO is built from the same Context and kept for the life of the service.
	 */
	public UserTestService(Context context) {
		this.context = context;
		this.testDao = new UserTestDao(context);
	}

	/**
	 * 保存用户答案
	 * 
	 * @param userName
	 *            用户名
	 * @param answer
	 *            答案
	 */
	public void saveTest(String userName, UserTestAnswer answer) {
		// Without a user name or article ID nothing is saved, and the caller gets no signal.
		if (VellaZaUtils.isNull(userName) || answer == null
				|| VellaZaUtils.isNull(answer.getArticleID())) {
			return;
		}
		// queryTestAnswer returns null when the test or question ID is missing, so such answers
		// take the insert branch below.
		UserTestEntity userTestEntity = this.queryTestAnswer(userName,
				answer.getArticleID(), answer.getTestID(),
				answer.getQuestionID());
		if (userTestEntity == null) {
			// The user and section entities carry only their identifying field here.
			userTestEntity = new UserTestEntity();
			UserEntity userEntity = new UserEntity();
			userEntity.setUserName(userName);
			userTestEntity.setUser(userEntity);
			SectionEntity sectionEntity = new SectionEntity();
			sectionEntity.setId(answer.getArticleID());
			userTestEntity.setSection(sectionEntity);
			userTestEntity.setTestID(answer.getTestID());
			userTestEntity.setQuestionID(answer.getQuestionID());
			userTestEntity.setAnswer(answer.getAnswer());
			userTestEntity.setIsCorrect(answer.getIsCorrect());
			userTestEntity.setReflect(answer.getReflect());

			// Each URL gets a trailing comma, so ["a.png", "b.png"] becomes "a.png,b.png,"; the
			// split in listTestAnswer drops the trailing empty piece. With no images the string
			// stays empty and the column is left unset.
			String imageUrlStr = "";
			List<String> list = answer.getImageUrl();
			if (list != null && list.size() > 0) {
				for (String str : list) {
					imageUrlStr += str + ",";
				}
			}
			if (!VellaZaUtils.isNull(imageUrlStr)) {
				userTestEntity.setImageUrl(imageUrlStr);
			}
			userTestEntity.setScore(answer.getScore());
			
			userTestEntity.setOtherText(answer.getOtherText());
			userTestEntity.setUploadDesc(answer.getUploadDesc());
			// File URLs are joined by VellaZaUtils.listToString rather than by the loop used for
			// images, and listTestAnswer splits them back on commas.
			String fileUrlStr = VellaZaUtils.listToString(answer.getFileUrl());
			if (!VellaZaUtils.isNull(fileUrlStr)) {
				userTestEntity.setFileUrl(fileUrlStr);
			}
			this.testDao.save(userTestEntity);
		} else {
			// isUpdate records whether any field changed, so the DAO update runs only when there
			// is something new to write.
			boolean isUpdate = false;
			// A field is overwritten only when the incoming value is non-empty and differs from
			// the stored one, so an empty incoming value never clears a stored value.
			if (!VellaZaUtils.isNull(answer.getAnswer())
					&& !answer.getAnswer().equals(userTestEntity.getAnswer())) {
				userTestEntity.setAnswer(answer.getAnswer());
				isUpdate = true;
			}
			if (!VellaZaUtils.isNull(answer.getIsCorrect())
					&& !answer.getIsCorrect().equals(
							userTestEntity.getIsCorrect())) {
				userTestEntity.setIsCorrect(answer.getIsCorrect());
				isUpdate = true;
			}
			if (!VellaZaUtils.isNull(answer.getReflect())
					&& !answer.getReflect().equals(userTestEntity.getReflect())) {
				userTestEntity.setReflect(answer.getReflect());
				isUpdate = true;
			}
			// Score, other text and upload description are written only when the record is first
			// created; this branch leaves their stored values as they are.
			String imageUrlStr = "";
			List<String> list = answer.getImageUrl();
			if (list != null && list.size() > 0) {
				for (String str : list) {
					imageUrlStr += str + ",";
				}
			}
			// The joined string is compared with the stored one, so the same URLs in the same
			// order count as no change.
			if (!VellaZaUtils.isNull(imageUrlStr) && !imageUrlStr.equals(userTestEntity.getImageUrl())) {
				userTestEntity.setImageUrl(imageUrlStr);
				isUpdate = true;
			}
			String fileUrlStr = VellaZaUtils.listToString(answer.getFileUrl());
			if (!VellaZaUtils.isNull(fileUrlStr) && !fileUrlStr.equals(userTestEntity.getFileUrl())) {
				userTestEntity.setFileUrl(fileUrlStr);
				isUpdate = true;
			}
			if (isUpdate) {
				this.testDao.update(userTestEntity);
			}

		}
	}

	/**
	 * 查询用户答案
	 * 
	 * @param userName
	 *            用户名
	 * @param sectionID
	 *            章节ID
	 * @return 用户答案记录
	 */
	public UserTestEntity queryTestAnswer(String userName, String sectionID,
			String testID, String questionID) {

		// All four keys are required; if any one is missing the method returns null without
		// touching the database.
		if (VellaZaUtils.isNull(userName)
				|| VellaZaUtils.isNull(sectionID)
				|| VellaZaUtils.isNull(testID)
				|| VellaZaUtils.isNull(questionID)) {
			return null;
		}
		List<UserTestEntity> outTestRecord = this.testDao.query(userName,
				sectionID, testID, questionID);
		if (outTestRecord == null || outTestRecord.size() == 0) {
			return null;
		}
		// If several rows match, the first one returned by the DAO is used.
		return outTestRecord.get(0);
	}

	/**
	 * 查询某个（单元、模块）所有问题的用户的答案
	 * 
	 * @param sectionID
	 *            章节
	 * @return 用户答案
	 */
	public List<UserTestAnswer> listTestAnswer(String userName, String sectionID) {

		// Returns null, not an empty list, both for missing arguments and when the user has no
		// answers in this section.
		if (VellaZaUtils.isNull(userName)
				|| VellaZaUtils.isNull(sectionID)) {
			return null;
		}

		List<UserTestEntity> userTestEntities = this.testDao.query(userName,
				sectionID);
		List<UserTestAnswer> userTestAnswers = null;
		if (userTestEntities != null && userTestEntities.size() != 0) {
			userTestAnswers = new ArrayList<UserTestAnswer>();
			UserTestAnswer userTestAnswer;
			for (UserTestEntity entity : userTestEntities) {
				userTestAnswer = new UserTestAnswer();
				// An entity without a section leaves the article ID unset on the bean.
				if (entity.getSection() != null) {
					userTestAnswer.setArticleID(entity.getSection().getId());
				}
				userTestAnswer.setTestID(entity.getTestID());
				userTestAnswer.setQuestionID(entity.getQuestionID());
				userTestAnswer.setAnswer(entity.getAnswer());
				userTestAnswer.setIsCorrect(entity.getIsCorrect());
				userTestAnswer.setReflect(entity.getReflect());
				userTestAnswer.setScore(entity.getScore());
				String imageUrl = entity.getImageUrl();
				if (imageUrl != null) {
					// Arrays.asList gives a fixed-size list, so callers cannot add to it;
					// "a.png,b.png," splits into two entries.
					List<String> list = Arrays.asList(imageUrl.split(","));
					userTestAnswer.setImageUrl(list);
				} else {
					// A missing column becomes an empty mutable list rather than null.
					userTestAnswer.setImageUrl(new ArrayList<String>(1));
				}
				userTestAnswer.setOtherText(entity.getOtherText());
				userTestAnswer.setUploadDesc(entity.getUploadDesc());
				String otherUrl = entity.getFileUrl();
				// Unlike images, an empty file URL string is also treated as missing.
				if (otherUrl != null && otherUrl.length()>0) {
					List<String> list = Arrays.asList(otherUrl.split(","));
					userTestAnswer.setFileUrl(list);
				} else {
					userTestAnswer.setFileUrl(new ArrayList<String>(1));
				}
				userTestAnswers.add(userTestAnswer);
			}
		}
		return userTestAnswers;
	}

	/**
	 * 删除数据
	 * 
	 * @param userName
	 * @param articleID
	 */
	public void delete(String userName, String articleID) {
		// The arguments are not checked here; the DAO query decides what null or empty values
		// match, and delete is skipped when nothing is found.
		List<UserTestEntity> userTestEntities = this.testDao.query(userName,
				articleID);
		if (userTestEntities != null && userTestEntities.size() > 0) {
			testDao.delete(userTestEntities);
		}
	}
	/**
	 * 查询已经答过的题
	 * @param userName  用户名
	 * @param sectionID 章id
	 * @param testID 题的id
	 * @return  答过题的个数
	 */
	public long countQuery(String userName, String sectionID, String testID) {
		// The counting is done entirely in UserTestDao, and its result is returned as is.
		long count = 0;
		count = testDao.countQuery(userName, sectionID, testID);
		return count;
	}
	
	/**
	 * 查询答对的题
	 * @param userName  用户名
	 * @param sectionID 章id
	 * @param testID    题的id
	 * @return  答对的题的个数
	 */
	public long countRightQuery(String userName, String sectionID, String testID) {
		long count = 0;
		count = testDao.countRightQuery(userName, sectionID, testID);
		return count;
	}
}
