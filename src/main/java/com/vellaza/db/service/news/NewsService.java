/*
 * Converts between the News bean and NewsEntity rows through NewsDao, tying each record to a user
 * name. A saved record always starts unread (isRead 0), whether it is added alone, added one DAO
 * call per item in a loop, or handed to the DAO's batch method as one list. Reading builds a fresh
 * list of beans from the DAO results. Deleting and updating build an entity keyed by user name and
 * message id and pass it to the DAO.
 */
package com.vellaza.db.service.news;

import android.content.Context;

import com.vellaza.db.dao.NewsDao;
import com.vellaza.db.entity.NewsEntity;
import com.vellaza.db.entity.UserEntity;
import com.vellaza.db.service.bean.log.News;

import java.util.ArrayList;
import java.util.List;

/**
 * 消息的Service
 *
 */
public class NewsService {

    private static final String TAG = NewsService.class.getSimpleName();

    /**
     * 通知的Dao类
     */
    private NewsDao newsDao;
    private Context context;

    public NewsService(Context context) {
        this.context = context;
        newsDao = new NewsDao(context);
    }

    /**
     * 保存一条消息
     *
     * @param news
     */
    public void saveUserNews(News news) {
        NewsEntity newsEntity = new NewsEntity();
        UserEntity user = new UserEntity();
        user.setUserName(news.getUserName());
        newsEntity.setUser(user);
        newsEntity.setContent(news.getContent());
        newsEntity.setCreateDate(news.getCreateDate());
        newsEntity.setEventType(news.getEventType());
        newsEntity.setScopeType(news.getScopeType());
        // The bean's messageID is stored as the entity's newsID; listUserNews maps it back the
        // other way.
        newsEntity.setNewsID(news.getMessageID());
        newsEntity.setTitle(news.getTitle());
        newsEntity.setDescription(news.getDescription());
        newsEntity.setContentUrl(news.getContentUrl());
        // New records start unread whatever the bean's isRead holds; updateNewsStatus is the path
        // that writes a caller-supplied read state.
        newsEntity.setIsRead(0); // 未读状态
        newsDao.addNews(newsEntity);
    }

    /**
     * 保存多条消息
     *
     * @param newsList 封装消息的列表
     * @param userName
     */
    public void saveUserNewsList(List<News> newsList, String userName) {
        // A null or empty list returns before touching the DAO, so nothing is written.
        if (newsList == null || newsList.size() <= 0) {
            return;
        }
        for (News news : newsList) {
            NewsEntity newsEntity = new NewsEntity();
            UserEntity user = new UserEntity();
            // Every item is filed under the userName argument, not under the user name held in
            // each bean.
            user.setUserName(userName);
            newsEntity.setUser(user);
            newsEntity.setContent(news.getContent());
            newsEntity.setCreateDate(news.getCreateDate());
            newsEntity.setEventType(news.getEventType());
            newsEntity.setScopeType(news.getScopeType());
            newsEntity.setNewsID(news.getMessageID());
            newsEntity.setTitle(news.getTitle());
            newsEntity.setDescription(news.getDescription());
            newsEntity.setContentUrl(news.getContentUrl());
            newsEntity.setIsRead(0); // 未读
            // Each entity is added with its own DAO call, unlike batchAddNews, which hands all
            // entities to the DAO in a single call.
            newsDao.addNews(newsEntity);
        }

    }

    /**
     * 删除一条消息
     *
     * @param userName
     * @param messageID
     */
    public void deleteUserNews(String userName, String messageID) {
        // Only the user and the news id are set on the entity passed to deleteNews.
        NewsEntity newsEntity = new NewsEntity();
        UserEntity user = new UserEntity();
        user.setUserName(userName);
        newsEntity.setUser(user);
        newsEntity.setNewsID(messageID);
        newsDao.deleteNews(newsEntity);
    }

    /**
     * 删除用户的所有消息
     *
     * @param userName
     */
    public void deleteAllNews(String userName) {
        newsDao.deleteAllNews(userName);
    }

    /**
     * 更新消息的状态
     *
     * @param news
     */
    public void updateNewsStatus(News news) {
        // The entity is rebuilt from every field of the bean, so the entity handed to updateNews
        // carries the caller's values for all of them, including isRead.
        NewsEntity newsEntity = new NewsEntity();
        UserEntity user = new UserEntity();
        user.setUserName(news.getUserName());
        newsEntity.setUser(user);
        newsEntity.setNewsID(news.getMessageID());
        newsEntity.setIsRead(news.getIsRead());
        newsEntity.setContent(news.getContent());
        newsEntity.setCreateDate(news.getCreateDate());
        newsEntity.setEventType(news.getEventType());
        newsEntity.setScopeType(news.getScopeType());
        newsEntity.setTitle(news.getTitle());
        newsEntity.setDescription(news.getDescription());
        newsEntity.setContentUrl(news.getContentUrl());
        newsDao.updateNews(newsEntity);
    }

    /**
     * 封装消息列表，返回
     *
     * @param userName
     * @return
     */
    public List<News> listUserNews(String userName) {
        // The DAO result is iterated directly, so this relies on queryAllNews returning a list.
        // Each entity becomes a new News bean, with newsID mapped back to messageID and the
        // userName argument as its user.
        List<NewsEntity> newsEntityList = newsDao.queryAllNews(userName);
        List<News> list = new ArrayList<News>();
        for (NewsEntity entity : newsEntityList) {
            News news = new News();
            news.setUserName(userName);
            news.setMessageID(entity.getNewsID());
            news.setEventType(entity.getEventType());
            news.setScopeType(entity.getScopeType());
            news.setCreateDate(entity.getCreateDate());
            news.setContent(entity.getContent());
            news.setTitle(entity.getTitle());
            news.setContentUrl(entity.getContentUrl());
            news.setDescription(entity.getDescription());
            news.setIsRead(entity.getIsRead());
            list.add(news);
        }
        return list;
    }

    /**
     * Builds all entities first and stores them with one batchAddNews call; a null or empty input
     * still reaches the DAO, as an empty list.
     */
    public void batchAddNews(List<News> newsList, String userName) {
        List<NewsEntity> newsEntityList = new ArrayList<NewsEntity>();
        if (newsList != null && newsList.size() > 0) {
            for (News news : newsList) {
                NewsEntity newsEntity = new NewsEntity();
                UserEntity user = new UserEntity();
                user.setUserName(userName);
                newsEntity.setUser(user);
                newsEntity.setContent(news.getContent());
                newsEntity.setCreateDate(news.getCreateDate());
                newsEntity.setEventType(news.getEventType());
                newsEntity.setScopeType(news.getScopeType());
                newsEntity.setNewsID(news.getMessageID());
                newsEntity.setTitle(news.getTitle());
                newsEntity.setDescription(news.getDescription());
                newsEntity.setContentUrl(news.getContentUrl());
                newsEntity.setIsRead(0); // 未读
                newsEntityList.add(newsEntity);
            }
        }
        newsDao.batchAddNews(newsEntityList);
    }
}
