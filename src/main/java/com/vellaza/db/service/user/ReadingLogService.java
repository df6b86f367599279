/*
 * Keeps a recent-reading record per user through ReadingLogDao, treating the first row the DAO
 * returns for a user name as that user's record. Reading maps that row into a ReadingLog bean or
 * returns null. Saving updates that row or adds one, and deleting goes straight to the DAO by user
 * and book.
 */
package com.vellaza.db.service.user;

import android.content.Context;

import com.vellaza.db.dao.ReadingLogDao;
import com.vellaza.db.entity.ReadingLogEntity;
import com.vellaza.db.entity.UserEntity;
import com.vellaza.db.service.bean.log.ReadingLog;

import java.util.List;

/**
 *	最近阅读记录服务类
 */
public class ReadingLogService {

    private static final String TAG = ReadingLogService.class.getSimpleName();
    private ReadingLogDao readingLogDao;
    private Context context;

    public ReadingLogService(Context context) {
        this.context = context;
        readingLogDao = new ReadingLogDao(context);
    }

    public ReadingLog getUserReadingLog(String userName) {
        ReadingLogEntity rlogEntity = new ReadingLogEntity();
        ReadingLog log;
        List<ReadingLogEntity> list = readingLogDao.queryReadingLog(userName);
        // The DAO result is used without a null check, so queryReadingLog must return a list; only
        // element 0 is read even if more rows exist.
        if (list.size() > 0) {
            rlogEntity = list.get(0);
            log = new ReadingLog();
            log.setBookId(rlogEntity.getBookId());
            log.setUserName(userName);
            log.setIsThumbnail(rlogEntity.getThumbnail());
        } else {
            log = null;
        }

        return log;
    }

    public void saveUserReadingLog(ReadingLog readingLog) {
        List<ReadingLogEntity> entityList = readingLogDao
                .queryReadingLog(readingLog.getUserName());
        boolean isAdd = true;
        ReadingLogEntity rlogEntity = new ReadingLogEntity();
        if (entityList.size() > 0) {
            isAdd = false;
            rlogEntity = entityList.get(0);
        }
        // Null fields in the bean leave the stored values in place, so a save can change only the
        // book or only the thumbnail flag.
        if (readingLog.getBookId() != null) {
            rlogEntity.setBookId(readingLog.getBookId());
        }
        if (readingLog.getIsThumbnail() != null) {
            rlogEntity.setThumbnail(readingLog.getIsThumbnail());
        }
        UserEntity user = new UserEntity();
        user.setUserName(readingLog.getUserName());
        rlogEntity.setUser(user);
        if (!isAdd) {
            readingLogDao.updateReadingLog(rlogEntity);
        } else {
            readingLogDao.addReadingLog(rlogEntity);
        }
    }

    /**
     * 删除一条记录
     *
     * @param userName
     * @param bookID
     */
    public void deleteUserReadingLog(String userName, String bookID) {
        readingLogDao.deleteReadingLog(userName, bookID);
    }
}
