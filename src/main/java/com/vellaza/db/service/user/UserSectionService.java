/*
 * Tracks how long a user has read each section and whether it counts as over; UserBookService uses
 * this to compute book progress. saveUserSection drops any single reading shorter than
 * VellaZaUtils.getLearningValidTime. Otherwise it adds the reading to the stored total and marks
 * the section over once the total reaches the section's valid time from SectionService. save
 * instead overwrites the read time and over flag.
 */
package com.vellaza.db.service.user;

import android.content.Context;

import com.vellaza.activity.util.VellaZaUtils;
import com.vellaza.db.dao.UserSectionDao;
import com.vellaza.db.entity.SectionEntity;
import com.vellaza.db.entity.UserEntity;
import com.vellaza.db.entity.UserSectionEntity;
import com.vellaza.db.service.book.SectionService;

import java.util.List;

public class UserSectionService {
	private UserSectionDao dao;
	private Context context;
	private SectionService sectionService;

	public UserSectionService(Context context) {
		this.context = context;
		dao = new UserSectionDao(context);
		sectionService = new SectionService(context);
	}

	/**
	 * Unlike saveUserSection, this replaces the stored read time rather than adding to it.
	 */
	public void save(UserSectionEntity entity) {
		if (VellaZaUtils.isNull(entity.getUser().getUserName())
				|| VellaZaUtils.isNull(entity.getSection().getId())) {
			return;
		}

		UserSectionEntity item = queryUserSections(entity.getUser()
				.getUserName(), entity.getSection().getId());

		if (item != null) {
			item.setReadtime(entity.getReadtime());
			item.setOver(entity.isOver());
			dao.update(item);
		} else {
			dao.save(entity);
		}

	}

	public void update(UserSectionEntity entity) {
		dao.update(entity);
	}

	public void updateAnonToLogin(String anonUserName, String loginUserName) {
		dao.updateAnonUserSectionToLoginUserSection(anonUserName, loginUserName);
	}

	/**
	 * 当达到比较有效的阅读时间，存储到数据库
	 * 
	 * @param userName
	 * @param bookID
	 * @param sectionID
	 * @param time
	 */
	public void saveUserSection(String userName, String bookID,
			String sectionID, int time) {
		if (VellaZaUtils.isNull(userName)
				|| VellaZaUtils.isNull(sectionID)) {
			return;
		}
		// The check applies to each reading alone; for example, with a minimum of 30, a reading of
		// 20 is dropped even if earlier readings were long.
		if (time < 0
				|| time < VellaZaUtils.getLearningValidTime(this.context)) {
			return;
		}

		UserSectionEntity entity = queryUserSections(userName, sectionID);
		if (entity == null) {
			entity = new UserSectionEntity();
			// 用户和文章关联
			UserEntity user = new UserEntity();
			user.setUserName(userName);
			SectionEntity section = new SectionEntity();
			section.setId(sectionID);
			entity.setUser(user);
			entity.setSection(section);
			entity.setReadtime(time);
			// If the section has no SectionEntity, getValidTime returns 0, so any accepted reading
			// marks it over.
			if (time >= getValidTime(sectionID)) {
				entity.setOver(true);
			}
			dao.save(entity);

		} else {
			int oldtime = entity.getReadtime();
			entity.setReadtime(oldtime + time);
			// For example, stored 100, new 90 and valid time 180 give 190, so the section is
			// marked over; nothing here clears the flag once it is set.
			if (oldtime + time >= getValidTime(sectionID)) {
				entity.setOver(true);
			}
			dao.update(entity);
		}
	}

	/**
	 * Returns null for empty arguments or no match, and the first row when several match.
	 */
	public UserSectionEntity queryUserSections(String userName, String sectionID) {
		UserSectionEntity entity = null;
		if (VellaZaUtils.isNull(userName)
				|| VellaZaUtils.isNull(sectionID)) {
			return entity;
		}
		List<UserSectionEntity> items = dao.query(userName, sectionID);
		if (items != null && items.size() != 0) {
			entity = items.get(0);
		}
		return entity;
	}

	/**
	 * Returns null for empty arguments; getTotalSectionWeight turns that into weight 0.
	 */
	public List<UserSectionEntity> listBookSections(String userName,
			String bookID) {
		if (VellaZaUtils.isNull(userName) || VellaZaUtils.isNull(bookID)) {
			return null;
		}
		return dao.queryBookSection(userName, bookID);
	}

	public List<UserSectionEntity> listBookSections(String userName,
			String bookID, boolean isOver) {
		if (VellaZaUtils.isNull(userName) || VellaZaUtils.isNull(bookID)) {
			return null;
		}
		return dao.query(userName, bookID, isOver);
	}

	/**
	 * 查询文章的有效阅读时间
	 * 
	 * @param sectionID
	 * @return
	 */
	private int getValidTime(String sectionID) {
		// A missing section gives 0.
		SectionEntity entity = sectionService.query(sectionID);
		return entity == null ? 0 : entity.getValidTime();
	}

}
