/*
 * Keeps one row per writer user in a table reached through AccountDatabaseHelper, with rows looked
 * up by C_USER_ID. saveUserInfo loads any stored row for the user, merges the incoming object into
 * it with fillInfo, and writes the result with createOrUpdate. updateUserInfoPenName changes only
 * the pen name of an existing row.
 */
package com.norveza.database.dao.impl;

import android.content.Context;
import android.text.TextUtils;

import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.norveza.app.NorvezaApplication;
import com.norveza.base.statistics.log.LogUtils;
import com.norveza.database.dao.BaseDao;
import com.norveza.database.model.WriterUserInfo;
import com.norveza.writer.WriterConstants;

import java.sql.SQLException;
import java.util.List;

/**
 * 作家用户信息
 */
public class WriterUserInfoDao extends BaseDao {
	private static final String TAG = "WriterUserInfoDao";
	private RuntimeExceptionDao<WriterUserInfo, String> mDao;
	/**
	 * Lazily created by the synchronized getInstance and reused afterwards.
	 */
	private static WriterUserInfoDao mInstance;
	
	private WriterUserInfoDao(Context context) {
        mDao = AccountDatabaseHelper.getHelper(NorvezaApplication.getContext()).getRuntimeExceptionDao(WriterUserInfo.class);
    }
    
    public static synchronized WriterUserInfoDao getInstance() {  
        if (mInstance == null) {  
            mInstance = new WriterUserInfoDao(NorvezaApplication.getContext());  
        }  
        return mInstance;  
    }
    
    /**
     * If several rows share the user id, the first one returned is used; the result is null when
     * there is no match or the query throws.
     */
    public WriterUserInfo getWriterUserInfo(String userId) {
    	QueryBuilder<WriterUserInfo, String> queryBuilder = mDao.queryBuilder();
		
		try {
			queryBuilder.where().eq("C_USER_ID", userId);
			List<WriterUserInfo> list = queryBuilder.query();
	        if (list != null && list.size() > 0) {
	        	return list.get(0);
	        }
		} catch (SQLException e) {
			e.printStackTrace();
		}
		
		return null;
    }
    
   /**
    * Copies each non-empty field of info onto the stored dbInfo, so an empty incoming value never
    * clears a stored one. The upgrade info is the exception to this. When there is no stored row,
    * info itself is returned unchanged.
    */
   private  WriterUserInfo fillInfo(WriterUserInfo info, WriterUserInfo dbInfo) {
	   if (info == null) {
		   return null;
	   }
	   
	   // 数据库中没有记录时直接使用新数据
	   if (dbInfo == null) {
		   return info;
	   }

       if (!TextUtils.isEmpty(info.getPenName())) {
    	   dbInfo.setPenName(info.getPenName());
       }
       
       if (!TextUtils.isEmpty(info.getPenNameStatus())) {
    	   dbInfo.setPenNameStatus(info.getPenNameStatus());
       }
       
       if (!TextUtils.isEmpty(info.getLevel())) {
    	   dbInfo.setLevel(info.getLevel());
       }
       
       if (!TextUtils.isEmpty(info.getLevelSecond())) {
    	   dbInfo.setLevelSecond(info.getLevelSecond());
       }
       
       if (!TextUtils.isEmpty(info.getScore())) {
    	   dbInfo.setScore(info.getScore());
       }
       
       if (!TextUtils.isEmpty(info.getBeanIncome())) {
    	   dbInfo.setBeanIncome(info.getBeanIncome());
       }
       
       if (!TextUtils.isEmpty(info.getSDouIncome())) {
    	   dbInfo.setSDouIncome(info.getSDouIncome());
       }
       
       // 过滤升级数据
       String levelSecondStr = info.getLevelSecond();
       int levelSecond = -1;
       if (!TextUtils.isEmpty(levelSecondStr)) {
    	   try {
    		   levelSecond = Integer.parseInt(levelSecondStr);
    	   } catch (NumberFormatException e) {
    		   LogUtils.e(TAG, "levelSecondStr NumberFormatException:" + levelSecondStr);
    	   }
       }
       
       // The upgrade info is also copied, possibly as empty, when levelSecond parses to a number
       // that is not a key in WriterConstants.levelTipStrings (indexOfKey is negative). For
       // example, levelSecond "7" with no key 7 and an empty upgrade info clears the stored value.
       // A non-numeric levelSecond stays -1 and skips this second test.
       if (!TextUtils.isEmpty(info.getUpgradeInfo()) || (levelSecond != -1 && WriterConstants.levelTipStrings.indexOfKey(levelSecond) < 0)) {
    	   dbInfo.setUpgradeInfo(info.getUpgradeInfo());
       }
       
       if (!TextUtils.isEmpty(info.getPenNameFailReason())) {
    	   dbInfo.setPenNameFailReason(info.getPenNameFailReason());
       }
	   
	   return dbInfo;
	}
   
   public int saveUserInfo(WriterUserInfo info) {
       int status = -1;
       // Returns -1 without touching the database when there is no user id to key the row by.
       if (info == null || TextUtils.isEmpty(info.getUserId())) {
           return status;
       }
       try {
           WriterUserInfo dbInfo = null;
           List<WriterUserInfo> list = mDao.queryForEq("C_USER_ID", info.getUserId());
           if (list != null && list.size() > 0) {
               dbInfo = list.get(0);
           }

           dbInfo = fillInfo(info, dbInfo);
           // createOrUpdate inserts the merged object when no row was found and otherwise updates
           // the existing row; RuntimeExceptions from the lookup or the write are logged.
           mDao.createOrUpdate(dbInfo);
       } catch (RuntimeException e) {
           LogUtils.e(TAG, e.getMessage());
       }
       status = 1;
       return status;
   }
   
   /**
    * Returns -1 for an empty user id or when no row exists, and never creates one. Otherwise the
    * number of rows updated is returned. Unlike fillInfo, the pen name is written even when it is
    * null or empty.
    */
   public int updateUserInfoPenName(String userId, String penName) {
		// 用户ID为空时不处理
		if (TextUtils.isEmpty(userId)) {
			return -1;
		}
		
		List<WriterUserInfo> list = mDao.queryForEq("C_USER_ID", userId);
		if (list == null || list.size() < 1) {
			return -1;
		}
		
		try {
			WriterUserInfo dbInfo = list.get(0);
			dbInfo.setPenName(penName);
			return mDao.update(dbInfo);
		} catch (RuntimeException e) {
			LogUtils.e(TAG, e.getMessage());
		}

		return -1;
	}

}
