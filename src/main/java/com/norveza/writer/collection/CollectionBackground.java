/*
 * Process-wide singleton that uploads locally recorded collection deletions, using reportPending
 * so a new report does not start while one is running.
 */
package com.norveza.writer.collection;

import com.norveza.account.manager.AccountUtils;
import com.norveza.base.statistics.log.LogUtils;
import com.norveza.database.model.CollectionInfo;
import com.norveza.listener.ModelListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 后台同步类 
 */
public class CollectionBackground {
    private static final String TAG = "CollectionBackground";
    
    private static CollectionBackground instance;
    /**
     * True when no upload is running. It is cleared when report starts and set again when the
     * upload answers or when nothing needs sending.
     */
    private boolean reportPending = true;
    private List<CollectionInfo> pendingDeletes = new ArrayList<CollectionInfo>();
    private CollectionManager dataManager = new CollectionManager();
    
    public synchronized static CollectionBackground getInstance() {
        if (instance == null) {
            instance = new CollectionBackground();
        }
        return instance;
    }

    /**
     * 同步上报数据
     */
    public void report() {
        if (reportPending) {
            reportPending = false;
            
            AccountUtils.getUserId();
                //没有待上报的数据 查询数据库
                if (pendingDeletes != null && pendingDeletes.isEmpty()) {
                    // The database is read only when the in-memory list is empty, so a list kept
                    // after a failed upload is retried as it is.
                    LogUtils.debug(TAG, "查询数据库");
                    pendingDeletes = dataManager.getDeleteList();
                }

                //有待上报数据 发起上报
                if ( pendingDeletes != null && !pendingDeletes.isEmpty()) {
                    dataManager.syncDeleteList(pendingDeletes, new ModelListener() {
                        @Override
                        public void onResult(int flag, Object result) {
                            //成功则清空待删除的列表,否则保留列表下次继续
                            if(200 == flag){
                                pendingDeletes.clear();
                            }
                            reportPending = true;
                        }
                    });
                } else {
                    reportPending = true;
                }
        }
    }
}
