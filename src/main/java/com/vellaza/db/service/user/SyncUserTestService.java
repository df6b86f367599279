/*
 * Stores a user's test answers through SyncUserTestDao, keyed by user name, article (section) id,
 * test id and question id. saveTest looks the answer up by that key. It either builds and saves a
 * new entity, or copies only the changed, non-empty fields onto the existing one and updates it.
 * Image URLs are stored as one comma-joined string and file URLs through
 * VellaZaUtils.listToString, and buildCallbackData splits them back into lists when answers are
 * listed. The listing methods return null rather than an empty list when the key is blank or
 * nothing matches.
 */
package com.vellaza.db.service.user;

import android.content.Context;

import com.vellaza.activity.util.VellaZaUtils;
import com.vellaza.db.dao.SyncUserTestDao;
import com.vellaza.db.entity.SectionEntity;
import com.vellaza.db.entity.SyncUserTestEntity;
import com.vellaza.db.entity.UserEntity;
import com.vellaza.db.service.bean.user.UserTestAnswer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 测试的Service
 *
 */
public class SyncUserTestService {

    private SyncUserTestDao testDao;
    private Context context;

    public SyncUserTestService(Context context) {
        this.context = context;
        testDao = new SyncUserTestDao(context);
    }

    /**
     * 封装数据，添加保存
     *
     * @param userName
     * @param answer
     */
    public void saveTest(String userName, UserTestAnswer answer) {

        // Test and question ids are not checked here; if either is empty, queryTestAnswer returns
        // null and a new entity is saved.
        if (VellaZaUtils.isNull(userName) || answer == null
                || VellaZaUtils.isNull(answer.getArticleID()))
            return;
        SyncUserTestEntity entity = queryTestAnswer(userName,
                answer.getArticleID(), answer.getTestID(),
                answer.getQuestionID());

        boolean isUpdate = false;
        if (entity == null) {
            entity = new SyncUserTestEntity();
            UserEntity user = new UserEntity();
            user.setUserName(userName);
            entity.setUser(user);
            SectionEntity section = new SectionEntity();
            section.setId(answer.getArticleID());
            entity.setSection(section);
            entity.setTestID(answer.getTestID());
            entity.setQuestionID(answer.getQuestionID());
            entity.setAnswer(answer.getAnswer());
            entity.setIsCorrect(answer.getIsCorrect());
            entity.setReflect(answer.getReflect());

            List<String> items = answer.getImageUrl();
            // Each URL is followed by a comma, so ["a","b"] becomes "a,b," with a trailing comma;
            // a null or empty list leaves temp empty and the field unset.
            String temp = "";
            if (items != null && items.size() > 0) {
                for (String item : items) {
                    temp += item + ",";
                }
            }
            if (!VellaZaUtils.isNull(temp))
                entity.setImageUrl(temp);
            // Score, otherText and uploadDesc are written only on insert; the update branch below
            // never changes them.
            entity.setScore(answer.getScore());
            entity.setOtherText(answer.getOtherText());
            entity.setUploadDesc(answer.getUploadDesc());

            String fileUrl = VellaZaUtils.listToString(answer.getFileUrl());

            if (!VellaZaUtils.isNull(fileUrl))
                entity.setFileUrl(fileUrl);
            testDao.save(entity);

        } else {
            isUpdate = false;
            // A field is overwritten only when the incoming value is non-empty and differs from
            // the stored one, so an empty incoming answer never clears a stored answer.
            if (!VellaZaUtils.isNull(answer.getAnswer()) && !answer.getAnswer().equals(entity.getAnswer())) {
                entity.setAnswer(answer.getAnswer());
                isUpdate = true;
            }

            if (!VellaZaUtils.isNull(answer.getIsCorrect()) && !answer.getIsCorrect().equals(entity.getIsCorrect())) {
                entity.setIsCorrect(answer.getIsCorrect());
                isUpdate = true;
            }

            if (!VellaZaUtils.isNull(answer.getReflect()) && !answer.getReflect().equals(entity.getReflect())) {
                entity.setReflect(answer.getReflect());
                isUpdate = true;
            }

            List<String> items = answer.getImageUrl();
            String temp = "";
            if (items != null && items.size() > 0) {
                for (String item : items) {
                    temp += item + ",";
                }
            }
            // The rebuilt string carries the same trailing comma as on insert, so it equals the
            // stored value only when the list is identical, in the same order.
            if (!VellaZaUtils.isNull(temp) && !temp.equals(entity.getImageUrl())) {
                entity.setImageUrl(temp);
                isUpdate = true;
            }

            String fileUrl = VellaZaUtils.listToString(answer.getFileUrl());
            if (!VellaZaUtils.isNull(fileUrl) && !fileUrl.equals(entity.getFileUrl())) {
                entity.setFileUrl(fileUrl);
                isUpdate = true;
            }

            // The DAO is called only when at least one field changed.
            if (isUpdate)
                testDao.update(entity);
        }
    }

    /**
     * 根据主键查询一条记录
     * @param userName
     * @param sectionID
     * @param testID
     * @param questionID
     * @return
     */
    public SyncUserTestEntity queryTestAnswer(String userName, String sectionID,
                                              String testID, String questionID) {
        SyncUserTestEntity entity = null;
        // All four key parts must be non-empty; otherwise no query runs and null is returned.
        if (VellaZaUtils.isNull(userName) || VellaZaUtils.isNull(sectionID)
                || VellaZaUtils.isNull(testID)
                || VellaZaUtils.isNull(questionID))
            return entity;
        List<SyncUserTestEntity> items = testDao.query(userName, sectionID,
                testID, questionID);
        // If several rows match the key, only the first is used.
        if (items != null && items.size() != 0)
            entity = items.get(0);
        return entity;
    }

    /**
     * 找出一组试卷确定的记录
     * @param userName
     * @param sectionID
     * @return
     */
    public List<UserTestAnswer> listTestAnswer(String userName, String sectionID) {

        List<UserTestAnswer> list = null;

        if (VellaZaUtils.isNull(userName) || VellaZaUtils.isNull(sectionID))
            return list;

        List<SyncUserTestEntity> results = testDao.query(userName, sectionID);
        if (results != null && results.size() != 0)
            list = buildCallbackData(results);

        return list;
    }

    /**
     * 找出用户所有同步的数据
     * @param userName
     * @return
     */
    public List<UserTestAnswer> listTestAnswer(String userName) {

        List<UserTestAnswer> list = null;

        if (VellaZaUtils.isNull(userName))
            return list;

        List<SyncUserTestEntity> results = testDao.query(userName);
        if (results != null && results.size() != 0)
            list = buildCallbackData(results);

        return list;
    }

    /**
     * 删除一组同步的做题记录
     * @param userName
     * @param sectionID
     */
    public void delete(String userName, String sectionID) {
        // Every row for the user and section is deleted together in one DAO call; if there are no
        // rows, no call is made.
        List<SyncUserTestEntity> results = testDao.query(userName, sectionID);
        if (results == null || results.size() <= 0)
            return;
        testDao.delete(results);
    }

    /**
     * 删除一条同步的做题记录
     * @param userName
     * @param answer
     */
    public void delete(String userName, UserTestAnswer answer) {
        if (VellaZaUtils.isNull(userName) || answer == null
                || VellaZaUtils.isNull(answer.getArticleID()))
            return;

        // The entity may be null here when the test or question id is empty or no row matches, and
        // it is passed to the DAO's delete as is.
        SyncUserTestEntity entity = queryTestAnswer(userName,
                answer.getArticleID(), answer.getTestID(),
                answer.getQuestionID());
        testDao.delete(entity);
    }

    /**
     * 封装数据，返回给函数调用者
     * @param results
     * @return
     */
    private List<UserTestAnswer> buildCallbackData(List<SyncUserTestEntity> results) {
        List<UserTestAnswer> items = new ArrayList<UserTestAnswer>();
        UserTestAnswer item;
        for (SyncUserTestEntity entity : results) {
            item = new UserTestAnswer();
            // Without a section, the article id stays unset on the returned answer.
            if (entity.getSection() != null)
                item.setArticleID(entity.getSection().getId());
            item.setTestID(entity.getTestID());
            item.setQuestionID(entity.getQuestionID());
            item.setAnswer(entity.getAnswer());
            item.setIsCorrect(entity.getIsCorrect());
            item.setReflect(entity.getReflect());
            String imageUrls = entity.getImageUrl();
            if (imageUrls != null) {
                // split drops trailing empty strings, so a stored "a,b," comes back as ["a","b"];
                // the list from Arrays.asList is fixed-size.
                List<String> list = Arrays.asList(imageUrls.split(","));
                item.setImageUrl(list);
            }
            item.setScore(entity.getScore());
            item.setOtherText(entity.getOtherText());
            item.setUploadDesc(entity.getUploadDesc());
            // File URLs go back through VellaZaUtils.stringToList, while image URLs are split here
            // directly.
            item.setFileUrl(VellaZaUtils.stringToList(entity.getFileUrl()));
            items.add(item);
        }
        return items;
    }

}
