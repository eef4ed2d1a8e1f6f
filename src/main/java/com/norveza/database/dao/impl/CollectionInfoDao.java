/*
 * Stores the user's collected books in one ORMLite table, matched by user id, book id and type,
 * and reads them back. setDeleteFlag soft-deletes rows by setting N_IS_DELETE to 1, and
 * getDeleteList and getAllDeleteType list those flagged rows. remove, removeCollections and
 * removeAllType delete rows outright; the first two then report removals to CollectionSync. save
 * keeps a stored delete flag unless told to override it, so re-saving an existing row does not
 * clear a pending deletion. Database failures are logged rather than thrown, and most methods skip
 * the work on an empty user id.
 */
package com.norveza.database.dao.impl;

import android.text.TextUtils;

import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.j256.ormlite.stmt.Where;
import com.norveza.account.manager.AccountManager;
import com.norveza.app.NorvezaApplication;
import com.norveza.base.statistics.log.LogUtils;
import com.norveza.database.dao.BaseDao;
import com.norveza.database.model.CollectionInfo;
import com.norveza.database.model.UserInfo;
import com.norveza.model.sync.CollectionSync;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

/**
 * 收藏信息获取接口类
 */
public class CollectionInfoDao extends BaseDao {
    private static final String TAG = "CollectionInfoDao";
    /**
     * Same value as the type 8 among the five types that removeCollections, setDeleteFlag and
     * getDeleteList filter on; those filters write the literal rather than this constant.
     */
    public static final int SOURCE_TYPE_MIGU = 8;
    private static CollectionInfoDao mInstance = null;
    /**
     * Stays null when the helper throws in the constructor; every database method checks it and
     * then does nothing, returning null or an empty map where it returns a value.
     */
    private RuntimeExceptionDao<CollectionInfo, String> mDao;

    private CollectionInfoDao() {
        try {
            mDao = NorvezaDatabaseHelper.getHelper(NorvezaApplication.getContext()).getRuntimeExceptionDao(CollectionInfo.class);
        } catch (Throwable e) {
            LogUtils.error(TAG, e);
        }
    }

    /**
     * Synchronized so that concurrent first calls share one instance and open the DAO only once.
     */
    synchronized public static CollectionInfoDao getInstance() {
        if (mInstance == null) {
            mInstance = new CollectionInfoDao();
        }
        return mInstance;
    }

    /**
     * 保存收藏书籍列表
     *
     * @param collectionInfos
     */
    public void saveCollectionInfos(List<CollectionInfo> collectionInfos) {
        // A null or empty list is ignored. Each item is saved without force override, so rows
        // already stored keep their delete flag.
        if (collectionInfos != null && !collectionInfos.isEmpty()) {
            for (CollectionInfo collectionInfo : collectionInfos) {
                save(collectionInfo, false);
            }
        }
    }

    /**
     * 保存收藏书籍
     *
     * @param collectionInfo  要插入的对象
     * @param isForceOverride true,数据库内容会被collectionInfo覆盖
     *                        false，存在数据的时候保留库里的删除标记
     */
    public void save(CollectionInfo collectionInfo, Boolean isForceOverride) {
        if (collectionInfo != null) {
            String userId = collectionInfo.getUserId();
            String bookId = collectionInfo.getBookId();
            int type = collectionInfo.getType();
            // Nothing is written when the user id is empty; book id and type are not checked here.
            if (!TextUtils.isEmpty(userId)) {
                try {
                    if (mDao != null) {
                        QueryBuilder<CollectionInfo, String> queryBuilder = mDao.queryBuilder();
                        Where<CollectionInfo, String> where = queryBuilder.where();
                        where.and(where.eq("C_USER_ID", userId)
                                , where.eq("C_BOOK_ID", bookId)
                                , where.eq("N_TYPE", type)
                        );
                        List<CollectionInfo> cList = queryBuilder.query();
                        // No row with this user, book and type exists yet, so a new one is created
                        // from the object as given.
                        if (cList.isEmpty()) {
                            mDao.create(collectionInfo);
                        } else {
                            //查询要更新的对象，将isDelete更新成库里数据
                            if (!isForceOverride) {
                                List<CollectionInfo> ci = queryBuilder.query();
                                if (ci != null && !ci.isEmpty()) {
                                    collectionInfo.setIsDelete(ci.get(0).getIsDelete());
                                }
                            }
                            // ORMLite's update writes the row whose id equals this object's id,
                            // not necessarily the row the query above matched.
                            mDao.update(collectionInfo);
                        }
                    }
                } catch (SQLException e) {
                    LogUtils.error(TAG, e);
                } catch (Exception e) {
                    LogUtils.error(TAG, e);
                }
            }

        }
    }

    /**
     * 获取收藏书籍列表
     *
     * @param userId
     */
    public List<CollectionInfo> getCollectionInfoList(String userId, int... type) {
        // Returns null, not an empty list, when the user id is empty, the DAO is missing or the
        // query fails.
        List<CollectionInfo> collectionInfos = null;
        if (!TextUtils.isEmpty(userId)) {
            try {
                if (mDao != null) {
                    QueryBuilder<CollectionInfo, String> queryBuilder = mDao.queryBuilder();
                    Where<CollectionInfo, String> where = queryBuilder.where();
                    where.eq("C_USER_ID", userId);
                    where.and().eq("N_IS_DELETE", 0);
                    where.and().in("N_TYPE", getTypesList(type));
                    // Newest collections come first. Only rows with delete flag 0 and one of the
                    // given types are returned, so soft-deleted entries never appear.
                    queryBuilder.orderBy("N_COLLECTION_TIME", false);
                    collectionInfos = queryBuilder.query();
                }
            } catch (SQLException e) {
                LogUtils.error(TAG, e);
            } catch (Exception e) {
                LogUtils.error(TAG, e);
            }
        }
        return collectionInfos;
    }

    /**
     * 获取收藏书籍
     *
     * @param userId
     */
    public CollectionInfo getCollectionInfo(String userId, String bookId, int type) {
        CollectionInfo result = null;
        if (!TextUtils.isEmpty(userId) && !TextUtils.isEmpty(bookId)) {
            try {
                if (mDao != null) {
                    QueryBuilder<CollectionInfo, String> queryBuilder = mDao.queryBuilder();
                    Where<CollectionInfo, String> where = queryBuilder.where();
                    where.eq("C_USER_ID", userId);
                    where.and().eq("C_BOOK_ID", bookId);
                    where.and().eq("N_TYPE", type);
                    // Only the first match is returned; the result is null when either id is empty
                    // or nothing matches.
                    List<CollectionInfo> list = queryBuilder.query();
                    if (list != null && list.size() > 0) {
                        result = list.get(0);
                    }
                }
            } catch (SQLException e) {
                LogUtils.error(TAG, e);
            } catch (Exception e) {
                LogUtils.error(TAG, e);
            }
        }
        return result;
    }

    /**
     * 根据所传bookId集合删除所有类型的书籍
     *
     * @param bookIds
     */
    public void removeCollections(String userId, Collection bookIds) {
        if (!TextUtils.isEmpty(userId)) {
            try {
                if (mDao != null) {
                    // The condition is this user AND type 1, 3, 8, 6 or 4 AND book id in bookIds,
                    // so other users and other types are untouched.
                    DeleteBuilder<CollectionInfo, String> deleteBuilder = mDao.deleteBuilder();
                    Where<CollectionInfo, String> where = deleteBuilder.where();
                    where.and(where.eq("C_USER_ID", userId)
                            , where.or(
                                    where.eq("N_TYPE", 1),
                                    where.eq("N_TYPE", 3),
                                    where.eq("N_TYPE", 8),
                                    where.eq("N_TYPE", 6),
                                    where.eq("N_TYPE", 4))
                            , where.in("C_BOOK_ID", bookIds)
                    );
                    int deleteCount = deleteBuilder.delete();
                    // Once at least one row is deleted, onCollectionRemoved is called for every id
                    // in bookIds, including ids that had no row. Elements are read as strings in
                    // this loop.
                    if (deleteCount != 0) {
                        for (String bookId : (Collection<String>) bookIds) {
                            CollectionSync.onCollectionRemoved(userId, bookId);
                        }
                    }
                }
            } catch (SQLException e) {
                LogUtils.error(TAG, e);
            } catch (Exception e) {
                LogUtils.error(TAG, e);
            }
        }
    }

    /**
     * 删除type类型相关的所有数据
     *
     * @param userId
     * @param type
     */
    public void removeAllType(String userId, int... type) {
        // Rows of the given types are deleted outright whatever their delete flag, and this method
        // does not notify CollectionSync.
        if (!TextUtils.isEmpty(userId)) {
            try {
                if (mDao != null) {
                    DeleteBuilder<CollectionInfo, String> deleteBuilder = mDao.deleteBuilder();
                    Where<CollectionInfo, String> where = deleteBuilder.where();
                    where.eq("C_USER_ID", userId);
                    where.and().in("N_TYPE", getTypesList(type));
                    deleteBuilder.delete();
                }
            } catch (SQLException e) {
                LogUtils.error(TAG, e);
            } catch (Exception e) {
                LogUtils.error(TAG, e);
            }
        }
    }

    /**
     * 获取所有type的已标记删除的书籍
     *
     * @param userId
     * @param type
     */
    public Map<String, CollectionInfo> getAllDeleteType(String userId, int... type) {
        // Returns null for an empty user id, but an empty map when the DAO is missing or the query
        // fails.
        Map<String, CollectionInfo> map = null;
        if (!TextUtils.isEmpty(userId)) {
            map = new HashMap<>();
            try {
                if (mDao != null) {
                    QueryBuilder<CollectionInfo, String> queryBuilder = mDao.queryBuilder();
                    Where<CollectionInfo, String> where = queryBuilder.where();
                    where.eq("C_USER_ID", userId);
                    where.and().eq("N_IS_DELETE", 1);
                    where.and().in("N_TYPE", getTypesList(type));
                    List<CollectionInfo> list = queryBuilder.query();
                    if (list != null && !list.isEmpty()) {
                        for (CollectionInfo ci : list) {
                            // The map is keyed by book id alone, so if one book is flagged under
                            // two types, the later row in the result overwrites the earlier one.
                            map.put(ci.getBookId(), ci);
                        }
                    }

                }
            } catch (SQLException e) {
                LogUtils.error(TAG, e);
            } catch (Exception e) {
                LogUtils.error(TAG, e);
            }
        }
        return map;
    }

    /**
     * 删除书籍
     *
     * @param bookId
     */
    public void remove(String userId, String bookId, String bookType) {
        // bookType is a string compared against the N_TYPE column. The sync callback runs only
        // when a row was actually deleted.
        if (!TextUtils.isEmpty(userId)) {
            try {
                if (mDao != null) {
                    DeleteBuilder<CollectionInfo, String> deleteBuilder = mDao.deleteBuilder();
                    Where<CollectionInfo, String> where = deleteBuilder.where();
                    where.and(where.eq("C_USER_ID", userId)
                            , where.eq("N_TYPE", bookType)
                            , where.eq("C_BOOK_ID", bookId)
                    );
                    int deleteCount = deleteBuilder.delete();
                    if (deleteCount != 0) {
                        CollectionSync.onCollectionRemoved(userId, bookId);
                    }
                }
            } catch (SQLException e) {
                LogUtils.error(TAG, e);
            } catch (Exception e) {
                LogUtils.error(TAG, e);
            }
        }
    }

    /**
     * 标记bookids为删除状态
     *
     * @param bids
     */
    public void setDeleteFlag(final Map<String, String> bids) {
        // Only the map's keys are used as book ids; its values are ignored. The user comes from
        // the signed-in account at call time, not from a parameter.
        if (bids != null && !bids.isEmpty()) {
            final UserInfo userInfo = AccountManager.getInstance().getUserInfo();
            try {
                Callable<Void> callable = new Callable<Void>() {
                    @Override
                    public Void call() throws Exception {
                        if (mDao != null) {
                            UpdateBuilder<CollectionInfo, String> updateBuilder = mDao.updateBuilder();
                            Where<CollectionInfo, String> where = updateBuilder.where();
                            where.and(where.eq("C_USER_ID", userInfo.getUserId())
                                    , where.or(
                                            where.eq("N_TYPE", 1),
                                            where.eq("N_TYPE", 3),
                                            where.eq("N_TYPE", 8),
                                            where.eq("N_TYPE", 6),
                                            where.eq("N_TYPE", 4)
                                    )
                                    , where.in("C_BOOK_ID", bids.keySet())
                            );
                            // Matching rows of the five listed types get N_IS_DELETE set to 1
                            // instead of being removed; openTransactionManager runs this callable
                            // with the database helper.
                            updateBuilder.updateColumnValue("N_IS_DELETE", 1);
                            updateBuilder.update();
                        }
                        return null;
                    }
                };
                openTransactionManager(NorvezaDatabaseHelper.getHelper(NorvezaApplication.getContext()), callable);
            } catch (Exception e) {
                LogUtils.error(TAG, e);
            }
        }
    }

    /**
     * 获取待删除的书籍列表
     */
    public List<CollectionInfo> getDeleteList() {
        // Uses the current account from AccountManager, so the list belongs to whoever is signed
        // in. The result is null if the DAO is missing or the query fails.
        UserInfo userInfo = AccountManager.getInstance().getUserInfo();
        List<CollectionInfo> resultList = null;
        try {
            if (mDao != null) {
                QueryBuilder<CollectionInfo, String> queryBuilder = mDao.queryBuilder();
                Where<CollectionInfo, String> where = queryBuilder.where();
                where.and(where.eq("C_USER_ID", userInfo.getUserId())
                        , where.or(
                                where.eq("N_TYPE", 1),
                                where.eq("N_TYPE", 3),
                                where.eq("N_TYPE", 8),
                                where.eq("N_TYPE", 6),
                                where.eq("N_TYPE", 4)
                        )
                        , where.eq("N_IS_DELETE", 1)
                );
                resultList = queryBuilder.query();
            }
        } catch (SQLException e) {
            LogUtils.error(TAG, e);
        } catch (Exception e) {
            LogUtils.error(TAG, e);
        }
        return resultList;
    }

    /**
     * 将int[]转换成list
     *
     * @param types
     */
    private List<Integer> getTypesList(int... types) {
        // Boxes the varargs into a list for ORMLite's in(). Order is kept, and an empty array
        // gives an empty list.
        List<Integer> list = new ArrayList<>();
        for (int type : types) {
            list.add(type);
        }
        return list;
    }
}
