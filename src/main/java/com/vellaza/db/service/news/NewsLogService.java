/*
 * Keeps one last-read-time record per user name on top of NewsLogDao. Saving looks the user up
 * first, then either updates the existing row or adds a new one; reading turns the stored entity
 * into a NewsLog bean or returns null when there is none.
 */
package com.vellaza.db.service.news;

import android.content.Context;

import com.vellaza.db.dao.NewsLogDao;
import com.vellaza.db.entity.NewsLogEntity;
import com.vellaza.db.entity.UserEntity;
import com.vellaza.db.service.bean.log.NewsLog;

/**
 * 消息Log的服务类。外部调用本地数据的入口类
 *
 */
public class NewsLogService {

	private Context context;
	/**
	 * 消息的DAO类
	 */
	private NewsLogDao newsLogDao;

	public NewsLogService(Context context) {
		this.context = context;
		newsLogDao = new NewsLogDao(context);
	}
	/**
	 * 保存用户最后一次阅读消息的时间
	 * @param userName
	 * @param date
	 */
	public void saveUserNewsLog(String userName, String date) {
		NewsLogEntity newsLog = new NewsLogEntity();
		UserEntity user = new UserEntity();
		user.setUserName(userName);
		newsLog.setUser(user);
		newsLog.setDate(date);
		NewsLogEntity nlog = newsLogDao.queryNewsLog(userName);
		if (nlog != null) {
			// Copying the stored id is what makes the update target the user's existing row
			// instead of creating another one.
			newsLog.setId(nlog.getId());
			newsLogDao.updateNewsLog(newsLog);
		} else {
			newsLogDao.addNewsLog(newsLog);
		}
	}

	/**
	 * 获取用户最后一次阅读消息的记录，没有时返回null
	 * @param userName
	 * @return
	 */
	public NewsLog getUserReadingLog(String userName) {

		NewsLog newsLog;

		NewsLogEntity newsLogEntity = newsLogDao.queryNewsLog(userName);

		if (newsLogEntity == null) {

			newsLog = null;

		} else {

			newsLog = new NewsLog();

			// The user name comes from the argument, not from the entity's user.
			newsLog.setUserName(userName);

			newsLog.setDate(newsLogEntity.getDate());

		}

		return newsLog;
	}
}
